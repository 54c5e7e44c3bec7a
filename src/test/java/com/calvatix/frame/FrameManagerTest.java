/*
 * Checks FrameManager with a subclass that builds frames by class name in onInitFrameView.
 * switchViewWith shows one frame's content at a time in the container and hands its argument to
 * onResume. onBackPressed returns to the previous frame until only one is left.
 */
package com.calvatix.frame;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameManagerTest {

	static class Page extends FrameView {
		Bundle resumedWith;

		Page(Activity activity) {
			super(activity);
		}

		@Override
		protected View onViewCreated(LayoutInflater li, ViewGroup parent) {
			return new TextView(li.getContext());
		}

		@Override
		protected void onResume() {
			// Captures the argument while onResume runs. The test expects getArgument to give null
			// afterwards, so the argument can only be read during resume.
			resumedWith = getArgument();
		}
	}

	static class Other extends Page {
		Other(Activity activity) {
			super(activity);
		}
	}

	@Test
	public void switchesAndBacksOut() {
		final Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout box = new FrameLayout(act);
		FrameManager fm = new FrameManager(box) {
			@Override
			public FrameView onInitFrameView(String name) {
				return name.equals(Page.class.getName()) ? new Page(act) : new Other(act);
			}
		};
		fm.onResume();
		Bundle arg = new Bundle();
		fm.switchViewWith(Page.class, arg, null);
		Page page = (Page) fm.getCurrentFrame();
		assertSame(arg, page.resumedWith);
		assertNull(page.getArgument());
		fm.switchViewWith(Other.class, null, null);
		assertTrue(fm.getCurrentFrame() instanceof Other);
		// The second switch replaced Page's content rather than adding to it, leaving a single
		// child.
		assertEquals(1, box.getChildCount());
		assertSame(fm.getCurrentFrame().getContent(), box.getChildAt(0));

		assertTrue(fm.onBackPressed());
		assertSame(page, fm.getCurrentFrame());
		assertSame(page.getContent(), box.getChildAt(0));
		assertEquals(1, box.getChildCount());
		// Only Page is left, so back is not handled and Page stays the current frame.
		assertFalse(fm.onBackPressed());
		assertSame(page, fm.getCurrentFrame());
	}
}
