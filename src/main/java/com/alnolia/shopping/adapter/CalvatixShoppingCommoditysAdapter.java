/*
 * Turns a list of HomeShoppingPlayInfoBean items into CalvatixVideoListCommodityPreference rows
 * and tracks one current row. On each bind, a row is told whether it is the current one and which
 * position it shows. Clicking a different row makes it current and reports its position and view
 * to an OnVideoListClickListener. Clicking the current row again does nothing.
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
import com.alnolia.shopping.media.ui.CalvatixVideoUI;
import com.alnolia.shopping.view.preference.CalvatixVideoListCommodityPreference;

import java.util.List;

public class CalvatixShoppingCommoditysAdapter extends BaseAdapter
{
	protected List<HomeShoppingPlayInfoBean> mList = null;

	protected Context mContext = null;

	private CalvatixVideoUI.OnVideoListClickListener mOnItemClickListener = null;
	
	/**
	 * Holds the index of the current row. It starts at 0, so row 0 is marked before any click.
	 */
	private int mCurrentPostion = 0;
	
	public CalvatixShoppingCommoditysAdapter(Context context)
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
	 * Returns the backing list itself, so changes to it reach the adapter without any
	 * notification.
	 */
	public List<HomeShoppingPlayInfoBean> getList()
	{
		return mList;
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
	
	public int getCurrentPostion()
	{
		return mCurrentPostion;
	}

	/**
	 * The value is only stored; row highlights follow on the next bind.
	 */
	public void setCurrentPostion(int pos)
	{
		mCurrentPostion = pos;
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (position >= 0 && position < getCount())
		{
			CalvatixVideoListCommodityPreference preference = null;
			if(convertView == null)
			{
				preference = new CalvatixVideoListCommodityPreference(mContext);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(StaticData.getInstance().getNumberHeight(638),
						StaticData.getInstance().getNumberHeight(216));
				// The 16 margin, like the 638 by 216 size, is passed through
				// StaticData.getNumberHeight.
				param.leftMargin = StaticData.getInstance().getNumberHeight(16);
				preference.setLayoutParams(param);
				preference.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						// The position is read from the view, which setSelectPostion stores at
						// bind time. mOnItemClickListener must be set before the first click on
						// another row, because it is called without a null check.
						CalvatixVideoListCommodityPreference p =
							(CalvatixVideoListCommodityPreference)v;
						if (mCurrentPostion != p.getPos())
						{
							// Only the index changes here; row highlights update when rows are
							// next bound.
							mCurrentPostion = p.getPos();
							mOnItemClickListener.onClick(p.getPos(), p);
						}
					}
				});
				convertView = preference;
			}
			else
			{
				if(convertView instanceof CalvatixVideoListCommodityPreference)
				{
					preference = (CalvatixVideoListCommodityPreference) convertView;
				}
			}
			if(preference != null)
			{
				HomeShoppingPlayInfoBean plvb = mList.get(position);
				// For example, with mCurrentPostion at 2, row 2 is bound as selected and every
				// other row as not selected.
				if (mCurrentPostion == position)
				{
					preference.setSelectPostion(true, position);
				}
				else
				{
					preference.setSelectPostion(false, position);
				}
				preference.setCurrentBean(plvb, R.drawable.calvatix_shopping_default_normal_bg);
			}
			return convertView;
		}
		return null;
	}
	
	public void setOnItemClickListener(CalvatixVideoUI.OnVideoListClickListener l)
	{
		this.mOnItemClickListener = l;
	}
}
