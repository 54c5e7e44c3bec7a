/*
 * Builds the edge nudge and the focus scale-up animations.
 */
package com.alnolia.shopping.view;

import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimUtil {

	/**
	 * 描述：到达边缘时向按键方向轻晃一下
	 */
	public static Animation newEdgeAnimation(int keyCode) {
		int dx = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -20 : 20;
		Animation animation = new TranslateAnimation(0, dx, 0, 0);
		// Half a cycle goes out and back once, so with DPAD_LEFT the view moves 20 px left and
		// returns within 200 ms; any other key moves it right.
		animation.setInterpolator(new CycleInterpolator(0.5f));
		animation.setDuration(200);
		return animation;
	}

	/**
	 * 描述：以中心从1放大到scale，并保持放大后的大小
	 */
	public static Animation newScaleAnimation(float scale) {
		Animation animation = new ScaleAnimation(1f, scale, 1f, scale,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// Without fill-after the view would snap back to its normal size when the 150 ms end.
		animation.setFillAfter(true);
		animation.setDuration(150);
		return animation;
	}
}
