/*
 * Renders text as a square black-and-white QR code bitmap cropped to the code plus a margin, and
 * can draw a logo scaled to a quarter of that size at its centre. The logo variant builds on the
 * plain one and uses scaleBitmap for the resizing.
 */
package com.alnolia.shopping.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class QRCodeCreator {
	private final static int WHITE = 0xFFFFFFFF;   
    private final static int BLACK = 0xFF000000; 
	
    public static Bitmap create(String text, int size, int margin){
		
		Bitmap bitmap = null;
		try {
			Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q);
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			BitMatrix bitMatrix = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
        
			int[] topl = bitMatrix.getTopLeftOnBit();
			int[] botr = bitMatrix.getBottomRightOnBit();
    
			Rect tmpRect = new Rect(0, 0, size, size);
			// The crop stays square by using the smaller top-left coordinate for both left and top
			// and the larger bottom-right coordinate for both right and bottom. For size 300,
			// margin 10, top-left (40,40) and bottom-right (259,259), the crop runs from 30 to
			// 269, so 239 pixels a side.
			if(topl != null && botr != null){
				tmpRect.left = Math.min(topl[0], topl[1]) - margin;
				if(tmpRect.left < 0) 
					tmpRect.left = 0;
				
				tmpRect.top = tmpRect.left;
				
				tmpRect.right = Math.max(botr[0], botr[1]) + margin;
				if(tmpRect.right > size) 
					tmpRect.right = size;

				tmpRect.bottom = tmpRect.right;
			}
			
        // Pixels are filled row by row at y*width+x, matching the stride passed to setPixels.
        int[] pixels = new int[tmpRect.width() * tmpRect.height()];
        for (int y = 0; y < tmpRect.height(); y++) {
            for (int x = 0; x < tmpRect.width(); x++) {
                if (bitMatrix.get(tmpRect.left + x, tmpRect.top + y)) {
                    pixels[y * tmpRect.width() + x] = BLACK;
                } else {
                    pixels[y * tmpRect.width() + x] = WHITE;
                }
            }
        }
        
		bitmap = Bitmap.createBitmap(tmpRect.width(), tmpRect.height(), Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, tmpRect.width(), 0, 0, tmpRect.width(), tmpRect.height());
        
		} catch (Throwable e) {
			// A failure before the bitmap is created leaves null as the result.
			e.printStackTrace();
		}
		return bitmap;
	}

	
    /**
     * The passed logo is recycled when scaling yields a new bitmap, so callers must not use it
     * afterwards; if the QR bitmap is null the resulting exception is caught and null is returned.
     */
    public static Bitmap create(String text, int size, int margin, Bitmap logo) {
    		Bitmap bitmap = create(text, size,margin);
    		
    		try{
    			int w1 = bitmap.getWidth();
    			int h1 = bitmap.getHeight();
    			
    			Bitmap newBitmap = QRCodeCreator.scaleBitmap(logo, w1/4, h1/4);
    			// the scaled bitmap may be the same object as the source
    			if (newBitmap != logo) {
    				logo.recycle();
    			}
    			logo = newBitmap;
    			
    			int w2 = logo.getWidth();
    			int h2 = logo.getHeight();
    			
    			// Centres the logo: a 240-pixel code with a 60-pixel logo places it from 90 to 150
    			// on both axes.
    			int l = (w1 - w2)/2;
    			int t = (h1 - h2)/2;
    			int r = l + w2;
    			int d = t + h2;
    			Rect dstBmpRect = new Rect(l, t, r, d);
    			
    			Canvas canvas = new Canvas(bitmap);
    			Rect srcBmpRect = new Rect(0, 0, w2, h2);
    			canvas.drawBitmap(logo, srcBmpRect, dstBmpRect, null);
    		}catch(Exception e) {
    			e.printStackTrace();
    		}
    		
		return bitmap;
    }
    
    
	/**
	 * Scales each axis on its own, so aspect ratio is not kept: a 400x200 logo scaled to 60x60
	 * uses factors 0.15 and 0.3.
	 */
	private static Bitmap scaleBitmap(Bitmap bmp, int desWidth,int desHeight){
		int widSrc = bmp.getWidth();
		int heightSrc = bmp.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth =((float)desWidth / widSrc);  
        float scaleHeight = ((float) desHeight / heightSrc);
        matrix.postScale(scaleWidth, scaleHeight);
		Bitmap ret = Bitmap.createBitmap(bmp, 0, 0,widSrc, heightSrc, matrix, true);
		if(ret == null){
			ret = bmp;
		}
		return ret;
	}
}
