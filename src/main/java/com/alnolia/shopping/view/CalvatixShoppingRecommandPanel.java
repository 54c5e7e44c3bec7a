/*
 * Shows a bold one-line title above a fixed-height scrolling window of description text, with a
 * small image below that loops a slide-and-fade animation while text is left below the window.
 * D-pad up and down, and clicks, move the text in steps of 53 scaled units, counted by selection.
 * Scroll callbacks and a Handler message share the hasFullScroll flag: reaching the bottom cancels
 * every queued message, and scrolling away from it restarts the loop. setCommodityDetail returns
 * to the top before loading new text, then starts the loop once the text proves taller than the
 * window.
 */
package com.alnolia.shopping.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alnolia.shopping.R;
import com.alnolia.shopping.data.StaticData;

public class CalvatixShoppingRecommandPanel extends RelativeLayout {
    
    private TextView mCommodityText;
    private TextView mTitle;
    private ObservableScrollView mScrollView;
    private ImageView forwardView;
    private Context mContext;
    /**
     * Message code for one check of whether the image animation should run again.
     */
    private static final int CHECK_FORWARD_LOOP_ANIMATION = 0;
    private AnimationSet mDownCurrentAnimationSet;
    
    /**
     * Told after every click on the panel, whether or not the text moved.
     */
    public OnRecommandScrollListener mOnRecommandScrollListener;

    public CalvatixShoppingRecommandPanel(Context context) {
        super(context);
        mContext = context;
        initView();
    }
    
    public CalvatixShoppingRecommandPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }
    
    public CalvatixShoppingRecommandPanel(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }
    
    /**
     * Children are built in the order title, scroll window, text inside it, image below. Each
     * BELOW rule reads the id of the view above, so ids 20010 and 20011 must be set before those
     * rules are added.
     */
    private void initView(){
        setBackgroundResource(R.drawable.calvatix_shopping_detail_recommand_bg);
        setOnClickListener(mOnClickListener);
        mTitle = new TextView(mContext);
        TextPaint tp = mTitle.getPaint();
        tp.setFakeBoldText(true);
        mTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, StaticData.getInstance()
                .getFontSize(72));
        mTitle.setTextColor(Color.WHITE);
        mTitle.setSingleLine();
        mTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mTitle.setId(20010);
        mTitle.setFocusable(false);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                StaticData.getInstance().getNumberHeight(1022),
                StaticData.getInstance().getNumberHeight(116));
        params1.leftMargin = StaticData.getInstance().getNumberHeight(58);
        params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(mTitle,params1);
        
        // A window 159 scaled units high whose listeners drive onScrollChanged and the isScrolling
        // flag.
        mScrollView = new ObservableScrollView(mContext);
        mScrollView.setVerticalScrollBarEnabled(false);
        mScrollView.setScrollViewListener(mOnScrollChangeListener);
        mScrollView.setOnScrolChangelListener(mOnScrollStateListener);
        mScrollView.setId(20011);
        mScrollView.setFocusable(false);
        mScrollView.setNoTouchMode(true);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                StaticData.getInstance().getNumberHeight(992),
                StaticData.getInstance().getNumberHeight(159));
        params2.leftMargin = StaticData.getInstance().getNumberHeight(68);
        params2.addRule(RelativeLayout.BELOW, mTitle.getId());
        addView(mScrollView,params2);
        
        mCommodityText = new TextView(mContext);
        mCommodityText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mCommodityText.setTextSize(TypedValue.COMPLEX_UNIT_PX, StaticData.getInstance()
              .getFontSize(34));
        mCommodityText.setTextColor(0xffdfc6d4);
        mCommodityText.setLineSpacing(StaticData.getInstance().getNumberHeight(12), 1);
        mCommodityText.setFocusable(false);
        // The text grows to its full height, and that height minus the 159 window is the scroll
        // range used below.
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        mScrollView.addView(mCommodityText,params3);
        
        forwardView = new ImageView(mContext);
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
                StaticData.getInstance().getNumberHeight(38),
                StaticData.getInstance().getNumberHeight(20));
        params4.leftMargin = StaticData.getInstance().getNumberHeight(545);
        params4.topMargin = StaticData.getInstance().getNumberHeight(5);
        forwardView.setImageResource(R.drawable.calvatix_shopping_detail_forward_iv);
        forwardView.setVisibility(View.INVISIBLE);
        forwardView.setFocusable(false);
        params4.addRule(RelativeLayout.BELOW, mScrollView.getId());
        addView(forwardView,params4);
        initData();
    }
    
    /**
     * Builds a one-second animation that moves the image down by its own height (RELATIVE_TO_SELF
     * 1.0) while fading it from opaque to clear. Passing true makes both parts share one
     * interpolator. setFillAfter keeps the end state until the next clearAnimation and restart.
     * The end listener queues the next check, so one loop is about one second of animation plus
     * one second of pause.
     */
    public void initData(){
        mDownCurrentAnimationSet = new AnimationSet(true);
        Animation mDownCurrentAnimation=new TranslateAnimation(
                  TranslateAnimation.RELATIVE_TO_SELF,0.0f,
                   TranslateAnimation.RELATIVE_TO_SELF,0.0f,
                   TranslateAnimation.RELATIVE_TO_SELF,0.0f,
                   TranslateAnimation.RELATIVE_TO_SELF,1.0f);
        mDownCurrentAnimationSet.addAnimation(mDownCurrentAnimation);
        
        Animation mainFadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
        mDownCurrentAnimationSet.addAnimation(mainFadeOutAnim);
        
        mDownCurrentAnimationSet.setAnimationListener(mAnimationListener);
        
        mDownCurrentAnimationSet.setDuration(1000);
        mDownCurrentAnimationSet.setFillAfter(true);
     }
    
    /**
     * A MARQUEE line only scrolls while the view is selected or focused, and the title is not
     * focusable, so this call starts and stops it.
     */
    public void setTextSelected(boolean isSelect){
        if(mTitle != null){
            mTitle.setSelected(isSelect);
        }
    }
    
    private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
        
        @Override
        public void onAnimationStart(Animation animation) {
        }
        
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
        
        @Override
        public void onAnimationEnd(Animation animation) {
            // Chains the loop; removeCallbacksAndMessages(null) elsewhere breaks the chain.
            mHandler.sendEmptyMessageDelayed(CHECK_FORWARD_LOOP_ANIMATION,1000);
        }
    };
    
    private OnClickListener mOnClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // At the bottom, a click jumps back to the top and resets the count. Otherwise it acts
            // as one D-pad down step.
            if (isFullScrollDown) {
                mScrollView.fullScroll(ScrollView.FOCUS_UP);
                selection = 1;
                isFullScrollDown = false;
            } else {
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_DPAD_DOWN);
                onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, event);
            }
            if (mOnRecommandScrollListener != null) {
                mOnRecommandScrollListener.onScrolling();
            }
        }
    };
    
    /**
     * True while the text is within 5 scaled units of its bottom; the Handler skips the animation
     * while it is set.
     */
    boolean hasFullScroll = false;
    public ObservableScrollView.ScrollViewListener mOnScrollChangeListener = new ObservableScrollView.ScrollViewListener() {
        
        @Override
        public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx,
                int oldy) {
            // Distance left below the window is text height minus window height minus offset y.
            // For example, a 400-high text in a 159 window scrolled to 238 leaves 3, which counts
            // as the bottom.
            if (mCommodityText.getHeight() - mScrollView.getHeight() - y <= StaticData
                    .getInstance().getNumberHeight(5)) {
                hasFullScroll = true;
                // Also drops any runnable still pending from setCommodityDetail.
                mHandler.removeCallbacksAndMessages(null);
            } else {
                // Checks only if none is queued, so repeated scroll events do not stack checks.
                if (!mHandler.hasMessages(CHECK_FORWARD_LOOP_ANIMATION)) {
                    mHandler.sendEmptyMessage(CHECK_FORWARD_LOOP_ANIMATION);
                }
                hasFullScroll = false;
            }

        }

    };

    boolean isScrolling = false;
    public ObservableScrollView.OnScrollChangeListener mOnScrollStateListener = new ObservableScrollView.OnScrollChangeListener() {

        @Override
        public void onScrollOver() {
            isScrolling = false;
        }

        @Override
        public void onScroll() {
            isScrolling = true;
        }
    };
    
    /**
     * Selection n means the window sits (n - 1) steps of 53 scaled units down; 1 is the top.
     */
    int selection = 1;
    /**
     * Set only when a down step snapped to the bottom; a click reads it to choose between jumping
     * to the top and stepping down.
     */
    private boolean isFullScrollDown = false;
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // The target is (selection - 2) steps. At selection 1 it is negative, so the
                    // key goes to super. Half a step or less snaps to the top: selection 2 gives 0
                    // and scrolls fully up, and selection 3 gives 53 and scrolls smoothly.
                    int sc = (selection - 2)
                            * StaticData.getInstance().getNumberHeight(53);
                    if (sc >= 0) {
                        if (sc <= StaticData.getInstance().getNumberHeight(
                                53) / 2) {
                            mScrollView.fullScroll(ScrollView.FOCUS_UP);
                        } else {
                            mScrollView.smoothScrollTo(0, sc);
                        }
                        selection--;
                        isFullScrollDown = false;
                        ret = true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // s is the next step's offset, and the range is text height minus 159. For a
                    // 400-high text the range is 241. Selection 5 gives 212, 29 short of the end,
                    // so it scrolls smoothly. Selection 6 gives 265, 24 past the end, so it snaps
                    // to the bottom. Selection 7 gives 318, 77 past, so the key stays unhandled.
                    int s = selection
                            * StaticData.getInstance().getNumberHeight(53);

                    // Already a full line past the end of the text: nothing left to scroll
                    if (s > mCommodityText.getHeight()
                            - StaticData.getInstance().getNumberHeight(159)
                            && s
                                - (mCommodityText.getHeight() - StaticData
                                        .getInstance().getNumberHeight(159)) >= StaticData
                                .getInstance().getNumberHeight(53)) {
                        break;
                    }
                    // Within half a step of the end, or less than a full step past it, snap fully
                    // down.
                    if (mCommodityText.getHeight()
                            - StaticData.getInstance().getNumberHeight(159)
                            - s <= StaticData.getInstance().getNumberHeight(
                            53) / 2) {
                        mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        isFullScrollDown = true;
                    } else {
                        mScrollView.smoothScrollTo(0, s);
                    }
                    selection++;
                    ret = true;
                    break;
            }
        }
        // Unhandled keys and every non-down action fall to the default handling.
        return ret ? ret : super.onKeyDown(keyCode, event);
    }
    
    public void setCommodityTitle(String text){
        if(mTitle != null){
            mTitle.setText(text);
        }
    }
    
    /**
     * Null or empty text clears the panel. Otherwise position and count are reset before the text
     * changes. The height is read a second later, once layout has run, and the loop starts only if
     * the text exceeds the 159 window.
     */
    public void setCommodityDetail(String text){
        if(TextUtils.isEmpty(text)){
            reSet();
        }else if(mCommodityText != null){
            mScrollView.fullScroll(ScrollView.FOCUS_UP);
            selection = 1;
            isFullScrollDown = false;
            mCommodityText.setText(text);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mCommodityText.getHeight() > StaticData.getInstance()
                            .getNumberHeight(159)) {
                        mHandler.sendEmptyMessage(CHECK_FORWARD_LOOP_ANIMATION);
                    }
                }
            }, 1000);
        }
    }
    
    /**
     * Returns to the empty state and cancels everything queued on the Handler.
     */
    private void reSet() {
        mScrollView.fullScroll(ScrollView.FOCUS_UP);
        selection = 1;
        isFullScrollDown = false;
        mCommodityText.setText("");
        mHandler.removeCallbacksAndMessages(null);
        forwardView.setVisibility(View.INVISIBLE);
    }
    
    //CHECK_FORWARD_LOOP_ANIMATION
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if(mHandler == null)return;
            switch(msg.what){
                case CHECK_FORWARD_LOOP_ANIMATION:
                    // At the bottom, a check does nothing, so the loop ends. Otherwise, text
                    // taller than the window restarts the animation from its start. Text that fits
                    // hides the image and clears its animation, which also ends the loop, since no
                    // animation end follows.
                    if (!hasFullScroll) {
                        if (mCommodityText.getHeight()>mScrollView.getHeight()) {
                            forwardView.clearAnimation();
                            forwardView.startAnimation(mDownCurrentAnimationSet);
                        } else {
                            if(forwardView.getVisibility() != View.INVISIBLE){
                                forwardView.clearAnimation();
                                forwardView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                    break;
            }
        }  
    };
    
    public void setOnRecommandScrollListener(OnRecommandScrollListener l) {
        mOnRecommandScrollListener = l;
    }

    public interface OnRecommandScrollListener {
        void onScrolling();

    }
}
