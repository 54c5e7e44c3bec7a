/*
 * Rebinds each kind of side-list row from a bean with an image to one with an empty thumbnail
 * before the first image arrives. The test then waits until the first images are in the shared
 * image cache and checks that neither row shows them. This covers both the commodity row and the
 * topic row.
 */
package com.alnolia.shopping.view.preference;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.alnolia.shopping.app.BaseApplication;
import com.alnolia.shopping.bean.HomeShoppingPlayInfoBean;
import com.alnolia.shopping.bean.HomeSubCommodityBean;
import com.alnolia.shopping.cache.ImageCacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import shopserver.ShopServer;

/** The video screen's side-list rows, rebound as the list scrolls. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SideListRowTest {

	@Test
	public void rowReboundToItemWithoutPhotoShowsNoEarlierPhoto() throws Exception {
		Activity act = Robolectric.setupActivity(Activity.class);
		// Different images for the two rows, so each load can be waited for on its own in the
		// cache.
		String photo = ShopServer.start() + "/img/8x8/ffff00.png", poster = ShopServer.start() + "/img/8x8/00ffff.png";
		HomeShoppingPlayInfoBean lamp = new HomeShoppingPlayInfoBean(), tray = new HomeShoppingPlayInfoBean();
		lamp.setTitle("Lamp");
		lamp.setThumbnail(photo);
		tray.setTitle("Tray");
		tray.setThumbnail("");
		CalvatixVideoListCommodityPreference commodity = new CalvatixVideoListCommodityPreference(act);
		commodity.setCurrentBean(lamp, 0);
		// Rebound at the same position before the lamp photo has loaded, as happens when the list
		// scrolls.
		commodity.setCurrentBean(tray, 0);
		HomeSubCommodityBean week = new HomeSubCommodityBean(), corner = new HomeSubCommodityBean();
		week.setTitle("Weekend special");
		week.setThumbnail(poster);
		corner.setTitle("Cosy corner");
		corner.setThumbnail("");
		CalvatixVideoListTopicPreference topic = new CalvatixVideoListTopicPreference(act);
		topic.setCurrentBean(week, 0);
		topic.setCurrentBean(corner, 0);
		ImageCacheManager images = BaseApplication.getContext().getImageCacheManager();
		// Polls for up to 200 rounds until both images are cached, which is when their deliveries
		// to the rows would happen.
		for (int i = 0; i < 200 && (images.getBmpFromMemCache(photo) == null || images.getBmpFromMemCache(poster) == null); i++) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		// An extra 100 ms lets any delivery posted after caching reach the rows before they are
		// checked.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertNotNull(images.getBmpFromMemCache(photo));
		assertNotNull(images.getBmpFromMemCache(poster));
		// The row now shows the tray, which has no photo, so the lamp's late photo must not
		// appear.
		assertNull(photo(commodity));
		assertNull(photo(topic));
	}

	private static Bitmap photo(View row) {
		// Id 20011 is the row's image view, and it returns null when no drawable is set.
		Drawable shown = ((ImageView) row.findViewById(20011)).getDrawable();
		return shown == null ? null : ((BitmapDrawable) shown).getBitmap();
	}
}
