package com.alnolia.shopping.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alnolia.shopping.Answers;
import com.alnolia.shopping.bean.ConfigBean;
import com.alnolia.shopping.bean.HomeShoppingPlayInfoBean;
import com.alnolia.shopping.bean.ListBean;
import com.alnolia.shopping.bean.ListConfigBean;
import com.alnolia.shopping.http.HttpTaskFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import shopserver.ShopServer;

/** A catalog group's list, page by page, with the group's params from the config. */
@RunWith(RobolectricTestRunner.class)
public class ListTaskTest {

	@BeforeClass
	public static void server() {
		ShopServer.start();
	}

	@Test
	public void groupListPagesThroughItsItems() throws Exception {
		Answers answers = new Answers();
		HttpTaskFactory.getFactory().sendJsonRequest(answers, new ListConfigTask());
		List<ListConfigBean> groups = answers.<ConfigBean>next().getListConfigBean();

		HttpTaskFactory.getFactory().sendJsonRequest(answers, new ListTask(50, 1, groups.get(0).getParams()));
		ListBean first = answers.next();
		assertEquals(54, first.getTotal());
		assertEquals(50, first.getBeans().size());
		HttpTaskFactory.getFactory().sendJsonRequest(answers, new ListTask(50, 2, groups.get(0).getParams()));
		ListBean second = answers.next();
		assertEquals(4, second.getBeans().size());
		Set<Integer> ids = new HashSet<Integer>();
		for (HomeShoppingPlayInfoBean b : first.getBeans()) {
			ids.add(b.getId());
		}
		for (HomeShoppingPlayInfoBean b : second.getBeans()) {
			assertTrue(ids.add(b.getId()));
		}

		// another group's params give another list
		HttpTaskFactory.getFactory().sendJsonRequest(answers, new ListTask(50, 1, groups.get(1).getParams()));
		ListBean beauty = answers.next();
		assertEquals(8, beauty.getTotal());
		assertEquals("Rose face mist", beauty.getBeans().get(0).getTitle());
	}
}
