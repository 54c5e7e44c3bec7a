/*
 * Interpolates a rectangle linearly from a start to an end over a duration, timed with the
 * animation clock. changeRect(start, end, during) records the endpoints and start time, and each
 * later no-argument changeRect() call moves the current rect along. adjustRect changes the goal
 * mid-way, and initRect sets a resting rect without starting a run.
 */
package com.alnolia.shopping.view;

import android.graphics.Rect;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class RectChange {
	private Rect mStartRect;
	private Rect mEndRect;
	private long mStartTime;
	private int mDeltLeft;
	private int mDeltRight;
	private int mDeltTop;
	private int mDeltBottom;
	/**
	 * True until a run starts and again once a step reaches the duration.
	 */
	private boolean mIsFinish = true;
	private Rect mCurrentRect = new Rect();
	private Interpolator mInterpolator;
	private long mDuring;

	public RectChange() {
		mStartRect = new Rect();
		mEndRect = new Rect();
		mInterpolator = new LinearInterpolator();
	}
	
	public void finish() {
		mIsFinish = true;
		mCurrentRect.set(mEndRect);
	}

	public void changeRect(Rect start,Rect end,int during) {
		mStartRect.set(start);
		mEndRect.set(end);
		mDuring = during;
		mDeltLeft = end.left - start.left;
		mDeltTop = end.top - start.top;
		mDeltRight = end.right - start.right;
		mDeltBottom = end.bottom - start.bottom;
		mStartTime = AnimationUtils.currentAnimationTimeMillis();
		mIsFinish = false;
	}
	
	/**
	 * Deltas are recomputed from the original start while start time and duration stay, so the
	 * remaining time is unchanged and the rect jumps onto the new path.
	 */
	public void adjustRect(Rect endRect){
		mEndRect.set(endRect);
		mDeltLeft = endRect.left - mStartRect.left;
		mDeltTop = endRect.top - mStartRect.top;
		mDeltRight = endRect.right - mStartRect.right;
		mDeltBottom = endRect.bottom - mStartRect.bottom;
	}
	
	public void initRect(Rect rect) {
		// The passed Rect itself becomes the current rect, so later steps write into the caller's
		// object.
		mCurrentRect = rect;
		mStartRect.set(rect);
		mEndRect.set(rect);
		mDeltLeft = 0;
		mDeltTop = 0;
		mDeltRight = 0;
		mDeltBottom = 0;
	}
	
	public Rect getCurrentRect() {
		return mCurrentRect;
	}
	
	public boolean isFinished() {
		return mIsFinish;
	}
	
	/**
	 * 
	 * @return 调用前矩形变化已完成返回true，否则更新当前矩形并返回false
	 */
	public boolean changeRect() {
		// Example: start left 0, end left 300, duration 200; 50 ms in, the fraction is 0.25 and
		// left becomes 0 + (int)(300 * 0.25) = 75. Once elapsed time reaches the duration every
		// side snaps to the end; a zero duration snaps on the first step without dividing.
		if (!mIsFinish) {
			long during = AnimationUtils.currentAnimationTimeMillis()
					- mStartTime;
			if (during < mDuring) {
				float time = ((float) during) / mDuring;
				float interpolation = mInterpolator.getInterpolation(time);
				mCurrentRect.left = mStartRect.left
						+ (int) (mDeltLeft * interpolation);
				mCurrentRect.top = mStartRect.top
						+ (int) (mDeltTop * interpolation);
				mCurrentRect.right = mStartRect.right + (int) (mDeltRight * interpolation);
				mCurrentRect.bottom = mStartRect.bottom + (int) (mDeltBottom * interpolation);
			} else {
				mCurrentRect.left = mEndRect.left;
				mCurrentRect.right = mEndRect.right;
				mCurrentRect.top = mEndRect.top;
				mCurrentRect.bottom = mEndRect.bottom;
				mIsFinish = true;
			}
			return false;
		}
		return true;
	}

}
