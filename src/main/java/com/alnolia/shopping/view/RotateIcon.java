package com.alnolia.shopping.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.alnolia.shopping.R;

/**
 * 旋转图标
 */
public class RotateIcon extends ImageView{
	
	private Animation rotate = null;

	/**
	 * Only this constructor sets the default image and scale type; both load the rotation.
	 */
	public RotateIcon(Context context) {
		super(context);
		setImageResource(R.drawable.calvatix_shopping_video_loading_enlarge_bg);
		rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
		setScaleType(ScaleType.FIT_XY);
	}
	
	public RotateIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
	}
	
	/**
	 * 设置旋转图标
	 * @param resId
	 */
	public void setResouce(int resId){
		setImageResource(resId);
	}
	
	/**
	 * 开始旋转
	 */
	public void startRotate(){
		startAnimation(rotate);
	}
	
	/**
	 * 关闭旋转
	 */
	public void stopRotate(){
		// Stops the rotation; startRotate starts it again from the beginning.
		clearAnimation();	
	}

}
