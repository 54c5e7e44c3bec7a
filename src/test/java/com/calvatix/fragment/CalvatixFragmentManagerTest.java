/*
 * Checks CalvatixFragmentManager inside a BaseActivity, with fragments handed over by class name.
 * Replacing in a container keeps a single child view, and a back-stack entry keeps the replaced
 * fragment findable by class name. The back key pops back to that fragment.
 */
package com.calvatix.fragment;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.view.KeyEvent;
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
public class CalvatixFragmentManagerTest {

  public static class First extends CalvatixFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
      TextView v = new TextView(inflater.getContext());
      v.setText("first");
      return v;
    }
  }

  /**
   * Second differs from First only by its class, so lookups by class name can tell the two apart.
   */
  public static class Second extends First {
  }

  @Test
  public void replacesFindsAndPopsBack() throws Exception {
    BaseActivity act = Robolectric.buildActivity(BaseActivity.class).setup().get();
    FrameLayout box = new FrameLayout(act);
    box.setId(7);
    act.setContentView(box);
    CalvatixFragmentManager fm = act.getCalvatixFragmentManager();

    fm.replaceFragment(7, First.class.getName());
    CalvatixFragment first = fm.getTopFragment();
    // The back-stack entry made here is what the back key later returns to. First also stays
    // findable by name while Second is on top.
    fm.addBacdStack();
    fm.replaceFragment(7, Second.class.getName());
    assertTrue(fm.getTopFragment() instanceof Second);
    assertEquals(1, box.getChildCount());
    assertSame(first, fm.findFragmentByClassName(First.class.getName()));
    assertSame(fm.getTopFragment(), fm.findFragmentByClassName(Second.class.getName()));

    KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, back));
    assertSame(first, fm.getTopFragment());
    assertEquals(1, box.getChildCount());
    assertNull(fm.findFragmentByClassName(Second.class.getName()));
    // The only entry has already been popped by the back key, so a further pop reports false.
    assertFalse(fm.popBackStack());
  }
}
