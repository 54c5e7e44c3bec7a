package com.alnolia.shopping.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alnolia.shopping.data.StaticData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The video screen's recommendation text scrolls a line per D-pad press, snapping at the ends. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class RecommandPanelTest {

	private static boolean press(CalvatixShoppingRecommandPanel panel, int keyCode) {
		boolean handled = panel.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		// a frame after the scroll animation's time has passed
		SystemClock.sleep(300);
		panel.findViewById(20011).computeScroll();
		return handled;
	}

	@Test
	public void dpadScrollsByLine() {
		Activity act = Robolectric.setupActivity(Activity.class);
		CalvatixShoppingRecommandPanel panel = new CalvatixShoppingRecommandPanel(act);
		act.setContentView(panel, new FrameLayout.LayoutParams(StaticData.getInstance().getNumberHeight(1290),
				StaticData.getInstance().getNumberHeight(320)));
		StringBuilder text = new StringBuilder("茶");
		for (int i = 0; i < 12; i++) {
			text.append("\n茶");
		}
		panel.setCommodityDetail(text.toString());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		ObservableScrollView scroll = (ObservableScrollView) panel.findViewById(20011);
		int line = StaticData.getInstance().getNumberHeight(53);
		int range = ((ViewGroup) scroll).getChildAt(0).getHeight() - scroll.getHeight();
		assertTrue(range > 2 * line);

		assertFalse(press(panel, KeyEvent.KEYCODE_DPAD_UP));
		assertTrue(press(panel, KeyEvent.KEYCODE_DPAD_DOWN));
		assertEquals(line, scroll.getScrollY());
		assertTrue(panel.isScrolling);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertFalse(panel.isScrolling);
		assertTrue(press(panel, KeyEvent.KEYCODE_DPAD_UP));
		assertEquals(0, scroll.getScrollY());

		// down to the end of the text, where the panel reports the bottom and the keys stop
		while (press(panel, KeyEvent.KEYCODE_DPAD_DOWN)) {
		}
		assertEquals(range, scroll.getScrollY());
		assertTrue(panel.hasFullScroll);
		// a click at the bottom goes back to the top
		panel.performClick();
		SystemClock.sleep(300);
		scroll.computeScroll();
		assertEquals(0, scroll.getScrollY());

		// a new description, set after a line down, starts again at its first line
		press(panel, KeyEvent.KEYCODE_DPAD_DOWN);
		panel.setCommodityDetail(text.toString());
		SystemClock.sleep(300);
		scroll.computeScroll();
		assertTrue(press(panel, KeyEvent.KEYCODE_DPAD_DOWN));
		assertEquals(line, scroll.getScrollY());
	}
}
