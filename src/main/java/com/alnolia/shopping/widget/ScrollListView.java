/*
 * Shows adapter rows in a vertical strip that scrolls by a pixel offset. It keeps only the rows in
 * view plus a margin of prepared rows above and below as children, and recycles the rest through a
 * queue. Drags, flings, the mouse wheel and smooth-scroll calls only move a target offset and
 * request layout. onLayout then steps the Scroller, clamps the offset, drops rows that left the
 * margin, fills new ones at both ends and lays them out, posting another layout while the Scroller
 * runs. D-pad up and down move a selected position and scroll a window of fully shown rows one row
 * at a time; left, right and confirm keys go to the selected row. Row math uses the height of the
 * first child laid out for every row.
 */
package com.alnolia.shopping.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.alnolia.shopping.data.StaticData;
import com.alnolia.shopping.view.CalvatixShoppingListView;

import java.util.LinkedList;
import java.util.Queue;

public class ScrollListView extends AdapterView<ListAdapter> {
	protected ListAdapter mAdapter;
	protected Scroller mScroller;

	private Context mContext;
	private GestureDetector mGesture;

	private int mTopPrepareViewCount = 2;// 多准备两倍上边不可见的视图; 增加视图的加载速度
	private int mBottomPrepareViewCount = 2;// 多准备两倍下边不可见的视图; 增加视图加载的速度;
	/**
	 * Adapter position just above the first child, so child i shows position mTopViewIndex + 1 +
	 * i; it is -1 when the first child is row 0. mBottomViewIndex is the position just below the
	 * last child, which is the next one fillBottom adds.
	 */
	private int mTopViewIndex = -1;
	private int mBottomViewIndex = 0;

	/**
	 * mCurrentY is the scroll offset the children are laid out at, and mNextY is the offset the
	 * next layout moves to. Both count pixels from the top of row 0, and onLayout keeps mNextY
	 * between 0 and getMaxY().
	 */
	private int mCurrentY = 0;
	private int mNextY = 0;
	/**
	 * Top of the first child in this view's coordinates; it is zero or negative once rows above
	 * the edge are prepared.
	 */
	private int mDisplayOffset = 0;

	private int selectedPosition = 0;

	/**
	 * Rows taken out of the layout. They are handed back to the adapter as the reusable view when
	 * a new row is built at either end.
	 */
	private Queue<View> mRemovedViewQueue = new LinkedList<View>();

	/**
	 * 适配器数据发生变化
	 */
	private boolean mDataChanged = false;

	/**
	 * 本控件是否需要获取焦点
	 */
	private boolean needFocus = true;

	public void setNeedFocus(boolean needFocus) {
		this.needFocus = needFocus;
	}

	/**
	 * 适配器数据发生变化的监听
	 */
	private DataSetObserver mDataObserver = new DataSetObserver() {

		// Only flags the change. The next onLayout rebuilds the rows from row 0 and scrolls back
		// to the same offset.
		@Override
		public void onChanged() {
			synchronized (ScrollListView.this) {
				mDataChanged = true;
			}
			invalidate();
			requestLayout();
		}

		// Unlike onChanged, this drops the selection and the scroll offset and starts again at the
		// top.
		@Override
		public void onInvalidated() {
			reset();
			invalidate();
			requestLayout();
		}
	};

	/**
	 * Set when setSelectionVisible scrolls. onLayout selects selectedPosition once the Scroller
	 * has finished, since the row may not be attached before that.
	 */
	boolean needReSelected = false;

	public ScrollListView(Context context) {
		super(context);
		initView();
	}

	public ScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * Resets the row indices, offsets and key window, and builds a new Scroller and
	 * GestureDetector. Because onLayout calls this on each data change, a running scroll animation
	 * is dropped then.
	 */
	private synchronized void initView() {
		mContext = getContext();
		// Clickable items are focusable since Android 8; the list keeps the focus and moves the selection.
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		mTopViewIndex = -1;
		mBottomViewIndex = 0;
		visibleTopIndex = 0;
		visibleBottomIndex = -1;
		mCurrentY = 0;
		mNextY = 0;
		mDisplayOffset = 0;
		mScroller = new Scroller(mContext);
		mGesture = new GestureDetector(mContext, mOnGesture);
	}

	/**
	 * 数据改表将视图重置
	 */
	private synchronized void reset() {
		// 数据改变之后, 选中的positon改变为0;
		selectedPosition = 0;

		initView();
		removeAllViewsInLayout();
		requestLayout();
	}

	/**
	 * Largest scroll offset: the rows outside the key window times the row height. Example: 20
	 * rows, window 0..4 and 100 px rows give (20 - 5) * 100 = 1500. A result of zero or less, as
	 * when all rows fit, becomes no limit.
	 */
	private int getMaxY() {
		int maxy = Integer.MAX_VALUE;
		if (mAdapter != null) {
			if (visibleBottomIndex < 0) {
			    visibleBottomIndex = getBottomVisibleIndex();
			}
			maxy = (mAdapter.getCount() - 
			        (visibleBottomIndex - visibleTopIndex + 1)) * getItemHeight();
		}

		return maxy <= 0 ? Integer.MAX_VALUE : maxy;
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}

		reset();
		// Rows of the old adapter are not handed to the new one for reuse.
		mRemovedViewQueue.clear();
	}

	@Override
	public View getSelectedView() {
		// Null when the selected row is not among the attached children.
		return getView(selectedPosition);
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}
	
	/**
	 * Maps an adapter position to its child through mTopViewIndex; with mTopViewIndex 4, position
	 * 7 is child 2. The bounds let mTopViewIndex and mBottomViewIndex through, but these map to
	 * child -1 and getChildCount(), for which getChildAt returns null.
	 */
	public View getView(int position) {
		if ((mTopViewIndex <= position && position <= mBottomViewIndex)) {
			int pos = position;
			if (mTopViewIndex >= -1) {
				pos = position - mTopViewIndex - 1;
			}
			return getChildAt(pos);
		}
		return null;
	}

	/**
	 * 父控件获取和失去焦点时调用
	 */
	@Override
	public void setSelection(int position) {
		// The condition holds when the list has focus or does not need it. In that case the old
		// row is deselected and the new one selected; the position is stored either way.
		if ((hasFocus() && needFocus) || !needFocus) {
		    //去掉老的选中视图
            setSelection(selectedPosition, false);
            //选中新的视图
            setSelection(position, true);
        }
		
		selectedPosition = position;
	}
	
	/**
	 * Window of adapter positions that key navigation treats as fully shown. A bottom of -1 means
	 * not yet measured, and getBottomVisibleIndex fills it in lazily.
	 */
	private int visibleTopIndex = 0;
	private int visibleBottomIndex = -1;
	/**
	 * With precise set, returns the first and last positions among the attached children, prepared
	 * off-screen rows included. Otherwise it returns the key window, computing its bottom first if
	 * that is still -1.
	 */
	public int[] getVisibleItemSection(boolean precise){
		int[] section = new int[2];
		if (precise) {
		    section[0] = mTopViewIndex + 1;
            section[1] = mTopViewIndex  + getChildCount();
        } else {
            if (visibleBottomIndex < 0) {
                visibleBottomIndex = getBottomVisibleIndex();
            }
            section[0] = visibleTopIndex;
            section[1] = visibleBottomIndex;
        }
		
		return section;
	}
	/**
	 * 选中指定位置的item, 不可见时先滚动到可见
	 * @param position
	 */

	public void setSelectionVisible(int position) {
	    // Positions outside the data are ignored.
	    if (position < 0 || position > mAdapter.getCount() - 1) {
	        return;
	    }
	    //去掉老的选中视图
	    setSelection(selectedPosition, false);
	    
	    // A position inside the window is selected at once. Otherwise the list jumps by whole rows
	    // so that the position becomes the window's edge, and selection waits for onLayout through
	    // needReSelected. Example: window 3..7, position 1, 100 px rows and offset 300 jump to
	    // 100, and the window becomes 1..5.
	    if (position >= visibleTopIndex && position <= visibleBottomIndex) {
	        setSelection(position, true);
	    } else if (position < visibleTopIndex) {
	        scrollToPosition(mCurrentY - (visibleTopIndex - position) * getItemHeight());
	        
	        selectedPosition = position;
	        visibleBottomIndex -= visibleTopIndex - position;
	        visibleTopIndex = position;
	        needReSelected = true;
	    } else if (position > visibleBottomIndex) {
	        scrollToPosition(mCurrentY + (position - visibleBottomIndex) * getItemHeight());
	        
	        selectedPosition = position;
            visibleTopIndex += position - visibleBottomIndex;
            visibleBottomIndex = position;
            needReSelected = true;
	    }
	}

	/**
	 * Starts a zero-length Scroller run from mNextY, so the next onLayout moves straight to y and
	 * still applies its clamping.
	 */
	private void scrollToPosition(int y) {
	    int duration = 0;
	    mScroller.startScroll(0, mNextY, 0, y - mNextY, duration);
        requestLayout();
	}
	
    /**
     * 设置子控件选中的选中状态
     * @param position
     * @param selected
     */
    private void setSelection(int position, boolean selected) {
        // Selecting marks the row only outside touch mode and when focus allows, but the
        // item-selected listener is told in both modes. Deselecting always clears the row's state.
        // Positions without an attached row are skipped.
        View select = getView(position);
        if (select != null) {
            if (selected) {
                if (!isInTouchMode() && ((hasFocus() && needFocus) || !needFocus)) {
                    select.setSelected(true);
                }
                
                OnItemSelectedListener listener = getOnItemSelectedListener();
                if (listener != null) {
                    listener.onItemSelected(this, select, position,
                            select.getId());
                }
            } else {
                select.setSelected(false);
            }
        }
    }
	
	/**
	 * 刷新显示的条目的数据
	 */
	public void refreshData(boolean needSelected) {
		// Binds each attached child again in place, where child i is position mTopViewIndex + 1 +
		// i. The view the adapter returns is not used, so only rows the adapter updates in the
		// passed view change.
		for (int i = 0; i < getChildCount(); i++) {
			int index = i + 1 + mTopViewIndex;
			View child = getChildAt(i);
			// 获得position
			if (mAdapter != null) {
				mAdapter.getView(index, child, this);
			}
		}
		
		if (needSelected) {
			// 根据焦点恢复继续执行移动事件
			while(selectedPosition > mTopViewIndex){
				View select = getSelectedView();
				if(select!=null){
					if(select instanceof ViewGroup){
						if(((ViewGroup) select).getChildCount() > 0){
							select.setSelected(true);
							break;
						}
					}else{
						select.setSelected(true);
						break;
					}
				}	
				selectedPosition--;
			}
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		// Only outside touch mode does the current row follow focus: it is selected on gain and
		// cleared on loss.
		if (!isInTouchMode()) {
		    setSelection(selectedPosition, gainFocus);
		}
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			boolean ret = false;
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				// Moves selectedPosition by one, scrolls if the position left the key window, then
				// selects the new row and tells the listener. At the first or last row nothing
				// moves, and the key goes to super.
				ret = resurrectSelection(View.FOCUS_UP);
				if (ret) {
					arrowScroll(View.FOCUS_UP);
		            setSelection(selectedPosition, true);
				}
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				ret = resurrectSelection(View.FOCUS_DOWN);
				if (ret) {
					arrowScroll(View.FOCUS_DOWN);
		            setSelection(selectedPosition, true);
				}
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				// Left, right, center and enter go to the selected row itself. The event counts as
				// consumed only if that row handles it.
				View select = getSelectedView();
				if (select != null)
					ret = select.onKeyDown(keyCode, event);
				break;
			
			case KeyEvent.KEYCODE_DPAD_CENTER:  // 遥控器的确认键;
			case KeyEvent.KEYCODE_ENTER:
				select = getSelectedView();
				if (select != null)
					ret = select.onKeyDown(keyCode, event);
				break;
			}

			if (ret)
				return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP) {
			boolean ret = false;
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				View select = getSelectedView();
				if (select != null)
					ret = select.onKeyUp(keyCode, event);
				break;
			
			case KeyEvent.KEYCODE_DPAD_CENTER:  // 遥控器的确认键;
			case KeyEvent.KEYCODE_ENTER:
				select = getSelectedView();
				if (select != null)
					ret = select.onKeyUp(keyCode, event);
				break;
			}

			if (ret)
				return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mAdapter == null) {
			return;
		}

		// On a data change every row is recycled and the indices restart at row 0. mNextY takes
		// the old offset, so the fill below builds enough rows to cover it and the list stays
		// where it was.
		if (mDataChanged) {
			int oldCurrentY = mCurrentY;
			initView();
			removeAllViewsInLayout();
			mNextY = oldCurrentY;
			mDataChanged = false;
		}

		// While a Scroller run is active, its current value becomes the target.
		if (mScroller.computeScrollOffset()) {
			mNextY = mScroller.getCurrY();
		}

		// Clamping also stops any run at either end, so a fling does not keep pushing past it.
		if (mNextY < 0) {
			mNextY = 0;
			mScroller.forceFinished(true);
		}
		if (mNextY > getMaxY()) {
			mNextY = getMaxY();
			mScroller.forceFinished(true);
		}

		// A positive dy moves rows down, toward the start of the data; a negative dy moves them
		// up. Removal and filling test edges shifted by dy before layoutChildren moves the rows by
		// it.
		int dy = mCurrentY - mNextY;

		removeNoVisibleItems(dy);

		fillList(dy);

		layoutChildren(dy);

		mCurrentY = mNextY;

		// While the Scroller runs, a posted runnable asks for another layout, which is what
		// animates flings and smooth scrolls; removing it first keeps only one pending. Once the
		// run has ended, a selection deferred by setSelectionVisible is applied.
		if (!mScroller.isFinished()) {
			removeCallbacks(mRunnable);
			post(mRunnable);
		} else if (needReSelected ){
            setSelection(selectedPosition, true); 
            needReSelected = false; 
		}
		if (mScroller.isFinished() && getItemHeight() > 0) {
			// The key window follows the offset where a drag, fling, wheel or data change left
			// it: its top is the first row shown whole, and it keeps its length.
			int span = getVisibleItemSection(false)[1] - visibleTopIndex;
			// Rounds the offset up to whole rows. Example: offset 250 with 100 px rows gives a top
			// of 3, and a span of 4 gives a bottom of 7.
			visibleTopIndex = (mCurrentY + getItemHeight() - 1) / getItemHeight();
			visibleBottomIndex = visibleTopIndex + span;
		}
		
		if (mOnScrollListener != null) {
		    if (!mScroller.isFinished()) {
		        // While scrolling, the listener gets the selected position, or in touch mode a
		        // position derived from the top prepared row, together with the adapter's row
		        // count. onScrollOver is sent on every layout after the Scroller has finished.
		        int currentPos = selectedPosition;
		        if (isInTouchMode()) {
		            currentPos = mTopViewIndex + mTopPrepareViewCount - 1;
		        } 
		        mOnScrollListener.onScroll(currentPos, mAdapter != null ? mAdapter.getCount() : currentPos);
		    } else {
		        mOnScrollListener.onScrollOver();
		    }
		}
		
		if (mOnFullScrollListener != null) {
		    if (getHeight() > 0 && getItemHeight() > 0) {
		        // Both flags are true when all rows fit in the view. Otherwise the first is true
		        // when the final Scroller offset is 0, and the second when content height minus
		        // view height minus that offset is zero or less. Example: 20 rows of 100 px in a
		        // 450 px view reach the second case at a final offset of 1550.
		        if (getHeight() > mAdapter.getCount() * getItemHeight()) {
		            mOnFullScrollListener.onFullScroll(true, true);
		        } else {
		            if (mScroller.getFinalY() == 0) {
		                mOnFullScrollListener.onFullScroll(true, false);
		            } else if (mAdapter.getCount() * getItemHeight() 
		                    - getHeight() - mScroller.getFinalY() <= 0) {
		                mOnFullScrollListener.onFullScroll(false, true);
		            } else {
		                mOnFullScrollListener.onFullScroll(false, false);
		            }
		        }
		    }
		}
	}

	/**
	 * Requests layout again so that onLayout steps the Scroller once more.
	 */
	private Runnable mRunnable = new Runnable() {
		public void run() {
			requestLayout();
		}
	};

	/**
	 * 将View加入本组件中, 然后完成对视图的测量
	 * 
	 * @param child
	 * @param index
	 */
	private void addAndMeasureChild(final View child, int index) {
		// Rows with no layout params fill the parent. addViewInLayout adds the row without
		// requesting another layout, since this runs inside onLayout, and the row is measured at
		// most this view's size.
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
		}
		addViewInLayout(child, index, params, true);
		child.measure(
				MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
	}

	/**
	 * 当发方向第一个Item不能完全被显示, 再次向上移动, 就要将列表进行向下滚动;
	 * @param direction
	 * @return 是否需要进行滚动;
	 */
	private boolean needScroll(int direction) {
		// Looks at the row next to the selection in the given direction. Returns true when that
		// row is not attached, or when it extends past this view's top or bottom edge by more than
		// 3 px on screen.
		boolean ret = false;
		switch (direction) {
		case View.FOCUS_UP:{
		    int position = selectedPosition - 1;
		    if (position < 0) position = 0;
		    
            View view = getView(position);
            if (view != null) {
                int[] pos = new int[2];
                view.getLocationOnScreen(pos); //获取视图在屏幕上的  绝对位置
                
                int[] pro = new int[2];
                getLocationOnScreen(pro);
                
                if (pos[1] + 3 < pro[1]) {
                    ret = true;
                }
            }else{
                ret = true;
            }
		}
		    break;
		case View.FOCUS_DOWN:{
		    int position = selectedPosition + 1;
		    if (position > mAdapter.getCount() - 1) position = mAdapter.getCount() - 1; 
		    
            View view = getView(position);
            if (view != null) {
                int[] pos = new int[2];
                view.getLocationOnScreen(pos); //获取视图在屏幕上的 绝对位置
                
                int[] pro = new int[2];
                getLocationOnScreen(pro);
                
                if (pos[1] + view.getHeight() - 3 > pro[1] + getHeight()) {
                    ret = true;
                }
            }else{
                ret = true;
            }
		}
			break;
		}

		return ret;
	}
	
	/**
	 * 按方向移动选中位置
	 * @return 选中位置是否移动
	 **/
	private boolean resurrectSelection(int direction) {
		boolean ret = false;
		switch (direction) {
		case View.FOCUS_UP: {
		    // Returns false at either end of the data so the key falls through. Otherwise the old
		    // row is deselected and the position moves by one, clamped to the data.
		    if (selectedPosition <= 0) return false;
		    
		    setSelection(selectedPosition, false);
		    
			selectedPosition--;
			if (selectedPosition < 0) {
				selectedPosition = 0;
			}
			
			ret = true;
		}
			break;

		case View.FOCUS_DOWN: {
		    if (selectedPosition >= mAdapter.getCount() - 1) return false;
            
		    setSelection(selectedPosition, false);
		    
			selectedPosition++;
			if (selectedPosition > mAdapter.getCount() - 1) {
				selectedPosition = mAdapter.getCount() - 1;
			}
			
			ret = true;
		}
			break;
		}
		return ret;
	}
	
	/**
	 * 相应方向键 如果当前的方向键点击状况需要滚动, 那么进行数据滚动
	 * 
	 * @param direction 移动的方向
	 * @return List是否需要进行滚动
	 */
	private boolean arrowScroll(int direction) {
		boolean ret = false;
		
		switch (direction) {
		case View.FOCUS_UP: {
		    if (visibleBottomIndex < 0) {
                visibleBottomIndex = getBottomVisibleIndex();
            }
		    // Scrolls only when the selection has left the key window, then shifts the window by
		    // one row. Moving up puts the selected row at the top: y = selectedPosition * row
		    // height.
		    if (visibleTopIndex > selectedPosition) {
		        int y = selectedPosition * getItemHeight();
		        
                visibleTopIndex--;
                visibleBottomIndex--;
                
                smoothScrollTo(y);
                
                ret = true;
            }
		    }
			break;
		case View.FOCUS_DOWN: {
		    if (visibleBottomIndex < 0) {
                visibleBottomIndex = getBottomVisibleIndex();
            }
		    if (selectedPosition > visibleBottomIndex) {
		        // Moving down puts the selected row at the window's bottom. Example: window 0..4,
		        // selection 5 and 100 px rows give y = (5 - 4) * 100 = 100, and the window becomes
		        // 1..5.
		        int y = (selectedPosition - (visibleBottomIndex - visibleTopIndex)) * getItemHeight();
		        
                visibleTopIndex++;
                visibleBottomIndex++;
                
                smoothScrollTo(y);
                
                ret = true;
            }
		    }
			break;
		}

		return ret;
	}

	/**
	 * Adds up child heights from child 0 until they pass the view height, then returns the last
	 * child index before that. With 100 px rows in a 450 px view it stops at child 4 and returns
	 * 3; if all children fit, it returns the last index. The result equals an adapter position
	 * only while the first child is row 0.
	 */
	private int getBottomVisibleIndex() {
	    int height = 0;
	    int index = 0;
        for (index = 0; index < getChildCount(); index++) {
            height += getChildAt(index).getHeight();
            if (height > getHeight()) break;
        }
        return index - 1;
	}
	
	/**
	 * Fills below the last child first, then above the first; with no children, both edges start
	 * at 0.
	 */
	private void fillList(final int dy) {
		int edge = 0;
		View child = getChildAt(getChildCount() - 1);
		if (child != null) {
			edge = child.getBottom();
		}

		fillBottom(edge, dy);

		int topEdge = 0;
		View topChild = getChildAt(0);
		if (topChild != null) {
			topEdge = topChild.getTop();
		}

		fillTop(topEdge, dy);
	}
	
	/**
	 * 填充底部需要添加的项目
	 * @param bottomEdge 当前布局中View的底部位置
	 * @param dy
	 */
	private void fillBottom(int bottomEdge, final int dy) {
		// Adds rows below while the shifted bottom edge is above the view's bottom plus the
		// prepared margin and rows remain. Each new row reuses a recycled view when one is queued
		// and is selected or cleared to match selectedPosition. Until a row has a height, the
		// margin is 0.
		while (bottomEdge + dy < getHeight() + (getItemHeight() * mBottomPrepareViewCount)//多准备两倍下边不可见的视图
				&& mBottomViewIndex < mAdapter.getCount()) {
			View newBottomChild = mAdapter.getView(mBottomViewIndex,
					mRemovedViewQueue.poll(), this);

			if (mBottomViewIndex == selectedPosition) {
				// 在Touch的时候, 没办法比较, 需要想办法??
				if (!isInTouchMode() && ((needFocus && hasFocus()) || !needFocus)) {
				    newBottomChild.setSelected(true);
				}
				
				OnItemSelectedListener listener = getOnItemSelectedListener();
				if (listener != null) {
					listener.onItemSelected(this, newBottomChild,
							selectedPosition, newBottomChild.getId());
				}
			} else {
				newBottomChild.setSelected(false);
			}

			addAndMeasureChild(newBottomChild, -1);

			bottomEdge += newBottomChild.getMeasuredHeight();
			
			mBottomViewIndex++;
		}
	}
	
	private void fillTop(int topEdge, final int dy) {
		
		// Adds rows above the first child, each at index 0, while the shifted top edge lies below
		// the prepared margin and row 0 is not yet attached. mDisplayOffset moves up by each new
		// row's height, so the rows already shown stay in place.
		while (topEdge + dy > -(getItemHeight() * mTopPrepareViewCount) //多准备两倍上边不可见的视图
				&& mTopViewIndex > -1) {
			View newTopChild = mAdapter.getView(mTopViewIndex,
					mRemovedViewQueue.poll(), this);

			if (mTopViewIndex == selectedPosition) {
				if ((needFocus && hasFocus()) || !needFocus) {
				    if (!isInTouchMode()) {
				        newTopChild.setSelected(true);
				    }
				}
				
				OnItemSelectedListener listener = getOnItemSelectedListener();
				if (listener != null) {
					listener.onItemSelected(this, newTopChild,
							selectedPosition, newTopChild.getId());
				}
			} else {
				newTopChild.setSelected(false);
			}

			addAndMeasureChild(newTopChild, 0);

			topEdge -= newTopChild.getMeasuredHeight();

			mTopViewIndex--;

			mDisplayOffset -= newTopChild.getMeasuredHeight();
		}
	}

	/**
	 * 布局视图
	 * @param dy 偏移量
	 */
	private void layoutChildren(int dy) {
		if (getChildCount() <= 0) {
			return;
		}
		
		// Applies the scroll shift to the first row's top, then stacks each child below the
		// previous one at its measured size.
		mDisplayOffset += dy;
		int top = mDisplayOffset;

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childHeight = child.getMeasuredHeight();
			child.layout(0, top, child.getMeasuredWidth(), top + childHeight);

			top += childHeight;
		}
	}
	
	/**
	 * 清除不可见的item
	 * @param dy
	 */
	private void removeNoVisibleItems(final int dy) {
		// 去掉顶部不显示的item
		View child = getChildAt(0);
		// Top rows whose shifted bottom lies above the prepared margin are recycled.
		// mDisplayOffset moves down by their height so the next row takes their place without
		// jumping.
		while (child != null
				&& child.getBottom() + dy <= -(getItemHeight() * mTopPrepareViewCount)) {//多准备两倍上边不可见的视图
			mDisplayOffset += child.getMeasuredHeight();

			mRemovedViewQueue.offer(child);

			removeViewInLayout(child);
			mTopViewIndex++;
			child = getChildAt(0);
		}

		// 去掉底部不显示的item
		child = getChildAt(getChildCount() - 1);
		// Bottom rows whose shifted top lies past the view's bottom plus the margin are recycled
		// too.
		while (child != null
				&& child.getTop() + dy >= getHeight() + (getItemHeight() * mBottomPrepareViewCount)) {//多准备两倍下边不可见的视图
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			mBottomViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	@Override
	public void removeAllViewsInLayout() {
		// Queues every child for reuse before removing it, so reset and data changes can hand the
		// rows back to the adapter.
		View child = getChildAt(0);
		while (child != null) {
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			child = getChildAt(0);
		}
	}

	private int itemHeight = 0;

	private int getItemHeight() {
		// Height of the first child, cached once it is nonzero and then kept for the life of the
		// view. It is 0 until a row has been laid out.
		return itemHeight != 0 ? itemHeight : (getChildAt(0) != null ? (itemHeight = getChildAt(
				0).getHeight()) : 0);
	}
	
	/**
	 * 平滑滚动, 在原来的滚动基础上, 再次进行平滑滚动
	 */
	public synchronized void smoothScrollByOffset(int dy) {
	    int duration = 1000;
	    // If a run is still active, the distance it had left is added. Example: with 200 px left
	    // and a dy of 100, the new run covers about 300 px from mNextY over 1000 ms.
	    if (mScroller.computeScrollOffset()) {
	        int detaY = mScroller.getFinalY() - mScroller.getCurrY();
	        dy += detaY;
            mScroller.extendDuration(duration);
	    }
		mScroller.startScroll(0, mNextY, 0, dy, duration);
		
		
		requestLayout();
	}
	
	public synchronized void smoothScrollTo(int y) {
	    int duration = 1000;
	    // Animates from the current target offset to y over 1000 ms; onLayout clamps the result.
	    mScroller.startScroll(0, mNextY, 0, y - mNextY, duration);
	    requestLayout();
	}

	public void setTopPrepareViewCount(int topPrepareViewCount) {
		this.mTopPrepareViewCount = topPrepareViewCount;
	}

	public void setBottomPrepareViewCount(int bottomPrepareViewCount) {
		this.mBottomPrepareViewCount = bottomPrepareViewCount;
	}

	private OnScrollListener mOnScrollListener = null;

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.mOnScrollListener = onScrollListener;
	}
	
	private CalvatixShoppingListView.onFullScrollListener mOnFullScrollListener;
	
	/**
	 * 设置滚动后,头尾部是否还有可以滚动
	 * @param listener
	 */
	public void setFullScrollListener(CalvatixShoppingListView.onFullScrollListener listener){
	    mOnFullScrollListener = listener;
	}

	/**
	 * onScroll is called on each layout while the Scroller runs, and onScrollOver on each layout
	 * after it has finished.
	 */
	public interface OnScrollListener {
		public void onScroll(int current, int total);
		public void onScrollOver();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every touch goes to the gesture detector and none reaches the children directly; taps
		// reach rows through onSingleTapConfirmed.
		return mGesture.onTouchEvent(event);
	}

	private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			// 在按下的时候, 取消当前选中视图的选中状态
			setSelection(selectedPosition, false);

			// A press clears the selected row's state, and onDown stops any running scroll.
			return ScrollListView.this.onDown(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return ScrollListView.this.onFling(e1, e2, velocityX, velocityY);
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			synchronized (ScrollListView.this) {
				// distanceY is the finger's movement since the last call and is positive when the
				// finger moves up, so the content follows the finger.
				mNextY += (int) distanceY;
			}
			requestLayout();

			return true;
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// 变量当前所有的item视图, 获得点击事件, 然后将点击的时间传递给相应的item
			Rect rect = new Rect(); // 实例化一个矩形
			// Passes the tap to the first child whose bounds contain it; the bounds and the event
			// share this view's coordinates.
			for (int i = 0; i < getChildCount(); i++) {
				View view = getChildAt(i); // 讲View看成一个对象
				int left = view.getLeft(); // 获得上下左右的位置
				int right = view.getRight();
				int top = view.getTop();
				int bottom = view.getBottom();

				rect.set(left, top, right, bottom); // 设置到矩形中
				if (rect.contains((int) e.getX(), (int) e.getY())) {
					view.onTouchEvent(e);
					break;
				}
			}
			return true;
		}
	};

	protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		synchronized(this){
			// Flings from the target offset, with the velocity negated so that an upward swipe
			// raises the offset, bounded by 0 and getMaxY().
			mScroller.fling(0, mNextY, 0, (int) -velocityY, 0, 0, 0, getMaxY());
		}

		requestLayout();

		return true;
	}

	protected boolean onDown(MotionEvent e) {
		mScroller.forceFinished(true);
		return true;
	}
	
	/**
	 * Pixels scrolled per unit of wheel axis value, read from StaticData once when the view is
	 * built.
	 */
	final private int SCROLL_SPEED_MOUSE_SCROLL = StaticData.getInstance().getNumberHeight(36);
	
	/**
	 * 处理滑轮事件
	 */
	@Override
	@SuppressLint("NewApi")
    public boolean onGenericMotionEvent(MotionEvent event) {
		if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_SCROLL:
				// AXIS_VSCROLL is positive for scrolling up, so it is negated to lower the offset.
				// The move is animated through smoothScrollByOffset and adds to any run in
				// progress.
				float vscroll = -event.getAxisValue(MotionEvent.AXIS_VSCROLL);
				smoothScrollByOffset((int)(SCROLL_SPEED_MOUSE_SCROLL * vscroll));
				return true;
			}
		}
		return super.onGenericMotionEvent(event);
	}
}
