/*
 * Keeps a cache of frame objects by class name plus a back stack, and shows one frame at a time
 * inside a single container. The host forwards lifecycle, input, back presses and state saving
 * here, and each call goes to the current frame. switchView and switchViewWith push a frame and
 * swap it in, finish pops back, and getFrameView builds frames on first use through the
 * onInitFrameView hook. mResumed decides whether a newly attached frame gets onResume at once or
 * on the next onResume call.
 */
package com.calvatix.frame;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import java.util.HashMap;
import java.util.Stack;

public class FrameManager {
	/**
	 * Keyed by class name so each name reuses one frame instance; a null entry is retried on the
	 * next lookup.
	 */
	private HashMap<String, FrameView> mViews = null;
	/**
	 * Bottom first; the top entry is normally the current frame.
	 */
	private Stack<FrameView> mViewStack;
	private ViewGroup mContainer = null;
	private FrameView mCurrentView = null;
	/**
	 * True between onResume and onPause; a frame switched in while false waits for the next
	 * onResume.
	 */
	private boolean mResumed = false;

	public FrameView getCurrentFrame(){
		return mCurrentView;
	}

	public FrameManager(ViewGroup container) {
		mContainer = container;

		mViews = new HashMap<String, FrameView>();
		mViewStack = new Stack<FrameView>();
	}
	
	/**
	 * Returns true when there is no view or no animation, so a missing content view never blocks
	 * keys.
	 */
	private boolean getAnimationEnd(View v){
		if(v != null){
			Animation animation = v.getAnimation();
			if(animation != null){
				boolean finished = animation.hasEnded();
				Log.e("devuser", "has end");
				return finished;
			}
		}
		return true;
	}
	
	/**
	 * Saves the current frame's class and the stack's class names bottom to top, e.g. [A, B], then
	 * lets the current frame add its own keys to the same bundle.
	 */
	public void onSaveInstanceState(Bundle outState) {
		if(mCurrentView != null && outState != null){
			outState.putSerializable("current_frame", mCurrentView.getClass());			
			if(mViewStack != null){
				String[] strings = new String[mViewStack.size()];
				for (int i = 0; i < mViewStack.size(); i++) {
					strings[i] = mViewStack.get(i).getClass().getName();
				}
				outState.putStringArray("current_stack", strings);
			}
		}
		if(mCurrentView != null){
			mCurrentView.onSaveInstanceState(outState);
		}		
	}
	/**
	 * Switching to the saved class first attaches and caches it, so the rebuilt stack's last name
	 * resolves to that same instance.
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if(savedInstanceState != null){
			Class currentFrameCls = (Class) savedInstanceState.getSerializable("current_frame");
			if(currentFrameCls != null){
				switchView(currentFrameCls, null, null, false);
				String[] strings = savedInstanceState.getStringArray("current_stack");
				if(strings != null && strings.length > 0){
					// the saved stack already ends with the current frame
					mViewStack.clear();
					for (int i = 0; i < strings.length; i++) {
						FrameView fv = getFrameView(strings[i]);
						mViewStack.push(fv);
					}
				}
			}
			if(mCurrentView != null){
				mCurrentView.onRestoreInstanceState(savedInstanceState);
			}	
		}
	}
	
	public boolean dispatchKeyEvent(KeyEvent event) {
		// keys are swallowed while the current frame is still animating
		if (mCurrentView != null && (!getAnimationEnd(mCurrentView.getContent()) || mCurrentView.dispatchKeyEvent(event))) {
			return true;
		}
		return false;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		if (mCurrentView != null) {
			return mCurrentView.dispatchTouchEvent(ev);
		}
		return false;
	}

	/**
	 * The old frame is paused before its content is removed, and the new one is resumed only if
	 * the host is resumed; clearing the argument right after onResume means a frame sees its
	 * argument during one onResume only.
	 */
	private void switchView(FrameView view, Bundle argument,FrameInfo info){
		if (view == mCurrentView || view == null)
			return;

		if (mCurrentView != null) {
			if(info != null && info.mOutAnimation != null && mCurrentView.getContent() != null){
				mCurrentView.getContent().startAnimation(info.mOutAnimation);
			}
			if (mResumed)
				mCurrentView.onPause();
			mCurrentView.detach();
			if (mCurrentView.getContent() != null) {
				mCurrentView.getContent().clearFocus();
			}
		}
		mCurrentView = view;
		mCurrentView.attach(mContainer, argument);
		if (mResumed) {
			mCurrentView.onResume();
			mCurrentView.clearArgument();
		}
		if(info != null && info.mInAnimation != null && mCurrentView.getContent() != null){
			mCurrentView.getContent().startAnimation(info.mInAnimation);
		}
	}
	/**
	 * Pushes only when the frame exists and differs from the current one; a frame already lower in
	 * the stack is pushed again, so it can appear twice.
	 */
	public void switchViewWith(Class mCls, Bundle argument,FrameInfo info){
		FrameView fv = getFrameView(mCls.getName());
		if(null != fv && fv != mCurrentView){
			mViewStack.add(fv);
			switchView(fv, argument,info);
		}
		
	}
	/**
	 * With isBlackList true the cached instance is dropped first, so getFrameView builds a fresh
	 * frame instead of reusing the old one.
	 */
	public void switchView(Class mCls, Bundle argument,FrameInfo info,boolean isBlackList){
		if(isBlackList){
		FrameView fv = mViews.get(mCls.getName());
		if(null != fv)
			mViews.remove(mCls.getName());
		}
		switchViewWith(mCls,argument,info);
	}
	/**
	 * A frame attached while paused gets its onResume here and loses its argument afterwards.
	 */
	public void onResume() {
		mResumed = true;
		if (mCurrentView != null) {
			mCurrentView.onResume();
			mCurrentView.clearArgument();
		}
	}

	public void onPause() {
		if (mCurrentView != null) {
			mCurrentView.onPause();
		}
		mResumed = false;
	}

	public  static class FrameInfo{
		public Animation mInAnimation;
		public Animation mOutAnimation;
	}
	/**
	 * The frame may consume back itself; otherwise the stack is popped, and false comes back when
	 * only one frame remains so the host can handle it.
	 */
	public boolean onBackPressed() {
		if (mCurrentView != null) {
			return mCurrentView.onBackPressed() || finish(null);
		}
		return false;
	}

	/**
	 * Never pops the last entry. With stack [A, B, C], C is popped and B is shown without being
	 * pushed again, leaving [A, B].
	 */
	public boolean finish(FrameInfo info) {
		if (mViewStack != null && mViewStack.size() > 1) {
			mViewStack.pop();
			if (mViewStack.size() > 0) {
				FrameView lastView = mViewStack.lastElement();
				if (lastView != null) {
					switchView(lastView, null,info);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Links the new frame to this manager on first request; later calls return the cached
	 * instance.
	 */
	private FrameView getFrameView(String name) {
		FrameView v = mViews.get(name);
		if (v == null) {
			v = onInitFrameView(name);
			mViews.put(name, v);
			if (v != null) {
				v.setFrameManager(this);
			}
		}
		return v;
	}

	/**
	 * Returns null here, so switching to any class does nothing unless a subclass overrides this.
	 */
	public  FrameView onInitFrameView(String name) {
		return null;
	}
}
