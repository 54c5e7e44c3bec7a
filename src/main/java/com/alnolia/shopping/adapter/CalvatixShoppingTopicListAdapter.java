/*
 * Feeds the topic video list with CalvatixVideoListTopicPreference rows built from
 * HomeSubCommodityBean items, and tracks which row is selected. The click handler and getView
 * share mCurrentPostion. A click on a different row stores that row's position and forwards it to
 * the OnVideoListClickListener, and getView marks only the row whose position matches as selected.
 * setData swaps the list and invalidates the view, while setDataWithoutInvalidated and addData
 * change the list without notifying, so the caller must trigger a refresh itself.
 */
package com.alnolia.shopping.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.alnolia.shopping.R;
import com.alnolia.shopping.bean.HomeSubCommodityBean;
import com.alnolia.shopping.data.StaticData;
import com.alnolia.shopping.media.ui.CalvatixVideoUI;
import com.alnolia.shopping.view.preference.CalvatixVideoListTopicPreference;

import java.util.List;

/**
 * 专题视频列表适配器
 * 
 */
public class CalvatixShoppingTopicListAdapter extends BaseAdapter {

	protected List<HomeSubCommodityBean> mList;
	protected Context mContext;
	/**
	 * Starts at 0, so the first row is shown as selected before any click.
	 */
	private int mCurrentPostion = 0;

	private CalvatixVideoUI.OnVideoListClickListener mOnItemClickListener;

	public CalvatixShoppingTopicListAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<HomeSubCommodityBean> list) {
		mList = list;
		notifyDataSetInvalidated();
	}
	
	public void setDataWithoutInvalidated(List<HomeSubCommodityBean> list) {
		mList = list;
	}

	/**
	 * When no list exists yet, the given list becomes the backing list; otherwise its items are
	 * appended to the current one.
	 */
	public void addData(List<HomeSubCommodityBean> list) {
		if (mList == null) {
			setData(list);
		} else {
			mList.addAll(list);
		}
	}

	public void clearData() {
		if (mList != null) {
			mList.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return (mList != null) ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		if (mList != null && position >= 0 && position < mList.size()) {
			return mList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * 获得当前点击位置
	 * @return 当前点击的位置
	 */
	public int getCurrentPostion(){
		return mCurrentPostion;
	}
	
	public void setCurrentPostion(int pos){
		mCurrentPostion = pos;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position >= 0 && position < getCount()) {
			CalvatixVideoListTopicPreference preference = null;
			if (convertView == null) {
				preference = new CalvatixVideoListTopicPreference(mContext);
				// Width is the size StaticData derives from 560, plus 16; height is derived from
				// 168 and the left margin from 44.
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(StaticData.getInstance().getNumberHeight(560)+16, StaticData.getInstance().getNumberHeight(168));
				param.leftMargin = StaticData.getInstance().getNumberHeight(44);
				preference.setLayoutParams(param);
				preference.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CalvatixVideoListTopicPreference p = (CalvatixVideoListTopicPreference)v;
						// Clicking the row that is already selected does nothing, so the listener
						// fires only when the selection changes.
						if( mCurrentPostion != p.getPos()){
							mCurrentPostion = p.getPos();
							mOnItemClickListener.onClick(p.getPos(), p);
						}
					}
				});
				convertView = preference;
			} else {
				if (convertView instanceof CalvatixVideoListTopicPreference) {
					preference = (CalvatixVideoListTopicPreference) convertView;
				}
			}
			if (preference != null) {
				HomeSubCommodityBean plvb = mList.get(position);
				if(mCurrentPostion == position){
					preference.setSelectPostion(true, position);
				}else{
					preference.setSelectPostion(false, position);
				}
				preference.setDefaultImageResource(R.drawable.calvatix_shopping_default_normal_bg);
				preference.setCurrentBean(plvb, 0);
			}
			return convertView;
		}
		return null;
	}

	public void setOnItemClickListener(CalvatixVideoUI.OnVideoListClickListener l) {
		this.mOnItemClickListener = l;
	}

}
