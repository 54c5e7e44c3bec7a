/*
 * Exercises the video screen's views on their own. CustomerVideoView is checked for its reminder
 * ticks and for starting when the surface and preparation arrive in either order. The prompt panel
 * is checked for showing again without a fade, and the menu popup and rotating icon for their
 * basic behaviour. Several tests read fields by name (mSHCallback, m_bSurViewObj,
 * mPreparedListener, mHandler), so renaming those fields breaks these tests.
 */
package com.alnolia.shopping.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alnolia.shopping.Device;
import com.alnolia.shopping.media.MediaPlayerEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The video screen's own views: the player's start and reminders, the hints over it, its menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class VideoOverlayTest {

	@Test
	public void frontRemindersCountPlayedSeconds() {
		new Device();
		Activity act = Robolectric.setupActivity(Activity.class);
		final CustomerVideoView video = new CustomerVideoView(act);
		act.setContentView(video);
		// There is no real surface, so the holder callback is called directly.
		video.mSHCallback.surfaceCreated(video.getHolder());
		final List<Integer> at = new ArrayList<Integer>();
		CustomerVideoView.RemindEventListener front = new CustomerVideoView.RemindEventListener() {
			@Override
			public void onRemind(int remainTime) {
				at.add(video.getCurrentPosition());
			}
		};
		// The remind times are set on the listener before it is registered.
		front.remindTime = new ArrayList<Integer>(Arrays.asList(3, 5));
		video.setRemindFrontEventListener(front);
		video.setVideoPath("http://127.0.0.1/v.mp4");
		video.startTiming(true);
		// Eight seconds of looper time cover both reminders: the third tick reads position 2000
		// and the fifth reads 4000, so tick n sees (n - 1) * 1000 ms.
		ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
		// one count a second of play: the third and the fifth tick
		assertEquals(Arrays.asList(2000, 4000), at);
	}

	@Test
	public void startsWhenSurfaceComesBeforeTheWait() throws Exception {
		CustomerVideoView video = new CustomerVideoView(Robolectric.setupActivity(Activity.class));
		Object surface = ReflectionHelpers.getField(video, "m_bSurViewObj");
		MediaPlayerEngine.OnPreparedListener prepared = ReflectionHelpers.getField(video, "mPreparedListener");
		Handler handler = ReflectionHelpers.getField(video, "mHandler");
		// While the test holds the surface object's monitor, the worker started by onPrepared
		// cannot begin waiting, so surfaceCreated is sure to come first.
		synchronized (surface) {
			// prepared before the surface: the waiting worker starts, the surface comes before it waits
			prepared.onPrepared(null);
			video.mSHCallback.surfaceCreated(video.getHolder());
		}
		// Polls for up to about 2 s for message 3 to be queued on the view's handler, which shows
		// that playback went ahead without a further surface event.
		for (int i = 0; i < 200 && !handler.hasMessages(3); i++) {
			Thread.sleep(10);
		}
		assertTrue(handler.hasMessages(3));
	}

	@Test
	public void hintsShowAgainWithoutFade() {
		Activity act = Robolectric.setupActivity(Activity.class);
		RelativeLayout root = new RelativeLayout(act);
		act.setContentView(root);
		CalvatixShoppingPromptPanel panel = new CalvatixShoppingPromptPanel();
		panel.init(act, root);
		ViewGroup layer = (ViewGroup) root.getChildAt(0);
		// The loop prompt and the skip prompt are children 3 and 4 of the layer that init adds.
		View loop = layer.getChildAt(3), skip = layer.getChildAt(4);
		// The prompt is shown with a fade, hidden with a fade, then shown without one. It must end
		// up visible with no hide animation left on it.
		panel.showLoopPromptView(true, true);
		panel.showLoopPromptView(false, true);
		panel.showLoopPromptView(true, false);
		assertTrue(loop.isShown());
		assertNull(loop.getAnimation());
		panel.showSkipPromptView(true, true);
		panel.showSkipPromptView(false, true);
		panel.showSkipPromptView(true, false);
		assertTrue(skip.isShown());
		assertNull(skip.getAnimation());
	}

	@Test
	public void menuCollectWithoutItemAndIconFromLayout() {
		Activity act = Robolectric.setupActivity(Activity.class);
		ShoppingMenuPopupView menu = new ShoppingMenuPopupView(act);
		// Set up with no item, clicking collect is still handled and the button's drawable stays
		// at level 0.
		menu.initData(null, false);
		assertTrue(menu.collectionBtn.performClick());
		assertEquals(0, menu.collectionBtn.getDrawable().getLevel());

		// Built from an empty attribute set, as if inflated from a layout.
		RotateIcon icon = new RotateIcon(act, Robolectric.buildAttributeSet().build());
		icon.startRotate();
		assertNotNull(icon.getAnimation());
	}
}
