/*
 * Shows a background image stretched to fill the whole view, with a single-line white caption
 * pinned near its bottom edge. Setters can swap the image (as a bitmap or a resource) or the
 * caption text. Every constructor goes through initView, so both children exist before any setter
 * runs.
 */
package com.alnolia.shopping.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnolia.shopping.R;
import com.alnolia.shopping.data.StaticData;
import com.alnolia.shopping.util.Utils;

public class CalvatixHomeEnlargeImageView extends RelativeLayout {

    private ImageView mTopicBackgroundView;
    private TextView topicTV;
    private Context mContext;

    public CalvatixHomeEnlargeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public CalvatixHomeEnlargeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CalvatixHomeEnlargeImageView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        mTopicBackgroundView = new ImageView(context);
        // The caption's ALIGN_BOTTOM rule looks up this id, so the two values must stay equal or
        // the caption loses its anchor.
        mTopicBackgroundView.setId(0x4e2a);
        // FIT_XY stretches any bitmap or resource to the full view size, ignoring its aspect
        // ratio.
        mTopicBackgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mTopicBackgroundView, imageParams);
        
        topicTV=new TextView(context);
        topicTV.setBackgroundResource(R.drawable.calvatix_shopping_home_topic_bg);
        // The caption size is the scaled value of 72 in pixel units, and setTopicText passes the
        // same scaled size to Utils.compactNumSize so the two stay consistent.
        topicTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, StaticData.getInstance().getFontSize(72f));
        topicTV.setSingleLine();
        // Text too long for one line is cut at the end with an ellipsis rather than wrapping over
        // the image.
        topicTV.setEllipsize(TextUtils.TruncateAt.END);
        topicTV.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        topicTV.setTextColor(Color.WHITE);
        LayoutParams topicParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        topicParams.addRule(RelativeLayout.ALIGN_BOTTOM,0x4e2a);
        // The margin raises the caption's bottom edge above the image's bottom edge by the scaled
        // value of 80.
        topicParams.bottomMargin=StaticData.getInstance().getNumberHeight(80);
        addView(topicTV, topicParams);
    }

    public void setTopicText(String text) {
        if (topicTV != null) {
            // The text is passed through Utils.compactNumSize with the caption's own scaled font
            // size, and the returned CharSequence is set instead of the raw string.
            topicTV.setText(Utils.compactNumSize(text, (int) StaticData.getInstance().getFontSize(72f), false, true));
        }
    }

    public void setTopicBitmap(Bitmap bmp) {
        if (mTopicBackgroundView != null) {
            mTopicBackgroundView.setImageBitmap(bmp);
        }
    }

    public void setTopicRescource(int res) {
        if (mTopicBackgroundView != null) {
            mTopicBackgroundView.setImageResource(res);
        }
    }
}
