/*
 * Base for one screen driven by FrameManager: content is built once through the onViewCreated
 * hook, added to the parent on attach and removed on detach, while the same view object is kept
 * for the next attach. The argument given to attach stays readable until the manager clears it.
 * The input, back and lifecycle hooks return false or do nothing, so a subclass overrides only
 * what it handles.
 */
package com.calvatix.frame;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class FrameView {
	private Activity mActivity;
	private ViewGroup mParent;
	private View mContent;
	private Bundle mArgument;
	private FrameManager mFrameManager;
	private final String TAG = "FrameView";

	public FrameView(Activity activity) {
		this.mActivity = activity;
	}

	public Activity getActivity() {
		return mActivity;
	}

	protected View getContent() {
		return mContent;
	}

	public boolean requestFocus() {
		if (mContent != null) {
			return mContent.requestFocus();
		}
		return false;
	}

	protected View onViewCreated(LayoutInflater li, ViewGroup parent) {
		return null;
	}

	protected FrameManager getFrameManager() {
		return mFrameManager;
	}

	protected void setFrameManager(FrameManager fm) {
		mFrameManager = fm;
	}

	protected boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}

	protected Bundle getArgument() {
		return mArgument;
	}

	/**
	 * Inflates ahead of attach with the activity's inflater; before the first attach mParent is
	 * null, so onViewCreated receives a null parent.
	 */
	public void preLayout(FrameManager fm) {
		mFrameManager = fm;
		if (mContent == null) {
			LayoutInflater li = mActivity.getLayoutInflater();
			mContent = onViewCreated(li, mParent);
		}
	}

	/**
	 * Content is created only when missing and then reused; clearAnimation drops any animation
	 * left from the previous switch.
	 */
	protected void attach(ViewGroup parent, Bundle argument) {

		mParent = parent;
		mArgument = argument;

		if (mParent != null) {
			if (mContent == null) {
				LayoutInflater li = LayoutInflater.from(mActivity);
				mContent = onViewCreated(li, mParent);
			}
			if (mContent != null) {
				mParent.addView(mContent);
			}
		}
		if (mContent != null) {
			mContent.clearAnimation();
		}

	}

	protected void clearArgument() {
		mArgument = null;
	}

	protected boolean dispatchTouchEvent(MotionEvent ev) {
		return false;
	}

	protected void onResume() {
	}

	protected void onPause() {
	}

	protected void onSaveInstanceState(Bundle outState) {
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	/**
	 * Keeps mContent, so a later attach re-adds the same view without inflating again.
	 */
	protected void detach() {
		if (mContent != null && mParent != null) {
			mParent.removeView(mContent);
		}
	}

	protected boolean onBackPressed() {
		return false;
	}
}
