/*
 * Helpers for focus frames: a view's screen rectangle, scaling a rectangle about its center, and
 * the default frame drawable.
 */
package com.alnolia.shopping.view;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.alnolia.shopping.R;

public class FocusUtil {

	/**
	 * 描述：控件在屏幕上的矩形
	 */
	public static Rect getFocusedRectByView(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
	}

	/**
	 * 描述：以中心缩放矩形(原地修改)
	 */
	public static void scaleRect(Rect rect, float scale) {
		// With width 100 and scale 1.1, dx is 5, so inset(-5) widens the rect to 110 about the
		// same center; a scale below 1 shrinks it.
		int dx = (int) (rect.width() * (scale - 1) / 2);
		int dy = (int) (rect.height() * (scale - 1) / 2);
		rect.inset(-dx, -dy);
	}

	/**
	 * 描述：默认焦点框背景
	 */
	public static Drawable getDefaultFocusedBackground(Resources res) {
		return res.getDrawable(R.drawable.calvatix_shopping_focus_bg);
	}
}
