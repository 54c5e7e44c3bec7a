/*
 * Builds a focusable home-screen tile that shows a topic thumbnail, a translucent one-line title
 * bar along its bottom edge and a flag image in its top-left corner, and scales the tile about its
 * centre as it gains or loses focus or selection. initView must run before the setters, because it
 * creates the image, title and flag views that they write to. setTopicBean fills in the title, the
 * id and the thumbnail path. When a download whose url matches mDownloadPath reaches
 * onDownloadFinish, the bitmap is shown and a posted task then starts the background and flag
 * downloads, so those two wait for the thumbnail. The selection rectangle and drawing bounds are
 * widened to leave room for the enlarged tile.
 */
package com.alnolia.shopping.view.preference;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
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

import com.alnolia.shopping.R;
import com.alnolia.shopping.bean.HomeSubCommodityBean;
import com.alnolia.shopping.data.StaticData;
import com.alnolia.shopping.download.ICalvatixDownloader;
import com.alnolia.shopping.download.CalvatixDownloadManager;
import com.alnolia.shopping.widget.HorizontalScrollLinear;

public class CalvatixHomeTopicPreference extends RectCornerPreference {

    private TextView topicTV;
    /**
     * Stays -1 until setTopicId or setTopicBean stores an id.
     */
    private int topicId = -1;
    private HomeSubCommodityBean mTopicBean;
    private ImageView mFlagView;
    /**
     * Chosen by initView: true makes the image tall instead of square.
     */
    private boolean isEnlargeTopic = false;
    private String mFlagUrl;
    /**
     * Stays null, or keeps its last value, until a background download whose url equals the
     * current mBackgroundImagePath finishes.
     */
    private Bitmap mBackgroundImageBitMap;
    private String mBackgroundImagePath;

    public CalvatixHomeTopicPreference(Context context) {
        super(context);
    }

    public CalvatixHomeTopicPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalvatixHomeTopicPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * With type true the image is 338 by 686 scaled units instead of 338 by 338. Each call adds a
     * new image, title and flag view, so it is meant to run once per tile.
     */
    public void initView(Context context, boolean type) {
        isEnlargeTopic = type;
        mRectCornerImageView = new ImageView(context);
        mRectCornerImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The fixed id lets the title bar below align its bottom edge with this image through
        // ALIGN_BOTTOM.
        mRectCornerImageView.setId(20010);
        RelativeLayout.LayoutParams params1 = null;
        if (!isEnlargeTopic) {
            params1 = new RelativeLayout.LayoutParams(
                    StaticData.getInstance().getNumberHeight(338),
                    StaticData.getInstance().getNumberHeight(338));
        } else {
            params1 = new RelativeLayout.LayoutParams(
                    StaticData.getInstance().getNumberHeight(338),
                    StaticData.getInstance().getNumberHeight(686));
        }
        params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(mRectCornerImageView, params1);
        topicTV = new TextView(context);
        topicTV.setBackgroundResource(R.color.black_opacity_50pct);
        topicTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, StaticData.getInstance().getFontSize(34f));
        topicTV.setSingleLine(true);
        topicTV.setEllipsize(TruncateAt.END);;
        topicTV.setGravity(Gravity.CENTER);
        topicTV.setTextColor(Color.WHITE);
        // The bar is 360 by 90 scaled units, so it is wider than the 338-unit image it sits on.
        RelativeLayout.LayoutParams params2 =
                new RelativeLayout.LayoutParams(
                        StaticData.getInstance().getNumberHeight(360),
                        StaticData.getInstance().getNumberHeight(90));
        params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params2.addRule(RelativeLayout.ALIGN_BOTTOM, 20010);
        addView(topicTV, params2);
        // Added last, so RelativeLayout draws it over the top-left corner of the image.
        mFlagView = new ImageView(context);
        mFlagView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
        		StaticData.getInstance().getNumberHeight(86),
        		StaticData.getInstance().getNumberHeight(82));
        params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(mFlagView, params3);
    }

    /**
     * A null bean is stored, but the title, id and thumbnail path keep their previous values.
     */
    public void setTopicBean(HomeSubCommodityBean bean) {
        mTopicBean = bean;
        if (mTopicBean != null) {
            setTopicTitle(mTopicBean.getTitle());
            setTopicId(mTopicBean.getId());
            setDownloadImagePath(mTopicBean.getThumbnail());
        }
    }
    
    /**
     * The path is stored before the download starts. The callback compares against the field, not
     * this argument, so a result for an older path is dropped once the path has changed. Errors
     * are ignored, which leaves the previous bitmap in place.
     */
    public void setDownloadBackGroundPath(String path) {
        mBackgroundImagePath = path;
        ICalvatixDownloader<Bitmap> downloader = new ICalvatixDownloader<Bitmap>() {

            @Override
            public void onDownloadFinish(String url, Bitmap t) {
                if (url != null && !TextUtils.isEmpty(mBackgroundImagePath)
                        && url.equals(mBackgroundImagePath)) {
                    mBackgroundImageBitMap = t;
                }
            }

            @Override
            public void onDownloadError(String url, String msg) {
                
            }

            @Override
            public String getDownlaodPath() {
                return mBackgroundImagePath;
            }
            
        };
        CalvatixDownloadManager.downloadImage(downloader);
    }
    
    /**
     * A null bitmap is ignored, so the previous flag image stays.
     */
    public void setFlagResourceBitmap(Bitmap bmp) {
    	if (bmp != null) {
    		mFlagView.setImageBitmap(bmp);
    	}
    }
    
    /**
     * An empty or null url clears the flag at once. A non-empty url is only shown after
     * setFlagDownLoad completes.
     */
    public void setFlagUrl(String url) {
    	mFlagUrl = url;
    	if (TextUtils.isEmpty(mFlagUrl)) {
    		mFlagView.setImageResource(0);
    	}
    }
    
    /**
     * Does nothing when mFlagUrl is empty. A result for a url that is no longer current, or a
     * failed download, clears the flag instead of leaving a stale image.
     */
    public void setFlagDownLoad() {
    	if (!TextUtils.isEmpty(mFlagUrl)) {
    		ICalvatixDownloader<Bitmap> downloader = new ICalvatixDownloader<Bitmap>() {

                @Override
                public void onDownloadFinish(String url, Bitmap t) {
                    if (url != null && !TextUtils.isEmpty(mFlagUrl)
                            && url.equals(mFlagUrl)) {
                    	setFlagResourceBitmap(t);
                    } else {
                        mFlagView.setImageResource(0);
                    }
                }
    
                @Override
                public void onDownloadError(String url, String msg) {
                    mFlagView.setImageResource(0);
                }
    
                @Override
                public String getDownlaodPath() {
                    return mFlagUrl;
                }
                
            };
            CalvatixDownloadManager.downloadImage(downloader);
    	}
    }
    
    public HomeSubCommodityBean getTopicBean() {
        return mTopicBean;
    }

    public void setTopicId(int id) {
        topicId = id;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicTitle(String title) {
        if (topicTV != null) {
            topicTV.setText(title);
        }
    }

    /**
     * Reads back from the TextView, so it needs initView to have run first.
     */
    public String getTopicTitle() {
        return topicTV.getText().toString();
    }

    public Bitmap getBackgroundImageBitMap() {
        return mBackgroundImageBitMap;
    }

    /**
     * Each side reaches past the image by 42 plus half the growth from zooming. For example, with
     * a 338-pixel-wide image and an enlarge factor of 1.1, (int)(338 * 0.1 / 2) = 16, so the left
     * and right edges extend 58 pixels. The size is taken from the image view, not from the whole
     * tile.
     */
    @Override
    public Rect getSelectedRect() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        int padding = 42;
        int zoomOutWidth = (int) (mRectCornerImageView.getWidth() * (mEnlargePercent - 1.0f) / 2.0f);
        int zoomOutHeight = (int) (mRectCornerImageView.getHeight() * (mEnlargePercent - 1.0f) / 2.0f);
        return new Rect(location[0] - padding - zoomOutWidth, location[1]
                - padding - zoomOutHeight, location[0]
                + mRectCornerImageView.getWidth() + padding + zoomOutWidth,
                location[1] + mRectCornerImageView.getHeight() + padding + zoomOutHeight);
    }

    /**
     * Starts at the image's position inside this tile and adds each ancestor's left and top, minus
     * its scroll. It stops after adding the first HorizontalScrollLinear found above the tile. If
     * there is none, it walks up to the root. A null array, or one shorter than 2, throws.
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
            View view = (View) viewParent;
            location[0] += view.getLeft() - view.getScrollX();
            location[1] += view.getTop() - view.getScrollY();
            viewParent = view.getParent();
            if(viewParent instanceof HorizontalScrollLinear){
                View v = (View)viewParent;
                location[1] += v.getTop() - v.getScrollY();
                location[0] += v.getLeft() - v.getScrollX();
                break;
            }
        }
    }
    
    /**
     * Widens the bounds by 65 scaled units on the left and right only. The height is unchanged.
     */
    @Override
    public void getDrawingRect(Rect outRect) {
        super.getDrawingRect(outRect);
        outRect.left -= StaticData.getInstance().getNumberHeight(65);
        outRect.right += StaticData.getInstance().getNumberHeight(65);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
            Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Focus animations run only outside touch mode. bringToFront lets the enlarged tile draw
        // over its neighbours.
        if (!isInTouchMode()) {
            if (gainFocus) {
                bringToFront();
                startAnimation(getZoomOutAnimation());
            } else {
                startAnimation(getZoomInAnimation());
            }
        }
    }

    /**
     * Selection is also reported to the focus-change listener, with selected passed as the focus
     * flag, so listeners treat selection and focus alike.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        onChangeState(selected);
        if (getOnFocusChangeListener() != null) {
            getOnFocusChangeListener().onFocusChange(this, selected);
        }
    }

    public void onChangeState(boolean status) {
        if (!isInTouchMode()) {
            if (status) {
                bringToFront();
                startAnimation(getZoomOutAnimation());
            } else {
                startAnimation(getZoomInAnimation());
            }
        }
    }

    
    /**
     * Scales from 1 up to mEnlargePercent about the centre in 150 ms. Fill-after keeps the
     * enlarged size once the animation ends.
     */
    private Animation getZoomOutAnimation() {
        Animation animation = new ScaleAnimation(1f, mEnlargePercent, 1f,
                mEnlargePercent, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(true);
        animation.setDuration(150);
        return animation;
    }

    /**
     * Reverses the zoom back to 1 in 100 ms, which is shorter than the zoom-out.
     */
    private Animation getZoomInAnimation() {
        Animation animation = new ScaleAnimation(mEnlargePercent, 1f,
                mEnlargePercent, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(true);
        animation.setDuration(100);
        return animation;
    }

    @Override
    public String getDownlaodPath() {
        return mDownloadPath;
    }

    /**
     * Only the thumbnail matching mDownloadPath is applied. The background and flag downloads are
     * posted to a Handler on the calling thread's looper, so they start after this callback
     * returns.
     */
    @Override
    public void onDownloadFinish(String url, Bitmap t) {
        if (url != null && url.equals(mDownloadPath)) {
            setBaseImageBitmap(t);
            new Handler().post(new Runnable(){
                @Override
                public void run() {
                    setDownloadBackGroundPath(mTopicBean.getBackGroundImage());
                    setFlagDownLoad();
                }});
        }
    }

    /**
     * Thumbnail errors are ignored, and the background and flag downloads are then never started.
     */
    @Override
    public void onDownloadError(String url, String msg) {
        
    }

}
