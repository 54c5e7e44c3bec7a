/*
 * Drives the app from home into the topic screen and then into the video screen, checking what
 * each screen receives and shows. home and on are static helpers that the list-screen test also
 * imports: home launches home and presses back while a dialog shows, and on tests the top
 * activity's class. The test focuses the big topic and opens it, checks the single crash-report
 * session, the background and seven panels, picks the third panel, checks the video screen's
 * intent, then backs out to home.
 */
package com.alnolia.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alnolia.shopping.bean.HomeShoppingPlayInfoBean;
import com.alnolia.shopping.bean.ListCacheBean;
import com.alnolia.shopping.view.SFHorizontalScrollView;
import com.alnolia.shopping.view.preference.CalvatixHomeTopicPanelPreference;
import com.alnolia.shopping.view.preference.CalvatixHomeTopicPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;

/** The big topic on home opens the topic screen; a video of its panel opens the video screen there. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalvatixTopicActTest {

	/** Starts home from the launcher and closes the update and promotion dialogs shown over it. */
	static CalvatixHomeAct home(Device device) throws Exception {
		CalvatixHomeAct home = device.launch(CalvatixHomeAct.class);
		// Waits up to 20 s for two dialogs, but the result is ignored, so home is still returned
		// if fewer appear.
		device.settleUntil(20000, () -> ShadowDialog.getShownDialogs().size() >= 2);
		// dialog() is the last shown dialog that is still showing, so each back closes the one on
		// top; at most three presses.
		for (int i = 0; i < 3 && device.dialog() != null; i++) {
			device.press(KeyEvent.KEYCODE_BACK);
		}
		return home;
	}

	/**
	 * False when the stack is empty, since isInstance(null) is false.
	 */
	static boolean on(Device device, Class<? extends Activity> cls) {
		return cls.isInstance(device.top());
	}

	@Test
	public void bigTopicShowsItsVideosAndOneOpensTheVideoScreen() throws Exception {
		final Device device = new Device();
		CalvatixHomeAct home = home(device);
		device.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		CalvatixHomeTopicPreference big = (CalvatixHomeTopicPreference) home.getWindow().getDecorView().findFocus();
		assertEquals("Weekend special", big.getTopicBean().getTitle());

		device.press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(device.settleUntil(10000, () -> on(device, CalvatixTopicAct.class)
				&& device.top().findViewById(R.id.topic_infos).getVisibility() == View.VISIBLE));
		// Kept to match the session log line and to check that the back presses return to this
		// same instance.
		Activity topic = device.top();
		// created once: one crash-report session opened for it
		assertEquals(1, ShadowLog.getLogsForTag("BugSenseHandler").stream()
				.filter(l -> l.msg.startsWith("initAndStartSession " + topic + " ")).count());
		// the topic's background picture, and one panel per video of the topic (7 in shop.json)
		ImageView bg = (ImageView) topic.findViewById(R.id.topic_iv);
		// Waits until the picture is decoded into a BitmapDrawable before reading its pixel at (5,
		// 5).
		assertTrue(device.settleUntil(5000, () -> bg.getDrawable() instanceof BitmapDrawable));
		assertEquals(0xffd62828, ((BitmapDrawable) bg.getDrawable()).getBitmap().getPixel(5, 5));
		SFHorizontalScrollView panel = (SFHorizontalScrollView) topic.findViewById(R.id.topic_infos);
		// The scroll view's single child holds one panel per video.
		ViewGroup items = (ViewGroup) panel.getChildAt(0);
		assertEquals(7, items.getChildCount());
		// Focus lands on the panel itself, not on one of its items.
		assertTrue(device.settleUntil(2000, () -> panel.isFocused()));
		assertTrue(device.texts().contains("Cotton bookend set"));

		// Two rights from the first panel select the third, index 2.
		device.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		device.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(items.getChildAt(2).isSelected());
		device.screenshot(new File("target/screens/topic-panel.png"));
		// Read before the press, so it can be compared with the list the video screen gets.
		HomeShoppingPlayInfoBean chosen = ((CalvatixHomeTopicPanelPreference) items.getChildAt(2)).getCurrentBean();
		device.press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(device.settleUntil(5000, () -> on(device, CalvatixVideoAct.class)));
		// the whole topic goes to the video screen, to play from the chosen video, without paging
		Intent play = device.top().getIntent();
		// A missing extra yields the default -1 and fails; for NEED_LOAD_MORE the default is true,
		// so only an explicit false passes.
		assertEquals(2, play.getIntExtra(CalvatixVideoAct.SHOPPING_PLAY_LIST_POSITION, -1));
		assertFalse(play.getBooleanExtra(CalvatixVideoAct.NEED_LOAD_MORE, true));
		ListCacheBean list = (ListCacheBean) play.getSerializableExtra(CalvatixVideoAct.SHOPPING_PLAY_ITEM_LIST);
		assertEquals("Weekend special", list.getConfigBean().getCname());
		List<HomeShoppingPlayInfoBean> beans = list.getListBean().getBeans();
		assertEquals(7, beans.size());
		// The chosen panel's id sits at index 2, so the position and the list agree.
		assertEquals(chosen.getId(), beans.get(2).getId());

		// Each back waits for the stack to pop: from the video screen to the topic, then from the
		// topic to home.
		device.press(KeyEvent.KEYCODE_BACK);
		assertTrue(device.settleUntil(3000, () -> device.top() == topic));
		device.press(KeyEvent.KEYCODE_BACK);
		assertTrue(device.settleUntil(3000, () -> device.top() == home));
	}
}
