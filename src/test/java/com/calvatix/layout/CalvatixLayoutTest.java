/*
 * Checks CalvatixLayout's scaling of a view tree laid out for a 1280x720 reference onto a
 * 1920x1200 screen. compact scales widths and horizontal margins and padding by 1920/1280 = 1.5,
 * and heights, vertical values and text size by 1200/720. It leaves MATCH_PARENT and WRAP_CONTENT
 * as they are. compactWidth scales everything by the width factor alone.
 */
package com.calvatix.layout;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The qualifiers fix a 1920x1200 landscape screen at mdpi, where dp equal px, so the factors are
 * exactly 1.5 and 1200/720.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1200dp-land-mdpi")
public class CalvatixLayoutTest {

  /**
   * Builds a label with known pixel sizes, margins, padding and text size. It is added to the
   * parent so it carries LinearLayout.LayoutParams.
   */
  private static TextView label(Context ctx, LinearLayout parent) {
    TextView v = new TextView(ctx);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(100, 40);
    lp.leftMargin = 20;
    lp.topMargin = 30;
    v.setPadding(10, 6, 10, 6);
    v.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, 18);
    parent.addView(v, lp);
    return v;
  }

  @Test
  public void scalesTreeFrom1280x720ToTheScreen() {
    Context ctx = RuntimeEnvironment.getApplication();
    LinearLayout root = new LinearLayout(ctx);
    root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    TextView v = label(ctx, root);
    // 1920x1200: widths by 1.5, heights and text by 1200/720
    CalvatixLayout.compact(root);
    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
    assertEquals(150, lp.width);
    // 40 * 1200/720 is 66.67, and the expected 66 shows the scaled size is truncated rather than
    // rounded. Likewise 30 gives 50, 6 gives 10 and text 18 gives 30.
    assertEquals(66, lp.height);
    assertEquals(30, lp.leftMargin);
    assertEquals(50, lp.topMargin);
    assertEquals(15, v.getPaddingLeft());
    assertEquals(10, v.getPaddingTop());
    assertEquals(30f, v.getTextSize(), 0.01f);
    assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, root.getLayoutParams().width);
    assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, root.getLayoutParams().height);

    // by width only: the reference layout's shape is kept
    TextView w = label(ctx, new LinearLayout(ctx));
    CalvatixLayout.compactWidth(w);
    lp = (LinearLayout.LayoutParams) w.getLayoutParams();
    // compactWidth applies 1.5 to vertical values too: height 40 gives 60, top margin 30 gives 45
    // and padding 6 gives 9.
    assertEquals(60, lp.height);
    assertEquals(45, lp.topMargin);
    assertEquals(9, w.getPaddingTop());
  }
}
