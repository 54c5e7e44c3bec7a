/*
 * Builds a shopping-list row in code: a thumbnail, a two-line title, a price, a play icon, a
 * hidden delete overlay and a focus frame, all inside an inner root layout. setCurrentBean fills
 * the texts from a HomeShoppingPlayInfoBean, shows an optional default image, stores the thumbnail
 * URL and asks CalvatixDownloadManager to fetch it with this view as the callback.
 * onDownloadFinish applies the bitmap only if its URL still matches the stored one. setSelected
 * drives the focus frame, the zoom of the root and an optional listener.
 */
package com.alnolia.shopping.view.preference;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnolia.shopping.R;
import com.alnolia.shopping.bean.HomeShoppingPlayInfoBean;
import com.alnolia.shopping.data.StaticData;
import com.alnolia.shopping.download.ICalvatixDownloader;
import com.alnolia.shopping.download.CalvatixDownloadManager;
import com.alnolia.shopping.util.Utils;

public class CalvatixCollectionItemPreference extends RelativeLayout implements
		ICalvatixDownloader<Bitmap> {

	private ImageView mIcon;
	private TextView mTitle;
	private TextView mPrice;
	private RelativeLayout mRoot;
	private ImageView mFocusView;
	private RelativeLayout mDeletePanel;
	

	/**
	 * URL of the thumbnail last requested; onDownloadFinish applies a bitmap only while its URL
	 * still equals this value, so a result for a bean replaced since then is dropped.
	 */
	private String mIconDownloadPath;
	private HomeShoppingPlayInfoBean mHomeShoppingPlayInfoBean;
	private OnSelectedChangeListener mOnSelectedChangeListener = null;
	/**
	 * Scale reached when selected; at 1.07 a 596-wide root draws about 638 wide, about 21 more on
	 * each side, since the scale pivots on the center.
	 */
	protected float mEnlargePercent = 1.07f;
	private Context mContext;

	public CalvatixCollectionItemPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

		initView();
	}

	public CalvatixCollectionItemPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		initView();
	}

	public CalvatixCollectionItemPreference(Context context) {
		super(context);
		mContext = context;

		initView();
	}

	/**
	 * Children of mRoot are added in drawing order, so the focus frame added last covers the icon,
	 * texts and delete panel. Sizes from StaticData are scaled, while the bare 10, 11 and 20
	 * offsets are raw pixels.
	 */
	private void initView() {
		
		mRoot = new RelativeLayout(mContext);
		mRoot.setBackgroundResource(R.drawable.calvatix_shopping_list_item_bg);
		mRoot.setFocusable(false);
		LayoutParams mRootParams = new LayoutParams(StaticData.getInstance()
				.getNumberWidth(596), StaticData.getInstance().getNumberHeight(
				270));
		mRootParams.addRule(CENTER_IN_PARENT);
		addView(mRoot, mRootParams);

		mIcon = new ImageView(mContext);
		mIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		// The title and price anchor to this id via RIGHT_OF, so it must stay equal to the 10001
		// used in those rules.
		mIcon.setId(10001);
		// Square side is the root height less 20, which leaves 10 pixels above and below under
		// CENTER_VERTICAL, matching the 10-pixel left margin.
		int w = StaticData.getInstance().getNumberHeight(270) - 20;
		LayoutParams mIconParams = new LayoutParams(w, w);
		mIconParams.addRule(ALIGN_PARENT_LEFT);
		mIconParams.addRule(CENTER_VERTICAL);
		mIconParams.leftMargin = 10;
		mRoot.addView(mIcon, mIconParams);

		mTitle = new TextView(mContext);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, StaticData.getInstance().getFontSize(34));
		mTitle.setTextColor(Color.BLACK);
		mTitle.setLineSpacing(StaticData.getInstance().getNumberHeight(8),1);
		mTitle.setMaxLines(2);
		mTitle
				.setEllipsize(TextUtils.TruncateAt.END);
		// The 293 width must agree with the width setTitle passes to Utils.getWrapString.
		LayoutParams mTitleParams = new LayoutParams(StaticData.getInstance()
				.getNumberWidth(293), LayoutParams.WRAP_CONTENT);
		mTitleParams.addRule(RIGHT_OF, 10001);
		mTitleParams.addRule(ALIGN_PARENT_TOP);
		mTitleParams.leftMargin = StaticData.getInstance().getNumberWidth(23);
		mTitleParams.topMargin = StaticData.getInstance().getNumberHeight(32);
		mRoot.addView(mTitle, mTitleParams);

		mPrice = new TextView(mContext);
		mPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, StaticData.getInstance().getFontSize(44));
		mPrice.setTextColor(0xfffbc02d);
		mPrice.setSingleLine(true);
		mPrice.getPaint().setFakeBoldText(true);
		LayoutParams mPriceParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mPriceParams.addRule(RIGHT_OF, 10001);
		mPriceParams.addRule(ALIGN_PARENT_TOP);
		mPriceParams.leftMargin = StaticData.getInstance().getNumberWidth(23);
		// The price sits below the title by a fixed top offset, not by a rule relative to the
		// title, so a taller title font could overlap it.
		mPriceParams.topMargin = StaticData.getInstance().getNumberHeight(126);
		mPriceParams.rightMargin = StaticData.getInstance().getNumberWidth(20);
		mRoot.addView(mPrice, mPriceParams);

		ImageView mPlayBtn = new ImageView(mContext);
		mPlayBtn.setScaleType(ImageView.ScaleType.FIT_XY);
		mPlayBtn.setImageResource(R.drawable.calvatix_shopping_list_item_play_icon);
		LayoutParams mPlayBtnParams = new LayoutParams(StaticData.getInstance()
				.getNumberWidth(64), StaticData.getInstance().getNumberWidth(64));
		mPlayBtnParams.addRule(ALIGN_PARENT_RIGHT);
		mPlayBtnParams.addRule(ALIGN_PARENT_BOTTOM);
		mPlayBtnParams.rightMargin = StaticData.getInstance().getNumberWidth(48);
		mPlayBtnParams.bottomMargin = StaticData.getInstance()
				.getNumberHeight(25);
		mRoot.addView(mPlayBtn, mPlayBtnParams);

		// Hidden overlay toggled by showDeletePanel and hiddenDeletePanel; it fills the root less
		// 11 pixels on each side.
		mDeletePanel = new RelativeLayout(mContext);
		mDeletePanel.setBackgroundColor(0xb2000000);
		mDeletePanel.setVisibility(View.INVISIBLE);
		LayoutParams mDeletePanelParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mDeletePanelParams.leftMargin = 11;
		mDeletePanelParams.topMargin = 11;
		mDeletePanelParams.rightMargin = 11;
		mDeletePanelParams.bottomMargin =11;
		mRoot.addView(mDeletePanel, mDeletePanelParams);

		ImageView mDeleteIcon = new ImageView(mContext);
		mDeleteIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		mDeleteIcon.setImageResource(R.drawable.calvatix_shopping_collection_delete_icon);
		LayoutParams mDeleteIconParams = new LayoutParams(StaticData
				.getInstance().getNumberWidth(128), StaticData.getInstance()
				.getNumberWidth(128));
		mDeleteIconParams.addRule(ALIGN_PARENT_TOP);
		mDeleteIconParams.addRule(CENTER_HORIZONTAL);
		mDeleteIconParams.topMargin = StaticData.getInstance()
				.getNumberHeight(40);
		mDeletePanel.addView(mDeleteIcon, mDeleteIconParams);

		TextView mDeleteLabel = new TextView(mContext);
		mDeleteLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, StaticData.getInstance().getFontSize(44));
		mDeleteLabel.setTextColor(0xb2ffffff);
		mDeleteLabel.setText("按OK键删除");
		LayoutParams mDeleteLabelParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mDeleteLabelParams.addRule(ALIGN_PARENT_TOP);
		mDeleteLabelParams.addRule(CENTER_HORIZONTAL);
		mDeleteLabelParams.topMargin = StaticData.getInstance()
				.getNumberHeight(170);
		mDeletePanel.addView(mDeleteLabel, mDeleteLabelParams);

		// Focus frame shown by onChangeState; it fills the root and is added last so it draws
		// above every other child.
		mFocusView = new ImageView(mContext);
		mFocusView.setScaleType(ImageView.ScaleType.FIT_XY);
		mFocusView.setImageResource(R.drawable.calvatix_shopping_list_item_focus);
		mFocusView.setVisibility(View.INVISIBLE);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mRoot.addView(mFocusView, params);
	}

	/**
	 * Passes the title's layout width (293) and its two-line limit to Utils.getWrapString and
	 * shows the string it returns.
	 */
	private void setTitle(String title) {
		if (null != mTitle) {
			String wrapString = Utils.getWrapString(title, StaticData
					.getInstance().getNumberWidth(293), mTitle.getPaint(), 2);
			mTitle.setText(wrapString);
		}
	}
	
	/**
	 * Returns the displayed text, that is, the output of getWrapString, not the bean's raw title.
	 */
	public String getTitle(){
	   return mTitle.getText().toString();
	}

	/**
	 * A null or empty price shows the 免费 label; otherwise the value follows a ¥ sign, so "12.5"
	 * becomes ¥12.5.
	 */
	private void setPrice(String price) {
		if (null != mPrice) {
			if (!TextUtils.isEmpty(price)) {

				mPrice.setText("\u00a5" + price);
			} else {
				mPrice.setText("免费");
			}
		}
	}

	/**
	 * A null or empty URL starts no download and keeps the previous path, so a late result for
	 * that older path is still applied.
	 */
	private void setDownloadImagePath(String url) {
		if (!TextUtils.isEmpty(url)) {
			mIconDownloadPath = url;
			CalvatixDownloadManager.downloadImage(CalvatixCollectionItemPreference.this);
		}
	}

	/**
	 * A null bean clears the stored bean but leaves the previous title, price and image on screen.
	 * The default resource is set before the download starts so the icon has a picture meanwhile;
	 * 0 or a negative id keeps whatever image the icon had.
	 */
	public void setCurrentBean(HomeShoppingPlayInfoBean hspib,
			int defaultResource) {
		mHomeShoppingPlayInfoBean = hspib;
		if (null != mHomeShoppingPlayInfoBean) {
			setTitle(mHomeShoppingPlayInfoBean.getTitle());
			setPrice(mHomeShoppingPlayInfoBean.getPrice());
			if (defaultResource > 0) {
				mIcon.setImageResource(defaultResource);
			}
			setDownloadImagePath(mHomeShoppingPlayInfoBean.getThumbnail());
		}
	}

	public HomeShoppingPlayInfoBean getBean() {
		return mHomeShoppingPlayInfoBean;
	}

	public void setBaseImageBitmap(Bitmap bitmap) {
		if (null != bitmap) {
			mIcon.setImageBitmap(bitmap);
		}
	}

	/**
	 * Order: the framework state first, then the zoom and focus frame, then the listener, which is
	 * told even in touch mode, where onChangeState does nothing.
	 */
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		onChangeState(selected);
		if (mOnSelectedChangeListener != null) {
			mOnSelectedChangeListener.onSelectedChange(
					CalvatixCollectionItemPreference.this, selected);
		}
	}
	
	/**
	 * Touch mode skips both the frame and the zoom. Fill-after keeps the end scale, so the root
	 * stays enlarged until the zoom-in returns it to 1.
	 */
	public void onChangeState(boolean status) {
		if (!isInTouchMode()) {
			if (status) {

				mFocusView.setVisibility(View.VISIBLE);

				mRoot.startAnimation(getZoomOutAnimation());

			} else {
				mFocusView.setVisibility(View.INVISIBLE);

				mRoot.startAnimation(getZoomInAnimation());

			}
		}
	}

	public void showDeletePanel() {
		mDeletePanel.setVisibility(View.VISIBLE);
	}
	
	public void hiddenDeletePanel() {
		mDeletePanel.setVisibility(View.INVISIBLE);
	}

	/**
	 * Starts and ends at mEnlargePercent, so it pins the root at the enlarged size with no visible
	 * zoom and without touching the focus frame or the listener.
	 */
	public void holdSelectedState() {
		Animation animation = new ScaleAnimation(mEnlargePercent,
				mEnlargePercent, mEnlargePercent, mEnlargePercent,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setFillAfter(true);
		animation.setDuration(150);
		mRoot.startAnimation(animation);
	}

	/**
	 * Grows from 1 to mEnlargePercent around the center in 150 ms; getZoomInAnimation reverses it
	 * in 100 ms.
	 */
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
				mEnlargePercent, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setFillAfter(true);
		animation.setDuration(100);
		return animation;
	}

	@Override
	public String getDownlaodPath() {
		return mIconDownloadPath;
	}

	/**
	 * A null URL or one for an earlier path is ignored, and setBaseImageBitmap also ignores a null
	 * bitmap, so the icon keeps its current image.
	 */
	@Override
	public void onDownloadFinish(String url, Bitmap result) {
		if (url != null && url.equals(mIconDownloadPath)) {
			setBaseImageBitmap(result);
		}
	}

	/**
	 * Errors are ignored, so the icon keeps whatever image it had, such as the default resource.
	 */
	@Override
	public void onDownloadError(String url, String msg) {

	}

	public void setOnSelectedChangeListener(OnSelectedChangeListener l) {
		mOnSelectedChangeListener = l;
	}

	/**
	 * Called from setSelected after the visual state has been updated.
	 */
	public interface OnSelectedChangeListener {
		void onSelectedChange(CalvatixCollectionItemPreference selected,
				boolean isSelected);
	}
	
}
