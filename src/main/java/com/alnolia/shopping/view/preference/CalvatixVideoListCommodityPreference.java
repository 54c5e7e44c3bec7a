/*
 * Builds a compact commodity row for a video list: a panel at the top holding a square photo, a
 * two-line title and a bold italic price. setCurrentBean fills in the text and downloads the photo
 * through CalvatixDownloadManager, with this view as the callback. Only a result whose path
 * matches the last request is applied. checkSelected picks the panel background from two flags:
 * isSelect, which selection changes set outside touch mode, and isSelectionPostion, which
 * setSelectPostion sets. Outside touch mode, selection also slides the panel right, and
 * deselection slides it back.
 */
package com.alnolia.shopping.view.preference;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnolia.shopping.R;
import com.alnolia.shopping.bean.HomeShoppingPlayInfoBean;
import com.alnolia.shopping.data.StaticData;
import com.alnolia.shopping.download.ICalvatixDownloader;
import com.alnolia.shopping.download.CalvatixDownloadManager;
import com.alnolia.shopping.util.Utils;

public class CalvatixVideoListCommodityPreference extends RelativeLayout implements ICalvatixDownloader<Bitmap> {
    /**
     * Marks this row as the chosen position, set through setSelectPostion. A chosen row gets the
     * selected background unless focus overrides it.
     */
    private boolean isSelectionPostion = false;
    /**
     * Position passed in with that flag. It is only stored and returned by getPos.
     */
    private int mPosSelectionPostion = 0;
    /**
     * Tracks setSelected, but only outside touch mode. In touch mode it keeps its last value, and
     * checkSelected ignores it.
     */
    private boolean isSelect = false;

    private ImageView mPhoto;
    private TextView mTitle;
    private TextView mPrice;
    private RelativeLayout mFocusRoot;
    private HomeShoppingPlayInfoBean mPlayInfoBean;

    private String mPhotoDownloadPath;
    private Context mContxt;
    
    public CalvatixVideoListCommodityPreference(Context context) {
        super(context);
        this.mContxt = context;
        initView();
    }

    public CalvatixVideoListCommodityPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContxt = context;
        initView();
    }

    public CalvatixVideoListCommodityPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContxt = context;
        initView();
    }

    private void initView() {
        // A fixed-size panel aligned to the top of this view. It carries the state background, and
        // the slide animations move it together with its children.
        mFocusRoot = new RelativeLayout(mContxt);
        mFocusRoot.setFocusable(false);
        RelativeLayout.LayoutParams focusRootParams = new RelativeLayout.LayoutParams(
                StaticData.getInstance().getNumberHeight(556), StaticData.getInstance().getNumberHeight(216));
        focusRootParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mFocusRoot.setGravity(Gravity.CENTER_VERTICAL);
        addView(mFocusRoot, focusRootParams);

        mPhoto = new ImageView(mContxt);
        // This id serves only as an anchor: the title is aligned to the photo's top and the price
        // to its bottom, both to its right.
        mPhoto.setId(20011);
        mPhoto.setFocusable(false);
        mPhoto.setScaleType(ScaleType.FIT_XY);
        RelativeLayout.LayoutParams photoParams = new RelativeLayout.LayoutParams(
                StaticData.getInstance().getNumberHeight(140), StaticData.getInstance().getNumberHeight(140));
        photoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        photoParams.leftMargin = StaticData.getInstance().getNumberHeight(38);
        // Margins of 38 above and below a 140 photo add up to 216 scaled units, the panel height,
        // so the photo spans the panel vertically.
        photoParams.bottomMargin = StaticData.getInstance().getNumberHeight(38);
        photoParams.topMargin = StaticData.getInstance().getNumberHeight(38);
        mPhoto.setLayoutParams(photoParams);
        mFocusRoot.addView(mPhoto);

        mTitle = new TextView(mContxt);
        mTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setFocusable(false);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, StaticData.getInstance().getFontSize(30));
        mTitle.setEllipsize(TruncateAt.END);
        // setLines(2) fixes the height at two lines even for a one-line title. The 300 width
        // matches the width that setTitle passes to Utils.getWrapString.
        mTitle.setLines(2);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                StaticData.getInstance().getNumberHeight(300), ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.RIGHT_OF, 20011);
        titleParams.addRule(RelativeLayout.ALIGN_TOP, 20011);
        titleParams.leftMargin = StaticData.getInstance().getNumberHeight(16);
        mTitle.setLayoutParams(titleParams);
        mFocusRoot.addView(mTitle);

        mPrice = new TextView(mContxt);
        mPrice.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        mPrice.setTextColor(0xFFFF6E40);
        mPrice.setFocusable(false);
        mPrice.setSingleLine();
        mPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, StaticData.getInstance().getFontSize(30));
        mPrice.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams priceParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        priceParams.addRule(RelativeLayout.RIGHT_OF, 20011);
        priceParams.addRule(RelativeLayout.ALIGN_BOTTOM, 20011);
        priceParams.leftMargin = StaticData.getInstance().getNumberHeight(20);
        mPrice.setLayoutParams(priceParams);
        mFocusRoot.addView(mPrice);
    }

    private void setTitle(String text) {
        if (mTitle != null) {
            String wrapText = Utils.getWrapString(text, StaticData.getInstance().getNumberHeight(300),
                    mTitle.getPaint(), 2);
            mTitle.setText(wrapText);
        }
    }

    private void setPrice(String text) {
        if (mPrice != null) {
            if (!TextUtils.isEmpty(text)) {
                SpannableString dealSpannable = new SpannableString("¥" + text);
                // The span covers the whole text, currency sign included: for "99" the text is
                // "¥99" and the span runs from 0 to 3.
                dealSpannable.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, text.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mPrice.setText(dealSpannable);
            } else {
                SpannableString dealSpannable = new SpannableString("免费");
                // The span covers both characters of the free label.
                dealSpannable.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mPrice.setText(dealSpannable);
            }

        }
    }

    public String getTitle() {
        // Returns the text that setTitle produced, not the bean's raw title. Before any bean is
        // bound it is empty.
        return mTitle.getText().toString();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press performs the click at once and returns true. The click therefore fires on
        // touch-down rather than on release, and the other actions go to super.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            performClick();
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void setDownloadImagePath(String str) {
        if (!TextUtils.isEmpty(str)) {
            mPhotoDownloadPath = str;
            CalvatixDownloadManager.downloadImage(this);
        } else {
            // An empty thumbnail url clears the photo, even when a placeholder was just set, and
            // the path, so an earlier bean's download still under way is dropped.
            mPhotoDownloadPath = null;
            mPhoto.setImageBitmap(null);
        }

    }

    /**
     * Stores the chosen-row flag and position, then redraws the background straight away.
     */
    public void setSelectPostion(boolean selected, int position) {
        this.isSelectionPostion = selected;
        this.mPosSelectionPostion = position;
        checkSelected();
    }

    public int getPos() {
        return mPosSelectionPostion;
    }

    /**
     * 同步状态
     */
    public void checkSelected() {
        // Does nothing until initView has created the views.
        if (mTitle != null) {
            // Outside touch mode focus wins: a focused row shows the focus background even if it
            // is the chosen position, and only an unfocused chosen row shows the selected
            // background. In touch mode isSelect is ignored.
            if (isInTouchMode() == false) {
                if (isSelect) {
                    mFocusRoot.setBackgroundResource(R.drawable.selector_list_commodity_focus_bg);
                } else {
                    if (isSelectionPostion) {
                        mFocusRoot.setBackgroundResource(R.drawable.selector_list_commodity_selected_bg);
                    } else {
                        mFocusRoot.setBackgroundResource(R.drawable.selector_list_commodity_focus_bg);
                    }
                }
            } else {
                if (isSelectionPostion) {
                    mFocusRoot.setBackgroundResource(R.drawable.selector_list_commodity_selected_bg);
                } else {
                    mFocusRoot.setBackgroundResource(R.drawable.selector_list_commodity_focus_bg);
                }
            }
        }
    }

    public void setCurrentBean(HomeShoppingPlayInfoBean hspib, int defaultResource) {
        mPlayInfoBean = hspib;
        if (mPlayInfoBean != null) {
            setTitle(mPlayInfoBean.getTitle());
            setPrice(mPlayInfoBean.getPrice());
            // With 0 or a negative resource no placeholder is set. A later empty thumbnail url
            // still clears the photo.
            if (defaultResource > 0) {
                mPhoto.setImageResource(defaultResource);
            }
            setDownloadImagePath(mPlayInfoBean.getThumbnail());
        }
    }

    /**
     * 设置图片
     * 
     * @param bitmap
     */
    public void setBaseImageBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            mPhoto.setImageBitmap(bitmap);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        onChangeState(selected);// 选中状态变化时的动画
    }

    public void onChangeState(boolean status) {
        // isSelect is updated before checkSelected runs, so the background matches the new state.
        // In touch mode the slide, isSelect and the background are all left as they are.
        if (isInTouchMode() == false) {
            if (status) {
                mFocusRoot.startAnimation(getZoomRightAnimation());
                isSelect = true;
            } else {
                mFocusRoot.startAnimation(getZoomLeftAnimation());
                isSelect = false;
            }
            checkSelected();
        }

    }

    private Animation getZoomRightAnimation() {
        // Fallback fraction used before layout, while the width is still 0.
        float percent = 0.147f;
        if (mFocusRoot.getWidth() > 0) {
            float offset = StaticData.getInstance().getNumberHeight(82);
            // RELATIVE_TO_SELF multiplies the fraction by the panel width, so the shift equals
            // getNumberHeight(82) in pixels. For example, a width of 600 and an offset of 82 give
            // 0.1367, and 0.1367 × 600 = 82 px.
            percent = offset / (float) mFocusRoot.getWidth();
        }
        TranslateAnimation an = new TranslateAnimation(//
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, percent,//
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);

        // fillAfter keeps the panel shifted right after the 150 ms, until getZoomLeftAnimation
        // moves it back.
        an.setFillAfter(true);
        an.setDuration(150);

        an.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation anim) {

            }

            @Override
            public void onAnimationRepeat(Animation anim) {

            }

            @Override
            public void onAnimationEnd(Animation anim) {

            }
        });
        return an;
    }

    /**
     * Mirror of getZoomRightAnimation: it starts shifted by the same computed amount and ends at
     * 0.
     */
    private Animation getZoomLeftAnimation() {
        float percent = 0.147f;
        if (mFocusRoot.getWidth() > 0) {
            float offset = StaticData.getInstance().getNumberHeight(82);
            percent = offset / (float) mFocusRoot.getWidth();
        }
        TranslateAnimation an = new TranslateAnimation(Animation.RELATIVE_TO_SELF, percent,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        an.setFillAfter(true);
        an.setDuration(150);
        an.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation anim) {

            }

            @Override
            public void onAnimationRepeat(Animation anim) {

            }

            @Override
            public void onAnimationEnd(Animation anim) {

            }
        });
        return an;
    }

    @Override
    public String getDownlaodPath() {
        return mPhotoDownloadPath;
    }

    @Override
    public void onDownloadFinish(String downloadPath, Bitmap bitmap) {
        // Only the result for the current path is shown. While mPhotoDownloadPath is null, every
        // result is dropped.
        if (downloadPath != null && downloadPath.equals(mPhotoDownloadPath)) {
            setBaseImageBitmap(bitmap);
        }
    }

    @Override
    public void onDownloadError(String downloadPath, String error) {

    }
}
