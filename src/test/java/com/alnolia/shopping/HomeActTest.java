/*
 * Drives the launcher activity on a 1280x720 landscape television screen against the shop server,
 * through a Device helper that launches activities, runs the looper until a condition holds,
 * presses keys and reads the texts on screen. Most tests begin with openHome. It records whether
 * the splash view showed before the home layout existed and how long the home root took to appear.
 * It also collects the texts of the two dialogs that follow and dismisses them. The fields carry
 * that state into the assertions, and the @After hook finishes whatever activity is still on top
 * so the next test launches afresh.
 */
package com.alnolia.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import com.alnolia.shopping.media.MediaPlayerEngine;
import com.alnolia.shopping.media.MediaPlayerManager;
import com.alnolia.shopping.view.preference.CalvatixHomeTopicPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shopserver.ShopServer;

/** The home screen started from the launcher, against the replacement server's data. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeActTest {
	private final Device device = new Device();
	/**
	 * The engine whose playing state and data source the playback tests assert on.
	 */
	private final MediaPlayerEngine player = MediaPlayerManager.getInstance().getMediaPlayerEngine();
	/**
	 * Texts of both post-home dialogs, gathered by openHome and checked by the
	 * update-and-promotion test.
	 */
	private final List<String> offered = new ArrayList<String>();
	private CalvatixHomeAct home;
	/**
	 * Set once, right after launch, before any looper time passes.
	 */
	private boolean splashFirst;
	/**
	 * Stays 0 until the home root is first seen visible, so 0 also means the splash is still up.
	 */
	private long splashTime;

	/** Starts the app, waits for home and the two dialogs that follow it, reads them and closes them with BACK. */
	private void openHome() throws Exception {
		long launched = SystemClock.uptimeMillis();
		home = device.launch(CalvatixHomeAct.class);
		// A null rlRoot means the home layout is not inflated yet, so a shown iv here is the
		// splash.
		splashFirst = home.iv.isShown() && home.rlRoot == null;
		assertTrue(device.settleUntil(20000, () -> {
			// The splashTime == 0 guard keeps the first sighting only; later rounds would
			// otherwise push the time up.
			if (splashTime == 0 && home.rlRoot != null && home.rlRoot.isShown()) {
				splashTime = SystemClock.uptimeMillis() - launched;
			}
			// nothing is offered over the splash
			assertTrue(ShadowDialog.getShownDialogs().isEmpty() || splashTime > 0);
			// Stops once exactly two dialogs are up; if that never happens within 20000 ms,
			// settleUntil returns false and the assertTrue fails.
			return ShadowDialog.getShownDialogs().size() == 2;
		}));
		// Texts are read before each BACK, so the top dialog's texts are captured before it
		// closes.
		for (int i = 0; i < 2; i++) {
			offered.addAll(device.texts());
			device.press(KeyEvent.KEYCODE_BACK);
		}
		// A third dialog still open after the two BACKs fails here.
		assertNull(device.dialog());
	}

	/** Closes the app, so that the next test starts it afresh. */
	@After
	public void close() {
		// top() is already null when a test closed the app itself, as the double-BACK and
		// failed-index tests do.
		if (device.top() != null) {
			device.top().finish();
			// Gives the finish 100 ms to run before the next test starts.
			device.settle(100);
		}
	}

	@Test
	public void splashThenHomeWithItsTilesAndChannelPlaying() throws Exception {
		openHome();
		assertTrue(splashFirst);
		// Measured from just before launch, so the splash stayed at least 1500 ms.
		assertTrue(splashTime >= 1500);
		assertEquals(7, home.dataState); // config, index and parser libraries all came back
		// the catalog strip, the catalog and collection tiles, the big topic, the topic tiles
		assertEquals(Arrays.asList("Home & Living", "Beauty", "Electronics", "Hot deals",
				home.getString(R.string.string_home_catalog_btn_text), home.getString(R.string.string_home_collection_btn_text),
				"Weekend special", "Cosy corner", "Fresh faces", "Gadget week", "Table setting", "Light it up", "Under 100"), device.texts());
		// Playback has already started by the time the dialogs are dismissed.
		assertTrue(player.isPlaying());
		assertTrue(player.getDataSource().endsWith("/stream/1001.mp4")); // the channel event's first item
	}

	@Test
	public void failedIndexToastsAndCloses() throws Exception {
		// Makes the index endpoint fail; the app should toast and finish itself, leaving no top
		// activity.
		ShopServer.down("/v1/kankan_buy/index");
		try {
			device.launch(CalvatixHomeAct.class);
			assertTrue(device.settleUntil(20000, () -> device.top() == null));
			assertEquals("数据获取失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		} finally {
			// Clearing the failing endpoint in finally keeps it from leaking into later tests,
			// even when an assertion fails.
			ShopServer.down(null);
		}
	}

	@Test
	public void videoTileGoesFullScreenAndBackSmallTopicPlaysFullScreen() throws Exception {
		openHome();
		// Tile 20011 is the video tile and holds the initial focus.
		final View video = home.findViewById(20011);
		assertTrue(video.isFocused());
		device.press(KeyEvent.KEYCODE_DPAD_CENTER);
		// Full screen means the view grows to the whole 1280x720 screen set by the qualifiers.
		assertTrue(device.settleUntil(3000, () -> video.getWidth() == 1280 && video.getHeight() == 720));
		device.press(KeyEvent.KEYCODE_BACK);
		assertTrue(device.settleUntil(3000, () -> video.getWidth() < 1280));
		assertSame(home, device.top());

		// Two presses move focus from the video tile to the "Fresh faces" topic tile.
		device.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		device.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		// The focused view is read from the decor view and cast to the topic tile class so its
		// title can be checked.
		CalvatixHomeTopicPreference tile = (CalvatixHomeTopicPreference) home.getWindow().getDecorView().findFocus();
		assertEquals("Fresh faces", tile.getTopicTitle());
		device.press(KeyEvent.KEYCODE_DPAD_CENTER);
		// the topic's first item (in segments) plays full screen
		assertTrue(device.settleUntil(8000, () -> video.getHeight() == 720 && player.getDataSource().endsWith("/stream/1057-1.mp4")));
		assertTrue(player.isPlaying());
	}

	@Test
	public void backOnceShowsExitTextTwiceExits() throws Exception {
		openHome();
		// The first BACK on home only shows the exit text and leaves home on top.
		device.press(KeyEvent.KEYCODE_BACK);
		assertEquals(home.getString(R.string.string_exit), ShadowToast.getTextOfLatestToast());
		assertSame(home, device.top());
		device.press(KeyEvent.KEYCODE_BACK);
		assertNull(device.top());
	}

	@Test
	public void updateAndPromotionOfferedOnceHomeShows() throws Exception {
		openHome();
		// The update dialog's title is formatted with "1.1", the version the server offers.
		assertTrue(offered.contains(home.getString(R.string.calvatix_update_title_content_string, "1.1")));
		assertTrue(offered.contains("Weather Now"));
	}
}
