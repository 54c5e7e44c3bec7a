/*
 * Checks the config and index data the home screen loads, and the image cache's path from network
 * fetch to memory hit, against a ShopServer started once for the class. Each check method hands
 * its bean to a callback that adds it to an Answers, and the test takes it back with next().
 */
package com.alnolia.shopping.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.alnolia.shopping.Answers;
import com.alnolia.shopping.app.BaseApplication;
import com.alnolia.shopping.bean.ConfigBean;
import com.alnolia.shopping.bean.HomeCommodityBeans;
import com.alnolia.shopping.bean.ListConfigBean;
import com.alnolia.shopping.cache.ImageCacheManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import shopserver.ShopServer;

/** The home screen's data: config and index from the shop server, and an image through the cache. */
@RunWith(RobolectricTestRunner.class)
public class HomeDataTest {

	@BeforeClass
	public static void server() {
		ShopServer.start();
	}

	@Test
	public void configGivesGroupsWithParamsAndTips() throws Exception {
		final Answers answers = new Answers();
		HomeConfigCheck.checkConfigData(bean -> answers.add(bean));
		ConfigBean config = answers.next();
		List<ListConfigBean> groups = config.getListConfigBean();
		// The server defines four groups; index 1 is Beauty, and index 3 carries the "hot" tag
		// param.
		assertEquals(4, groups.size());
		assertEquals("Beauty", groups.get(1).getCname());
		assertEquals("beauty", groups.get(1).getParams().get("category"));
		assertEquals("hot", groups.get(3).getParams().get("tag"));
		// normal and selected icon, on the server the setting names
		assertEquals(2, groups.get(1).getImageUrl().length);
		// Icon URLs are made absolute with the shopping.server system property as their base.
		assertTrue(groups.get(1).getImageUrl()[1].startsWith(System.getProperty("shopping.server") + "/"));
		assertEquals(2, config.getFlagBean().getItemFlagUrlList().size());
		assertEquals(2, config.getFlagBean().getTopicFlagUrlList().size());
	}

	@Test
	public void imageIsFetchedThenServedFromMemory() throws Exception {
		final Answers answers = new Answers();
		HomeCommodityCheck.checkCommodityData(bean -> answers.add(bean));
		// The first index item's thumbnail serves as the image to fetch.
		String url = answers.<HomeCommodityBeans>next().getHomeSubCommodityBeans().get(0).getThumbnail();
		ImageCacheManager.IOnGetBitmapListener listener = new ImageCacheManager.IOnGetBitmapListener() {
			@Override
			public void onGet(String u, Bitmap bmp) {
				answers.add(bmp);
			}

			@Override
			public void onError(String u, String reason) {
				answers.add(reason);
			}
		};
		ImageCacheManager images = BaseApplication.getContext().getImageCacheManager();
		// false means the bitmap was not in memory; it arrives later through the listener's onGet.
		assertFalse(images.getBmp(url, listener));
		Bitmap fetched = answers.next();
		// The fetched thumbnail decodes to 320x180.
		assertEquals(320, fetched.getWidth());
		assertEquals(180, fetched.getHeight());
		assertEquals(0xffe76f51, fetched.getPixel(10, 10));
		// from memory: answered at once, the same bitmap
		assertTrue(images.getBmp(url, listener));
		// assertSame shows the memory hit hands back the same object, not a new decode.
		assertSame(fetched, answers.next());
	}
}
