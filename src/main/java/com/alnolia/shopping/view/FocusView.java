/*
 * Draws one focus-frame drawable over its content and slides it between rectangles. moveFocus
 * places the frame without animation the first time and starts a RectChange animation afterwards.
 * computeScroll, called by the view system while drawing, advances that animation and invalidates
 * again until it ends. adjustFocus retargets a running animation instead of restarting it, and
 * removeFocus hides the frame until moveFocus places it anew.
 */
package com.alnolia.shopping.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.alnolia.shopping.R;

/**
 * 焦点框view
 */
public class FocusView extends View {
	private RectChange mRectChange;
	private Rect mCurrentRect;
	private Drawable mFocusDrawable;
	private int during = 150; //焦点移动动画时间
	private Drawable transparentDrawable;

	public FocusView(Context context) {
		super(context);
		init();
	}
	
	public FocusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public void init() {
		mFocusDrawable = getResources().getDrawable(R.drawable.calvatix_shopping_focus_bg);
		mRectChange = new RectChange();
	}
	
	/**
	 * 描述：设置动画时间
	 * @param during
	 */
	public void setDuring(int during) {
		this.during = during;
	}
	
	/**
	 * 描述：改变焦点背景
	 * @param id  drawable id
	 */
	public void setFocusDrawable(int id) {
		mFocusDrawable = getResources().getDrawable(id);
		invalidate();
	}
	
	/**
	 * 描述：设置焦点框透明
	 */
	public void setFocusTransparent() {
		if (transparentDrawable == null) 
			transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
		mFocusDrawable = transparentDrawable;
		invalidate();
	}

	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if(mCurrentRect != null){
			mFocusDrawable.setBounds(mCurrentRect);
			mFocusDrawable.draw(canvas);
		}
		else {
			// With no rect the drawable is still drawn, but with empty bounds, so no frame shows.
			mFocusDrawable.setBounds(new Rect(0, 0, 0, 0));
			mFocusDrawable.draw(canvas);
		}
	}
	
	@Override
	public void computeScroll() {
		// changeRect() returns false for every step of a running animation, including the one that
		// snaps to the end, so that frame is still drawn; the next call returns true and the
		// invalidate loop stops.
		if(mCurrentRect != null && (!mRectChange.changeRect())){
			mCurrentRect = mRectChange.getCurrentRect();
			invalidate();
		}
	}
	
	/**
	* 描述：焦点框从当前位置到目标位置的滚动
	* @param endRect 目标位置
	 */
	private void smoothScrollRect(Rect endRect) {
		mRectChange.changeRect(mCurrentRect,endRect,during);
		invalidate();
	}
	
	/**
	 * 描述：焦点框从当前位置到目标位置的滚动
	 * @param endRect 目标位置
	 * @param dur 动画时间
	 */
	public void smoothScrollRectByDur(Rect endRect,int dur) {
		mRectChange.changeRect(mCurrentRect,endRect,dur);
		invalidate();
	}
	
	/**
	 * 描述：焦点框移至某一个位置（首次无滚动动画）
	 * @param endRect
	 */
	public void moveFocus(Rect endRect) {
		if(mCurrentRect == null) {
			if (endRect!=null) {
				mRectChange.initRect(endRect);
				// After initRect the view and the RectChange hold the same Rect object, so later
				// animation steps update this field in place.
				mCurrentRect = endRect;
			}
			invalidate();
		}
		else {
			if (endRect != null) smoothScrollRect(endRect);
		}
	}
	
	/**
	 * 描述：调整焦点框位置（动画进行中时修改目标位置）
	 * @param endRect 目标位置
	 */
	public void adjustFocus(Rect endRect) {
		// Example: a frame sliding its left edge from 0 to 100 sits at 50 halfway; moving the end
		// to 200 puts the next frame near 100, the same elapsed fraction on the new path.
		if (!mRectChange.isFinished()) {
			mRectChange.adjustRect(endRect);
		} else {
			moveFocus(endRect);
		}
	}
	
	/**
	 * 描述：去掉焦点框
	 */
	public void removeFocus() {
		mCurrentRect = null;
		invalidate();
	}
	
}
