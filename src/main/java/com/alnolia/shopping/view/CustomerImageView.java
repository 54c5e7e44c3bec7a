/*
 * Image view that can report, once, that it has drawn. setNeedCall(true) arms a flag; the next
 * onDraw clears it and posts a call to the registered listener, so each arming yields at most one
 * callback and later draws stay silent.
 */
package com.alnolia.shopping.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomerImageView extends ImageView {
	
	/**
	 * Created with the view, so it posts to the looper of the thread that built the view.
	 */
	Handler mHandler = new Handler();
	
	Context mContext;
	
	OnfinishDrawListener mOnfinishDrawListener;
	private boolean needCall = false;

	public CustomerImageView(Context context) {
		super(context);
		mContext = context; 
	}
	
	public CustomerImageView(Context context, AttributeSet attrs) {
		super(context, attrs); 
		mContext = context; 
	}
	
	public CustomerImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context; 
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas); 
		if(needCall){
			needCall = false;
			// Posting runs the listener after the current draw pass rather than inside it, and the
			// listener field is read only when the posted task runs.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(mOnfinishDrawListener!=null){
						mOnfinishDrawListener.onfinishDraw();
					}
				}
			});
		}
	}
	
	public void setNeedCall(boolean needCall) {
		this.needCall = needCall;
	}
	
	public void setOnfinishDrawListener(
			OnfinishDrawListener mOnfinishDrawListener) {
		this.mOnfinishDrawListener = mOnfinishDrawListener;
	}

	public interface OnfinishDrawListener{
		public void onfinishDraw();
	}
	
}
