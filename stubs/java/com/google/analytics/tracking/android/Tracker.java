package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Stand-in for Google Analytics SDK v2's tracker: logs the events it is handed.
 */
public class Tracker {
	private final String mTrackingId;

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	public void sendEvent(String category, String action, String label, Long value) {
		Log.d("Tracker", mTrackingId + " event " + category + " " + action + " " + label + " " + value);
	}
}
