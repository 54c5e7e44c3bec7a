/*
 * Drives the media manager against a local shop server that is started once for the class. Each
 * listener pushes the bean it receives into an Answers queue, and the test reads it back with
 * answers.next(). A test registers a listener, issues a request, then checks the bean it got. The
 * manager comes from a static getInstance(), so forget() removes the listeners after each test to
 * keep one test's callbacks out of the next test's queue.
 */
package com.alnolia.shopping.media.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alnolia.shopping.Answers;
import com.alnolia.shopping.bean.HomePlayTopicListBean;
import com.alnolia.shopping.bean.HomeShoppingPlayInfoBean;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

/** A topic (event) and a single item, loaded by the media manager from the shop server. */
@RunWith(RobolectricTestRunner.class)
public class CalvatixShoppingMediaManagerTest {

	private final CalvatixShoppingMediaManager manager = CalvatixShoppingMediaManager.getInstance();
	private final Answers answers = new Answers();

	@BeforeClass
	public static void server() {
		// Runs once, before any test asks the manager for anything.
		ShopServer.start();
	}

	@After
	public void forget() {
		// Topic listeners are added and must be cleared, while the single-item listener is one
		// slot that is reset by setting it to null.
		manager.clearOnLoadTopicListOverListener();
		manager.setOnLoadSimpleCommodityOverListener(null);
	}

	@Test
	public void eventGivesItemsAndRelatedTopicsOnlyWhenAsked() throws Exception {
		// The callback's other two arguments are ignored, so only the topic bean is queued.
		manager.addOnLoadTopicListOverListener((bean, showList, loadBitmap) -> answers.add(bean));
		// The second argument is true here, and event 1 then comes back with two related topics.
		manager.getTopicBeanByEvent(1, true, false);
		HomePlayTopicListBean topic = answers.next();
		assertEquals(1, topic.getId());
		assertEquals(6, topic.getPlayInfoBeanList().size());
		assertEquals(1004, topic.getPlayInfoBeanList().get(0).getId());
		assertEquals(2, topic.getTopicList().size());
		assertEquals(5, topic.getTopicList().get(1).getId());

		// With the second argument false, the related-topic list is still present but empty, so
		// its size is 0 and not a null list.
		manager.getTopicBeanByEvent(2, false, false);
		topic = answers.next();
		assertEquals(2, topic.getId());
		assertEquals(5, topic.getPlayInfoBeanList().size());
		assertEquals(0, topic.getTopicList().size());
	}

	@Test
	public void eventAskedAgainWhileAnotherLoadsStaysShown() throws Exception {
		manager.addOnLoadTopicListOverListener((bean, showList, loadBitmap) -> answers.add(bean));
		manager.getTopicBeanByEvent(1, false, false);
		assertEquals(1, answers.<HomePlayTopicListBean>next().getId());
		// Event 2 is requested and, before its answer arrives, event 1 again, so the next queued
		// answer must be event 1's.
		manager.getTopicBeanByEvent(2, false, false);
		manager.getTopicBeanByEvent(1, false, false);
		assertEquals(1, answers.<HomePlayTopicListBean>next().getId());
		Thread.sleep(2000); // event 2's answer has come back by now
		// Event 2's late answer must not replace the current event: asking for event 1 once more
		// still answers with event 1.
		manager.getTopicBeanByEvent(1, false, false);
		assertEquals(1, answers.<HomePlayTopicListBean>next().getId());
	}

	@Test
	public void itemByIdAndUnknownItemGivesNull() throws Exception {
		manager.setOnLoadSimpleCommodityOverListener((id, bean) -> answers.add(bean));
		// The listener gets both the id and the bean, and the test queues only the bean.
		manager.getSimpleCommodityById(1055);
		HomeShoppingPlayInfoBean item = answers.next();
		assertEquals(1055, item.getId());
		assertEquals("Rose face mist", item.getTitle());
		assertEquals("59.90", item.getPrice());
		assertTrue(item.getVideoUrl().startsWith(System.getProperty("shopping.server") + "/"));

		// An id the server does not know still triggers the callback, with a null bean, so next()
		// returns null and does not wait forever.
		manager.getSimpleCommodityById(4242);
		assertNull(answers.next());
	}
}
