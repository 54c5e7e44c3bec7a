/*
 * Puts a ScrollListView with 50 px TextView rows in a 250 px high space. It checks that D-pad keys
 * carry on from where a drag left the rows and do not snap them back. It also checks that a grid
 * adapter builds its own multi-column rows, and that once the list has moved to another adapter,
 * the old one holds no observer from the list.
 */
package com.alnolia.shopping.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnolia.shopping.adapter.ScrollListViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The vertical list of the list, collection and video screens: keys after a drag, a change of adapter. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ScrollListViewTest {

	/** Rows 50 px high, in a list 250 px high. */
	private static ScrollListView list(Activity act, ArrayAdapter<String> rows) {
		ScrollListView list = new ScrollListView(act);
		act.setContentView(list, new ViewGroup.LayoutParams(200, 250));
		list.setAdapter(rows);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		return list;
	}

	private static ArrayAdapter<String> rows(Activity act, int count) {
		ArrayAdapter<String> rows = new ArrayAdapter<String>(act, 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused and only its height and text are set again.
				TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
				row.setHeight(50);
				row.setText(getItem(position));
				return row;
			}
		};
		for (int i = 0; i < count; i++) {
			rows.add("row " + i);
		}
		return rows;
	}

	@Test
	public void keysMoveOnFromWhereTheDragLeftTheRows() {
		Activity act = Robolectric.setupActivity(Activity.class);
		ScrollListView list = list(act, rows(act, 30));
		// Row 4 is selected before the drag, so the key later moves to row 5.
		list.setSelectedPosition(4);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		// A drag of 100 px upward moves the rows by two rows of 50 px.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
		// held still before the finger lifts, so no fling follows
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 990, MotionEvent.ACTION_MOVE, 100, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 100, 0));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// Index 2 now sits at the top, after the two-row shift.
		assertEquals(0, list.getView(2).getTop());
		// the next row down is in sight, so the rows stay where the drag left them
		list.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		// 1500 ms lets any scroll animation finish before the positions are read.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertEquals(5, list.getSelectedPosition());
		assertEquals(0, list.getView(2).getTop());
	}

	@Test
	public void anotherAdapterBuildsItsOwnRowsAndTheOldOneLetsTheListGo() {
		Activity act = Robolectric.setupActivity(Activity.class);
		ScrollListView list = list(act, rows(act, 30));
		ScrollListViewAdapter grid = new ScrollListViewAdapter(act);
		grid.setNumColumns(2);
		grid.setAdapter(rows(act, 10));
		list.setAdapter(grid);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// With two columns the first row view holds one child per column.
		assertEquals(2, ((ViewGroup) list.getChildAt(0)).getChildCount());

		// The list moves off the grid before the grid's inner adapter is swapped.
		list.setAdapter(rows(act, 30));
		final int[] observers = new int[1];
		grid.setAdapter(new ArrayAdapter<String>(act, 0) {
			@Override
			public void registerDataSetObserver(DataSetObserver observer) {
				observers[0]++;
				super.registerDataSetObserver(observer);
			}
		});
		// A count of zero shows that giving the detached grid a new inner adapter registers no
		// observer on it.
		assertEquals(0, observers[0]);
	}
}
