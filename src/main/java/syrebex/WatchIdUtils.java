/*
 * Stores and reads one id string in the private watch preferences file.
 */
package syrebex;

import android.content.Context;

public final class WatchIdUtils
{
	// Null until an id has been saved.
	public static String getWatchId(final Context context)
	{
		return context.getSharedPreferences("watch", Context.MODE_PRIVATE).getString("watch_id", null);
	}

	public static void saveWatchId(final Context context, final String id)
	{
		// apply writes asynchronously, so the id is readable at once but may not be on disk yet.
		context.getSharedPreferences("watch", Context.MODE_PRIVATE).edit().putString("watch_id", id).apply();
	}
}
