/*
 * Builds a tile with a fixed-size background image, an icon near the top and a one-line title near
 * the bottom, and zooms it around its center when focus arrives or leaves outside touch mode. It
 * reuses RectCornerPreference's image field and scale factor. The constructors do not build the
 * views, so initView must run before any setter. getSelectedRect uses getLocationInParent to turn
 * the image's position into a rectangle padded to cover the zoomed tile.
 */
package com.alnolia.shopping.view.preference;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnolia.shopping.data.StaticData;
import com.alnolia.shopping.widget.HorizontalScrollLinear;

public class CatalogAndCollcetionPreference extends RectCornerPreference {
	
	protected ImageView mIcon;
	protected TextView mTitle;
	
	public CatalogAndCollcetionPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public CatalogAndCollcetionPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CatalogAndCollcetionPreference(Context context) {
		super(context);
	}
	
	/**
	 * Replaces the base layout: the image has a fixed size and is centered instead of filling the
	 * tile, and both of its sides use getNumberHeight.
	 */
	@Override
	public void initView(Context context){
		mRectCornerImageView = new ImageView(context);
		mRectCornerImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		mRectCornerImageView.setId(20010);
		RelativeLayout.LayoutParams rectImageParam = new RelativeLayout.LayoutParams(
				StaticData.getInstance().getNumberHeight(296),
				StaticData.getInstance().getNumberHeight(338));
		rectImageParam.addRule(CENTER_IN_PARENT);
		addView(mRectCornerImageView, rectImageParam);
		
		mIcon = new ImageView(context);
		RelativeLayout.LayoutParams iconParam = new RelativeLayout.LayoutParams(
				StaticData.getInstance().getNumberHeight(104),
				StaticData.getInstance().getNumberHeight(104));
		iconParam.addRule(CENTER_HORIZONTAL);
		iconParam.addRule(ALIGN_PARENT_TOP);
		iconParam.topMargin = StaticData.getInstance().getNumberHeight(62);
		addView(mIcon, iconParam);
			
		mTitle = new TextView(context);
		mTitle.setTextColor(Color.WHITE);
		// Pixels, so the size already scaled by StaticData is used as is.
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, StaticData.getInstance().getFontSize(56));
		mTitle.setSingleLine(true);
		mTitle.setEllipsize(TextUtils.TruncateAt.END);
		mTitle.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		titleParam.addRule(CENTER_HORIZONTAL);
		titleParam.addRule(ALIGN_PARENT_BOTTOM);
		titleParam.bottomMargin = StaticData.getInstance().getNumberHeight(80);
		addView(mTitle,titleParam);
	}
	
	public void setIcon(int resId){
		mIcon.setImageResource(resId);
	}
	
	public void setTitle(String title){
		mTitle.setText(title);
	}
	
	public void setDefaultBgResource(int resId){
		mRectCornerImageView.setImageResource(resId);
	}
	
	public void setDefaultBgColor(int color){
		mRectCornerImageView.setBackgroundColor(color);
	}
	
	/**
	 * bringToFront makes the enlarged tile draw over its neighbours. The zoom uses
	 * mEnlargePercent, which stays 1.0 from the base class unless setEnlargePercent is called, and
	 * at 1.0 both animations leave the size unchanged.
	 */
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (!isInTouchMode()) {
			if (gainFocus) {
				bringToFront();
				startAnimation(getZoomOutAnimation());
			} else {
				startAnimation(getZoomInAnimation());
			}
		}
	}
	
	@Override
	public void getDrawingRect(Rect outRect) {
		super.getDrawingRect(outRect);
	}
	
	/**
	 * Pads the image bounds by a fixed 42 pixels plus half the size the zoom adds. Example: a
	 * 296-wide image with mEnlargePercent 1.1 gives x = (int)(296 * 0.1 / 2) = 14, so the
	 * rectangle reaches 56 past each side horizontally.
	 */
	public Rect getSelectedRect(){
		int[] position = new int[2];
		getLocationInParent(position);
        int left = position[0];
        int top = position[1];
        int right = position[0] + mRectCornerImageView.getWidth();
        int bottom = position[1] + mRectCornerImageView.getHeight();
        
        int padding = 42;
        
        // extra size gained by the zoom animation on each side
        int x = (int) (mRectCornerImageView.getWidth() * (mEnlargePercent - 1) / 2);
        int y = (int) (mRectCornerImageView.getHeight() * (mEnlargePercent - 1) / 2);

        left = left - padding - x;
        top = top - padding - y;
        right = right + padding + x;
        bottom = bottom + padding + y;
		
		return new Rect(left, top, right, bottom);
	}
	
	/**
	 * Starts from the image's position inside this tile, then adds each ancestor's left and top
	 * less its scroll offset.
	 */
	public void getLocationInParent(int[] location) {

		if (location == null || location.length < 2) {
			throw new IllegalArgumentException(
					"location must be an array of two integers");
		}


		location[0] = mRectCornerImageView.getLeft();
		location[1] = mRectCornerImageView.getTop();

		ViewParent viewParent = mRectCornerImageView.getParent();
		while (viewParent instanceof View) {
			final View view = (View) viewParent;
			location[0] += view.getLeft() - view.getScrollX();
			location[1] += view.getTop() - view.getScrollY();
			viewParent = view.getParent();
			
			// When the next parent is a HorizontalScrollLinear, its own offset and scroll are
			// added here and the walk stops, so views above it are not counted; with no such
			// parent the walk runs to the root.
			if(viewParent instanceof HorizontalScrollLinear){
				View v = (View) viewParent;
				location[1] += v.getTop() - v.getScrollY();
				location[0] += v.getLeft() - v.getScrollX();
				break;
			}
		}
		// x is reduced modulo the scaled 1920 value; with 1920 unscaled, 2100 becomes 180, while a
		// negative x keeps its sign under Java's %.
		location[0] = location[0] % StaticData.getInstance().getNumberHeight(1920);
	}
	
	private Animation getZoomOutAnimation() {
		Animation animation = new ScaleAnimation(1f, mEnlargePercent, 1f,
				mEnlargePercent, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setFillAfter(true);
		animation.setDuration(150);
		return animation;
	}

	private Animation getZoomInAnimation() {
		Animation animation = new ScaleAnimation(mEnlargePercent, 1f,
				mEnlargePercent,1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setFillAfter(true);
		animation.setDuration(100);
		return animation;
	}

}
