/*
 * Shows one list row made of a square thumbnail, a translucent overlay over it and a one-line
 * title, filled from a HomeSubCommodityBean, with the thumbnail fetched through
 * CalvatixDownloadManager. setCurrentBean sets the title, an optional placeholder and the download
 * path. onDownloadFinish applies a bitmap only when its path still equals mPhotoDownloadPath, so a
 * reused row ignores results for an earlier bean. Two flags drive the look: isSelect, set by
 * setSelected outside touch mode along with a slide animation, and isSelectionPostion, set by
 * setSelectPostion. checkSelected turns them into title colour, overlay visibility and background
 * selector state.
 */
package com.alnolia.shopping.view.preference;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnolia.shopping.R;
import com.alnolia.shopping.bean.HomeSubCommodityBean;
import com.alnolia.shopping.data.StaticData;
import com.alnolia.shopping.download.ICalvatixDownloader;
import com.alnolia.shopping.download.CalvatixDownloadManager;

/**
 * 海报列表
 */
public class CalvatixVideoListTopicPreference extends RelativeLayout implements
		ICalvatixDownloader<Bitmap> {

	/**
	 * Inner row that carries the background selector and is the view the slide animations move;
	 * the outer layout only hosts it with a left margin.
	 */
	private RelativeLayout mRoot;
	private ImageView mPhoto;
	private ImageView mTransparentView;
	private TextView mTitle;

	private HomeSubCommodityBean topicBean;

	/**
	 * Path of the latest thumbnail request, returned by getDownlaodPath and matched in
	 * onDownloadFinish; null when the bean had no thumbnail.
	 */
	private String mPhotoDownloadPath;

	/**
	 * Used only while isSelect is false, where it chooses between the orange title without overlay
	 * and the grey title with overlay.
	 */
	private boolean isSelectionPostion = false;
	private int mPosSelectionPostion = 0;

	/**
	 * True after a selection outside touch mode; checkSelected tests it before isSelectionPostion,
	 * so it wins over that flag.
	 */
	private boolean isSelect = false;

	private Context mContxt;

	public CalvatixVideoListTopicPreference(Context context) {
		super(context);
		mContxt = context;
		initView();
	}

	public CalvatixVideoListTopicPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContxt = context;
		initView();
	}

	public CalvatixVideoListTopicPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContxt = context;
		initView();
	}

	private void initView() {
		mRoot = new RelativeLayout(mContxt);
		mRoot.setFocusable(false);
		// Row height is the thumbnail height plus 32 pixels, so the vertically centred thumbnail
		// has 16 pixels above and below it.
		RelativeLayout.LayoutParams param = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				StaticData.getInstance().getNumberHeight(100)
						+ 32);
		param.addRule(ALIGN_PARENT_LEFT);
		param.leftMargin = StaticData.getInstance().getNumberHeight(40);
		mRoot.setBackgroundResource(R.drawable.selector_left_item_bg);
		addView(mRoot, param);

		// 海报
		mPhoto = new ImageView(mContxt);
		// Fixed id that lets the overlay and the title be placed relative to the thumbnail through
		// ALIGN_LEFT, ALIGN_TOP and RIGHT_OF.
		mPhoto.setId(20011);
		mPhoto.setFocusable(false);
		mPhoto.setScaleType(ScaleType.FIT_XY);
		RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(
				StaticData.getInstance().getNumberHeight(100),
				StaticData.getInstance().getNumberHeight(100));
		param1.addRule(CENTER_VERTICAL);
		param1.addRule(ALIGN_PARENT_LEFT);
		param1.leftMargin = 16;
		mPhoto.setLayoutParams(param1);
		mRoot.addView(mPhoto);

		// 遮罩
		mTransparentView = new ImageView(mContxt);
		mTransparentView.setFocusable(false);
		mTransparentView.setScaleType(ScaleType.FIT_XY);
		mTransparentView.setBackgroundResource(R.color.black_opacity_50pct);
		// Same size as the thumbnail and aligned to its top-left corner, so the half-transparent
		// black layer covers it exactly.
		RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(
				StaticData.getInstance().getNumberHeight(100),
				StaticData.getInstance().getNumberHeight(100));
		param2.addRule(RelativeLayout.ALIGN_LEFT, 20011);
		param2.addRule(RelativeLayout.ALIGN_TOP, 20011);
		mRoot.addView(mTransparentView, param2);

		// 海报标题
		mTitle = new TextView(mContxt);
		mTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		mTitle.setTextColor(0xFFABABAB);
		mTitle.setFocusable(false);
		mTitle.setSingleLine();
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, StaticData.getInstance()
				.getFontSize(36.0F));
		mTitle.setPadding(StaticData.getInstance().getNumberHeight(20), 0,
				StaticData.getInstance().getNumberHeight(30), 0);
		RelativeLayout.LayoutParams param3 = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param3.addRule(RelativeLayout.RIGHT_OF, 20011);
		param3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The 16 matches the thumbnail's top gap, so the title starts a scaled 19 below the
		// thumbnail's top edge.
		param3.topMargin = StaticData.getInstance().getNumberHeight(19)
				+ 16;
		mTitle.setLayoutParams(param3);
		mRoot.addView(mTitle);
	}

	public void setDefaultImageResource(int ResourceID) {
		mPhoto.setImageResource(ResourceID);
	}

	private void setTitle(String title) {
		RelativeLayout.LayoutParams params;
		if (mTitle != null) {
			// A single-line title sized to its content would widen with its text. So a title over
			// 8 characters, for example one of 10, gets a fixed scaled width of 338 with an end
			// ellipsis, while one of 8 or fewer keeps WRAP_CONTENT and no ellipsis.
			if (title.length() > 8) {
				params = (LayoutParams) mTitle.getLayoutParams();
				params.width = StaticData.getInstance().getNumberHeight(338);
				mTitle.setEllipsize(TruncateAt.END);
			} else {
				params = (LayoutParams) mTitle.getLayoutParams();
				params.width = LayoutParams.WRAP_CONTENT;
				mTitle.setEllipsize(null);
			}
			// The params object is changed in place; setting it again makes the new width take
			// effect.
			mTitle.setLayoutParams(params);
			mTitle.setText(title);
		}
		requestLayout();
	}

	public String getTitle() {
		return mTitle.getText().toString();
	}

	/**
	 * With an empty URL no download starts, the path is cleared so an earlier bean's download
	 * still under way is dropped, and the null bitmap leaves the current image unchanged.
	 */
	private void setDownloadImagePath(String url) {
		if (!TextUtils.isEmpty(url)) {
			mPhotoDownloadPath = url;
			CalvatixDownloadManager.downloadImage(this);
		} else {
			mPhotoDownloadPath = null;
			setBaseImageBitmap(null);
		}
	}

	/**
	 * Stores the chosen-position flag and index, then recolours at once instead of waiting for the
	 * next focus change.
	 */
	public void setSelectPostion(boolean _isSelectionPostion,
			int posSelectionPostion) {
		this.isSelectionPostion = _isSelectionPostion;
		this.mPosSelectionPostion = posSelectionPostion;
		checkSelected();
	}

	public int getPos() {
		return mPosSelectionPostion;
	}

	/**
	 * An ACTION_DOWN becomes a click right away and is consumed, so the click fires on press; the
	 * rest of the gesture goes to super.onTouchEvent.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			performClick();
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Selected gives a white title, no overlay and the selected background; chosen position gives
	 * an orange title and no overlay; otherwise the title is grey and the overlay shows.
	 */
	public void checkSelected() {
		if (mTitle == null)
			return;
		if (isSelect) {
			mTitle.setTextColor(0xFFFFFFFF);
			showTransparentView(false);
			mRoot.setSelected(true);
		} else {
			if (isSelectionPostion) {
				mTitle.setTextColor(0xFFFF6D13);
				showTransparentView(false);
			} else {
				mTitle.setTextColor(0xFF707475);
				showTransparentView(true);
			}
			mRoot.setSelected(false);
		}
	}

	private void showTransparentView(boolean isshow) {
		if (isshow) {
			if (mTransparentView.getVisibility() != View.VISIBLE) {
				mTransparentView.setVisibility(View.VISIBLE);
			}
		} else {
			if (mTransparentView.getVisibility() != View.INVISIBLE) {
				mTransparentView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * A null bean changes nothing, so the row keeps whatever it showed before. The placeholder is
	 * set only for a resource id above zero, and it is set before the download starts so it shows
	 * until a bitmap arrives.
	 */
	public void setCurrentBean(HomeSubCommodityBean plvb,
			int defaultImageResourceId) {
		topicBean = plvb;
		if (topicBean != null) {
			setTitle(topicBean.getTitle());
			if (defaultImageResourceId > 0) {
				mPhoto.setImageResource(defaultImageResourceId);
			}
			setDownloadImagePath(topicBean.getThumbnail());
		}
	}

	/**
	 * A null bitmap is ignored, leaving the placeholder or the earlier bitmap in place.
	 */
	public void setBaseImageBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			mPhoto.setImageBitmap(bitmap);
		}
	}

	/**
	 * Each selection change also runs onChangeState, which animates and recolours the row.
	 */
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		onChangeState(selected);
	}

	public void onChangeState(boolean hasFocus) {
		// In touch mode neither the animation nor isSelect changes, so the row keeps its current
		// look.
		if (isInTouchMode()) {
			// disable normal state if current is touch mode
		} else {
			if (hasFocus) {
				mRoot.startAnimation(getZoomRightAnimation());
				isSelect = true;
			} else {
				mRoot.startAnimation(getZoomLeftAnimation());
				isSelect = false;
			}
			checkSelected();
		}
	}

	private Animation getZoomRightAnimation() {
		// Moves the inner row right by 14% of its own width over 150 ms; fill-after keeps it there
		// after the animation ends.
		Animation renter = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, .0f, Animation.RELATIVE_TO_SELF, .14f,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		renter.setFillAfter(true);
		renter.setDuration(150);
		renter.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		return renter;
	}

	private Animation getZoomLeftAnimation() {
		// Starts at 7.5% of the row's width, not at the 14% the selection slide ends on, and
		// returns to the origin over 100 ms; fill-after holds the final place.
		Animation leave = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, .075f, Animation.RELATIVE_TO_SELF, .0f,
				Animation.RELATIVE_TO_SELF, .0f, Animation.RELATIVE_TO_SELF, .0f);
		leave.setFillAfter(true);
		leave.setDuration(100);
		leave.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		return leave;
	}

	@Override
	public String getDownlaodPath() {
		return mPhotoDownloadPath;
	}

	@Override
	public void onDownloadFinish(String downloadPath, Bitmap dataInfo) {
		// A path that no longer matches belongs to a bean replaced while its download ran, so that
		// bitmap is dropped.
		if (downloadPath != null && downloadPath.equals(mPhotoDownloadPath)) {
			setBaseImageBitmap(dataInfo);
		}
	}

	@Override
	public void onDownloadError(String downloadPath, String msg) {
	}
}
