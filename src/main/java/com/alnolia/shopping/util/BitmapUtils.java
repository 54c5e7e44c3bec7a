/*
 * Renders a Drawable into a new ARGB_8888 bitmap the size of its bounds, falling back to its
 * intrinsic size.
 */
package com.alnolia.shopping.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class BitmapUtils {

	/**
	 * 描述：把Drawable画成Bitmap，已设bounds时取其大小，否则取固有大小
	 */
	public static Bitmap convertDrawableToBitmap(Drawable drawable) {
		Rect bounds = drawable.getBounds();
		if (bounds.isEmpty()) {
			// This writes the intrinsic size into the drawable's own bounds; a drawable without an
			// intrinsic size gives -1 here, which createBitmap rejects.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			bounds = drawable.getBounds();
		}
		Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(-bounds.left, -bounds.top);
		drawable.draw(canvas);
		return bitmap;
	}
}
