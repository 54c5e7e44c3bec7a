package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for Google Analytics SDK v2 (not served by any registry): hands out the trackers the
 * app asks for. Nothing is sent anywhere.
 */
public class GoogleAnalytics {
	private static GoogleAnalytics sInstance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public Tracker getTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
