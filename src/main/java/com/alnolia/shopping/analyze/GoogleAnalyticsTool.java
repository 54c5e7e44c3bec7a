/*
 * Wraps a single Google Analytics Tracker, built on the first getInstance call from the
 * ga_trackingId string resource. Reporting is gated on one rule: it runs when IS_FORCE_GA is true
 * or the app is not in debug mode. The public reporting methods and isGA apply that rule. The
 * activity start and stop calls forward to EasyTracker and ignore a null activity.
 */
package com.alnolia.shopping.analyze;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.alnolia.shopping.R;
import com.alnolia.shopping.app.BaseApplication;
import com.alnolia.shopping.util.Utils;

/**
 * GoogleAnalytics统计单例
 * 
 */
public class GoogleAnalyticsTool {

	private static GoogleAnalyticsTool mGoogleAnalyticsTool = null;

	private Tracker mTracker = null;

	/**
	 * 强制google analytics是否工作
	 */
	private boolean IS_FORCE_GA = false;

	/**
	 * 是否开启调试模式
	 */
	private final boolean IS_DEBUG_ENABLED;

	private GoogleAnalyticsTool() {
		String gaTrackerId = BaseApplication.getContext().getResources().getString(R.string.ga_trackingId);
		mTracker = GoogleAnalytics.getInstance(BaseApplication.getContext()).getTracker(gaTrackerId);
		// Debug mode is read once here, so that half of the gate stays fixed for the life of the
		// instance.
		IS_DEBUG_ENABLED = Utils.isDebugMode(BaseApplication.getContext());
	}

	public static GoogleAnalyticsTool getInstance() {
		if (mGoogleAnalyticsTool == null) {
			mGoogleAnalyticsTool = new GoogleAnalyticsTool();
		}
		return mGoogleAnalyticsTool;
	}

	public void sendEvent(String category, String action, String label) {
		if (IS_FORCE_GA || !IS_DEBUG_ENABLED) {
			sendEvent(category, action, label, 0);
		}
	}

	/**
	 * Bypasses the gate and posts directly, doing nothing when the tracker is null.
	 */
	protected void sendEvent(String category, String action, String label, long value) {
		if (mTracker != null) {
			mTracker.sendEvent(category, action, label, value);
		}
	}

	public void activityStart(Activity activity) {
		if (IS_FORCE_GA || !IS_DEBUG_ENABLED) {
			if (activity != null) {
				EasyTracker.getInstance().activityStart(activity);
			}
		}
	}

	public void activityStop(Activity activity) {
		if (IS_FORCE_GA || !IS_DEBUG_ENABLED) {
			if (activity != null) {
				EasyTracker.getInstance().activityStop(activity);
			}
		}
	}

	public boolean isGA() {
		return IS_FORCE_GA || !IS_DEBUG_ENABLED;
	}
}
