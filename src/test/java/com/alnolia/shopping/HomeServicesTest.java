/*
 * Checks the home screen's splash download, self-update and promotion dialog against a started
 * ShopServer, building the activity directly with Robolectric. @Before builds a fresh home for
 * each test and registers free storage for its external cache dir, where the downloads go. waitFor
 * advances the main looper in 100 ms steps and sleeps between steps so background work can post
 * its results. withText finds a TextView by its exact text, so tests can click dialog buttons by
 * their labels.
 */
package com.alnolia.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnolia.shopping.data.CalvatixPluginManager;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import shopserver.ShopServer;

/** The home screen's outside services against the shop server: splash, self-update, promotion. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class HomeServicesTest {
	private CalvatixHomeAct home;

	@Before
	public void start() {
		ShopServer.start();
		// setup() runs the activity through create, start and resume, so home begins its outside
		// services here.
		home = Robolectric.buildActivity(CalvatixHomeAct.class).setup().get();
		// the box's free storage, where the downloads go (Robolectric reports none)
		ShadowStatFs.registerStats(home.getExternalCacheDir(), 1000, 1000, 1000);
	}

	/** Runs the main looper until cond holds; fails after 20 s. */
	private static void waitFor(BooleanSupplier cond) throws InterruptedException {
		// 1000 rounds of 20 ms real sleep give the 20 s limit, and each round also advances the
		// looper 100 ms so posted delays elapse.
		for (int i = 0; i < 1000 && !cond.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		// Rechecks cond after the loop, so a condition that never held fails here.
		assertTrue(cond.getAsBoolean());
	}

	private static View withText(View v, String text) {
		// Requires an exact match on the whole text; the search is depth first and returns the
		// first match, or null if none.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void splashFetchedOnFirstLaunchShowsOnSecond() throws Exception {
		// The first launch stores the fetched splash under this name in the files dir; the second
		// launch reads it from there.
		final File kept = new File(home.getFilesDir(), "splash_tv");
		waitFor(() -> kept.exists());
		CalvatixHomeAct second = Robolectric.buildActivity(CalvatixHomeAct.class).setup().get();
		// The second activity's splash shows the stored bitmap, 1280 wide.
		Bitmap shown = ((BitmapDrawable) second.iv.getDrawable()).getBitmap();
		assertEquals(1280, shown.getWidth());
		assertEquals(0xff457b9d, shown.getPixel(10, 10));
	}

	@Test
	public void updateOffersNewerVersionCancelClosesConfirmDownloads() throws Exception {
		home.updateSelf();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		View root = dialog.getWindow().getDecorView();
		assertTrue(withText(root, home.getString(R.string.calvatix_update_title_content_string, "1.1")) != null);
		// Cancel dismisses the offer without downloading.
		withText(root, home.getString(R.string.calvatix_update_cancel_button_content_string)).performClick();
		assertFalse(dialog.isShowing());

		// Asking again after a cancel brings up a new dialog, so a cancel does not suppress later
		// offers.
		home.updateSelf();
		// The != dialog check waits for a fresh dialog, not the cancelled one.
		waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
		final Dialog second = ShadowDialog.getLatestDialog();
		withText(second.getWindow().getDecorView(), home.getString(R.string.calvatix_update_confirm_button_content_string)).performClick();
		waitFor(() -> !second.isShowing());
		// Confirming downloads the package and starts an install intent, which is taken here from
		// the started activities.
		Intent install = shadowOf(home.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installed file must be the full 40000-byte download.
		assertEquals(40000, new File(install.getData().getPath()).length());
	}

	@Test
	public void promotionShowsOncePerSnAndItsDownloadClosesItAt100() throws Exception {
		// Holds each isNeedShowDialog answer in order; every init is followed by exactly one poll.
		final LinkedBlockingQueue<Boolean> asked = new LinkedBlockingQueue<Boolean>();
		// added to the server's sn, as when it offers a later promotion
		final AtomicInteger later = new AtomicInteger();
		CalvatixPluginManager plugin = new CalvatixPluginManager() {
			@Override
			protected boolean isNeedShowDialog(int sn) {
				// The parent decides using the shifted sn; with later = 1, the server's sn is seen
				// as one higher.
				boolean show = super.isNeedShowDialog(sn + later.get());
				asked.add(show);
				return show;
			}
		};
		plugin.init(home, home.getPackageName(), "tv");
		waitFor(() -> !asked.isEmpty());
		// On the first init this sn has not been shown yet, so the dialog is wanted.
		assertTrue(asked.poll());
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		final Dialog dialog = ShadowDialog.getLatestDialog();
		View root = dialog.getWindow().getDecorView();
		assertTrue(withText(root, "Weather Now") != null);
		final ProgressBar bar = (ProgressBar) root.findViewById(R.id.calvatix_adv_dialog_progress_bar);
		root.findViewById(R.id.calvatix_adv_dialog_download_btn).performClick();
		// The progress row appears as soon as the download is clicked.
		assertEquals(View.VISIBLE, root.findViewById(R.id.calvatix_adv_dialog_progress_linear).getVisibility());
		// The dialog closes itself when its download finishes.
		waitFor(() -> !dialog.isShowing());
		assertTrue(bar.getProgress() > 90);
		// The promoted package lands in the external cache dir at its full 65536 bytes.
		assertEquals(65536, new File(home.getExternalCacheDir(), "weather-now.apk").length());

		plugin.init(home, home.getPackageName(), "tv");
		waitFor(() -> !asked.isEmpty());
		// Once shown, the same sn is refused, and no dialog is up.
		assertFalse(asked.poll());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// a newer promotion (sn 2) is offered; after it, the older sn 1 is not
		later.set(1);
		plugin.init(home, home.getPackageName(), "tv");
		waitFor(() -> !asked.isEmpty());
		assertTrue(asked.poll());
		later.set(0);
		plugin.init(home, home.getPackageName(), "tv");
		waitFor(() -> !asked.isEmpty());
		assertFalse(asked.poll());
	}
}
