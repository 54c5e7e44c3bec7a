/*
 * Renders a price label as one image. The text is drawn by an offscreen TextView and captured as a
 * bitmap. That bitmap is centred over a background built from a left cap, a middle strip sized to
 * the text, and a right cap. The layout's only child is an ImageView that receives the finished
 * image, and empty text clears it. The static helpers capture a view, tile three pieces side by
 * side and overlay one bitmap centred on another. Each public wrapper catches exceptions and
 * returns null.
 */
package com.alnolia.shopping.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnolia.shopping.R;
import com.alnolia.shopping.data.StaticData;
import com.alnolia.shopping.util.BitmapUtils;

public class CalvatixShoppingPricePanel extends LinearLayout {
    private ImageView mImageView;
    private Context mContext;

    public CalvatixShoppingPricePanel(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public CalvatixShoppingPricePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public CalvatixShoppingPricePanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initView();
    }

    private void initView() {
        mImageView = new ImageView(mContext);
        mImageView.setScaleType(ImageView.ScaleType.FIT_START);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mImageView.setLayoutParams(params);
        mImageView.setFocusable(false);
        addView(mImageView);
    }

    public void setContent(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            // Resource 0 clears the image, so an empty price leaves the panel blank.
            mImageView.setImageResource(0);
        } else {

            // TextView上设置字体内容
            TextView tv = new TextView(mContext);
            tv.setFocusable(false);
            // WRAP_CONTENT gives negative layout sizes, which makes convertViewToBitmap measure
            // the text instead of using fixed dimensions.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            tv.setLayoutParams(params);
            tv.setTextColor(Color.WHITE);
            tv.setText(text);
            tv.setFocusable(false);

            // If the text measures zero in either dimension this is null. Then the middle strip is
            // null, tiling fails inside its try block, and the current image is left unchanged.
            Bitmap tvBmp = convertViewToBitmap(tv);
            // 获得中间横向拉伸的Bitmap
            Bitmap bgBmp = getCurrentMiddleBitmap(tv, tvBmp);
            // 加载两边图片，与中间Bitmap拼接
            bgBmp = getParallelogramBitmap(bgBmp);

            // When the background can't be built, the previous image stays on screen rather than
            // being cleared.
            if (bgBmp != null) {
                // TODO：透明度处理
                Bitmap bitmap = mixBitmap(tvBmp, bgBmp, new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                if (bitmap != null) {
                    mImageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * The strip width is the text bitmap's width unless the layout params give a positive width,
     * minus twice the scaled 10. Its height is the scaled 151. For example, 200 px of text with a
     * scale of 1 gives a 180-wide strip.
     */
    private Bitmap getCurrentMiddleBitmap(TextView tv, Bitmap bmp) {
        ViewGroup.LayoutParams layoutParams = tv.getLayoutParams();
        Bitmap bgBitmap = null;
        if (bmp != null) {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.calvatix_shopping_price_middle_view);
            int width = bmp.getWidth();
            int height = StaticData.getInstance().getNumberHeight(151);

            if (layoutParams != null && layoutParams.width > 0) {
                width = layoutParams.width;
            }
            // 默认左右各Margin 10px
            width = width - StaticData.getInstance().getNumberWidth(10) * 2;

            // The bounds set here are the size convertDrawableToBitmap is asked to render at, so
            // the strip stretches to fit the text.
            drawable.setBounds(0, 0, width, height);
            bgBitmap = BitmapUtils.convertDrawableToBitmap(drawable);
        }

        return bgBitmap;
    }

    private Bitmap getParallelogramBitmap(Bitmap middleBmp) {
        // TODO:需要进行数值优化
        Drawable leftDrawable = mContext.getResources().getDrawable(R.drawable.calvatix_shopping_price_left_view);
        // Both caps are 87 by 151 scaled units. Continuing the example, the full background is 87
        // + 180 + 87 = 354 wide.
        leftDrawable.setBounds(0, 0, StaticData.getInstance().getNumberWidth(87), StaticData
                .getInstance().getNumberWidth(151));
        Bitmap leftBmp = BitmapUtils.convertDrawableToBitmap(leftDrawable);

        Drawable rightDrawable = mContext.getResources().getDrawable(R.drawable.calvatix_shopping_price_right_view);
        rightDrawable.setBounds(0, 0, StaticData.getInstance().getNumberWidth(87), StaticData
                .getInstance().getNumberWidth(151));
        Bitmap rightBmp = BitmapUtils.convertDrawableToBitmap(rightDrawable);

        // 拼接左、中、右三段图片
        return tileBitmap(leftBmp, middleBmp, rightBmp, new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

    }

    /**
     * 将b1居中绘制在b2之上
     * 
     * @param b1
     *            居中绘制的图
     * @param b2
     *            背景图
     * @param mode
     *            未使用
     */
    public static Bitmap mixBitmap(Bitmap b1, Bitmap b2, Xfermode mode) {
        // Any exception while compositing is printed and turned into a null result, which
        // setContent treats as a reason to keep the old image.
        Bitmap bitmap = null;
        try {
            bitmap = _mixBitmap(b1, b2, mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private static Bitmap _mixBitmap(Bitmap b1, Bitmap b2, Xfermode mode) {
        // 输出与b2同样大小
        Bitmap output = Bitmap.createBitmap(b2.getWidth(), b2.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // 目标最终位置
        int left = (b2.getWidth() - b1.getWidth()) / 2;
        int top = (b2.getHeight() - b1.getHeight()) / 2;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The background is drawn first so the text bitmap lands on top of it.
        canvas.drawBitmap(b2, 0, 0, paint);
        canvas.drawBitmap(b1, left, top, paint);
        return output;
    }

    /**
     * 对左边、中间、右边三个bitmap进行拼接
     * 
     * @param b1
     *            左边的图
     * @param b2
     *            中间的图
     * @param b3
     *            右边的图
     * @param mode
     *            未使用
     */
    public static Bitmap tileBitmap(Bitmap b1, Bitmap b2, Bitmap b3, Xfermode mode) {
        Bitmap bitmap = null;
        try {
            bitmap = _tileBitmap(b1, b2, b3, mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private static Bitmap _tileBitmap(Bitmap b1, Bitmap b2, Bitmap b3, Xfermode mode) {
        // The height is fixed at the scaled 151 whatever the input heights, so taller pieces are
        // cut off at the bottom.
        Bitmap output = Bitmap.createBitmap(b1.getWidth() + b2.getWidth() + b3.getWidth(),
                StaticData.getInstance().getNumberHeight(151), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // 画左边图形
        canvas.drawBitmap(b1, 0, 0, paint);
        // 画中间图形
        canvas.drawBitmap(b2, b1.getWidth(), 0, paint);
        // 画右边图形
        canvas.drawBitmap(b3, b1.getWidth() + b2.getWidth(), 0, paint);
        return output;
    }

    /**
     * 将给定的View生成Bitmap
     * 
     * @param view
     * @return
     */
    public static Bitmap convertViewToBitmap(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        Bitmap bmp = null;

        int w = 0;
        int h = 0;
        if (lp != null) {
            w = lp.width;
            h = lp.height;
        }
        // A size from the layout params is used only when both are positive. Otherwise the view is
        // measured with no constraints, which gives its natural text size.
        if (w <= 0 || h <= 0) {
            // 未指定固定尺寸时先测量
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            w = view.getMeasuredWidth();
            h = view.getMeasuredHeight();
        }

        // A zero measured width or height skips capture, and the method returns null.
        if (w > 0 && h > 0) {

            view.setDrawingCacheEnabled(true);
            // The view is never attached to a window, so this explicit layout gives it the size it
            // draws into. Without it the cache would come from a zero-sized view.
            view.layout(0, 0, w, h);
            view.invalidate();

            view.buildDrawingCache();
            bmp = view.getDrawingCache();
        }
        return bmp;
    }
}
