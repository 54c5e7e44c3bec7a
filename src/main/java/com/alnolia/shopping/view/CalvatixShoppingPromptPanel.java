/*
 * Builds and drives a layer of hint widgets over a video area: a bottom-right text prompt, a loop
 * icon, a skip panel and two arrow containers. All of them sit on a transparent, full-size
 * RelativeLayout that init adds to the given parent. init must run first, because every show or
 * hide method except isShowing and showSkipPromptView uses views that init creates. Each widget is
 * switched by its own method, through its visibility and optional one-second fades. A shared
 * MyHandler carries two delayed actions: it shows the loop icon after the text prompt closes, and
 * it hides the skip panel after five seconds.
 */
package com.alnolia.shopping.view;

import android.content.Context;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.alnolia.shopping.R;
import com.alnolia.shopping.data.StaticData;
import com.alnolia.shopping.handler.WeakHandler;

public class CalvatixShoppingPromptPanel {
	/**
	 * Handler that runs showLoopPromptView or showSkipPromptView later. One instance carries both
	 * message kinds, so clearing it in either hide path cancels both.
	 */
	MyHandler mHandler = new MyHandler(this);
	private Context mContext;
	private RelativeLayout mRoot;
	TextView mPromptView;
	/**
	 * Each widget has its own fade-in and fade-out object, so starting one widget's fade never
	 * restarts another's. init gives each fade a duration of 1000 ms and sets fillAfter, so the
	 * end alpha holds.
	 */
	private final Animation mAinmationPromptShow = new AlphaAnimation(0, 1);
	private final Animation mAinmationPromptHide = new AlphaAnimation(1, 0);
	private final Animation mAinmationLoopShow = new AlphaAnimation(0, 1);
	private final Animation mAinmationLoopHide = new AlphaAnimation(1, 0);
	private final Animation mAinmationSkipShow = new AlphaAnimation(0, 1);
	private final Animation mAinmationSkipHide = new AlphaAnimation(1, 0);
	
	private static final int MSG_SHOW_LOOP = 0x01;
	private static final int MSG_CLOSE_SKIP = 0x2;
	private ImageView loopPromptView;
	private ImageView skipPromptView;
	private LinearLayout downwardView;
	private LinearLayout leftwardView;
	
	private OnClickListener listener;
	 
	/**
	 * Attached to every fade in init. Every callback body is empty, so it has no effect on the
	 * sequence.
	 */
	Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
		}
	};

	public void init(Context context, ViewGroup parent) {
		mContext = context;
		// The cast requires parent to be a RelativeLayout; any other ViewGroup throws
		// ClassCastException here.
		mRoot = (RelativeLayout) parent;
		
		RelativeLayout rl = new RelativeLayout(mContext);
		rl.setBackgroundColor(0x00000000);
		LayoutParams params3 = new LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		mRoot.addView(rl, params3);

		mPromptView = new TextView(mContext);
		mPromptView.setFocusable(false);
		mPromptView.setGravity(Gravity.CENTER);
		LayoutParams params1 = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params1.rightMargin = StaticData.getInstance().getNumberHeight(40);
		params1.bottomMargin = StaticData.getInstance().getNumberHeight(60);
		
		mPromptView.setTextColor(0xffffffff);
		mPromptView.setText(mContext
				.getString(R.string.string_video_right_bottom_prompt));
		mPromptView.setTextSize(TypedValue.COMPLEX_UNIT_PX,StaticData.getInstance().getFontSize(40));
		mPromptView.setShadowLayer(
				StaticData.getInstance().getNumberHeight(8), 0, 0,
				mContext.getResources().getColor(R.color.white_opacity_80pct));
		rl.addView(mPromptView, params1);

		// Starts hidden, so the first show() finds it not VISIBLE and runs the fade-in.
		mPromptView.setVisibility(View.INVISIBLE);

		mAinmationPromptShow.setFillAfter(true);
		mAinmationPromptShow.setDuration(1000);
		mAinmationPromptShow.setAnimationListener(mAnimationListener);
		mAinmationPromptHide.setFillAfter(true);
		mAinmationPromptHide.setDuration(1000);
		mAinmationPromptHide.setAnimationListener(mAnimationListener);
		mAinmationLoopShow.setFillAfter(true);
		mAinmationLoopShow.setDuration(1000);
		mAinmationLoopShow.setAnimationListener(mAnimationListener);
		mAinmationLoopHide.setFillAfter(true);
		mAinmationLoopHide.setDuration(1000);
		mAinmationLoopHide.setAnimationListener(mAnimationListener);
		mAinmationSkipShow.setFillAfter(true);
		mAinmationSkipShow.setDuration(1000);
		mAinmationSkipShow.setAnimationListener(mAnimationListener);
		mAinmationSkipHide.setFillAfter(true);
		mAinmationSkipHide.setDuration(1000);
		mAinmationSkipHide.setAnimationListener(mAnimationListener);
		
		
		//init downward view
		downwardView = new LinearLayout(mContext);
		// The two containers get distinct ids, so one listener given to both can tell them apart
		// through View.getId.
		downwardView.setId(20010);
		// Takes the listener stored at this moment, so setOnClickListener must be called before
		// init or the arrows keep a null listener.
		downwardView.setOnClickListener(listener);
		downwardView.setFocusable(false);
		LayoutParams dlparam = new LayoutParams(StaticData.getInstance().getNumberHeight(200),StaticData.getInstance().getNumberHeight(200));
		dlparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		dlparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		dlparam.bottomMargin = StaticData.getInstance().getNumberHeight(-50);
		downwardView.setGravity(Gravity.CENTER);
		downwardView.setVisibility(View.INVISIBLE);
		rl.addView(downwardView,dlparam);
		
		ImageView dv = new ImageView(mContext);
		dv.setScaleType(ScaleType.FIT_XY);
		dv.setImageResource(R.drawable.calvatix_shopping_bottom_forward_view);
		LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(StaticData.getInstance().getNumberHeight( 78),StaticData.getInstance().getNumberHeight( 46));
		downwardView.addView(dv, param3);
		
		//init leftview
		leftwardView = new LinearLayout(mContext);
		leftwardView.setId(20011);
		leftwardView.setOnClickListener(listener);
		leftwardView.setFocusable(false);
		LayoutParams llparam = new LayoutParams(StaticData.getInstance().getNumberHeight( 126),StaticData.getInstance().getNumberHeight( 126));
		llparam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		llparam.addRule(RelativeLayout.CENTER_VERTICAL);
		leftwardView.setGravity(Gravity.CENTER);
		leftwardView.setVisibility(View.INVISIBLE);
		rl.addView(leftwardView,llparam);
		
		ImageView lv = new ImageView(mContext);
		lv.setScaleType(ScaleType.FIT_XY);
		lv.setImageResource(R.drawable.calvatix_shopping_left_forward_view);
		LayoutParams param4 = new LayoutParams(StaticData.getInstance().getNumberHeight(46),StaticData.getInstance().getNumberHeight(78));
		leftwardView.addView(lv,param4);

		loopPromptView = new ImageView(mContext);
		loopPromptView.setScaleType(ScaleType.FIT_XY);
		loopPromptView.setImageResource(R.drawable.calvatix_shopping_video_loop_prompt);
		LayoutParams param5 = new LayoutParams(
				StaticData.getInstance().getNumberHeight(116),
				StaticData.getInstance().getNumberHeight(116));
		param5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		param5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		param5.rightMargin = StaticData.getInstance().getNumberHeight(90);
		param5.bottomMargin = StaticData.getInstance().getNumberHeight(45);
		loopPromptView.setVisibility(View.INVISIBLE);
		rl.addView(loopPromptView ,param5);
		
		skipPromptView = new ImageView(mContext);
		skipPromptView.setScaleType(ScaleType.FIT_XY);
		skipPromptView.setImageResource(R.drawable.calvatix_shopping_prompt_skip_panel);
		LayoutParams param6 = new LayoutParams(
				StaticData.getInstance().getNumberHeight(530),
				StaticData.getInstance().getNumberHeight(160));
		param6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		param6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		param6.rightMargin = StaticData.getInstance().getNumberHeight(28);
		param6.bottomMargin = StaticData.getInstance().getNumberHeight(148);
		skipPromptView.setVisibility(View.INVISIBLE);
		rl.addView(skipPromptView ,param6);

	}
	/**
	 * When showing, the fade-in restarts on every call, even if the icon is already visible;
	 * without animation, any running fade is cleared so the icon appears at once. When hiding, the
	 * view changes only if the icon is not already invisible, but the handler is cleared on every
	 * hide call, which also drops a pending skip-panel close.
	 */
	public void showLoopPromptView(boolean isShow , boolean needAnimation){
		if(isShow){
			if (loopPromptView.getVisibility() != View.VISIBLE) {
				loopPromptView.setVisibility(View.VISIBLE);
			}
			if (needAnimation) {
				loopPromptView.startAnimation(mAinmationLoopShow);
			} else {
				loopPromptView.clearAnimation();
			}
		}else{
			if (loopPromptView.getVisibility() != View.INVISIBLE) {
				if (needAnimation) {
					loopPromptView.startAnimation(mAinmationLoopHide);
				} else {
					loopPromptView.clearAnimation();
				}
				// Set right after the fade-out starts; the fade still plays, because a parent
				// keeps drawing a child that has an animation attached.
				loopPromptView.setVisibility(View.INVISIBLE);
			}
			mHandler.removeCallbacksAndMessages(null);
		}
	}
	
	public void showDownForwardView(boolean isShow){
		if(isShow){
			if(downwardView.getVisibility() != View.VISIBLE){
				downwardView.setVisibility(View.VISIBLE);
			}
			// Raises the container above its siblings in the overlay so the other widgets don't
			// cover it.
			downwardView.bringToFront();
		}else{
			if(downwardView.getVisibility() != View.INVISIBLE){
				downwardView.setVisibility(View.INVISIBLE);
			}
		}
	}
	public void showLeftForwardView(boolean isShow){
		if(isShow){
			if(leftwardView.getVisibility() != View.VISIBLE){
				leftwardView.setVisibility(View.VISIBLE);
			}
			leftwardView.bringToFront();
			
		}else{
			if(leftwardView.getVisibility() != View.INVISIBLE){
				leftwardView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Does nothing when init has not run. Showing fades the panel in only when it goes from hidden
	 * to visible, then schedules MSG_CLOSE_SKIP. Each call posts a new delayed close without
	 * removing earlier ones, so calls at 0 s and 3 s close the panel at 5 s, and that close clears
	 * the later message.
	 */
	public void showSkipPromptView(boolean show , boolean needAnimation){
		if(skipPromptView == null) return ;
		if (show) {
			if (skipPromptView.getVisibility() != View.VISIBLE) {
				skipPromptView.setVisibility(View.VISIBLE);
				skipPromptView.bringToFront();
				if (needAnimation) {
					skipPromptView.startAnimation(mAinmationSkipShow);
				} else {
					skipPromptView.clearAnimation();
				}
			}
			// hide the skip prompt again after 5 seconds
			mHandler.sendEmptyMessageDelayed(MSG_CLOSE_SKIP, 5000);
		} else {
			if (skipPromptView.getVisibility() != View.INVISIBLE) {
				skipPromptView.startAnimation(mAinmationSkipHide);
				if (needAnimation) {
					skipPromptView.startAnimation(mAinmationSkipHide);
				} else {
					skipPromptView.clearAnimation();
				}
				skipPromptView.setVisibility(View.INVISIBLE);
			}
			// Clears every pending message, including a delayed MSG_SHOW_LOOP posted by close.
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Fades in only on the change from hidden, so repeated calls don't restart the fade;
	 * bringToFront still runs on every call.
	 */
	public void show() {
		if (mPromptView.getVisibility() != View.VISIBLE) {
			mPromptView.setVisibility(View.VISIBLE);
			mPromptView.startAnimation(mAinmationPromptShow);
		}
		mPromptView.bringToFront();
	}

	/**
	 * The null check lets this be called before init, and it then returns false.
	 */
	public boolean isShowing() {
		return mPromptView != null
				&& mPromptView.getVisibility() == View.VISIBLE;
	}

	public void hide() {
		if (mPromptView.getVisibility() != View.INVISIBLE) {
			mPromptView.startAnimation(mAinmationPromptHide);
			// As with the other widgets, the fade-out keeps playing after the view is made
			// invisible.
			mPromptView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * With animation and a visible prompt, the prompt fades out and the loop icon is scheduled
	 * 1000 ms later, matching the fade length, so the icon follows the text. Without animation,
	 * any running fade is cleared and the prompt is hidden at once. In that case, and also when
	 * animation is asked for but the prompt is already hidden, MSG_SHOW_LOOP is posted with no
	 * delay.
	 */
	public void close(boolean needAnimation, boolean needShowLoop) {
		if(needAnimation){
			if(mPromptView.getVisibility() == View.VISIBLE){
				hide();
				if(needShowLoop)mHandler.sendEmptyMessageDelayed(MSG_SHOW_LOOP,1000);
				// Returning here skips the undelayed post below, so the loop icon is not scheduled
				// twice.
				return;
			}
		}else{
			mPromptView.clearAnimation();
			if (mPromptView.getVisibility() != View.INVISIBLE) {
				mPromptView.setVisibility(View.INVISIBLE);
			}
		}
		if(needShowLoop)mHandler.sendEmptyMessage(MSG_SHOW_LOOP);
	}
	/**
	 * Only stored; init passes it to the two arrow containers.
	 */
	public void setOnClickListener(OnClickListener l){
		this.listener = l;
	}
	/**
	 * Runs the delayed actions on the panel that owner yields, and drops the message if that is
	 * null. MSG_SHOW_LOOP fades the loop icon in. MSG_CLOSE_SKIP fades the skip panel out, and
	 * that also clears every other pending message.
	 */
	static class MyHandler extends WeakHandler<CalvatixShoppingPromptPanel> {
		public MyHandler(CalvatixShoppingPromptPanel t) {
			super(t);
		}

		@Override
		public void handleMessage(Message msg) {
			CalvatixShoppingPromptPanel obj = owner.get();
			if(obj != null){
				switch (msg.what) {
				case MSG_SHOW_LOOP:
					obj.showLoopPromptView(true,true);
					break;
				case MSG_CLOSE_SKIP:
					obj.showSkipPromptView(false, true);
					break;
				}
			}
		}
	};

}
