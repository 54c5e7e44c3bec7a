package com.alnolia.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The home row scrolls a focused tile into view, and left from the first column goes home to the big topic. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeRowTest {

	@Test
	public void rowScrollsToFocusedTileAndBack() throws Exception {
		Device device = new Device();
		final CalvatixHomeAct home = device.launch(CalvatixHomeAct.class);
		assertTrue(device.settleUntil(15000, () -> home.rlRoot != null && home.rlRoot.getVisibility() == View.VISIBLE));
		device.settle(1000);
		while (device.dialog() != null) {
			device.press(KeyEvent.KEYCODE_BACK);
		}
		for (int i = 0; i < 8 && home.mScrollLinear.getScrollX() == 0; i++) {
			device.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		// the focused tile is scrolled fully into view
		int[] at = new int[2];
		home.mFocus.getLocationOnScreen(at);
		assertTrue(at[0] + home.mFocus.getWidth() <= home.mScrollLinear.getWidth());
		for (int i = 0; i < 8 && home.mFocus.getId() > 20016; i++) {
			device.press(KeyEvent.KEYCODE_DPAD_LEFT);
		}
		// left from the first column while scrolled: smoothScrollTo(0, 0, 0) and the big topic
		assertTrue(home.mScrollLinear.getScrollX() > 0);
		device.press(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(0, home.mScrollLinear.getScrollX());
		assertEquals(20014, home.mFocus.getId());
	}
}
