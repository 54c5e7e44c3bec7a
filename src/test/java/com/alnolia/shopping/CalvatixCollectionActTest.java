/*
 * Checks the collection screen, first with an empty database and then with four stored items. It
 * deletes every stored item, opens the screen, then inserts four items from a beauty-category list
 * request and reopens it. It then checks the item order, a grid three items wide, a delete mode
 * entered from the button above the grid, and that centre on an item starts the video screen.
 * CollectionDB is written directly, so each launch shows what the test stored just before.
 */
package com.alnolia.shopping;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.alnolia.shopping.bean.HomeShoppingPlayInfoBean;
import com.alnolia.shopping.bean.ListBean;
import com.alnolia.shopping.db.CollectionDB;
import com.alnolia.shopping.http.HttpTaskFactory;
import com.alnolia.shopping.media.MediaPlayerEngine;
import com.alnolia.shopping.media.MediaPlayerManager;
import com.alnolia.shopping.task.ListTask;
import com.alnolia.shopping.view.preference.CalvatixCollectionItemPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The collection screen as home's collection tile opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalvatixCollectionActTest {
	/**
	 * Shown only when the collection is empty: expected once the database is emptied, and absent
	 * once the four items are in.
	 */
	private static final String EMPTY = "空空如也，赶快去收藏喜爱的商品吧。";
	private final Device device = new Device();

	@Test
	public void gridDeletesAndOpensItemFetchedById() throws Exception {
		// Removes each stored item by its id, so the screen first opens on an empty collection
		// whatever the database held.
		CollectionDB db = new CollectionDB();
		for (HomeShoppingPlayInfoBean b : db.queryAll()) {
			db.delete(String.valueOf(b.getId()));
		}
		device.launch(CalvatixCollectionAct.class);
		device.settle(1000);
		assertTrue(device.texts().contains(EMPTY));
		device.press(KEYCODE_BACK);
		assertNull(device.top());

		// four items collected, as the video menu stores them (no contents kept)
		Answers answers = new Answers();
		HashMap<String, String> beauty = new HashMap<String, String>();
		beauty.put("category", "beauty");
		HttpTaskFactory.getFactory().sendJsonRequest(answers, new ListTask(50, 1, beauty));
		List<HomeShoppingPlayInfoBean> list = answers.<ListBean>next().getBeans();
		for (int i = 0; i < 4; i++) {
			db.insert(list.get(i));
			Thread.sleep(5);
		}
		device.launch(CalvatixCollectionAct.class);
		device.settle(1000);
		List<String> texts = device.texts();
		assertFalse(texts.contains(EMPTY));
		assertTrue(texts.indexOf("Lip balm trio") < texts.indexOf("Rose face mist"));
		List<View> items = new ArrayList<View>();
		// find walks the whole window, so this counts every attached item view: for example, the
		// three in row one and the one in row two make 4.
		find(device.window(), items);
		assertEquals(4, items.size());
		// three to a row: the fourth starts the second row
		assertEquals(y(items.get(0)), y(items.get(2)));
		assertTrue(y(items.get(3)) > y(items.get(0)) && x(items.get(3)) == x(items.get(0)));

		// the delete button above the grid, then the second item
		device.press(KEYCODE_DPAD_UP);
		device.press(KEYCODE_DPAD_CENTER);
		assertTrue(device.texts().contains("完成删除"));
		// In delete mode, right moves from the first item to the second, and centre removes it
		// from the database at once: id 1057, whose title also leaves the screen.
		device.press(KEYCODE_DPAD_RIGHT);
		device.press(KEYCODE_DPAD_CENTER);
		assertFalse(db.isCollected("1057"));
		assertFalse(device.texts().contains("Clay mask"));
		// Back leaves delete mode rather than the screen, and the button shows its first label
		// again.
		device.press(KEYCODE_BACK);
		assertTrue(device.texts().contains("删除收藏"));

		// an item plays on the video screen, which fetches the whole item by its id
		device.press(KEYCODE_DPAD_CENTER);
		assertTrue(device.settleUntil(60000, () -> engine().isPlaying() && engine().getDataSource().endsWith("/1056.mp4")));
		assertEquals(CalvatixVideoAct.class, device.top().getClass());
		// Down opens the detail text, which the stored item does not hold, so it must come from
		// the fetch by id.
		device.press(KEYCODE_DPAD_DOWN);
		assertTrue(device.texts().contains("Cold-pressed argan oil for dry ends."));
	}

	private static MediaPlayerEngine engine() {
		return MediaPlayerManager.getInstance().getMediaPlayerEngine();
	}

	/**
	 * Adds the view before its children, so the items keep tree order; the loop ends at once for a
	 * view that is not a ViewGroup.
	 */
	private static void find(View v, List<View> items) {
		if (v instanceof CalvatixCollectionItemPreference) {
			items.add(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			find(((ViewGroup) v).getChildAt(i), items);
		}
	}

	private static int x(View v) {
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		return at[0];
	}

	private static int y(View v) {
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		return at[1];
	}
}
