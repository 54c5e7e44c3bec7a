package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the BugSense crash-report SDK (not served by any registry): the members the app
 * calls, each logging what it is handed. Nothing is reported anywhere.
 */
public class BugSenseHandler {
	private static final String TAG = "BugSenseHandler";

	public static void initAndStartSession(Context context, String apiKey) {
		Log.d(TAG, "initAndStartSession " + context + " " + apiKey);
	}

	public static void setLogging(boolean logging) {
		Log.d(TAG, "setLogging " + logging);
	}

	public static void setLogging(int lines) {
		Log.d(TAG, "setLogging " + lines);
	}

	public static void startSession(Context context) {
		Log.d(TAG, "startSession " + context);
	}

	public static void closeSession(Context context) {
		Log.d(TAG, "closeSession " + context);
	}
}
