/*
 * Keeps the one Application object in a static field so any code can reach a Context, sets up the
 * storage paths first thing in onCreate, and builds the image cache on first request.
 */
package com.alnolia.shopping.app;

import android.app.Application;

import com.alnolia.shopping.R;
import com.alnolia.shopping.cache.ImageCacheManager;
import com.alnolia.shopping.util.BasePath;

/** 应用入口,保存全局的Context与图片缓存 */
public class BaseApplication extends Application {
	private static BaseApplication mInstance;
	private ImageCacheManager mImageCacheManager;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		// 其它类在加载时就会读取路径,所以最先初始化
		BasePath.init(this, getString(R.string.app_name));
	}

	/**
	 * Null until onCreate has run.
	 */
	public static BaseApplication getContext() {
		return mInstance;
	}

	public synchronized ImageCacheManager getImageCacheManager() {
		if (mImageCacheManager == null) {
			mImageCacheManager = new ImageCacheManager(this);
		}
		return mImageCacheManager;
	}
}
