/*
 * Shows toasts from any thread by posting each one to a Handler on the main looper.
 */
package com.alnolia.shopping.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Toast提示,可在任意线程调用 */
public class UMessage {
	private static final Handler mHandler = new Handler(Looper.getMainLooper());

	public static void show(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showLong(Context context, String msg) {
		show(context, msg, Toast.LENGTH_LONG);
	}

	private static void show(final Context context, final String msg, final int duration) {
		// Returns at once; the toast appears when the main thread later runs this task.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, duration).show();
			}
		});
	}
}
