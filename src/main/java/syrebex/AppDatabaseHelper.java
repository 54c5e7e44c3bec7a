/*
 * Opens app_sort.db, version 1, through one shared helper on the application context and creates
 * its app_start_record table.
 */
package syrebex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class AppDatabaseHelper extends SQLiteOpenHelper
{
	private static AppDatabaseHelper instance;

	private AppDatabaseHelper(final Context context)
	{
		super(context, "app_sort.db", null, 1);
	}

	public static synchronized AppDatabaseHelper getInstance(final Context context)
	{
		if (instance == null)
		{
			// The application context keeps the singleton from holding an activity alive.
			instance = new AppDatabaseHelper(context.getApplicationContext());
		}

		return instance;
	}

	@Override
	public final void onCreate(final SQLiteDatabase db)
	{
		// One row per package and component, so a replacing insert moves its UpdateTime.
		db.execSQL("CREATE TABLE app_start_record (PackageName TEXT NOT NULL, ComponentName TEXT NOT NULL DEFAULT '', UpdateTime INTEGER NOT NULL, UNIQUE (PackageName, ComponentName))");
	}

	@Override
	public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion)
	{
	}
}
