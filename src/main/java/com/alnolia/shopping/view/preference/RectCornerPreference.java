/*
 * Shows one bitmap in an image view and accepts it from a bitmap, drawable, resource or download,
 * each routed through setBaseImageBitmap. Downloads go through CalvatixDownloadManager with this
 * view as the callback; getDownlaodPath returns the stored URL and onDownloadFinish applies only a
 * matching result. The ICalvatixPreference methods do nothing and getSelectedRect returns null,
 * leaving them to subclasses.
 */
package com.alnolia.shopping.view.preference;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alnolia.shopping.download.ICalvatixDownloader;
import com.alnolia.shopping.download.CalvatixDownloadManager;
import com.alnolia.shopping.util.BitmapUtils;

/**
 * Base image tile that loads its picture through CalvatixDownloadManager. The constructors do not
 * call initView, so mRectCornerImageView is null until initView runs, and most setters dereference
 * it.
 */
public class RectCornerPreference extends RelativeLayout implements ICalvatixDownloader<Bitmap>, ICalvatixPreference{
	
	protected int mBitmapWidth;
	protected int mBitmapHeight;
	
	/**
	 * Zoom factor read by subclass animations; 1.0 means no enlargement.
	 */
	protected float mEnlargePercent = 1.0f;
	
	protected ImageView mRectCornerImageView;
	
	protected String mDownloadPath;

	public RectCornerPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RectCornerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RectCornerPreference(Context context) {
		super(context);
	}

	protected void initView(Context context){
		mRectCornerImageView = new ImageView(context);
		mRectCornerImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(mRectCornerImageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	
	public void setEnlargePercent(float enlargePercent){
		mEnlargePercent  = enlargePercent;
	}
	
	public void setBitmapSize(int width, int height){
		mBitmapWidth = width;
		mBitmapHeight = height;
	}
	
	public void setDefaultImageBitmap(Bitmap bitmap){
		mRectCornerImageView.setImageBitmap(bitmap);
	}
	
	public void setDefaultImageResource(int resId){
		mRectCornerImageView.setImageResource(resId);
	}
	
	/**
	 * Edits the current layout params in place without calling setLayoutParams or requestLayout,
	 * so the new margins show only when a layout pass next runs.
	 */
	public void setMargin(int left, int top, int right, int bottom){
		RelativeLayout.LayoutParams mp = (RelativeLayout.LayoutParams) mRectCornerImageView.getLayoutParams();
		mp.leftMargin = left;
		mp.topMargin = top;
		mp.rightMargin = right;
		mp.bottomMargin = bottom;
	}
	
	/**
	 * Null is ignored, so a failed conversion or decode keeps the current image;
	 * onCreateReflectBitmap runs first as a hook for subclasses.
	 */
	public void setBaseImageBitmap(Bitmap bitmap){
		if (null != bitmap) {
			onCreateReflectBitmap(bitmap);

			mRectCornerImageView.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * Nine-patch drawables are rendered to a bitmap; any other type is cast to BitmapDrawable. A
	 * null drawable or another type throws inside the try, bitmap stays null and nothing changes.
	 */
	public void setBaseImageDrawable(Drawable drawable){
		Bitmap bitmap = null;
		try {
			if (drawable instanceof NinePatchDrawable) {
				bitmap = BitmapUtils.convertDrawableToBitmap(drawable);
			} else {
				bitmap = ((BitmapDrawable) drawable).getBitmap();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		setBaseImageBitmap(bitmap);
	}
	
	/**
	 * Decode failures, including Errors such as running out of memory, leave bitmap null, which
	 * setBaseImageBitmap ignores.
	 */
	public void setBaseImageResource(int resId){
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeResource(this.getResources(), resId);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		setBaseImageBitmap(bitmap);
	}
	
	/**
	 * Stores the URL, even null or empty, before starting the download; a later call replaces it,
	 * so results for the earlier URL are then dropped.
	 */
	public void setDownloadImagePath(String url){
		mDownloadPath = url;
        CalvatixDownloadManager.downloadImage(RectCornerPreference.this);
	}
	
	protected void onCreateReflectBitmap(Bitmap bitmap) {

	}
	
	public Rect getSelectedRect(){
		
		return null;
	}

	public void setOnPreferenceSelectedListener(OnItemListener l){
		
	}
	
	public void processClick(){
		
	}
	
	public void processSelected(){
		
	}
	
	@Override
	public boolean onKeyEvent(int keycode, KeyEvent event) {
		return false;
	}

	@Override
	public String getDownlaodPath() {
		return mDownloadPath;
	}

	@Override
	public void onDownloadFinish(String url, Bitmap result) {
		if(url != null && url.equals(mDownloadPath)){
			setBaseImageBitmap(result);
		}
	}

	@Override
	public void onDownloadError(String url, String msg) {
		
	}

}
