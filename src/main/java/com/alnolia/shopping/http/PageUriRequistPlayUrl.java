/*
 * Turns a page URI into a play URL by sending a PlayUrlGetTask through HttpTaskFactory and passing
 * the outcome to a listener. The instance method wraps the static request in an IHttpCallback that
 * puts the page URI into a Message and posts it to PUMPHandler. PUMPHandler then calls
 * onRequistSuccessed or onRequistFailed on the looper of the thread that built this object. Only
 * one listener is stored, so when requests overlap, every reply goes to the listener passed most
 * recently.
 */
package com.alnolia.shopping.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alnolia.shopping.bean.PlayUrlBean;
import com.alnolia.shopping.task.PlayUrlGetTask;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 根据pageUri请求播放url
 */
public class PageUriRequistPlayUrl {

	
	private static final String TG = "PageUriPlayer::";
	private static final String MSG_DATA_PAGE_URI = "page_uri"; 
	private OnPlayUrlRequistListener mListener;
	/**
	 * Built with Handler's no-argument constructor, so it binds to the looper of the thread that
	 * creates this object, and that thread must have a looper.
	 */
	private final PUMPHandler mHandler = new PUMPHandler(this);
	
	/**
	 * 请求PlayUri
	 */
	public static void requistPlayUri(String pageUri,IHttpCallback httpCallback){
		
		 PlayUrlGetTask mPlayUrlGetTask = new PlayUrlGetTask();
		 // The request carries just two parameters: platform, fixed to android, and url, set to
		 // the page URI.
		 HashMap<String, String> params = new HashMap<String, String>();
	     params.put("platform", "android");
	     params.put("url", pageUri);
	     mPlayUrlGetTask.setParams(params);
	     HttpTaskFactory.getFactory().sendJsonRequest(httpCallback, mPlayUrlGetTask);

	}
	
	
	
	/**
	 * 请求PlayUri
	 */
	public void requistPlayUri(final String pageUri,OnPlayUrlRequistListener requistListener){
		
		// A null or empty pageUri is dropped with a log line, and the listener gets neither
		// success nor failure.
		if(TextUtils.isEmpty(pageUri)){
			Log.e(TG + "requistPlayUri", " requist failed because pageUri is empty");
			return;
		}
		
		mListener = requistListener; //不管请求几次都用最后一个请求的listener作为都回监听者
		
		 IHttpCallback callback = new IHttpCallback() {
				
				// 播放网页的链接上去获取播放链接成功
				@Override
				public void onGetData(Object resultObject) {
					// The page URI goes in the bundle so the listener can tell which request this
					// reply belongs to, and the parsed result goes in obj.
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString(MSG_DATA_PAGE_URI, pageUri);
					msg.setData(data);
		            msg.obj = resultObject;
		            msg.what = PUMPHandler.MSG_PLAY_URL_SUCCESSED;
		            mHandler.sendMessage(msg);
				}

				// 播放网页的链接上去获取播放链接失败
				@Override
				public void onError(String errorMessage) {
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString(MSG_DATA_PAGE_URI, pageUri);
					msg.setData(data);
		            msg.what = PUMPHandler.MSG_PLAY_URL_FAILED;
		            mHandler.sendMessage(msg);
				}
			};
			
			//去请求
			requistPlayUri(pageUri,callback);
		}
		
	
	
	/**
	 * 请求播放url的回调
	 * 
	 */
	public static interface OnPlayUrlRequistListener {
		/*请求成功，回调方法*/
		public void onRequistSuccessed(String pageUri,PlayUrlBean mPlayUrlBean);

		/*请求失败，回调方法*/
		public void onRequistFailed(String pageUri);

	}

	//handler 来在主线程回调mListener
	static class PUMPHandler extends Handler {
		public static final int  MSG_PLAY_URL_SUCCESSED = 1;
		public static final int  MSG_PLAY_URL_FAILED = 2;
		
		/**
		 * Held weakly so a queued message does not keep the requester alive once nothing else
		 * refers to it.
		 */
		final WeakReference<PageUriRequistPlayUrl> owner;

		PUMPHandler(PageUriRequistPlayUrl mp) {
			this.owner = new WeakReference<PageUriRequistPlayUrl>(mp);
		}
		

		@Override
		public void handleMessage(Message msg) {

			// Stays null when the message has no bundle, and the listener then receives a null
			// page URI.
			String httpUrl = null;
			
			PageUriRequistPlayUrl mp = owner.get();
			// If the owner has been collected or no listener was ever set, the reply is logged and
			// dropped.
			if(mp == null || mp.mListener == null){
				Log.e(TG + "PUMPHandler::handleMessage", "mp is null or mp.l is null");
				return;
			}
			
			Bundle data = msg.getData();
			if(data != null){
				httpUrl = data.getString(MSG_DATA_PAGE_URI);
			}
			
			//根据不同的信息回掉不同的方法
			switch(msg.what){
				case MSG_PLAY_URL_SUCCESSED:
					// The cast expects the task's parsed result to be a PlayUrlBean; any other
					// type throws ClassCastException here.
					mp.mListener.onRequistSuccessed(httpUrl,(PlayUrlBean)msg.obj);
					break;
					
				case MSG_PLAY_URL_FAILED:
					mp.mListener.onRequistFailed(httpUrl);
					break;
					
			}
		}
	}
	
	
}
