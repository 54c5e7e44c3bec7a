/*
 * Checks CollectionDB inserting, looking up, listing and deleting collected play-info beans.
 * bean() builds items with a fixed price and thumbnail so only the id and title vary. The test
 * checks that the id acts as the key, that listing puts the newest first, and that delete reports
 * whether anything was removed.
 */
package com.alnolia.shopping.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.alnolia.shopping.bean.HomeShoppingPlayInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The collection store through SQLiteManager and the manifest's BaseApplication. */
@RunWith(RobolectricTestRunner.class)
public class CollectionDBTest {

	/**
	 * Price and thumbnail are set so queryAll can be checked for a field round-trip.
	 */
	private static HomeShoppingPlayInfoBean bean(int id, String title) {
		HomeShoppingPlayInfoBean b = new HomeShoppingPlayInfoBean();
		b.setId(id);
		b.setTitle(title);
		b.setPrice("9.90");
		b.setThumbnail("http://127.0.0.1/" + id + ".png");
		return b;
	}

	@Test
	public void collectListNewestFirstAndDelete() {
		CollectionDB db = new CollectionDB();
		assertTrue(db.insert(bean(7, "tea")));
		// The 5 ms pause gives the second insert a later time, so "pot" (id 3) lists ahead of
		// "tea" (id 7).
		SystemClock.sleep(5);
		assertTrue(db.insert(bean(3, "pot")));
		// the id is the key: collecting the same item again fails
		assertFalse(db.insert(bean(7, "tea")));
		// isCollected takes the id as a string.
		assertTrue(db.isCollected("7"));
		assertFalse(db.isCollected("8"));

		List<HomeShoppingPlayInfoBean> all = db.queryAll();
		assertEquals(2, all.size());
		assertEquals(3, all.get(0).getId());
		assertEquals("pot", all.get(0).getTitle());
		assertEquals("9.90", all.get(0).getPrice());
		assertEquals(7, all.get(1).getId());

		assertTrue(db.delete("7"));
		// Deleting an id that is no longer stored returns false.
		assertFalse(db.delete("7"));
		assertFalse(db.isCollected("7"));
		assertEquals(1, db.queryAll().size());
	}
}
