/*
 * Shows a catalog tile: an icon above a one-line title. setCatalogBean sets the title and starts
 * loading the bean's first image URL. When that image arrives through mHandler, it is stored at
 * index 0 of mBitmapSet and the second URL is requested; its image becomes index 1. changeState
 * shows index 1 when selected and index 0 otherwise, and setSelected drives it, dimming the title
 * to half alpha unless the tile is selected. The isSelected field is shared between setSelected
 * and the handler, so an image that arrives late still matches the current selection.
 */
package com.alnolia.shopping.view.preference;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnolia.shopping.R;
import com.alnolia.shopping.bean.ListConfigBean;
import com.alnolia.shopping.data.StaticData;
import com.alnolia.shopping.download.ICalvatixDownloader;
import com.alnolia.shopping.download.CalvatixDownloadManager;

import java.util.ArrayList;

public class CalvatixHomeCatalogPreference extends RelativeLayout {
    private ImageView mCatalogiv;
    private TextView mCatalogtv;
    /**
     * Index 0 holds the unselected image and index 1 the selected one. Both are added only by
     * mHandler, in download order, and the list is emptied in setCatalogBean.
     */
    public ArrayList<Bitmap> mBitmapSet = new ArrayList<Bitmap>();
    private static final int DOWNLOAD_IMAGE_MSG_1 = 0;
    private static final int DOWNLOAD_IMAGE_MSG_2 = 1;
    /**
     * Stays -1 until setPos stores a position; in this class only getPos reads it.
     */
    private int mCurrentPostion = -1;
    /** Bean信息 **/
    private ListConfigBean mBean;

    public void setPos(int pos) {
        mCurrentPostion = pos;
    }

    public int getPos() {
        return mCurrentPostion;
    }

    public CalvatixHomeCatalogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public CalvatixHomeCatalogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CalvatixHomeCatalogPreference(Context context) {
        super(context);
        initView(context);
    }

    public void initView(Context context) {
        setBackgroundResource(R.drawable.selector_home_catalog_focus_bg);
        mCatalogiv = new ImageView(context);
        // The title below is placed with a BELOW rule on 20010, so this id and that rule must stay
        // equal.
        mCatalogiv.setId(20010);
        mCatalogiv.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams params1 = new LayoutParams(StaticData.getInstance().getNumberHeight(112),
                                                StaticData.getInstance().getNumberHeight(112));
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params1.topMargin = StaticData.getInstance().getNumberHeight(24);
        addView(mCatalogiv, params1);

        mCatalogtv = new TextView(context);
        // The size comes in pixels from StaticData.getFontSize, so the unit is COMPLEX_UNIT_PX
        // rather than a scaled unit.
        mCatalogtv.setTextSize(TypedValue.COMPLEX_UNIT_PX, StaticData.getInstance().getFontSize(34));
        mCatalogtv.setSingleLine(true);
        mCatalogtv.setEllipsize(TextUtils.TruncateAt.END);
        mCatalogtv.setGravity(Gravity.CENTER);
        mCatalogtv.setTextColor(Color.WHITE);
        // Half alpha is the unselected look; changeState raises it to 1.0 on selection and lowers
        // it back to 0.5 when selection is lost.
        mCatalogtv.setAlpha(0.5f);
        // With a single line and END ellipsize, a name longer than this 210-unit width is cut with
        // an ellipsis instead of wrapping.
        LayoutParams params2 = new LayoutParams(StaticData.getInstance().getNumberHeight(210),
                                                LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params2.addRule(RelativeLayout.BELOW, 20010);
        params2.topMargin = StaticData.getInstance().getNumberHeight(4);
        addView(mCatalogtv, params2);
    }

    /** Bean信息 **/
    public void setCatalogBean(ListConfigBean bean) {
        // Cleared first, with the messages still queued for it, so images from the previous bean
        // never show for the new one. Only the first URL is requested here. The second is
        // requested from the handler after the first arrives, which keeps index 0 and index 1 in
        // order. A non-null bean needs at least two image URLs.
        mBitmapSet.clear();
        mHandler.removeCallbacksAndMessages(null);
        this.mBean = bean;
        if (mBean != null) {
            setCatalogTitle(mBean.getCname());
            setDownloadImagePath(mBean.getImageUrl()[0]);
        }
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that built
     * the view. Download results pass through it before they touch mBitmapSet or the ImageView.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DOWNLOAD_IMAGE_MSG_1) {
                // A message without a bitmap is ignored. The second URL is then never requested,
                // and mBitmapSet stays empty.
                if (msg.obj != null) {
                    Bitmap image_1 = (Bitmap) msg.obj;
                    mBitmapSet.add(image_1);
                    final String[] iamgeUrl = mBean.getImageUrl();
                    setDownloadImagePath(iamgeUrl[1]);
                    // The field isSelected is passed here, and false leaves the title alpha
                    // untouched. With only one bitmap, a selected tile shows no new image until
                    // index 1 arrives.
                    changeState(isSelected, false);
                }
            } else if (msg.what == DOWNLOAD_IMAGE_MSG_2) {
                if (msg.obj != null) {
                    Bitmap image_2 = (Bitmap) msg.obj;
                    mBitmapSet.add(image_2);
                    // Once both images are present, a selected tile switches to index 1.
                    changeState(isSelected, false);
                }
            }
        }
    };

    public void setDownloadImagePath(final String url) {
        // A null or empty URL blanks the icon and starts no download.
        if (TextUtils.isEmpty(url)) {
            mCatalogiv.setImageBitmap(null);
        } else {
            CalvatixDownloadManager.downloadImage(new ICalvatixDownloader<Bitmap>() {
                @Override
                public String getDownlaodPath() {
                    return url;
                }

                @Override
                public void onDownloadError(String downloadPath, String reason) {
                    // A failed download blanks the icon but sends no message, so mBitmapSet stays
                    // short and no further URL is requested.
                    mCatalogiv.setImageBitmap(null);
                }

                @Override
                public void onDownloadFinish(String downloadPath, Bitmap bitmap) {
                    // The bitmap is used only if its path equals the URL this callback was built
                    // for.
                    if (downloadPath != null && !TextUtils.isEmpty(downloadPath) && downloadPath.equals(url) && mBean != null) {
                        final String[] iamgeUrl = mBean.getImageUrl();
                        // URLs are checked against the bean held now, so a result for a bean that
                        // was replaced or cleared is dropped. The first URL fills slot 0 and the
                        // second fills slot 1.
                        if (url.equals(iamgeUrl[0])) {
                            mHandler.sendMessage(mHandler.obtainMessage(DOWNLOAD_IMAGE_MSG_1, 0, 0, bitmap));
                            mHandler.sendEmptyMessage(DOWNLOAD_IMAGE_MSG_1);
                        } else if (url.equals(iamgeUrl[1])) {
                            mHandler.sendMessage(mHandler.obtainMessage(DOWNLOAD_IMAGE_MSG_2, 0, 0, bitmap));
                        }
                    }
                }
            });
        }
    }

    public ListConfigBean getCatalogBean() {
        return mBean;
    }

    public void setCatalogTitle(String title) {
        if (mCatalogtv != null) {
            mCatalogtv.setText(title);
        }
    }

    public String getTopicTitle() {
        // Reads the shown text, so after setCatalogBean it returns the bean's cname, and an empty
        // string before any title is set.
        return mCatalogtv.getText().toString();
    }

    /**
     * Last value passed to setSelected. The handler reads it so that images arriving later follow
     * the current selection.
     */
    boolean isSelected = false;

    /**
     * Overrides View.setSelected, so each selection change also records the state and restyles the
     * tile.
     */
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        isSelected = selected;
        onChangeState(selected);
    }

    public void onChangeState(boolean status) {
        // In touch mode the tile's look is left as it is. Only outside touch mode does selection
        // change the icon and title alpha here.
        if (!isInTouchMode()) {
            changeState(status, true);
        }
    }

    /** 效果切换 状态转换 **/
    private void changeState(boolean isSelected, boolean isNeedAnimation) {
        // For example, a selected tile with only index 0 loaded keeps its current icon, while an
        // unselected tile with two images shows index 0.
        if (isSelected) {
            if (mBitmapSet.size() >= 2) {
                mCatalogiv.setImageBitmap(mBitmapSet.get(1));// 第二张图片为选中状态的图片
            }
            // The title alpha changes only when isNeedAnimation is true. That is the case when
            // called from onChangeState, but not from the handler.
            if (isNeedAnimation) {
                mCatalogtv.setAlpha(1.0f);
            }
        } else {
            if (mBitmapSet.size() >= 1) {
                mCatalogiv.setImageBitmap(mBitmapSet.get(0));// 第一张图片为未选中状态的图片
            }
            if (isNeedAnimation) {
                mCatalogtv.setAlpha(0.5f);
            }
        }
    }

    private Animation getTextInAnimation() {
        Animation anim = new AlphaAnimation(0.5f, 1.0f);
        anim.setFillAfter(true);
        anim.setDuration(100L);
        return anim;
    }

    private Animation getTextOutAnimation() {
        Animation anim = new AlphaAnimation(1.0f, 0.5f);
        anim.setFillAfter(true);
        anim.setDuration(100L);
        return anim;
    }

}
