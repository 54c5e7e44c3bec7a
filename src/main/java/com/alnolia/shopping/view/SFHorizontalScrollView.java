/*
 * Horizontal scroll row of views built by a BaseAdapter into one inner LinearLayout. The row keeps
 * keyboard focus itself and tracks the selected item in mPos. D-pad left and right move mPos, mark
 * the child selected, scroll it into view, and report a focus-frame rect to the nearest ancestor
 * implementing IParent, which draws the frame. On gaining focus the row picks the item closest to
 * the frame that parent last showed. Padding set on the view is moved into item margins while
 * measuring.
 */
package com.alnolia.shopping.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class SFHorizontalScrollView extends HorizontalScrollView implements IFocusable{
	private LinearLayout mLayout;
	private int mSpacing;
	private OnItemClickListener mOnItemClickListener;
	private OnItemKeyUpListener mOnItemKeyUpListener;
	private BaseAdapter mAdapter;
	private DataSetObserver mObserver;
	/**
	 * Saved padding: first item's left margin, last item's right margin, and every item's top and
	 * bottom margins.
	 */
	private int mPaddingLeft;
	private int mPaddingTop;
	private int mPaddingRight;
	private int mPaddingBottom;
	private Drawable mFocusDrawble;
	/**
	 * -1 means the frame grows 20 pixels on each side.
	 */
	private int mFocusOffset = -1;
	private float mScale = 0;
	/**
	 * Not clamped when the adapter changes; an out-of-range index makes getChildAt return null, so
	 * focus calls do nothing.
	 */
	private int mPos;
	
	public SFHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Clickable items are focusable since Android 8; the row keeps the focus and moves mPos.
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		mLayout = new LinearLayout(context);
		addView(mLayout);
	}
	
	public SFHorizontalScrollView(Context context) {
		this(context, null);
	}
	
	public void setFocusDrawable(Drawable drawable, int offset, float scale) {
		mFocusDrawble = drawable;
		mFocusOffset = offset;
		mScale = scale;
	}
	
	public void setSpacing(int spacing) {
		mSpacing = spacing;
	}
	
	public OnItemClickListener getOnItemClickListener() {
		return mOnItemClickListener;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}
	
	public void setAdapter(BaseAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			adapter.registerDataSetObserver(mObserver = new DataSetObserver() {
				@Override
				public void onChanged() {
					initChild();
				}

				@Override
				public void onInvalidated() {

				}
			});
		}
		initChild();
	}
	
	public BaseAdapter getAdapter() {
		return mAdapter;
	}

	private void initChild() {
		// Every change rebuilds all children, passing no view to reuse.
		mLayout.removeAllViews();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View view = mAdapter.getView(i, null, mLayout);
				mLayout.addView(view, getItemLayoutParams(view, i));
			}
			// New children have no positions until laid out, so a focused row re-selects mPos
			// after the next layout; the listener removes itself so it fires once.
			if (isFocused()) {
				getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener(){
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
						disPatchFocusChange(true, mPos);
					}
				});
			}
			initFocusId();
		}
	}
	
	/**
	 * Each item points left and right to its neighbours; the ends point outward to themselves, and
	 * a lone item points both ways to itself.
	 */
	private void initFocusId() {
		for (int i = 0; i < mLayout.getChildCount(); i++) {
			View v = mLayout.getChildAt(i);
			if (i==0) {
				v.setNextFocusLeftId(v.getId());
				if (mLayout.getChildCount() <= 1) {
					v.setNextFocusRightId(v.getId());
					break;
				}
				v.setNextFocusRightId(mLayout.getChildAt(1).getId());
			} else if (i == mLayout.getChildCount() - 1) {
				v.setNextFocusRightId(v.getId());
				v.setNextFocusLeftId(mLayout.getChildAt(i - 1).getId());
			} else {
				v.setNextFocusLeftId(mLayout.getChildAt(i - 1).getId());
				v.setNextFocusRightId(mLayout.getChildAt(i + 1).getId());
			}
		}
	}
	
	private LinearLayout.LayoutParams getItemLayoutParams(View v, int pos) {
		// Edits the params the adapter view already carries, so they must be
		// LinearLayout.LayoutParams. Example: three items, spacing 10, left padding 40, right
		// padding 30 give left margins 40, 10, 10 and right margin 30 on the last. A lone item
		// takes only the first branch and gets no right margin.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
		params.topMargin = mPaddingTop;
		params.bottomMargin = mPaddingBottom;
		if (pos == 0) {
			params.leftMargin = mPaddingLeft;
		} else if (pos < mAdapter.getCount() - 1) {
			params.leftMargin = mSpacing;
		} else if (pos == mAdapter.getCount() - 1) {
			params.leftMargin = mSpacing;
			params.rightMargin = mPaddingRight;
		}
		return params;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Runs only while some padding is non-zero; once cleared the saved values stay. Items
		// already added are edited in place, since the params object is the child's own.
		if ((getPaddingLeft() | getPaddingTop() | 
				getPaddingRight() | getPaddingBottom()) != 0) {
			mPaddingLeft = getPaddingLeft();
			mPaddingTop = getPaddingTop();
			mPaddingRight = getPaddingRight();
			mPaddingBottom = getPaddingBottom();
			setPadding(0, 0, 0, 0);
			int count = mLayout.getChildCount();
			for (int i = 0; i < count; i++) {
				getItemLayoutParams(mLayout.getChildAt(i), i);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean retVal = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (mPos < mLayout.getChildCount() - 1) {
					processFocusLoss(mPos);
					disPatchFocusChange(true, ++mPos);
				} else {
					// At either end the key is still consumed and an edge animation plays instead
					// of moving.
					startAnimation(AnimUtil.newEdgeAnimation(event.getKeyCode()));
				}
				retVal = true;
				break;

			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (mPos > 0) {
					processFocusLoss(mPos);
					disPatchFocusChange(true, --mPos);
				} else {
					startAnimation(AnimUtil.newEdgeAnimation(event.getKeyCode()));
				}
				retVal = true;
				break;

			case KeyEvent.KEYCODE_DPAD_UP:
				if (mOnItemKeyUpListener != null) {
					mOnItemKeyUpListener.onUpClick(); 
					// Up is consumed only when a listener is set; mPos is left unchanged.
					processFocusLoss(mPos);
					retVal = true;
				}
				break;
			
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:

				View child = mLayout.getChildAt(mPos);
				// The item listener is a fallback used only when performClick finds no click
				// listener; the key is not marked consumed, so default dispatch also sees it.
				if (child != null && !child.performClick()) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(child, mPos);
					}
				}
				break;
			}
		} 
		if (retVal || super.dispatchKeyEvent(event)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (gainFocus) {
			// Example: last frame left 300 and item frames at left 100, 280, 460 give distances
			// 200, 20, 160, so item 1 wins; a distance of 0 ends the search early.
			Rect lastRect = getLastFocusRect();
			if (lastRect != null) {
				int cx = lastRect.left;
				int minW = Integer.MAX_VALUE;
				int suggestFocus = 0;
				int count = mLayout.getChildCount();
				
				for (int i = 0; i < count; i++) {
					Rect rect = getRect(i);
					if (rect != null) {
						int w = Math.abs(rect.left - cx);
						if (w == 0) {
							suggestFocus = i;
							break;
						} else if (w < minW) {
							minW = w;
							suggestFocus = i;
						}
					}
				}
				mPos = suggestFocus;
			} else {
				mPos = 0;
			}
		}
		// Also runs on loss, deselecting the item and reporting focus false.
		disPatchFocusChange(gainFocus, mPos);
	}

	@Override
	public void onFocusChanged(boolean focus, int direction, int panelHeight) {
	}
	
	private Rect getLastFocusRect() {
		ViewParent parent = this;
		do {
			parent = parent.getParent();
		} while (!(parent instanceof IParent));
		IParent target = (IParent) parent;
		return target.getCurrentRect();
	}
	
	private void processFocusLoss(int index) {
		View child = mLayout.getChildAt(index);
		if (child != null) {
			child.setSelected(false);
			child.clearAnimation();
		}
	}
	
	private void disPatchFocusChange(boolean focus, int index) {
		View child = mLayout.getChildAt(index);
		if (child != null) {
			child.setSelected(focus);
			Rect targetRect = getSelectedRect();
			if (focus) {
				int right, left;
				left = child.getLeft();
				right = child.getRight();
				int scrollX = getScrollX();
				// Example: scrollX 0, width 1000, right padding 30, child right 1100 give dx =
				// 1100 + 30 - 0 - 1000 = 130; the row scrolls by 130 and the frame rect shifts 130
				// left to where the child will sit.
				if (left < mPaddingLeft + scrollX) {
					int dx = left - scrollX - mPaddingLeft;
					targetRect.offset(-dx, 0);
					smoothScrollBy(dx, 0);
				} else if (right > getWidth() + scrollX - mPaddingRight) {
					int dx = right + mPaddingRight - scrollX - getWidth();
					targetRect.offset(-dx, 0);
					smoothScrollBy(dx, 0);
				}
			}
			
			// Only the nearest IParent ancestor is told; with none, the report is dropped.
			ViewParent parent = getParent();
			while (parent != null) {
				if (parent instanceof IParent) {
					IParent target = (IParent) parent;
					target.notifyFocusChange(focus, this, targetRect);
					break;
				}
				parent = parent.getParent();
			}
			
			if (focus) {
				if (mScale != 0 && mScale != 1) {
					child.startAnimation(AnimUtil.newScaleAnimation(1.1f));
				}
			} else {
				child.clearAnimation();
			}
		}
	}
	
	@Override
	public Rect getSelectedRect() {
		Rect rect = getRect(mPos);
		if (rect != null) {
			// With the default offset, item rect (100, 50, 300, 150) becomes (80, 30, 320, 170).
			if (mFocusOffset == -1) {
				rect.left -= 20;
				rect.top -= 20;
				rect.right += 20;
				rect.bottom += 20;
			} else {
				rect.left -= mFocusOffset;
				rect.top -= mFocusOffset;
				rect.right += mFocusOffset;
				rect.bottom += mFocusOffset;
			}
			
		}
		return rect;
	}
	
	private Rect getRect(int index) {
		Rect rect = null;
		
		View child = mLayout.getChildAt(index);
		if (child != null) {
			rect = FocusUtil.getFocusedRectByView(child);
			// An mScale of 0 scales the child's rect by 1.1; the result is null when the index has
			// no child.
			if (mScale == 0) {
				FocusUtil.scaleRect(rect, 1.1f);
			} else {
				FocusUtil.scaleRect(rect, mScale);
			}
		}
		return rect;
	}
	
	@Override
	public Drawable getFocusedBackground() {
		return mFocusDrawble != null ? mFocusDrawble : FocusUtil
				.getDefaultFocusedBackground(getResources());
	}
	
	public void setOnItemKeyUpListener(OnItemKeyUpListener l) {
		this.mOnItemKeyUpListener = l;
	}
	
	public interface OnItemClickListener {
		public void onItemClick(View parent, int position);
	}
	
	public interface OnItemKeyUpListener {
		public void onUpClick();
	}

}
