/*
 * Tests the catalog strip inside the real home layout. A red ColorDrawable is used as the focus
 * frame so its bounds show where the frame was drawn. Icon tests fetch 8x8 images from the local
 * shop server and poll the main looper, with short sleeps, until the bitmaps land. RectChange's
 * timed slide is also checked on its own, away from any view.
 */
package com.alnolia.shopping.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.alnolia.shopping.R;
import com.alnolia.shopping.adapter.CalvatixShoppingHomeCatalogAdapter;
import com.alnolia.shopping.app.BaseApplication;
import com.alnolia.shopping.bean.ListConfigBean;
import com.alnolia.shopping.view.preference.CalvatixHomeCatalogPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import shopserver.ShopServer;

/** The home catalog strip in its layout: D-pad selection, the frame its IParent draws, the edge shake. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class CatalogStripTest {

	/**
	 * Only an ACTION_DOWN event is sent, and the return value tells whether the strip or one of
	 * its children handled the key.
	 */
	private static boolean press(View v, int keyCode) {
		return v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	@Test
	public void dpadMovesSelectionAndFrame() {
		Activity act = Robolectric.setupActivity(Activity.class);
		View root = LayoutInflater.from(act).inflate(R.layout.layout_home_act, null);
		act.setContentView(root);
		SFHorizontalScrollView strip = (SFHorizontalScrollView) root.findViewById(R.id.catalog_infos);
		// The strip's direct parent in the layout must be the FocusFrameLayout, or this cast
		// fails.
		FocusFrameLayout frame = (FocusFrameLayout) strip.getParent();
		ColorDrawable focusBg = new ColorDrawable(0xffff0000);
		// The frame's bounds are read back after each draw to find where the focus frame went.
		strip.setFocusDrawable(focusBg, 0, 1.0f);
		CalvatixShoppingHomeCatalogAdapter adapter = new CalvatixShoppingHomeCatalogAdapter(act);
		strip.setAdapter(adapter);
		List<ListConfigBean> beans = new ArrayList<ListConfigBean>();
		for (String name : new String[] { "衣", "食", "住" }) {
			ListConfigBean b = new ListConfigBean();
			b.setCname(name);
			// Two entries, as in the icon test, where the first URL is the unselected icon and the
			// second the selected one.
			b.setImageUrl(new String[] { "", "" });
			beans.add(b);
		}
		adapter.setData(beans);
		// Runs the work queued on the main looper so the items exist and are laid out before child
		// 0 of the strip is read.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		ViewGroup items = (ViewGroup) strip.getChildAt(0);

		// first focus: no frame yet, so the first item is taken and its rect reported
		assertTrue(strip.requestFocus());
		assertTrue(items.getChildAt(0).isSelected());
		assertEquals(FocusUtil.getFocusedRectByView(items.getChildAt(0)), frame.getCurrentRect());
		// Left on the first item is still handled and starts a TranslateAnimation on the strip,
		// the edge shake.
		assertTrue(press(strip, KeyEvent.KEYCODE_DPAD_LEFT));
		assertTrue(strip.getAnimation() instanceof TranslateAnimation);

		// Both rects are taken before the move, so the start and end of the slide are known.
		Rect from = FocusUtil.getFocusedRectByView(items.getChildAt(0));
		Rect to = FocusUtil.getFocusedRectByView(items.getChildAt(1));
		assertTrue(press(strip, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertFalse(items.getChildAt(0).isSelected());
		assertTrue(items.getChildAt(1).isSelected());
		assertEquals(to, frame.getCurrentRect());
		// the drawn frame slides from the old rect to the new one, in the container's coordinates
		int[] at = new int[2];
		// FocusUtil gives screen rects and the frame draws in its own coordinates, so each rect is
		// shifted by the frame's screen position, for example a frame at (40, 60) moves a rect at
		// left 100, top 100 to left 60, top 40.
		frame.getLocationOnScreen(at);
		Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		// Drawn right after the key, with no time passed, the frame is still at the old item's
		// rect.
		frame.draw(canvas);
		from.offset(-at[0], -at[1]);
		assertEquals(from, focusBg.getBounds());
		// After 200 ms the slide has reached its end, and computeScroll moves the frame there
		// before the next draw.
		SystemClock.sleep(200);
		frame.computeScroll();
		frame.draw(canvas);
		to.offset(-at[0], -at[1]);
		assertEquals(to, focusBg.getBounds());

		// The shake from the first test step is cleared, so the later check sees a new animation.
		strip.clearAnimation();
		// The first press moves to item 2 and the second, at the last item, only shakes and still
		// returns true.
		press(strip, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(press(strip, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertTrue(items.getChildAt(2).isSelected());
		assertTrue(strip.getAnimation() instanceof TranslateAnimation);

		// focus coming back picks the item nearest the frame its IParent kept
		strip.clearFocus();
		// Another view in the layout takes focus away from the strip, which drops the selection on
		// item 2.
		root.findViewById(R.id.calvatix_home_center_fragment_parent).setFocusable(true);
		root.findViewById(R.id.calvatix_home_center_fragment_parent).requestFocus();
		assertFalse(items.getChildAt(2).isSelected());
		// When focus comes back, the item chosen is the one nearest the frame the parent kept,
		// item 2 again, and not item 0.
		strip.requestFocus();
		assertTrue(items.getChildAt(2).isSelected());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void selectedItemShowsSelectedIconWhenIconsArrive() throws Exception {
		Activity act = Robolectric.setupActivity(Activity.class);
		// The colour checked at the end matches the one named in the "on" URL.
		String off = ShopServer.start() + "/img/8x8/0000ff.png", on = ShopServer.start() + "/img/8x8/00ff00.png";
		CalvatixHomeCatalogPreference item = new CalvatixHomeCatalogPreference(act);
		// The item is selected before its bean is set, so the arriving icons must be drawn in
		// their selected form.
		item.setSelected(true);
		ListConfigBean b = new ListConfigBean();
		b.setImageUrl(new String[] { off, on });
		item.setCatalogBean(b);
		// Polls for up to 200 rounds until both bitmaps are held, so a dead server fails the
		// assertion and does not hang the test.
		for (int i = 0; i < 200 && item.mBitmapSet.size() < 2; i++) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		ImageView icon = (ImageView) item.getChildAt(0);
		assertEquals(0xff00ff00, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0));
	}

	@Test
	public void frameSlidesToTargetAfterFinish() {
		// A 10 by 10 rect at the origin, which is then moved 100 px to the right.
		RectChange change = new RectChange();
		change.initRect(new Rect(0, 0, 10, 10));
		// Calling finish() first must not stop a later slide from running.
		change.finish();
		change.changeRect(change.getCurrentRect(), new Rect(100, 0, 110, 10), 100);
		SystemClock.sleep(50);
		change.changeRect();
		// Linear over 100 ms: 0 + (100 - 0) * 50 / 100 gives left = 50 halfway.
		assertEquals(50, change.getCurrentRect().left);
		SystemClock.sleep(100);
		change.changeRect();
		// After 150 ms the slide is past its 100 ms length, so it stops exactly at the target.
		assertEquals(new Rect(100, 0, 110, 10), change.getCurrentRect());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void clearedBeanDropsIconsStillComing() throws Exception {
		Activity act = Robolectric.setupActivity(Activity.class);
		String off = ShopServer.start() + "/img/8x8/ff0000.png";
		CalvatixHomeCatalogPreference item = new CalvatixHomeCatalogPreference(act);
		ListConfigBean b = new ListConfigBean();
		b.setImageUrl(new String[] { off, off + "?on" });
		item.setCatalogBean(b);
		// The bean is cleared while its icons are still loading.
		item.setCatalogBean(null);
		// Waits until the icon is in the shared memory cache, which is when its delivery to the
		// item would happen.
		for (int i = 0; i < 200 && BaseApplication.getContext().getImageCacheManager().getBmpFromMemCache(off) == null; i++) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		// An extra 100 ms lets any callback posted after caching run before the checks.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertNotNull(BaseApplication.getContext().getImageCacheManager().getBmpFromMemCache(off));
		// The late bitmaps must not be kept by an item whose bean is now null.
		assertTrue(item.mBitmapSet.isEmpty());
	}
}
