/*
 * Frame showing a rotating loading icon with an optional centred text of the current inbound speed
 * stacked on it. Visibility drives both. Becoming visible starts the rotation and, if speed
 * display is on, starts the TrafficStatsUtil sampler and hooks a callback that writes each reading
 * into the text; hiding or going gone undoes those steps. setShowSpeed only records the choice, so
 * it must be called before the view is made visible to take effect.
 */
package com.alnolia.shopping.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alnolia.shopping.data.StaticData;
import com.alnolia.shopping.util.TrafficStatsUtil;

/**
 * 旋转显示实时网速
 * */
public class RotateView extends FrameLayout{
	
	private RotateIcon rotateIcon;
	private TextView speedTv;
	private boolean isShowSpeed = false;
	private TrafficStatsUtil mTrafficStatsUtil = null;
	

	public RotateView(Context context) {
		super(context);
		init();
	}
	
	public RotateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public RotateView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		
		mTrafficStatsUtil = TrafficStatsUtil.getInstance();
		
		//icon
		rotateIcon = new RotateIcon(getContext());
		// This RotateIcon constructor also sets the default loading image and FIT_XY scaling.
		addView(rotateIcon, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		
		
		speedTv  = new TextView(getContext());
		speedTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, StaticData.getInstance().getFontSize(33));
		speedTv.setTextColor(Color.WHITE);
		speedTv.setGravity(Gravity.CENTER);
		// Stays hidden until setVisibility(VISIBLE) runs with speed display on.
		speedTv.setVisibility(View.GONE);
		addView(speedTv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
	}
	
	@Override
	public void setVisibility(int visibility) {
		
		switch (visibility) {
		case View.VISIBLE:
			if(isShowSpeed) {
				mTrafficStatsUtil.start();
				speedTv.setVisibility(View.VISIBLE);
				mTrafficStatsUtil.setTrafficStatsTimer(new TrafficStatsUtil.TrafficStatsTimer() {
					@Override
					public void notifySpeed(long inspeed, long outspeed) {
						// Only the inbound figure is shown; outspeed is ignored.
						speedTv.setText(TrafficStatsUtil.convertSpeedFormat(inspeed));
					}
				});
			}
			rotateIcon.startRotate();
			break;
		case View.GONE:
		case View.INVISIBLE:
			if(isShowSpeed) {
				mTrafficStatsUtil.stop();
				speedTv.setVisibility(View.GONE);
				mTrafficStatsUtil.setTrafficStatsTimer(null);
			}
			rotateIcon.stopRotate();
			break;
		default:
			break;
		}
		// Children are switched before the frame's own visibility changes; values other than the
		// three constants pass straight through.
		super.setVisibility(visibility);
	}

	@Override
	protected void onDetachedFromWindow() {
		// A screen closed while the speed shows stops the sampler as hiding does.
		if (isShowSpeed && getVisibility() == View.VISIBLE) {
			// A hidden view has already stopped the sampler, hence the visibility check.
			mTrafficStatsUtil.stop();
			mTrafficStatsUtil.setTrafficStatsTimer(null);
		}
		super.onDetachedFromWindow();
	}
	
	public void setShowSpeed(boolean isShowSpeed) {
		this.isShowSpeed = isShowSpeed;
	}

	public void setResource(int id) {
		rotateIcon.setResouce(id);
	}

	public void refreshRotate(){
		if(rotateIcon!=null){
			rotateIcon.startRotate();
		}
	}
	
	public void stopRotate(){
		if(rotateIcon!=null){
			rotateIcon.stopRotate();
		}
	}
}
