/*
 * Resolves an item's video page to its stream in two steps. SimpleCommodityTask fetches the item's
 * play info by item_id, and its video URL goes to PageUriRequistPlayUrl. That call's success or
 * failure listener feeds the same Answers. Item 1001 resolves to one whole stream and item 1002 to
 * three segments.
 */
package com.alnolia.shopping.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alnolia.shopping.Answers;
import com.alnolia.shopping.bean.HomeShoppingPlayInfoBean;
import com.alnolia.shopping.bean.PlayUrlBean;
import com.alnolia.shopping.bean.VideoSegmentListBean;
import com.alnolia.shopping.task.SimpleCommodityTask;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import shopserver.ShopServer;

/** An item's video page resolved to its stream, whole or in segments. */
@RunWith(RobolectricTestRunner.class)
public class PageUriRequistPlayUrlTest {

	/**
	 * Both steps share this Answers, so each next() takes the value added by the step just run.
	 */
	private final Answers answers = new Answers();

	@BeforeClass
	public static void server() {
		ShopServer.start();
	}

	private PlayUrlBean play(int itemId) throws Exception {
		SimpleCommodityTask task = new SimpleCommodityTask();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("item_id", String.valueOf(itemId));
		task.setParams(params);
		HttpTaskFactory.getFactory().sendJsonRequest(answers, task);
		// The first answer is the item's play info, whose video URL is a page, not the stream
		// itself.
		String page = answers.<HomeShoppingPlayInfoBean>next().getVideoUrl();
		new PageUriRequistPlayUrl().requistPlayUri(page, new PageUriRequistPlayUrl.OnPlayUrlRequistListener() {
			@Override
			public void onRequistSuccessed(String pageUri, PlayUrlBean bean) {
				answers.add(bean);
			}

			@Override
			public void onRequistFailed(String pageUri) {
				// Failure adds null, so play returns null instead of waiting for an answer.
				answers.add(null);
			}
		});
		return answers.next();
	}

	@Test
	public void plainAndSegmentedPlayInfo() throws Exception {
		String server = System.getProperty("shopping.server");
		PlayUrlBean plain = play(1001);
		assertEquals(server + "/video/1001.html", plain.getPageUrl());
		assertEquals(server + "/stream/1001.mp4", plain.getVideoUrl());
		// A whole stream has no segment list.
		assertNull(plain.getVideoSegmentList());

		VideoSegmentListBean segments = play(1002).getVideoSegmentList();
		assertEquals(3, segments.getmListSegments().size());
		assertEquals(server + "/stream/1002-2.mp4", segments.getmListSegments().get(1).getUrl());
		assertEquals(12500, segments.getmListSegments().get(2).getDru());
		// The total 72500 minus the third segment's 12500 leaves 60000 for the first two segments.
		assertEquals(72500, segments.getDruation());
	}
}
