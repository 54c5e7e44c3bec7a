/*
 * Base activity that ties crash reporting and analytics to the lifecycle, and on destroy strips
 * images and adapters from its view tree. onStart and onStop open and close the BugSense session
 * and Google Analytics tracking as a pair. onResume and onPause do the same for TalkingData and
 * umeng. onDestroy detaches drawables first, then calls the subclass hook setDataEmpty, then
 * requests garbage collection.
 */
package com.alnolia.shopping;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.alnolia.shopping.analyze.GoogleAnalyticsTool;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

/**
 * 页面基类,在此作所有全局的初始化或销毁操作
 * 
 */
public class BaseActivity extends com.calvatix.fragment.BaseActivity {
	private static final String BUGSENSE_API_KEY = "YOUR_BUGSENSE_API_KEY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 初始化bugsense日志
		BugSenseHandler.initAndStartSession(this, BUGSENSE_API_KEY);
		BugSenseHandler.setLogging(true);
		BugSenseHandler.setLogging(1000);
		// Crash reporting is started before super.onCreate, so it is already active while the
		// parent class sets up the activity.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		BugSenseHandler.startSession(this);

		// Google Analytics Tracking
		GoogleAnalyticsTool.getInstance().activityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 应用分析: TalkingData
		TCAgent.onResume(this);
		// 应用数据统计: umeng
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		BugSenseHandler.closeSession(this);
		// Google Analytics Tracking
		GoogleAnalyticsTool.getInstance().activityStop(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 应用分析: TalkingData
		TCAgent.onPause(this);
		// 应用数据统计: umeng
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		View rootView = getDecorView();
		// Walks the window's decor view, so every view in the activity is covered, not just the
		// content layout.
		unbindDrawables(rootView);
		setDataEmpty();
		// 执行底层垃圾回收
		System.gc();
	}

	/**
	 * 清空数据,子类按需重写此方法
	 * 
	 */
	protected void setDataEmpty() {

	}

	/**
	 * 清除所有在此View上有关联的图片,清除容易产生的内存泄漏
	 * 
	 * @param view
	 */
	private void unbindDrawables(View view) {
		// A null view ends that branch of the recursion.
		if (null == view)
			return;
		// 背景
		view.setBackgroundDrawable(null);

		if (view instanceof ImageView) {
			ImageView img = (ImageView) view;
			img.setImageDrawable(null);
		}

		// Buttons and EditTexts are TextViews too, so their compound drawables are cleared here as
		// well.
		if (view instanceof TextView) {
			TextView txt = (TextView) view;
			txt.setCompoundDrawables(null, null, null, null);
		}

		if (view instanceof SeekBar) {
			SeekBar bar = (SeekBar) view;
			bar.setProgressDrawable(null);
		}

		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			// The adapter is detached only after all current children have been unbound.
			if (view instanceof AdapterView) {
				((AdapterView<?>) view).setAdapter(null);
			}
		}

	}

	private View getDecorView() {
		return getWindow().getDecorView();
	}

}
