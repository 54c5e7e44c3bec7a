/*
 * Round-trips a QR code: create renders the text into a Bitmap, its ARGB pixels are copied out row
 * by row, and ZXing's luminance source, hybrid binarizer and QR reader recover the text. The
 * Chinese query parameters check that non-ASCII characters survive encoding.
 */
package com.alnolia.shopping.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The video screen's QR code decodes back to the item's link, non-ASCII included. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeCreatorTest {

	@Test
	public void codeDecodesToItsText() throws Exception {
		String text = "http://127.0.0.1:8089/item?id=7&名=茶壶";
		Bitmap bmp = QRCodeCreator.create(text, 400, 10);
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] pixels = new int[w * h];
		// A stride of w copies whole rows, so pixels[y * w + x] is the pixel at (x, y).
		bmp.getPixels(pixels, 0, w, 0, 0, w, h);
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
		assertEquals(text, new QRCodeReader().decode(image).getText());
	}
}
