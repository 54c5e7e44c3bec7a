/*
 * Supplies the topic panel with one CalvatixHomeTopicPanelPreference cell per
 * HomeShoppingPlayInfoBean. setData replaces the list and notifies the view. getCount and getItem
 * treat a null list as empty, and getItem returns null for positions outside 0 to size minus 1.
 * getView creates a cell sized from StaticData values for 376 by 536 on first use and attaches the
 * listener set through setOnClickListener, or reuses a convertView of the same type. It then binds
 * the bean along with the default background drawable.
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
import com.alnolia.shopping.view.preference.CalvatixHomeTopicPanelPreference;

import java.util.List;

/**
 * 专题面板适配器
 * 
 */
public class CalvatixShoppingTopicPanelAdapter extends BaseAdapter {

	private Context mContext;

	private List<HomeShoppingPlayInfoBean> mBeans;

	private View.OnClickListener mOnClickListener;

	public CalvatixShoppingTopicPanelAdapter(Context context) {
		this.mContext = context;
	}

	public void setData(List<HomeShoppingPlayInfoBean> lists) {
		mBeans = lists;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public HomeShoppingPlayInfoBean getItem(int pos) {
		if (pos >= 0 && pos < getCount()) {
			return mBeans.get(pos);
		}
		return null;
	}

	@Override
	public int getCount() {
		return mBeans == null ? 0 : mBeans.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position >= 0 && position < getCount()) {
			CalvatixHomeTopicPanelPreference preference = null;
			if (convertView == null) {
				preference = new CalvatixHomeTopicPanelPreference(mContext);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(StaticData.getInstance().getNumberHeight(376), StaticData.getInstance().getNumberHeight(536));
				preference.setLayoutParams(param);
				preference.setOnClickListener(mOnClickListener);
				convertView = preference;
			} else {
				// A recycled view of another type is returned unchanged and left unbound.
				if (convertView instanceof CalvatixHomeTopicPanelPreference) {
					preference = (CalvatixHomeTopicPanelPreference) convertView;
				}
			}
			if (preference != null) {
				HomeShoppingPlayInfoBean plvb = mBeans.get(position);
				preference.setCurrentBean(plvb, R.drawable.calvatix_shopping_default_normal_bg);
			}
			return convertView;
		}
		return null;
	}

	/**
	 * Only cells created after this call receive the listener, since it is attached when a cell is
	 * first built.
	 */
	public void setOnClickListener(View.OnClickListener l) {
		mOnClickListener = l;
	}
}
