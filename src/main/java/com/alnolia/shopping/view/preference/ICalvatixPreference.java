/*
 * Contract for selectable tiles: a highlight rectangle, a listener for selection and click, hooks
 * that run those actions, and key handling.
 */
package com.alnolia.shopping.view.preference;

import android.graphics.Rect;
import android.view.KeyEvent;

public interface ICalvatixPreference {
	
	Rect getSelectedRect();
	public void setOnPreferenceSelectedListener(OnItemListener l);
	public void processClick();
	public void processSelected();
	public boolean onKeyEvent(int keyCode, KeyEvent event);
	public interface OnItemListener{
		void OnItemSelected(ICalvatixPreference pref);
		void OnItemClickListener(ICalvatixPreference pref);
	}
}
