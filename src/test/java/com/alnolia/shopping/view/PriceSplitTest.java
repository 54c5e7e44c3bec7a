package com.alnolia.shopping.view;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The price tag splits a price at its decimal point and draws the decimals small. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PriceSplitTest {

	private static int tagWidth(CalvatixShoppingDetailsPanel panel, String price) {
		panel.setPriceContent(price);
		ImageView iv = (ImageView) ((CalvatixShoppingPricePanel) panel.getChildAt(1)).getChildAt(0);
		return ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void decimalsAreDrawnSmall() {
		CalvatixShoppingDetailsPanel panel = new CalvatixShoppingDetailsPanel(Robolectric.setupActivity(Activity.class));
		// with the same digits, the small decimals make the tag narrower than the whole number
		assertTrue(tagWidth(panel, "12.50") < tagWidth(panel, "1250"));
	}
}
