/*
 * Supplies the home catalog grid with one CalvatixHomeCatalogPreference cell per ListConfigBean.
 * setData swaps in the list and tells the attached view to refresh. getCount and getItem read that
 * same list and treat a null list as empty. getView builds a new cell or reuses one, then binds
 * its position and bean. The click listener must be set with setOnClickListener before cells are
 * created, because it is attached only when a new cell is built.
 */
package com.alnolia.shopping.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.alnolia.shopping.bean.ListConfigBean;
import com.alnolia.shopping.data.StaticData;
import com.alnolia.shopping.view.preference.CalvatixHomeCatalogPreference;

import java.util.List;

/**
 * 首页分类列表适配器
 * 
 */
public class CalvatixShoppingHomeCatalogAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * May be null until setData is called, and getCount then reports 0.
	 */
	private List<ListConfigBean> mBeans;

	private View.OnClickListener mOnClickListener;

	public CalvatixShoppingHomeCatalogAdapter(Context context) {
		this.mContext = context;
	}

	public void setData(List<ListConfigBean> lists) {
		mBeans = lists;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public ListConfigBean getItem(int pos) {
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
			CalvatixHomeCatalogPreference preference = null;
			if (convertView == null) {
				preference = new CalvatixHomeCatalogPreference(mContext);
				// Width and height both come from StaticData's getNumberHeight(210), so each cell
				// is square.
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(StaticData.getInstance().getNumberHeight(210), StaticData.getInstance().getNumberHeight(210));
				preference.setLayoutParams(param);
				preference.setOnClickListener(mOnClickListener);
				convertView = preference;
			} else {
				if (convertView instanceof CalvatixHomeCatalogPreference) {
					preference = (CalvatixHomeCatalogPreference) convertView;
				}
			}
			if (preference != null) {
				ListConfigBean lcb = mBeans.get(position);
				preference.setPos(position);
				preference.setCatalogBean(lcb);
			}
			return convertView;
		}
		return null;
	}

	public void setOnClickListener(View.OnClickListener l) {
		mOnClickListener = l;
	}
}
