/*
 * Builds a HorizontalScrollLinear with eight focusable topic tiles in a viewport three tiles wide,
 * and records every offset passed to OnScrollChanged. It checks scrolling when a tile takes focus,
 * smoothScrollTo with a duration advanced frame by frame through computeScroll, and touch
 * dragging. Sizes go through StaticData's getNumberHeight, so each check is relative and does not
 * depend on the screen density.
 */
package com.alnolia.shopping.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alnolia.shopping.data.StaticData;
import com.alnolia.shopping.view.preference.CalvatixHomeTopicPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The home row's scroller with the home's topic tiles: the tile's margin on focus, timed scrolls, drag. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class HomeRowScrollTest {

	@Test
	public void focusMarginTimedScrollAndDrag() {
		Activity act = Robolectric.setupActivity(Activity.class);
		HorizontalScrollLinear row = new HorizontalScrollLinear(act);
		LinearLayout tiles = new LinearLayout(act);
		int side = StaticData.getInstance().getNumberHeight(338);
		for (int i = 0; i < 8; i++) {
			CalvatixHomeTopicPreference p = new CalvatixHomeTopicPreference(act);
			p.initView(act, false);
			p.setFocusable(true);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(side, side);
			// The margin is part of each tile's width, so it also counts in the row's scroll
			// range.
			lp.leftMargin = StaticData.getInstance().getNumberHeight(10);
			tiles.addView(p, lp);
		}
		row.addView(tiles, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		final int[] reported = new int[1];
		row.setOnScrollChanged(new HorizontalScrollLinear.OnScrollChanged() {
			@Override
			public void onChanged(int l, int t, int oldl, int oldt) {
				reported[0] = l;
			}
		});
		// A viewport three tiles wide is narrower than the eight tiles, so range is positive.
		act.setContentView(row, new ViewGroup.LayoutParams(3 * side, ViewGroup.LayoutParams.MATCH_PARENT));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// The farthest scroll position: the total width of the tiles minus the width of the
		// viewport.
		int range = tiles.getWidth() - row.getWidth();

		// a tile past the right edge comes in with the 65-unit margin its drawing rect adds
		View tile = tiles.getChildAt(5);
		tile.requestFocus();
		// For a tile whose right edge is at R in a row W wide, scrollX becomes R + margin - W, so
		// the tile stops one margin short of the right edge.
		assertEquals(tile.getRight() + StaticData.getInstance().getNumberHeight(65) - row.getWidth(), row.getScrollX());
		assertEquals(row.getScrollX(), reported[0]);
		// With duration 0 the row jumps straight back to the start.
		row.smoothScrollTo(0, 0, 0);

		// with a duration the scroll moves frame by frame and stops at the end of the row
		row.smoothScrollTo(100000, 300);
		assertEquals(0, row.getScrollX());
		SystemClock.sleep(150);
		row.computeScroll();
		// Halfway through the 300 ms the row is between the two ends.
		assertEquals(true, row.getScrollX() > 0 && row.getScrollX() < range);
		SystemClock.sleep(200);
		row.computeScroll();
		// Past the duration the position is held at range, the end of the row.
		assertEquals(range, row.getScrollX());

		// dragging left by 300 px scrolls 300 px back
		row.smoothScrollTo(range, 0, 0);
		long t = SystemClock.uptimeMillis();
		// The finger moves 300 px to the right, which pulls the content back 300 px from the end.
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 600, 100, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 600, 100, 0));
		assertEquals(range - 300, reported[0]);
	}
}
