/*
 * Builds one shopping list item: a fixed-size panel with a thumbnail, a two-line title, a price, a
 * play icon, a corner flag and a hidden focus overlay. setCurrentBean fills in the text and starts
 * the thumbnail download through CalvatixDownloadManager, with this view as the
 * ICalvatixDownloader. When the result for the current path arrives, the thumbnail is shown, and
 * only then is the flag image downloaded from the url given earlier to setFlagUrl. Both the
 * thumbnail and the flag callback compare the returned path with the url held in a field, so they
 * drop a thumbnail or flag image fetched for an earlier bean. Outside touch mode, selection shows
 * the overlay and scales the panel up, and deselection reverses both.
 */
package com.alnolia.shopping.view.preference;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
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

/**
 * Serves as its own download callback for the thumbnail. The flag image uses a separate anonymous
 * callback, so each image tracks its own path.
 */
public class CalvatixListItemPreference extends RelativeLayout implements ICalvatixDownloader<Bitmap> {

    /**
     * getId returns this value, not the id held by super. setCurrentBean fills it from the bean.
     */
    private int mId;

    private RelativeLayout mRoot;
    private ImageView mIcon;
    private TextView mTitle;
    private TextView mPrice;

    private ImageView mFocusView;
    private ImageView mFlagView;

    /**
     * 数据
     */
    private HomeShoppingPlayInfoBean mHomeShoppingPlayInfoBean;

    /**
     * Scale the panel reaches when focused. It is read each time an animation is built. At 1.07 a
     * panel 700 px wide grows to about 749 px.
     */
    protected float mEnlargePercent = 1.07F;
    
    /**
     * Thumbnail url wanted right now. A download result is applied only when its path equals this
     * field. It is null when the current bean has no thumbnail.
     */
    private String mIconDownloadPath;
    /**
     * Flag image url stored by setFlagUrl. setFlagDownLoad and its callback read it when they run.
     */
    private String mFlagUrl;
    
    private Context mContext;

    
    /**
     * Every constructor builds the child views at once, so they exist before any setter is called.
     */
    public CalvatixListItemPreference(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public CalvatixListItemPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    
    public CalvatixListItemPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    /*
     * 布局
     */
    private void initView() {
        // 总布局
        mRoot = new RelativeLayout(mContext);
        // The panel has a fixed size scaled by StaticData and is centred in this view. The focus
        // animation scales this panel, not the outer view.
        mRoot.setBackgroundResource(R.drawable.calvatix_shopping_list_item_bg);
        mRoot.setFocusable(false);
        LayoutParams mRootParams = new LayoutParams(//
                StaticData.getInstance().getNumberHeight(736), //
                StaticData.getInstance().getNumberHeight(320));
        mRootParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mRoot, mRootParams);

        // icon
        mIcon = new ImageView(mContext);
        mIcon.setScaleType(ScaleType.FIT_XY);
        // This id serves only as a layout anchor: the title and price are placed RIGHT_OF it, and
        // the flag uses ALIGN_LEFT.
        mIcon.setId(10001);
        // The icon is 20 px shorter than the panel and centred vertically, which leaves 10 px
        // above and below. That matches the 10 px left margin.
        int iconSize = StaticData.getInstance().getNumberHeight(320) - 20;
        LayoutParams mIconParams = new LayoutParams(iconSize, iconSize);
        mIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mIconParams.leftMargin = 10;
        mRoot.addView(mIcon, mIconParams);

        // title
        mTitle = new TextView(mContext);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, //
                StaticData.getInstance().getFontSize(40));
        mTitle.setTextColor(Color.WHITE);
        mTitle.setLineSpacing(StaticData.getInstance().getNumberHeight(12), 1);
        // The two-line limit and the 336 width match the width and line count that setTitle passes
        // to Utils.getWrapString.
        mTitle.setMaxLines(2);
        mTitle.setEllipsize(TruncateAt.END);
        LayoutParams mTitleParams = new LayoutParams(//
                StaticData.getInstance().getNumberHeight(336), //
                StaticData.getInstance().getNumberHeight(125));
        mTitleParams.addRule(RelativeLayout.RIGHT_OF, 10001);
        mTitleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mTitleParams.leftMargin = StaticData.getInstance().getNumberHeight(40);
        mTitleParams.topMargin = StaticData.getInstance().getNumberHeight(40);
        mRoot.addView(mTitle, mTitleParams);

        // price
        mPrice = new TextView(mContext);
        mPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, //
                StaticData.getInstance().getFontSize(50));
        mPrice.setTextColor(0xfffbc02d);
        mPrice.setSingleLine(true);
        mPrice.getPaint().setFakeBoldText(true);
        LayoutParams mPriceParams = new LayoutParams(//
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        mPriceParams.addRule(RelativeLayout.RIGHT_OF, 10001);
        mPriceParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mPriceParams.leftMargin = StaticData.getInstance().getNumberHeight(40);
        mPriceParams.topMargin = StaticData.getInstance().getNumberHeight(149);
        mPriceParams.rightMargin = StaticData.getInstance().getNumberHeight(50);
        mRoot.addView(mPrice, mPriceParams);

        // play
        ImageView mPlayBtn = new ImageView(mContext);
        // The play icon is a static image. It is kept in no field, and nothing changes it later.
        mPlayBtn.setScaleType(ScaleType.FIT_XY);
        mPlayBtn.setImageResource(R.drawable.calvatix_shopping_list_item_play_icon);
        LayoutParams mPlayBtnParams = new LayoutParams(//
                StaticData.getInstance().getNumberHeight(72), //
                StaticData.getInstance().getNumberHeight(72));
        mPlayBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mPlayBtnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mPlayBtnParams.rightMargin = StaticData.getInstance().getNumberHeight(40);
        mPlayBtnParams.bottomMargin = StaticData.getInstance().getNumberHeight(30);
        mRoot.addView(mPlayBtn, mPlayBtnParams);

        // flag
        mFlagView = new ImageView(mContext);
        mFlagView.setScaleType(ScaleType.FIT_XY);
        LayoutParams mFlagParams = new LayoutParams(//
                StaticData.getInstance().getNumberHeight(60), //
                StaticData.getInstance().getNumberHeight(88));
        // The flag sits over the top-left corner of the icon, 6 scaled units in from the icon's
        // left edge and 8 px down.
        mFlagParams.addRule(RelativeLayout.ALIGN_LEFT, 10001);
        mFlagParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mFlagParams.leftMargin = StaticData.getInstance().getNumberHeight(6);
        mFlagParams.topMargin = 8;
        mRoot.addView(mFlagView, mFlagParams);

        // focus
        mFocusView = new ImageView(mContext);
        mFocusView.setScaleType(ScaleType.FIT_XY);
        mFocusView.setImageResource(R.drawable.calvatix_shopping_list_item_focus);
        mFocusView.setVisibility(View.INVISIBLE);
        mRoot.addView(mFocusView, new LayoutParams(//
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    }

    /**
     * 设置Id
     * 
     * @param id
     */
    @Override
    public void setId(int id) {
        mId = id;
    }

    /**
     * 获取Id
     */
    @Override
    public int getId() {
        return mId;
    }

    /**
     * 标题
     * 
     * @param text
     */
    private void setTitle(String text) {
        if (mTitle != null) {
            // The wrap width and line count equal the title's layout width and its setMaxLines(2).
            String wrapString = Utils.getWrapString(text, //
                    StaticData.getInstance().getNumberHeight(336), mTitle.getPaint(), 2);
            mTitle.setText(wrapString);
        }
    }
    
    /**
     * 标题
     */
    public String getTitle() {
        // Returns the text that setTitle produced, not the bean's raw title. Before any bean is
        // bound it is empty.
        return mTitle.getText().toString();
    }

    /**
     * 价格
     * 
     * @param text
     */
    private void setPrice(String text) {
        if (mPrice != null) {
            // A null or empty price shows the free label. Any other value gets the currency sign
            // in front, so "12.50" shows as "¥12.50".
            if (!TextUtils.isEmpty(text)) {
                mPrice.setText("¥" + text);
            } else {
                mPrice.setText("免费");
            }
        }
    }


    /**
     * 设置flag
     * @param bmp
     */
    public void setFlagResourceBitmap(Bitmap bmp) {
        if (bmp != null) {
            mFlagView.setImageBitmap(bmp);
        } else {
            mFlagView.setImageBitmap(null);
        }
    }

    /**
     * 设置flag 图片url
     * @param url
     */
    public void setFlagUrl(String url) {
        mFlagUrl = url;
        // Only an empty url clears the flag at once. A new non-empty url keeps the old image on
        // screen until setFlagDownLoad delivers the new one.
        if (TextUtils.isEmpty(mFlagUrl)) {
            mFlagView.setImageBitmap(null);
        }
    }


    /**
     * 下载flag图片
     */
    public void setFlagDownLoad() {
        // Without a flag url no request is made. onDownloadFinish calls this after a thumbnail is
        // accepted, so the flag is always fetched after the thumbnail.
        if (!TextUtils.isEmpty(mFlagUrl)) {
            CalvatixDownloadManager.downloadImage(new ICalvatixDownloader<Bitmap>() {
                @Override
                public void onDownloadFinish(String downloadPath, Bitmap t) {
                    // The url is read again when the result arrives. If the item was rebound to a
                    // different flag url in the meantime, the stale image is dropped; the flag is
                    // cleared only when the item has no flag url now.
                    if (downloadPath != null && !TextUtils.isEmpty(mFlagUrl) && downloadPath.equals(mFlagUrl)) {
                        setFlagResourceBitmap(t);
                    } else if (TextUtils.isEmpty(mFlagUrl)) {
                        setFlagResourceBitmap(null);
                    }
                }
                
                @Override
                public void onDownloadError(String downloadPath, String error) {
                    // Any download error clears the flag rather than leaving an older image in
                    // place.
                    setFlagResourceBitmap(null);
                }
                
                @Override
                public String getDownlaodPath() {
                    // Returns the live field, not a value captured when the request was made, so
                    // it follows later calls to setFlagUrl.
                    return mFlagUrl;
                }
            });
        }
    }


    //下载缩略图
    private void setDownloadImagePath(String url){
        // An empty url leaves the icon as it was and starts no download. The path is cleared, so a
        // late thumbnail of the previous bean is dropped.
        if(!TextUtils.isEmpty(url)){
            mIconDownloadPath = url;
            CalvatixDownloadManager.downloadImage(this);
        } else {
            mIconDownloadPath = null;
        }
    }

    /**
     * 设置数据
     * 
     * @param hspib
     * @param defaultResource
     */
    public void setCurrentBean(HomeShoppingPlayInfoBean hspib, int defaultResource) {
        mHomeShoppingPlayInfoBean = hspib;
        // A null bean is still stored, but the title, price and images on screen stay unchanged.
        if (mHomeShoppingPlayInfoBean != null) {
            setTitle(mHomeShoppingPlayInfoBean.getTitle());
            // The text and id are set first, then the placeholder, then the download starts. A
            // result delivered straight away therefore overwrites the placeholder rather than
            // being hidden by it.
            setId(mHomeShoppingPlayInfoBean.getId());
            setPrice(mHomeShoppingPlayInfoBean.getPrice());
            // With 0 or a negative resource no placeholder is set, so the previous bean's
            // thumbnail stays visible until the new one arrives.
            if (defaultResource>0) {
                mIcon.setImageResource(defaultResource);
            }
            setDownloadImagePath(mHomeShoppingPlayInfoBean.getThumbnail());
        }
    }

    /**
     * 设置图片, 用于刷新数据
     * 
     * @param bitmap
     */
    public void setBaseImageBitmap(Bitmap bitmap) {
        // A null bitmap is ignored, which keeps the placeholder or the previous image.
        if (bitmap != null) {
            mIcon.setImageBitmap(bitmap);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Focus visuals follow the selected state. The super call keeps the framework's own
        // selected flag in step.
        onChangeState(selected);
    }

    public void onChangeState(boolean status) {
        // In touch mode nothing changes: the overlay is not shown and the panel is not scaled.
        if (isInTouchMode() == false) {
            if (status) {
                mRoot.bringToFront();
                mFocusView.setVisibility(View.VISIBLE);
                mRoot.startAnimation(getZoomOutAnimation());
            } else {
                mFocusView.setVisibility(View.INVISIBLE);
                mRoot.startAnimation(getZoomInAnimation());
            }
        }
    }
    
    /**
     * 获取放大动画
     */
    private Animation getZoomOutAnimation() {
        // Scales from 1.0 to mEnlargePercent about the panel centre over 150 ms. setFillAfter
        // keeps the larger size after the animation ends.
        Animation animation = new ScaleAnimation(1.0F, mEnlargePercent, 1.0F, mEnlargePercent,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        animation.setFillAfter(true);
        animation.setDuration(150);
        return animation;
    }

    /**
     * 获取缩小动画
     * 
     * @return
     */
    private Animation getZoomInAnimation() {
        // Reverses the zoom-out in 100 ms and ends at normal size. It always starts from
        // mEnlargePercent, whatever scale the panel shows at that moment.
        Animation animation = new ScaleAnimation(mEnlargePercent, 1.0F, mEnlargePercent, 1.0F,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        animation.setFillAfter(true);
        animation.setDuration(100);
        return animation;
    }

    @Override
    public String getDownlaodPath() {
        return mIconDownloadPath;
    }
    
    @Override
    public void onDownloadFinish(String downloadPath, Bitmap bitmap) {
        // Results for any path other than the current one are dropped. A match shows the thumbnail
        // and then starts the flag download, once for each accepted thumbnail.
        if(downloadPath!=null&&downloadPath.equals(mIconDownloadPath)){
            setBaseImageBitmap(bitmap);
            setFlagDownLoad();
        }
    }
    
    @Override
    public void onDownloadError(String downloadPath, String error) {

    }

}
