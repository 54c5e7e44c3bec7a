/*
 * Turns a list of HomeShoppingPlayInfoBean items into CalvatixCollectionItemPreference rows for an
 * AdapterView. Row sizes come from StaticData. A delete-mode flag works together with each row's
 * selected state. Both the shared selection listener and getView show a row's delete panel only
 * when the row is selected and delete mode is on, and hide it otherwise. Clicks on a row go
 * through a wrapper that calls whatever click listener is set at the moment of the click, so the
 * listener may be set after rows exist.
 */
package com.alnolia.shopping.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.alnolia.shopping.R;
import com.alnolia.shopping.bean.HomeShoppingPlayInfoBean;
import com.alnolia.shopping.data.StaticData;
import com.alnolia.shopping.view.preference.CalvatixCollectionItemPreference;

import java.util.List;

/**
 * 收藏列表的Adapter
 */
public class CalvatixCollectionListAdapter extends BaseAdapter
{
	protected List<HomeShoppingPlayInfoBean> mList = null;

	protected Context mContext = null;
	
	/**
	 * One instance is shared by every row this adapter creates. It reads isDeleteMode when a
	 * selection changes, so setDeleteMode, which does not redraw, affects a row only on its next
	 * selection change or rebind.
	 */
	private CalvatixCollectionItemPreference.OnSelectedChangeListener mOnSelectedChangeListener = new CalvatixCollectionItemPreference.OnSelectedChangeListener()
	{

		@Override
		public void onSelectedChange(CalvatixCollectionItemPreference view, boolean isSelected)
		{
			if(view != null)
			{
				if(isSelected && isDeleteMode)
				{
					view.showDeletePanel();
				}
				else
				{
					view.hiddenDeletePanel();
				}
			}
		}
	};
	
	private View.OnClickListener mOnClickListener = null;
	
	private boolean isDeleteMode = false;
	
	public CalvatixCollectionListAdapter(Context context)
	{
		this.mContext = context;
	}
	
	public void setData(List<HomeShoppingPlayInfoBean> list)
	{
		// The caller's list becomes the backing list itself. Later addData and clearData calls
		// therefore change the caller's list too.
		this.mList = list;
		notifyDataSetInvalidated();
	}

	/**
	 * The list is swapped without notifying observers, so the caller must notify, or the view
	 * keeps showing the old rows.
	 */
	public void setDataWithoutInvalidated(List<HomeShoppingPlayInfoBean> list)
	{
		this.mList = list;
	}
	
	/**
	 * With no list yet, the given list becomes the backing list and observers are invalidated.
	 * Otherwise its items are appended without any notification.
	 */
	public void addData(List<HomeShoppingPlayInfoBean> list)
	{
		if (mList == null)
		{
			setData(list);
		}
		else
		{
			mList.addAll(list);
		}
	}
	
	public void clearData()
	{
		if(mList != null)
		{
			mList.clear();
			notifyDataSetChanged();
		}
	}

	public int getCount()
	{
		// A null list counts as zero rows.
		return mList != null ? mList.size() : 0;
	}

	public Object getItem(int position)
	{
		return mList != null && position >= 0 && position < mList.size() ? mList.get(position): null;
	}
	
	public long getItemId(int position)
	{
		return 0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A position outside the current count yields null instead of a view.
		if (position >= 0 && position < getCount())
		{
			CalvatixCollectionItemPreference preference = null;
			if(convertView == null)
			{
				preference = new CalvatixCollectionItemPreference(mContext);
				// The 626 by 320 size is passed through StaticData.getNumberHeight for both width
				// and height.
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(StaticData.getInstance().getNumberHeight(626)
						, StaticData.getInstance().getNumberHeight(320));
				preference.setLayoutParams(param);
				preference.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						if(mOnClickListener != null)
						{
							mOnClickListener.onClick(v);
						}
					}
				});
				preference.setOnSelectedChangeListener(mOnSelectedChangeListener);
				convertView = preference;
			}
			else
			{
				// A recycled view of another type leaves preference null, and that view is
				// returned without being bound.
				if(convertView instanceof CalvatixCollectionItemPreference)
				{
					preference = (CalvatixCollectionItemPreference) convertView;
				}
			}
			if(preference != null)
			{
				HomeShoppingPlayInfoBean hspib = mList.get(position);
				preference.setCurrentBean(hspib, R.drawable.calvatix_shopping_default_enlarge_bg);
				// The panel state is set again on every bind, because a recycled row may still
				// show the panel from the item it showed before.
				if(isDeleteMode && preference.isSelected())
				{
					preference.showDeletePanel();
				}
				else
				{
					preference.hiddenDeletePanel();
				}
			}
			return convertView;
		}
		return null;
	}
	
	public void setOnClickListener(View.OnClickListener listener)
	{
		this.mOnClickListener = listener;
	}
	
	public void setDeleteMode(boolean mode)
	{
		isDeleteMode = mode;
	}
	
	public boolean isDeleteMode()
	{
		return isDeleteMode;
	}
}
