/*
 * Requests configuration data through ListConfigTask and returns it as a ConfigBean to a listener.
 * The HTTP callbacks post to a HotHandler bound to the caller's thread, so onCheckFinish runs
 * there. A failed request is delivered as null.
 */
package com.alnolia.shopping.data;

import android.os.Handler;
import android.os.Message;

import com.alnolia.shopping.bean.ConfigBean;
import com.alnolia.shopping.http.HttpTaskFactory;
import com.alnolia.shopping.http.IHttpCallback;
import com.alnolia.shopping.task.ListConfigTask;

public class HomeConfigCheck {

	private static final int ON_LOAD_SUCCEED = 1;
	private static final int ON_LOAD_FAILED = 2;

	public static interface OnCheckFinishListener {

		void onCheckFinish(ConfigBean mConfigBean);

	}

	public static void checkConfigData(OnCheckFinishListener listener) {
		ListConfigTask mTask = new ListConfigTask();
		// Binds to the calling thread's Looper, which that thread must have.
		final HotHandler mHandler = new HotHandler(listener);
		HttpTaskFactory.getFactory().sendJsonRequest(new IHttpCallback() {

			@Override
			public void onGetData(Object resultObject) {
				mHandler.sendMessage(mHandler.obtainMessage(ON_LOAD_SUCCEED,
						resultObject));
			}

			@Override
			public void onError(String reason) {
				mHandler.sendEmptyMessage(ON_LOAD_FAILED);
			}
		}, mTask);

	}

	public static class HotHandler extends Handler {

		private OnCheckFinishListener listener;

		public HotHandler(OnCheckFinishListener listener) {
			this.listener = listener;
		}

		@Override
		public void handleMessage(Message msg) {

			// Results are discarded when no listener was given.
			if (listener == null) {
				return;
			}

			switch (msg.what) {
			case ON_LOAD_SUCCEED:
				// The task must produce a ConfigBean; any other type fails this cast.
				ConfigBean mConfigBeans = (ConfigBean) msg.obj;
				listener.onCheckFinish(mConfigBeans);
				break;
			case ON_LOAD_FAILED:
				listener.onCheckFinish(null);
				break;

			default:
				break;
			}
		}
	}
}
