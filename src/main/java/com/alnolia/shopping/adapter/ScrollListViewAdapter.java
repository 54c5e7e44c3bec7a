/*
 * Wraps another BaseAdapter and groups its items into rows of numColumns. Each row is a
 * HorizontalLinear holding the wrapped adapter's item views, so a vertical list shows a grid.
 * Selection is one flat item index shared by all rows. A row pulls that index into its own span
 * when it is selected or gets a D-pad key. Left and right keys then move the index, and each
 * change is reported to the OnSelectedChangeListener. Observers registered here are passed on to
 * the wrapped adapter, so its data changes refresh the rows. The column count, sizes and spacing
 * should be set before rows are built.
 */
package com.alnolia.shopping.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class ScrollListViewAdapter extends BaseAdapter
{
	private BaseAdapter mAdapter;

	private Context mContext;

	private DataSetObserver dataObserver;

	private int numColumns = 1;

	private int columnWidth = LinearLayout.LayoutParams.WRAP_CONTENT;

	private int columnHeight = LinearLayout.LayoutParams.WRAP_CONTENT;

	private int horizontalSpacing = 0;

	private int verticalSpacing = 0;
	
	/**
	 * Holds an item index in the wrapped adapter, not a row index. With 3 columns, a value of 4
	 * means row 1, column 1. Writing the field directly does not notify the listener.
	 */
	public int selectedPosition = 0;
	
	private OnSelectedChangeListener mOnSelectedChangeListener = null;

	/**
	 * Attached as the tag of each row. views[i] is the cell in column i, or null if that slot is
	 * empty. index is the row position the row currently shows.
	 */
	public class Holder
	{
		public View[] views;

		public int index;
	}

	public ScrollListViewAdapter(Context context)
	{
		mContext = context;
	}

	@Override
	public int getCount()
	{
		// This is a ceiling division: 7 items in 3 columns give 2 rows plus 1 for the remainder,
		// so 3 rows. numColumns must not be zero.
		int count = 0;
		if (mAdapter != null)
		{
			count = mAdapter.getCount() / numColumns;
			if (mAdapter.getCount() % numColumns > 0)
			{
				count++;
			}
		}
		return count;
	}

	@Override
	public Object getItem(int index)
	{
		// Rows have no single item, so the item is always null and the id always 0.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A missing or empty wrapped adapter yields null for every row.
		return mAdapter != null && mAdapter.getCount() != 0 ? initViews(
				convertView, position) : null;
	}

	/**
	 * Builds or reuses a horizontal row holding numColumns item views of the wrapped adapter.
	 */
	private View initViews(View view, int position)
	{
		// A recycled view must be a row built by this adapter with the same numColumns, or the
		// cast, the tag or views[i] fails.
		if (view != null)
		{
			HorizontalLinear hor = (HorizontalLinear) view;
			Holder holder = (Holder) view.getTag();
			View tempView = null;
			for (int i = 0; i < numColumns; i++)
			{
				// With 3 columns, row 2, column 1 maps to item 7. Slots past the last item rely on
				// the wrapped adapter returning null, as the adapters in this package do.
				int pos = numColumns * position + i;
				if (holder.views[i] == null)
				{
					tempView = mAdapter.getView(pos, null, null);
				}
				else
				{
					tempView = mAdapter.getView(pos, holder.views[i], null);
				}

				// A slot that had a cell but now has no item loses its view, so a short last row
				// shows no stale item.
				if (tempView == null && holder.views[i] != null)
				{
					hor.removeView(holder.views[i]);
				}
				else if (tempView != null && holder.views[i] == null)
				{
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(columnWidth,
							columnHeight);
					// Only columns after the first get the left spacing, and only rows after the
					// first get the top spacing.
					if (i > 0)
					{
						params.leftMargin = horizontalSpacing;
					}
					if (position > 0)
					{
						params.topMargin = verticalSpacing;
					}
					hor.addView(tempView, params);
					hor.measure(View.MeasureSpec.UNSPECIFIED,
							View.MeasureSpec.UNSPECIFIED);
				}
				else if (tempView != null && tempView.getParent() == hor)
				{
					// A kept cell takes the top spacing of the row it now shows.
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tempView.getLayoutParams();
					params.topMargin = position > 0 ? verticalSpacing : 0;
					tempView.setLayoutParams(params);
				}
				// A null is stored too, so the next bind knows that this slot is empty.
				holder.views[i] = tempView;
			}
			// Key handling and setSelected use index to map selectedPosition onto this row.
			holder.index = position;
			return view;
		}
		HorizontalLinear linear = new HorizontalLinear(mContext);
		linear.setOrientation(LinearLayout.HORIZONTAL);
		linear.setGravity(Gravity.LEFT);
		Holder holder = new Holder();
		holder.views = new View[numColumns];
		holder.index = position;
		View tempView = null;
		for (int i = 0; i < numColumns; i++)
		{
			int pos = numColumns * position + i;
			tempView = mAdapter.getView(pos, null, null);
			// A null cell is not added, and its slot stays null.
			if (tempView != null)
			{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(columnWidth,
						columnHeight);
				if (i > 0)
				{
					params.leftMargin = horizontalSpacing;
				}
				if (position > 0)
				{
					params.topMargin = verticalSpacing;
				}
				linear.addView(tempView, params);
			}
			holder.views[i] = tempView;
		}
		linear.setTag(holder);
		return linear;
	}

	/**
	 * The kept observer is moved from the old wrapped adapter to the new one, so change
	 * notifications follow the data.
	 */
	public void setAdapter(BaseAdapter adapter)
	{
		if (mAdapter != null && dataObserver != null)
		{
			mAdapter.unregisterDataSetObserver(dataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null && dataObserver != null)
		{
			mAdapter.registerDataSetObserver(dataObserver);
		}
	}

	/**
	 * Only the last observer passed is kept. It is registered on the current wrapped adapter and
	 * again on any adapter set later.
	 */
	public void registerDataSetObserver(DataSetObserver observer)
	{
		dataObserver = observer;
		if (mAdapter != null)
		{
			mAdapter.registerDataSetObserver(dataObserver);
		}
	}

	public void unregisterDataSetObserver(DataSetObserver observer)
	{
		if (mAdapter != null)
		{
			mAdapter.unregisterDataSetObserver(observer);
		}
		// No longer kept, so a later setAdapter does not register it again.
		dataObserver = null;
	}

	/**
	 * Holder arrays are sized from numColumns when a row is created, so a recycled row breaks if
	 * the count grows after rows exist.
	 */
	public void setNumColumns(int numColumns)
	{
		this.numColumns = numColumns;
	}

	public void setColumnWidth(int columnWidth)
	{
		this.columnWidth = columnWidth;
	}

	public void setColumnHeight(int columnHeight)
	{
		this.columnHeight = columnHeight;
	}

	public void setHorizontalSpacing(int horizontalSpacing)
	{
		this.horizontalSpacing = horizontalSpacing;
	}

	public void setVerticalSpacing(int verticalSpacing)
	{
		this.verticalSpacing = verticalSpacing;
	}
	
	/**
	 * The listener is notified, but no child selection changes until a row is selected or handles
	 * a key.
	 */
	public void setSelectedPosition(int position)
	{
		selectedPosition = position;
		onSelectedChange();
	}
	
	public int getSelectedPosition()
	{
		return selectedPosition;
	}
	
	private void onSelectedChange()
	{
		if (mOnSelectedChangeListener != null)
		{
			mOnSelectedChangeListener.onSelectedChange(selectedPosition);
		}
	}
	
	public void setOnSelectedChangeListener(OnSelectedChangeListener listener)
	{
		mOnSelectedChangeListener = listener;
	}
	
	public interface OnSelectedChangeListener
	{
		public void onSelectedChange(int position);
	}

	/**
	 * A row layout that passes touches and keys on to its cells and keeps one cell selected to
	 * match selectedPosition.
	 */
	class HorizontalLinear extends LinearLayout
	{

		public HorizontalLinear(Context context)
		{
			super(context);
		}

		public boolean onTouchEvent(MotionEvent event)
		{
			boolean ref = false;
			// A touch clicks the first child whose left-to-right span contains the touch x;
			// zero-width children are skipped. If no child takes the click, normal handling runs.
			for (int i = 0; i < getChildCount(); i++)
			{
				View child = getChildAt(i);
				int left = child.getLeft();
				int right = child.getRight();
				if ((left < right) && ((int) event.getX() >= left)
						&& (((int) event.getX() < right)))
				{
					ref = child.performClick();
					break;
				}
			}
			return ref ? true : super.onTouchEvent(event);
		}

		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				boolean ref = false;
				switch (keyCode)
				{
				case KeyEvent.KEYCODE_DPAD_RIGHT: {
					Holder holder = (Holder)getTag();
					int index = holder.index;
					// When selectedPosition lies outside this row, its column is kept and it moves
					// into this row. With 3 columns, row 2 and selectedPosition 4, it becomes 4 %
					// 3 + 6 = 7.
					if (selectedPosition < index * numColumns || selectedPosition >= (index + 1) * numColumns)
					{
						selectedPosition = (selectedPosition % numColumns) + index * numColumns;
						onSelectedChange();
					}
					int currentIndex = selectedPosition % numColumns;
					int nextIndex = currentIndex + 1;
					View currentChild = null;
					boolean isNextSelected = false;
					// Past the last cell getChildAt gives null. The current cell then stays
					// selected, and the key is not consumed, so the parent can handle it.
					currentChild = getChildAt(nextIndex);
					if (currentChild != null)
					{
						isNextSelected = currentChild.isSelected();
						if (!isNextSelected)
						{
							getChildAt(nextIndex).setSelected(true);
						}
						// When a next cell exists, the current cell is deselected and
						// selectedPosition advances by one, for example from 7 to 8.
						isNextSelected = true;
					}
					currentChild = getChildAt(currentIndex);
					if (currentChild != null)
					{
						boolean isSelected = currentChild.isSelected();
						if (isNextSelected && isSelected)
						{
							getChildAt(currentIndex).setSelected(false);
						}
						else if (!isNextSelected && !isSelected)
						{
							getChildAt(currentIndex).setSelected(true);
						}
					}
					if (isNextSelected)
					{
						selectedPosition++;
						onSelectedChange();
						ref = true;
					}
					break;
				}
					
				case KeyEvent.KEYCODE_DPAD_LEFT: {
					Holder holder = (Holder)getTag();
					int index = holder.index;
					if (selectedPosition < index * numColumns || selectedPosition >= (index + 1) * numColumns)
					{
						selectedPosition = (selectedPosition % numColumns) + index * numColumns;
						onSelectedChange();
					}
					int currentIndex = selectedPosition % numColumns;
					int preIndex = currentIndex - 1;
					View currentChild = null;
					boolean isPreSelected = false;
					// On the first column preIndex is -1, and getChildAt returns null, so nothing
					// moves and the key goes to super.
					currentChild = getChildAt(preIndex);
					if (currentChild != null)
					{
						isPreSelected = currentChild.isSelected();
						if (!isPreSelected)
						{
							getChildAt(preIndex).setSelected(true);
						}
						isPreSelected = true;
					}
					currentChild = getChildAt(currentIndex);
					if (currentChild != null)
					{
						boolean isSelected = currentChild.isSelected();
						if (isPreSelected && isSelected)
						{
							getChildAt(currentIndex).setSelected(false);
						}
						else if (!isPreSelected && !isSelected)
						{
							getChildAt(currentIndex).setSelected(true);
						}
					}
					if (isPreSelected)
					{
						selectedPosition--;
						onSelectedChange();
						ref = true;
					}
					break;
				}
					
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER: {
					// Center and Enter go to the first selected child's onKeyDown and are consumed
					// only when such a child exists.
					for (int i = 0; i < getChildCount(); i++)
					{
						View view = getChildAt(i);
						if (view == null)
						{
							continue;
						}
						if (view.isSelected())
						{
							view.onKeyDown(keyCode, event);
							ref = true;
							break;
						}
					}
				}
					break;

				default:
					break;
				}
				if (ref)
				{
					return true;
				}
			}
			return super.onKeyDown(keyCode, event);
		}

		public boolean onKeyUp(int keyCode, KeyEvent event)
		{
			if (event.getAction() == KeyEvent.ACTION_UP)
			{
				boolean ref = false;
				switch (keyCode)
				{
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER: {
					// The key up goes to the same selected child, so it receives both halves of
					// the press.
					for (int i = 0; i < getChildCount(); i++)
					{
						View view = getChildAt(i);
						if (view == null)
						{
							continue;
						}
						if (view.isSelected())
						{
							view.onKeyUp(keyCode, event);
							ref = true;
							break;
						}
					}
				}
					break;

				default:
					break;
				}
				if (ref)
				{
					return true;
				}
			}
			return super.onKeyUp(keyCode, event);
		}

		/**
		 * super is never called here, so only the children's selected states change, not the row's
		 * own.
		 */
		public void setSelected(boolean selected)
		{
			if (selected)
			{
				Holder holder = (Holder)getTag();
				int index = holder.index;
				if (selectedPosition < index * numColumns || selectedPosition >= (index + 1) * numColumns)
				{
					selectedPosition = (selectedPosition % numColumns) + index * numColumns;
					onSelectedChange();
				}
				// selectedPosition is clamped to the last item. With 7 items and 3 columns, row 2
				// covers items 6 to 8; a selectedPosition of 5 becomes 8 and then 6. This can
				// notify the listener twice.
				if (mAdapter != null && selectedPosition > mAdapter.getCount() - 1)
				{
					selectedPosition = mAdapter.getCount() - 1;
					onSelectedChange();
				}
				int currentIndex = selectedPosition % numColumns;
				for (int i = 0; i < getChildCount(); i++)
				{
					View childView = getChildAt(i);
					if (childView == null)
					{
						continue;
					}
					else if (i != currentIndex)
					{
						if (childView.isSelected())
						{
							childView.setSelected(false);
						}
					}
					else
					{
						childView.setSelected(true);
					}
				}	
				return;
			}
			// Deselecting the row clears every selected child.
			for (int i = 0; i < getChildCount(); i++)
			{
				View v = getChildAt(i);
				if (v == null)
				{
					continue;
				}
				if (v.isSelected())
				{
					v.setSelected(false);
				}
			}
		}
	}

}
