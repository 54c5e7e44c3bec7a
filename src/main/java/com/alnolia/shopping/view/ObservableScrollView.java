/*
 * Reports every scroll change to a ScrollViewListener and turns a run of changes into one onScroll
 * at its start and one onScrollOver once no change has come for SCROLL_OVER_DELAY ms. isScrolling
 * marks the run, and the delayed runnable is re-posted on each change so only the last one fires.
 */
package com.alnolia.shopping.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 可监听滚动的ScrollView：报告每次滚动位置变化，以及滚动的开始与停止
 */
public class ObservableScrollView extends ScrollView {
	/** 滚动停止后多久报告onScrollOver(ms) **/
	private static final int SCROLL_OVER_DELAY = 100;
	private ScrollViewListener mScrollViewListener;
	private OnScrollChangeListener mOnScrollChangeListener;
	private boolean mNoTouchMode = false;
	private boolean isScrolling = false;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public void setScrollViewListener(ScrollViewListener l) {
		mScrollViewListener = l;
	}

	public void setOnScrolChangelListener(OnScrollChangeListener l) {
		mOnScrollChangeListener = l;
	}

	/**
	 * 描述：为true时不响应触摸，触摸事件交给父控件
	 */
	public void setNoTouchMode(boolean noTouchMode) {
		mNoTouchMode = noTouchMode;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With noTouchMode set, returning false here and in onTouchEvent skips ScrollView's
		// handling, so the touch is left to the parent.
		return !mNoTouchMode && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return !mNoTouchMode && super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (mScrollViewListener != null) {
			mScrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
		if (!isScrolling) {
			isScrolling = true;
			if (mOnScrollChangeListener != null) {
				mOnScrollChangeListener.onScroll();
			}
		}
		// Removing the pending runnable restarts the 100 ms wait; changes at 0, 50 and 120 ms give
		// one onScrollOver at 220 ms.
		removeCallbacks(mScrollOverRunnable);
		postDelayed(mScrollOverRunnable, SCROLL_OVER_DELAY);
	}

	private Runnable mScrollOverRunnable = new Runnable() {
		@Override
		public void run() {
			isScrolling = false;
			if (mOnScrollChangeListener != null) {
				mOnScrollChangeListener.onScrollOver();
			}
		}
	};

	public interface ScrollViewListener {
		void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	public interface OnScrollChangeListener {
		void onScroll();

		void onScrollOver();
	}
}
