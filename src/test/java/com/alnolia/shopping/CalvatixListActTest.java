package com.alnolia.shopping;

import static com.alnolia.shopping.CalvatixTopicActTest.home;
import static com.alnolia.shopping.CalvatixTopicActTest.on;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnolia.shopping.bean.ConfigBean;
import com.alnolia.shopping.bean.ListCacheBean;
import com.alnolia.shopping.data.HomeConfigCheck;
import com.alnolia.shopping.view.preference.CalvatixListItemPreference;
import com.alnolia.shopping.widget.ScrollListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The list screen, opened from home's catalog tile and catalog strip, on the shop server's groups. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalvatixListActTest {

	private static <T extends View> List<T> find(View v, Class<T> cls, List<T> found) {
		if (cls.isInstance(v)) {
			found.add(cls.cast(v));
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			find(((ViewGroup) v).getChildAt(i), cls, found);
		}
		return found;
	}

	private static ScrollListView grid(Device device) {
		return find(device.top().getWindow().getDecorView(), ScrollListView.class, new ArrayList<ScrollListView>()).get(0);
	}

	/** The channel options down the left side. */
	private static ViewGroup options(Device device) {
		return (ViewGroup) device.top().findViewById(1001).getParent();
	}

	private static CalvatixListItemPreference selectedItem(Device device) {
		for (CalvatixListItemPreference p : find(grid(device), CalvatixListItemPreference.class, new ArrayList<CalvatixListItemPreference>())) {
			if (p.isSelected()) {
				return p;
			}
		}
		return null;
	}

	private static String pageLabel(Device device) {
		for (String text : device.texts()) {
			if (text.matches("\\d+/\\d+")) {
				return text;
			}
		}
		return null;
	}

	/** Waits for the list screen to show a grid of this many rows. */
	private static boolean listOpens(Device device, int rows) throws Exception {
		return device.settleUntil(10000, () -> on(device, CalvatixListAct.class) && grid(device).getAdapter() != null
				&& grid(device).getAdapter().getCount() == rows);
	}

	/** Moves right, as a user does, until the grid holds the focus. */
	private static void intoGrid(Device device) {
		for (int i = 0; i < 3 && !grid(device).isFocused(); i++) {
			device.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		}
	}

	@Test
	public void catalogTileAndStripItemOpenTheirChannel() throws Exception {
		final Device device = new Device();
		CalvatixHomeAct home = home(device);
		device.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		device.press(KeyEvent.KEYCODE_DPAD_LEFT);
		device.press(KeyEvent.KEYCODE_DPAD_DOWN);
		device.press(KeyEvent.KEYCODE_DPAD_CENTER);
		// Home & Living: 54 items, a first page of 50 in rows of two
		assertTrue(listOpens(device, 25));
		assertTrue(options(device).getChildAt(0).isSelected());
		device.press(KeyEvent.KEYCODE_BACK);
		assertTrue(device.settleUntil(3000, () -> device.top() == home));

		// down to the strip, then its fourth item: Hot deals, 10 items
		device.press(KeyEvent.KEYCODE_DPAD_DOWN);
		for (int i = 0; i < 3; i++) {
			device.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		device.press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(listOpens(device, 5));
		assertTrue(options(device).getChildAt(3).isSelected());
		intoGrid(device);
		assertEquals("1/5", pageLabel(device));
		device.screenshot(new File("target/screens/list-hot-deals.png"));
	}

	@Test
	public void gridPagesSwitchesChannelAndOpensTheVideoAtItsPosition() throws Exception {
		final Device device = new Device();
		final ConfigBean[] config = new ConfigBean[1];
		HomeConfigCheck.checkConfigData(c -> config[0] = c);
		assertTrue(device.settleUntil(5000, () -> config[0] != null));
		// what home's catalog tile puts in the intent
		RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), CalvatixListAct.class)
				.putExtra(CalvatixListAct.CALVATIX_CONFIG_LIST, config[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		assertTrue(listOpens(device, 25));
		Activity list = device.top();
		intoGrid(device);
		// two columns: a row's items side by side
		ViewGroup row = (ViewGroup) grid(device).getChildAt(0);
		assertEquals(2, row.getChildCount());
		assertEquals(row.getChildAt(0).getTop(), row.getChildAt(1).getTop());
		assertTrue(row.getChildAt(1).getLeft() >= row.getChildAt(0).getRight());
		assertEquals("1/27", pageLabel(device));
		device.screenshot(new File("target/screens/list-grid.png"));

		// the second page (4 items) comes once fewer than 25 items are left below
		for (int i = 0; i < 12; i++) {
			device.press(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		assertEquals(25, grid(device).getAdapter().getCount());
		device.press(KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(device.settleUntil(3000, () -> grid(device).getAdapter().getCount() == 27));
		assertEquals("14/27", pageLabel(device));
		device.press(KeyEvent.KEYCODE_DPAD_DOWN);
		device.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		device.settle(1000);
		assertEquals(27, grid(device).getAdapter().getCount());

		// row 15, second column: position 29 of the channel's list
		int id = selectedItem(device).getId();
		device.press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(device.settleUntil(5000, () -> on(device, CalvatixVideoAct.class)));
		Intent play = device.top().getIntent();
		assertEquals(29, play.getIntExtra(CalvatixVideoAct.SHOPPING_PLAY_LIST_POSITION, -1));
		ListCacheBean cache = (ListCacheBean) play.getSerializableExtra(CalvatixVideoAct.SHOPPING_PLAY_ITEM_LIST);
		assertEquals("Home & Living", cache.getConfigBean().getCname());
		assertEquals(54, cache.getListBean().getBeans().size());
		assertEquals(id, cache.getListBean().getBeans().get(29).getId());
		device.press(KeyEvent.KEYCODE_BACK);
		assertTrue(device.settleUntil(3000, () -> device.top() == list));

		// left to the channels, down to Beauty: its own 8 items
		device.press(KeyEvent.KEYCODE_DPAD_LEFT);
		device.press(KeyEvent.KEYCODE_DPAD_LEFT);
		device.press(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("Beauty", ((TextView) options(device).findFocus()).getText().toString());
		device.press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(listOpens(device, 4));
		assertNotEquals(id, ((CalvatixListItemPreference) ((ViewGroup) grid(device).getChildAt(0)).getChildAt(0)).getId());
		// back on Home & Living, its list comes from the cache with both pages
		device.press(KeyEvent.KEYCODE_DPAD_UP);
		device.press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(27, grid(device).getAdapter().getCount());
		// Electronics chosen, then Home & Living again before Electronics' list comes back
		options(device).getChildAt(2).performClick();
		options(device).getChildAt(0).performClick();
		device.settle(2000);
		assertEquals(27, grid(device).getAdapter().getCount());
	}
}
