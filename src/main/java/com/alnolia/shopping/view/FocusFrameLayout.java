/*
 * Draws one focus frame over its children at the screen rectangle a focused child reports. The
 * notify and just methods store the rectangle and background, then either slide from the current
 * animated rectangle or jump. computeScroll keeps invalidating while mRectChange.changeRect()
 * returns false, and dispatchDraw paints the animated rectangle after the children.
 */
package com.alnolia.shopping.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 焦点框父控件：在子控件报告的矩形(屏幕坐标)上绘制其焦点框背景，焦点移动时焦点框平滑移动
 */
public class FocusFrameLayout extends FrameLayout implements IParent {
	private RectChange mRectChange = new RectChange();
	/** 最近一次报告的焦点框，从未报告时为null **/
	private Rect mLastRect;
	private Drawable mFocusDrawable;
	private boolean isShowFocus = false;
	private int during = 150; //焦点移动动画时间
	private int[] mLocation = new int[2];

	public FocusFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void notifyFocusChange(boolean focus, IFocusable view, Rect rect) {
		// 焦点框已显示时滑到新位置，否则直接跳过去
		changeFocus(focus, view, rect, focus && isShowFocus);
	}

	@Override
	public Rect getCurrentRect() {
		// A copy, so callers cannot change the stored rectangle.
		return mLastRect == null ? null : new Rect(mLastRect);
	}

	@Override
	public void justFocusChange(boolean focus, IFocusable view, Rect rect) {
		changeFocus(focus, view, rect, false);
	}

	private void changeFocus(boolean focus, IFocusable view, Rect rect, boolean smooth) {
		mFocusDrawable = view.getFocusedBackground();
		isShowFocus = focus;
		// Copied so later changes to the caller's Rect do not move the frame.
		mLastRect = new Rect(rect);
		if (smooth) {
			mRectChange.changeRect(mRectChange.getCurrentRect(), rect, during);
		} else {
			mRectChange.initRect(new Rect(rect));
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (isShowFocus && mFocusDrawable != null) {
			getLocationOnScreen(mLocation);
			Rect rect = new Rect(mRectChange.getCurrentRect());
			// Converts screen coordinates to this layout's own; with the layout at y 60 on screen,
			// a rect at top 100 is drawn at top 40.
			rect.offset(-mLocation[0], -mLocation[1]);
			mFocusDrawable.setBounds(rect);
			mFocusDrawable.draw(canvas);
		}
	}

	@Override
	public void computeScroll() {
		if (!mRectChange.changeRect()) {
			invalidate();
		}
	}
}
