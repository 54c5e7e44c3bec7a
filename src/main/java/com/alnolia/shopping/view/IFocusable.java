package com.alnolia.shopping.view;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 支持焦点框的控件，必须实现这个接口
 */
public interface IFocusable {

	/**
	 * 描述：视图选中时被调用
	 * @param focus 视图是否被选中(true：选中) 
	 * @param direction 选中的方向
	 */
	public abstract void onFocusChanged(boolean focus, int direction,
			int panelHeight);

	/**
	 * 描述：返回当前控件的边界
	 */
	public abstract Rect getSelectedRect();

	/**
	 * 描述：返回当前控件的焦点框背景
	 */
	public abstract Drawable getFocusedBackground();
	
}
