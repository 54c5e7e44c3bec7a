/*
 * Turns a list of HomeShoppingPlayInfoBean items into CalvatixListItemPreference rows for an
 * AdapterView. A row can carry a flag URL. The URL is picked by using the item's tips type as an
 * index into a separately set list of flag URLs. setData notifies observers, while
 * setDataWithoutInvalidated and addData on an existing list do not.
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
import com.alnolia.shopping.view.preference.CalvatixListItemPreference;

import java.util.List;

public class CalvatixListAdapter extends BaseAdapter
{
	protected List<HomeShoppingPlayInfoBean> mList = null;

	protected Context mContext = null;

	private List<String> mItemFlagUrlList = null;
	
	private View.OnClickListener mOnItemClickListener = null;
	
	public CalvatixListAdapter(Context context)
	{
		this.mContext = context;
	}
	
	public void setData(List<HomeShoppingPlayInfoBean> list)
	{
		this.mList = list;
		notifyDataSetInvalidated();
	}

	public void setDataWithoutInvalidated(List<HomeShoppingPlayInfoBean> list)
	{
		this.mList = list;
	}
	
	/**
	 * The list is only stored; rows pick up flags on their next bind.
	 */
	public void setFlagList(List<String> mItemFlagUrlList)
	{
		this.mItemFlagUrlList = mItemFlagUrlList;
	}
	
	public void addData(List<HomeShoppingPlayInfoBean> list)
	{
		if (mList == null)
		{
			setData(list);
		} else
		{
			mList.addAll(list);
		}
	}
	
	/**
	 * Scans linearly for the first item whose getId equals the preference's view id, and returns
	 * its index. It returns -1 when there is no list or no match. p must not be null once the list
	 * has items.
	 */
	public int getPostionByPreference(CalvatixListItemPreference p)
	{
		if(mList != null)
		{
			
			for (int i = 0; i < mList.size(); i++)
			{
				if(p.getId() == mList.get(i).getId())
				{
					return i;
				}
			}
		}
		return -1;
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
		return mList != null ? mList.size() : 0;
	}

	public Object getItem(int position)
	{
		return mList != null && position >= 0 && position < mList.size() ? mList
				.get(position) : null;
	}

	public long getItemId(int position)
	{
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (position >= 0 && position < getCount())
		{
			CalvatixListItemPreference preference = null;
			if(convertView == null)
			{
				preference = new CalvatixListItemPreference(mContext);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(StaticData.getInstance().getNumberHeight(778),
						StaticData.getInstance().getNumberHeight(370));
				preference.setLayoutParams(param);
				// The listener is attached only when a row is created, so it should be set before
				// rows are first built.
				preference.setOnClickListener(mOnItemClickListener);
				convertView = preference;
			}
			else
			{
				if(convertView instanceof CalvatixListItemPreference)
				{
					preference = (CalvatixListItemPreference) convertView;
				}
			}
			if(preference != null)
			{
				HomeShoppingPlayInfoBean hspib = mList.get(position);

				// Flags are touched only when the flag list has entries. For example, a tips type
				// of 2 picks entry 2 when the list holds 3 URLs, and clears the flag when it holds
				// 2.
				if (mItemFlagUrlList != null && mItemFlagUrlList.size() > 0)
				{
					int flagNum = hspib.getTipsType();
					if (flagNum < mItemFlagUrlList.size())
					{
						preference.setFlagUrl(mItemFlagUrlList.get(flagNum));
					}
					else
					{
						preference.setFlagUrl(null);
					}
				}
				preference.setCurrentBean(hspib, R.drawable.calvatix_shopping_default_enlarge_bg);
			}
			return convertView;
		}
		return null;
	}
	
	public void setOnItemClickListener(View.OnClickListener l)
	{
		this.mOnItemClickListener = l;
	}
}
