/*
 * Starts the video screen with an intent built here, as the list screen would. The intent carries
 * the first group from the config request and its list from a list request, both in a
 * ListCacheBean, plus position 3. The test then walks the detail panel and the side list. It also
 * walks the menu dialog (buy, pause and play, collect, skip), leaving and re-entering full screen,
 * and the last seconds of a video. playing polls the shared engine for a source ending in an
 * item's id; find returns the first view of a type.
 */
package com.alnolia.shopping;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.alnolia.shopping.bean.ConfigBean;
import com.alnolia.shopping.bean.ListBean;
import com.alnolia.shopping.bean.ListCacheBean;
import com.alnolia.shopping.bean.ListConfigBean;
import com.alnolia.shopping.db.CollectionDB;
import com.alnolia.shopping.http.HttpTaskFactory;
import com.alnolia.shopping.media.MediaPlayerEngine;
import com.alnolia.shopping.media.MediaPlayerManager;
import com.alnolia.shopping.task.ListConfigTask;
import com.alnolia.shopping.task.ListTask;
import com.alnolia.shopping.view.CalvatixShoppingDetailsPanel;
import com.alnolia.shopping.view.CalvatixShoppingVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The video screen as the list screen opens it: a channel's list played from a position. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalvatixVideoActTest {
	private final Device device = new Device();

	@Test
	public void playsListFromPositionWithSideListPanelAndMenu() throws Exception {
		Answers answers = new Answers();
		HttpTaskFactory.getFactory().sendJsonRequest(answers, new ListConfigTask());
		// next() takes the config response, and get(0) picks its first group.
		ListConfigBean group = answers.<ConfigBean>next().getListConfigBean().get(0);
		HttpTaskFactory.getFactory().sendJsonRequest(answers, new ListTask(50, 1, group.getParams()));
		ListCacheBean cache = new ListCacheBean(group);
		cache.setListBean(answers.<ListBean>next());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalvatixVideoAct.class)
				.putExtra("shopping_play_type", 1).putExtra("shopping_play_item_list", cache)
				.putExtra("shopping_play_list_position", 3).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		RuntimeEnvironment.getApplication().startActivity(intent);
		// Position 3, the fourth item of the list, must start the stream ending in /1004.mp4.
		playing(1004);

		device.press(KEYCODE_DPAD_DOWN);
		CalvatixShoppingDetailsPanel details = find(device.window(), CalvatixShoppingDetailsPanel.class);
		assertTrue(details.isShown() && details.isShowingPricePanel() && details.isShowingRecommandPanel());
		assertTrue(device.texts().contains("Ceramic table lamp for the living room, shipped in two days."));
		device.press(KEYCODE_BACK);
		assertFalse(details.isShown());

		// the side list: the next item down plays
		device.press(KEYCODE_DPAD_LEFT);
		// The side list shows the group's name; down then centre plays the next item, 1005.
		assertTrue(device.texts().contains("Home & Living"));
		device.press(KEYCODE_DPAD_DOWN);
		device.press(KEYCODE_DPAD_CENTER);
		playing(1005);
		device.press(KEYCODE_DPAD_LEFT);

		// the menu: buy shows the QR code (closing it brings the menu back), pause/play, collect, skip
		device.press(KEYCODE_DPAD_CENTER);
		assertNotNull(device.dialog());
		device.press(KEYCODE_DPAD_CENTER);
		assertTrue(device.texts().contains("扫描二维码购买"));
		device.press(KEYCODE_BACK);
		assertFalse(device.texts().contains("扫描二维码购买"));
		assertNotNull(device.dialog());
		// Right reaches pause and play; focus stays on it, so a second centre resumes playback.
		device.press(KEYCODE_DPAD_RIGHT);
		device.press(KEYCODE_DPAD_CENTER);
		assertEquals(MediaPlayerEngine.STATE_PAUSED, engine().getState());
		device.press(KEYCODE_DPAD_CENTER);
		assertTrue(engine().isPlaying());
		// Two more rights reach collect, which toggles id 1005 in the database: first stored, then
		// removed.
		device.press(KEYCODE_DPAD_RIGHT);
		device.press(KEYCODE_DPAD_RIGHT);
		device.press(KEYCODE_DPAD_CENTER);
		assertTrue(new CollectionDB().isCollected("1005"));
		device.press(KEYCODE_DPAD_CENTER);
		assertFalse(new CollectionDB().isCollected("1005"));
		// One left returns to skip; centre closes the menu, and the next item, 1006, plays.
		device.press(KEYCODE_DPAD_LEFT);
		device.press(KEYCODE_DPAD_CENTER);
		assertNull(device.dialog());
		playing(1006);

		// leaving full screen (as home's tile does) hides the open detail panel
		device.press(KEYCODE_DPAD_DOWN);
		// Leaving full screen hides the detail panel that the down press opened; full screen is
		// then restored.
		CalvatixShoppingVideoView video = find(device.window(), CalvatixShoppingVideoView.class);
		video.setVideoFullScreen(false);
		assertFalse(details.isShown());
		video.setVideoFullScreen(true);
		// the list is open when the last seconds come: closing it shows the panel, once
		assertTrue(device.settleUntil(40000, () -> engine().getCurrentPosition() > 30000));
		device.press(KEYCODE_DPAD_LEFT);
		assertTrue(device.settleUntil(30000, () -> engine().getCurrentPosition() > 55500));
		// Closing the list shows the panel; after back hides it, opening and closing the list
		// again leaves it hidden.
		device.press(KEYCODE_DPAD_LEFT);
		assertTrue(details.isShown());
		device.press(KEYCODE_BACK);
		device.press(KEYCODE_DPAD_LEFT);
		device.press(KEYCODE_DPAD_LEFT);
		assertFalse(details.isShown());
	}

	private static MediaPlayerEngine engine() {
		return MediaPlayerManager.getInstance().getMediaPlayerEngine();
	}

	private void playing(int id) throws Exception {
		// Polls for up to 60 s, matching the item by the id at the end of the data source.
		assertTrue(device.settleUntil(60000, () -> engine().isPlaying() && engine().getDataSource().endsWith("/" + id + ".mp4")));
	}

	/**
	 * Depth-first: the view is checked before its children, so a matching container wins over its
	 * descendants, and null is returned when nothing matches.
	 */
	static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
