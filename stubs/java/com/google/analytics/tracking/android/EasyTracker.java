package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Google Analytics SDK v2's EasyTracker: logs the activities it is handed.
 */
public class EasyTracker {
	private static final EasyTracker sInstance = new EasyTracker();

	public static EasyTracker getInstance() {
		return sInstance;
	}

	public void activityStart(Activity activity) {
		Log.d("EasyTracker", "activityStart " + activity);
	}

	public void activityStop(Activity activity) {
		Log.d("EasyTracker", "activityStop " + activity);
	}
}
