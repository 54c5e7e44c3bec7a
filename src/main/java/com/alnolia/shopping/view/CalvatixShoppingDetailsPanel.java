/*
 * Holds two child panels, a recommendation panel along the bottom-left and a price panel at the
 * top offset to the right, and both start invisible. Callers fill them with setPriceContent,
 * setRecommandTitle and setRecommandContent. They then reveal them with visibleDetailView, or with
 * onShowPricePanel and onShowRecommandPanel, which can add an entry animation. clearDetailPanel
 * blanks the text but leaves visibility unchanged. Every key press is forwarded to the
 * recommendation panel.
 */
package com.alnolia.shopping.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.alnolia.shopping.R;
import com.alnolia.shopping.data.StaticData;
import com.alnolia.shopping.util.Utils;

public class CalvatixShoppingDetailsPanel extends RelativeLayout {

    private CalvatixShoppingPricePanel mPricePanel;
    private CalvatixShoppingRecommandPanel mRecommandPanel;
    private Context mContext;

    public CalvatixShoppingDetailsPanel(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public CalvatixShoppingDetailsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public CalvatixShoppingDetailsPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    Handler mHandler = new Handler();

    private void initView() {
        mRecommandPanel = new CalvatixShoppingRecommandPanel(mContext);
        // The recommendation panel is sized 1290 by 320 after scaling and sits in the bottom-left
        // corner.
        LayoutParams recommandParams = new LayoutParams(StaticData.getInstance().getNumberHeight(1290),
                StaticData.getInstance().getNumberHeight(320));
        recommandParams.addRule(ALIGN_PARENT_LEFT);
        recommandParams.addRule(ALIGN_PARENT_BOTTOM);
        mRecommandPanel.setFocusable(false);
        // Starting invisible lets the first show call pass its visibility check, so that call
        // brings the panel to front and runs its animation.
        mRecommandPanel.setVisibility(View.INVISIBLE);
        addView(mRecommandPanel, recommandParams);

        mPricePanel = new CalvatixShoppingPricePanel(mContext);
        LayoutParams priceParams = new LayoutParams(StaticData.getInstance().getNumberHeight(704),
                StaticData.getInstance().getNumberHeight(151));
        // The price panel is 704 by 151 scaled units, placed at the top and shifted right by the
        // scaled value of 1216.
        priceParams.leftMargin = StaticData.getInstance().getNumberHeight(1216);
        priceParams.addRule(ALIGN_PARENT_TOP, TRUE);
        mRecommandPanel.setFocusable(false);
        mPricePanel.setVisibility(View.INVISIBLE);
        addView(mPricePanel, priceParams);

    }

    // 设置推荐滚动监听
    public void setOnRecommandScrollListener(CalvatixShoppingRecommandPanel.OnRecommandScrollListener l) {
        if (mRecommandPanel != null) {
            mRecommandPanel.setOnRecommandScrollListener(l);
        }
    }

    // 设置价格内容
    public void setPriceContent(String content) {
        if (mPricePanel != null) {
            // Non-empty content gets a ¥ prefix and goes to Utils.compactNumSize along with the
            // "." separator and two scaled sizes, 80 and 34. For example, "99.5" is passed as
            // "¥99.5".
            if (!TextUtils.isEmpty(content)) {
                // TODO：字体大小定义
                mPricePanel.setContent(Utils.compactNumSize("¥" + content, ".",
                        (int) StaticData.getInstance().getFontSize(80f),
                        (int) StaticData.getInstance().getFontSize(34f)));
            } else {
                // Null or empty content shows the fixed label 免费 at the scaled size 80 in place of
                // a price.
                mPricePanel.setContent(Utils.compactNumSize(" 免费  ", (int) StaticData.getInstance().getFontSize(80f), true, true));
            }
        }

    }

    // 设置推荐内容
    public void setRecommandContent(String content) {
        if (mRecommandPanel != null) {
            mRecommandPanel.setCommodityDetail(content);
        }

    }

    // 设置推荐标题
    public void setRecommandTitle(String title) {
        if (mRecommandPanel != null) {
            mRecommandPanel.setCommodityTitle(title);
        }

    }

    // 清空Panel
    public void clearDetailPanel() {
        if (mPricePanel != null) {
            // An empty string makes the price panel clear its image, since setContent treats empty
            // text that way.
            mPricePanel.setContent("");
        }
        if (mRecommandPanel != null) {
            mRecommandPanel.setCommodityTitle(""); // 商品标题词条
            mRecommandPanel.setCommodityDetail(""); // 商品简介
        }
    }

    // 隐藏价格View
    public void invisiblePriceView() {
        // Clearing first stops a running or filled-after slide animation, so hiding takes effect
        // at once.
        mPricePanel.clearAnimation();
        mPricePanel.setVisibility(View.INVISIBLE);
    }

    // 显示详情view
    public void visibleDetailView(boolean containPrice) {
        // Recommendation is always shown. When containPrice is false, the price panel is left as
        // it was, so an already visible price panel stays visible.
        mPricePanel.clearAnimation();
        mRecommandPanel.clearAnimation();
        mRecommandPanel.setVisibility(View.VISIBLE);
        if (containPrice) {
            mPricePanel.setVisibility(View.VISIBLE);
        }
    }

    // 设置推荐文本选中状态
    public void setRecommandTextSelect(boolean isSelect) {
        if (mRecommandPanel != null) {
            mRecommandPanel.setTextSelected(isSelect);
        }
    }

    // 显示推荐View
    public void onShowRecommandPanel(boolean isShow, boolean hasAnimation) {
        if (isShow) {
            // The visibility check means repeated show calls don't restart the animation or
            // reorder the children again.
            if (mRecommandPanel.getVisibility() != View.VISIBLE) {
                mRecommandPanel.setVisibility(View.VISIBLE);
                mRecommandPanel.bringToFront();
                mRecommandPanel.setTextSelected(true);
                if (hasAnimation) {
                    // The animation is attached with setAnimation rather than started directly, so
                    // it plays when the newly visible panel is next drawn.
                    mRecommandPanel.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.bottom_in));
                }
            }
        } else {
            if (mRecommandPanel.getVisibility() != View.INVISIBLE) {
                mRecommandPanel.setVisibility(View.INVISIBLE);
            }

            // Text selection is cleared on every hide call, even when the panel was already
            // invisible.
            mRecommandPanel.setTextSelected(false);
        }
    }

    // 显示价格View
    public void onShowPricePanel(boolean isShow, boolean hasAnimation) {
        if (isShow) {
            if (mPricePanel.getVisibility() != View.VISIBLE) {
                mPricePanel.setVisibility(View.VISIBLE);
                mPricePanel.bringToFront();

                if (hasAnimation) {
                    // Unlike the recommendation panel, the price panel's slide is started
                    // immediately with startAnimation.
                    mPricePanel.startAnimation(getZoomUpAnimation());
                }

            }
        } else {
            if (mPricePanel.getVisibility() != View.INVISIBLE) {
                mPricePanel.setVisibility(View.INVISIBLE);
            }
        }

    }

    // 是否正在显示推荐信息panel
    public boolean isShowingRecommandPanel() {
        return mRecommandPanel.getVisibility() == View.VISIBLE;
    }

    // 是否显示价格panel
    public boolean isShowingPricePanel() {
        return mPricePanel.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The whole result comes from the recommendation panel, so this layout never falls back to
        // its own default key handling.
        return mRecommandPanel.onKeyDown(keyCode, event);
    }

    private Animation getZoomUpAnimation() {
        // Each offset is divided by the panel's current size, so the panel must already be laid
        // out. With a width of 704, fwidth is 196/704, about 0.278, and RELATIVE_TO_SELF
        // multiplies it back to 196 scaled units.
        float fwidth = (float) StaticData.getInstance().getNumberHeight(196) / mPricePanel.getWidth();
        float fheight = (float) StaticData.getInstance().getNumberHeight(343) / mPricePanel.getHeight();
        // The panel slides in from a point 196 scaled units to the left and 343 below its final
        // place, ending at its laid-out position.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -fwidth, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fheight, Animation.RELATIVE_TO_SELF, 0);
        // Because fillAfter keeps the end state, the zero offset stays applied until
        // clearAnimation runs in the hide or show-detail methods.
        animation.setFillAfter(true);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {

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
        return animation;
    }

}
