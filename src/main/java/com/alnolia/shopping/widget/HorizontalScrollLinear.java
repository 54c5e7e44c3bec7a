/*
 * Scrolling view that reports each scroll-position change to one optional OnScrollChanged
 * listener, after the superclass has handled it, and adds a smoothScrollTo(x, duration) that
 * always passes 0 as y.
 */
package com.alnolia.shopping.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HorizontalScrollLinear extends HorizontalScrollView {

	public interface OnScrollChanged{
		void onChanged(int l, int t, int oldl, int oldt);
	}
	
	/**
	 * Holds at most one listener; setting another replaces it, and null turns reporting off.
	 */
	private OnScrollChanged mOnScrollChanged;
	public HorizontalScrollLinear(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public HorizontalScrollLinear(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public HorizontalScrollLinear(Context context) {
		super(context);
		initView(context);
	}

	public void initView(Context context) {
	};

	/**
	 * Synchronized on this view; y is fixed at 0 and only x and the duration come from the caller.
	 */
	public synchronized void smoothScrollTo(int x, int duration) {
		smoothScrollTo(x, 0, duration);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if(mOnScrollChanged!=null){
			mOnScrollChanged.onChanged(l, t, oldl, oldt);
		}
	}
	
	public void setOnScrollChanged(OnScrollChanged changed){
		this.mOnScrollChanged = changed;
	}

}
