/*
 * Scrolls one child horizontally, measuring it at any width it asks for, with every position
 * passing through scrollTo, which clamps x to 0..getScrollRange(). Animated scrolls run on an
 * OverScroller stepped by computeScroll. Focus changes scroll the focused view into sight,
 * deferred to onLayout while a layout is pending, and touch drags move the content once past the
 * slop.
 */
package com.alnolia.shopping.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * 横向滚动容器：单个子控件横向滚动，获得焦点的子控件滚入可见区域，支持触摸拖动。
 * smoothScrollTo(int, int) 留给子类定义，动画时间由 smoothScrollTo(x, y, duration) 给出。
 */
public class HorizontalScrollView extends FrameLayout {
	private OverScroller mScroller;
	private int mTouchSlop;
	private float mLastMotionX;
	private boolean mIsBeingDragged = false;
	private boolean mIsLayoutDirty = true;
	private View mChildToScrollTo = null;

	public HorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public HorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HorizontalScrollView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mScroller = new OverScroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 描述：滚动到x，duration为0时直接跳到目标位置
	 */
	public void smoothScrollTo(int x, int y, int duration) {
		mScroller.forceFinished(true);
		if (duration <= 0) {
			scrollTo(x, y);
		} else {
			// Clamped before the delta is taken so the animation ends at the edge instead of
			// idling for frames past it.
			x = Math.max(0, Math.min(x, getScrollRange()));
			mScroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY(), duration);
			// The redraw calls computeScroll, which steps the scroller and schedules the next
			// frame.
			postInvalidateOnAnimation();
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidateOnAnimation();
		}
	}

	private int getScrollRange() {
		if (getChildCount() == 0) {
			return 0;
		}
		// A 1500 px child in a 1000 px view with 20 px padding on each side gives 1500 - 960 =
		// 540.
		return Math.max(0, getChildAt(0).getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(Math.max(0, Math.min(x, getScrollRange())), y);
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		// 子控件宽度不受限制，高度同FrameLayout
		MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
		int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec, getPaddingTop()
				+ getPaddingBottom() + lp.topMargin + lp.bottomMargin + heightUsed, lp.height);
		// UNSPECIFIED lets the child take its full content width, which is what getScrollRange
		// scrolls over.
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightMeasureSpec);
	}

	@Override
	public void requestLayout() {
		mIsLayoutDirty = true;
		super.requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		mIsLayoutDirty = false;
		// The parent check skips a focused view removed before layout.
		if (mChildToScrollTo != null && mChildToScrollTo.getParent() != null) {
			scrollToChild(mChildToScrollTo);
		}
		mChildToScrollTo = null;
		// Re-applies the clamp, since a narrower child may have shrunk the range below the current
		// scroll.
		scrollTo(getScrollX(), getScrollY());
	}

	@Override
	public void requestChildFocus(View child, View focused) {
		// 布局完成前记下焦点控件，布局后再滚动
		if (!mIsLayoutDirty) {
			scrollToChild(focused);
		} else {
			mChildToScrollTo = focused;
		}
		super.requestChildFocus(child, focused);
	}

	/**
	 * 描述：按子控件的getDrawingRect滚动最少的距离使其可见，宽于视口时对齐左边
	 */
	private void scrollToChild(View child) {
		Rect rect = new Rect();
		child.getDrawingRect(rect);
		offsetDescendantRectToMyCoords(child, rect);
		int left = getScrollX();
		int right = left + getWidth();
		int dx = 0;
		// With scrollX 0 and width 1000, a child at 900..1100 gives dx = 100, and a 1200 px child
		// starting at 100 gives dx = 100, aligning its left edge; in the mirrored case a wider
		// child aligns its right edge.
		if (rect.right > right && rect.left > left) {
			dx = rect.width() > getWidth() ? rect.left - left : rect.right - right;
		} else if (rect.left < left && rect.right < right) {
			dx = rect.width() > getWidth() ? rect.right - right : rect.left - left;
		}
		if (dx != 0) {
			scrollBy(dx, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			// A touch during a running animation is taken at once, so onTouchEvent can stop the
			// scroll.
			mIsBeingDragged = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mIsBeingDragged = true;
				mLastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mLastMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves left, which scrolls the content toward higher x.
			int dx = (int) (mLastMotionX - ev.getX());
			if (Math.abs(dx) > mTouchSlop) {
				mIsBeingDragged = true;
			}
			if (mIsBeingDragged) {
				scrollBy(dx, 0);
				// Subtracting the truncated dx keeps the fraction: last 100.7 and x 80.2 scroll 20
				// and leave last at 80.7.
				mLastMotionX -= dx;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		// Consumes every event so the whole gesture arrives here.
		return true;
	}

}
