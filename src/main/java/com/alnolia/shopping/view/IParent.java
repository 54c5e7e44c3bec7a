package com.alnolia.shopping.view;

import android.graphics.Rect;

/**
 * 焦点框所有父控件，必须实现此接口
 */
public interface IParent {
	
	/**
	 * 描述:通知父控件，当前控件焦点发生变化
	 */
	public void notifyFocusChange(boolean focus, IFocusable view, Rect rect);
	
	/**
	 * 描述：当前控件的焦点框rect
	 */
	public Rect getCurrentRect();
	
	/**
	 * 描述：当前控件并非选中时，直接跳焦点框，不带滚动动画
	 */
	public void justFocusChange(boolean focus, IFocusable view, Rect rect);
	
}
