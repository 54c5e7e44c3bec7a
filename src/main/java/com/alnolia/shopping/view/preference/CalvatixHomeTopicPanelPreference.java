/*
 * Shows one product tile: a square photo with a centered play icon, above a grey panel that holds
 * a bold price and a title of up to two lines. setCurrentBean fills the text, optionally shows a
 * placeholder drawable, and hands the view itself to CalvatixDownloadManager as the downloader.
 * The view reports mPhotoDownloadPath as the URL to fetch. onDownloadFinish shows a bitmap only if
 * its path still equals mPhotoDownloadPath, so a newer item's path takes over the photo from an
 * older request. Selection outside touch mode shows the play icon and scales the tile up;
 * deselection hides the icon and scales the tile back.
 */
package com.alnolia.shopping.view.preference;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnolia.shopping.R;
import com.alnolia.shopping.bean.HomeShoppingPlayInfoBean;
import com.alnolia.shopping.data.StaticData;
import com.alnolia.shopping.download.ICalvatixDownloader;
import com.alnolia.shopping.download.CalvatixDownloadManager;
import com.alnolia.shopping.util.Utils;

public class CalvatixHomeTopicPanelPreference extends RelativeLayout implements ICalvatixDownloader<Bitmap> {
	private Context mContxt;
	private HomeShoppingPlayInfoBean mPlayInfoBean;
	private FrameLayout mImageRoot;
	private ImageView mPhoto;
	private ImageView mPlayBtn;
	private LinearLayout mDetailRoot;
	private TextView mPrice;
	private TextView mTitle;
	/**
	 * Scale factor for the selected tile. At 1.08, a 360-unit photo appears about 388.8 units
	 * wide.
	 */
	private float mEnlargePercent = 1.08f;
	
	/**
	 * URL of the photo wanted now. getDownlaodPath and onDownloadFinish both use it, and it is
	 * null when the item has no thumbnail.
	 */
	private String mPhotoDownloadPath;

	public CalvatixHomeTopicPanelPreference(Context context) {
		super(context);
		mContxt = context;
		initView();
	}

	public CalvatixHomeTopicPanelPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContxt = context;
		initView();
	}

	public CalvatixHomeTopicPanelPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContxt = context;
		initView();
	}

	private void initView() {
		setBackgroundResource(R.drawable.calvatix_shopping_topic_item_bg);
		mImageRoot = new FrameLayout(mContxt);
		// The detail panel's BELOW and ALIGN_LEFT rules reference this same id, so change all
		// three together.
		mImageRoot.setId(20010);
		mImageRoot.setFocusable(false);
		mImageRoot.setBackgroundColor(android.graphics.Color.WHITE);
		LayoutParams param1 = new LayoutParams(	StaticData.getInstance().getNumberHeight(360),
												StaticData.getInstance().getNumberHeight(360));
		param1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		param1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// This is a raw 8 pixels and is not passed through getNumberHeight like the other sizes.
		param1.topMargin = 8;
		addView(mImageRoot, param1);
		mPhoto = new ImageView(mContxt);
		mPhoto.setFocusable(false);
		mPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
		FrameLayout.LayoutParams param2 = new FrameLayout.LayoutParams(	StaticData.getInstance().getNumberHeight(360),
																		StaticData.getInstance().getNumberHeight(360));
		param2.gravity = Gravity.CENTER;
		mPhoto.setLayoutParams(param2);
		mImageRoot.addView(mPhoto);
		mPlayBtn = new ImageView(mContxt);
		mPlayBtn.setFocusable(false);
		FrameLayout.LayoutParams param3 = new FrameLayout.LayoutParams(	StaticData.getInstance().getNumberHeight(138),
																		StaticData.getInstance().getNumberHeight(138));
		param3.gravity = Gravity.CENTER;
		mPlayBtn.setLayoutParams(param3);
		mPlayBtn.setImageResource(R.drawable.calvatix_shopping_topic_item_play_btn);
		// INVISIBLE keeps the icon's space in the layout until onChangeState shows it on
		// selection.
		mPlayBtn.setVisibility(View.INVISIBLE);
		mImageRoot.addView(mPlayBtn);

		// LinearLayout params ------------------------------------------------>
		mDetailRoot = new LinearLayout(mContxt);
		mDetailRoot.setFocusable(false);
		mDetailRoot.setBackgroundColor(0xffe6e6e6);
		mDetailRoot.setOrientation(LinearLayout.VERTICAL);
		LayoutParams param4 = new LayoutParams( StaticData.getInstance().getNumberHeight(360),
												StaticData.getInstance().getNumberHeight(160));
		param4.addRule(RelativeLayout.BELOW, 20010);
		param4.addRule(RelativeLayout.ALIGN_LEFT, 20010);
		addView(mDetailRoot, param4);

		// 价格 ------------------------------------------------>
		mPrice = new TextView(mContxt);
		mPrice.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		mPrice.setTextColor(0xffd52d28);
		mPrice.setFocusable(false);
		mPrice.setSingleLine();
		// The size comes in pixels from StaticData.getFontSize, so the unit is COMPLEX_UNIT_PX.
		mPrice.setTextSize(	android.util.TypedValue.COMPLEX_UNIT_PX,
							StaticData.getInstance().getFontSize(36));
		LinearLayout.LayoutParams param5 = new LinearLayout.LayoutParams(	android.view.ViewGroup.LayoutParams.MATCH_PARENT,
																			StaticData.getInstance().getNumberHeight(58));
		param5.leftMargin = StaticData.getInstance().getNumberHeight(18);
		mPrice.setLayoutParams(param5);
		mDetailRoot.addView(mPrice);

		// 标题 ------------------------------------------------>
		mTitle = new TextView(mContxt);
		mTitle.setGravity(Gravity.TOP | Gravity.LEFT);
		mTitle.setTextColor(0xff5a5a5a);
		mTitle.setFocusable(false);
		mTitle.setTextSize(	android.util.TypedValue.COMPLEX_UNIT_PX,
							StaticData.getInstance().getFontSize(32));
		mTitle.setEllipsize(TextUtils.TruncateAt.END);
		// Adds extra spacing, in scaled units, between the two title lines, with a multiplier of
		// 1.
		mTitle.setLineSpacing(StaticData.getInstance().getNumberHeight(11), 1);
		mTitle.setMaxLines(2);
		LinearLayout.LayoutParams param6 = new LinearLayout.LayoutParams(	android.view.ViewGroup.LayoutParams.MATCH_PARENT,
																			android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		param6.leftMargin = StaticData.getInstance().getNumberHeight(18);
		mTitle.setLayoutParams(param6);
		mDetailRoot.addView(mTitle);
	}

	private void setTitle(String title) {
		if (mTitle != null) {
			// Wrapped against the panel's 360-unit width with a limit of 2 lines, the same limit
			// as setMaxLines.
			mTitle.setText(Utils.getWrapString(	title,
												StaticData.getInstance().getNumberHeight(360),
												mTitle.getPaint(), 2));
		}
	}

	private void setPrice(String price) {
		if (mPrice != null) {
			if (!TextUtils.isEmpty(price)) {
				String text = "¥" + price;
				SpannableString sps = new SpannableString(text);
				// The bold span covers the whole text. For a price of 99 the text is ¥99, three
				// characters long, and the span runs from 0 to 3.
				sps.setSpan(new StyleSpan(Typeface.BOLD), 0, price.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				mPrice.setText(sps);
			} else {
				// A null or empty price shows this two-character label instead, bolded from 0 to
				// 2.
				SpannableString sps = new SpannableString("免费");
				sps.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				mPrice.setText(sps);
			}

		}
	}

	public String getTitle() {
		return mTitle.getText().toString();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		int action = event.getAction();
		// The click fires on press, not on release. Returning true keeps the later events of the
		// gesture coming to this view, and every other action goes to the normal handling.
		if (action == MotionEvent.ACTION_DOWN) {
			performClick();
			ret = true;
		} else {
			ret = super.onTouchEvent(event);
		}
		return ret;
	}

	public HomeShoppingPlayInfoBean getCurrentBean() {
		return mPlayInfoBean;
	}

	private void setDownloadImagePath(String downloadPath) {
		if (!TextUtils.isEmpty(downloadPath)) {
			// Stored before the download starts, so getDownlaodPath and onDownloadFinish already
			// see the new URL.
			mPhotoDownloadPath = downloadPath;
			CalvatixDownloadManager.downloadImage(this);
		} else {
			// Cleared too, so a late result for the previous item is dropped.
			mPhotoDownloadPath = null;
			mPhoto.setImageBitmap(null);
		}
	}

	public void setCurrentBean(HomeShoppingPlayInfoBean playInfoBean, int defaultResource) {
		this.mPlayInfoBean = playInfoBean;
		// A null bean is stored, but the shown title, price and photo, and mPhotoDownloadPath,
		// stay as they were.
		if (mPlayInfoBean != null) {
			setTitle(mPlayInfoBean.getTitle());
			setPrice(mPlayInfoBean.getPrice());
			// Only a positive resource id is shown as a placeholder. With 0, the current photo
			// stays until the download finishes.
			if (defaultResource > 0) {
				mPhoto.setImageResource(defaultResource);
			}
			setDownloadImagePath(mPlayInfoBean.getThumbnail());
		}
	}

	public void setBaseImageBitmap(Bitmap bitmap) {
		// A null bitmap is ignored, so the placeholder or previous photo stays.
		if (bitmap != null) {
			mPhoto.setImageBitmap(bitmap);
		}
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		onChangeState(selected);
	}

	public void onChangeState(boolean status) {
		// In touch mode, selection changes neither the play icon nor the scale.
		if (!isInTouchMode()) {
			if (status) {
				mPlayBtn.setVisibility(View.VISIBLE);
				// The animation runs on the whole tile, not just the photo, so the price and title
				// panel scales with it.
				startAnimation(getZoomOutAnimation());
			} else {
				mPlayBtn.setVisibility(View.INVISIBLE);
				startAnimation(getZoomInAnimation());
			}
		}
	}

	private Animation getZoomOutAnimation() {
		ScaleAnimation anim = new ScaleAnimation(	1.0f, mEnlargePercent, 1.0f, mEnlargePercent,
													Animation.RELATIVE_TO_SELF, 0.5f,
													Animation.RELATIVE_TO_SELF, 0.5f);
		// Fill-after holds the enlarged size once the 150 ms run ends; without it the tile would
		// snap back to a scale of 1.0.
		anim.setFillAfter(true);
		anim.setDuration(150L);
		return anim;
	}

	private Animation getZoomInAnimation() {
		ScaleAnimation anim = new ScaleAnimation(	mEnlargePercent, 1.0f, mEnlargePercent, 1.0f,
													Animation.RELATIVE_TO_SELF, 0.5f,
													Animation.RELATIVE_TO_SELF, 0.5f);
		// Shrinks back over 100 ms, faster than the 150 ms grow, and holds a scale of 1.0
		// afterwards.
		anim.setFillAfter(true);
		anim.setDuration(100L);
		return anim;
	}

	@Override
	public String getDownlaodPath() {

		// Reports the URL wanted now, which may differ from an earlier request once a new item has
		// been set.
		return mPhotoDownloadPath;
	}

	/**
	 * Errors are ignored, so the placeholder or previous photo stays.
	 */
	@Override
	public void onDownloadError(String downloadPath, String reason) {
	}

	@Override
	public void onDownloadFinish(String downloadPath, Bitmap bitmap) {
		if (downloadPath != null) {
			// A result for any other path is dropped. For example, the previous item's photo that
			// finishes after setCurrentBean switched items is not shown.
			if (downloadPath.equals(mPhotoDownloadPath)) {
				setBaseImageBitmap(bitmap);
			}
		}
	}
}
