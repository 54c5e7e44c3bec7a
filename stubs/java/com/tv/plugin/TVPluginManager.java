package com.tv.plugin;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alnolia.shopping.http.HttpConfig;
import com.alnolia.shopping.http.net.ApiResponse;
import com.alnolia.shopping.http.net.NetAccess;
import com.alnolia.shopping.util.Utils;
import com.tv.plugin.download.FileDownLoad;

import org.json.JSONObject;

import java.io.File;

/**
 * Stand-in for the promotion (ad) plugin SDK, not served by any registry. init asks the promotion
 * server (through HttpConfig, so shopping.server points it at the replacement server) for the
 * current promotion; when isNeedShowDialog(sn) says so, it fills the subclass's views and shows its
 * dialog. The cancel view closes it; the download view swaps the operation view for the progress
 * view and downloads the package with FileDownLoad, reporting setProgress(total, now).
 */
public abstract class TVPluginManager {
	private static final String TAG = "TVPluginManager";
	private static final String PROMOTION_URL = HttpConfig.server("http://promotion.example/v1/promotion");

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public void init(final Context context, final String pkgNamePlatform, final String password) {
		new Thread() {
			public void run() {
				try {
					String query = "password=" + Utils.encodeUrl(password) + "&source=" + Utils.encodeUrl(pkgNamePlatform)
							+ "&version=" + Utils.getAppVersionCode(context);
					ApiResponse r = (ApiResponse) new NetAccess().getToGetResponse(PROMOTION_URL, query);
					final JSONObject promotion = new JSONObject(r.mContent.toString());
					mMainHandler.post(new Runnable() {
						public void run() {
							show(context, promotion);
						}
					});
				} catch (Exception e) {
					Log.w(TAG, "no promotion", e);
				}
			}
		}.start();
	}

	private void show(final Context context, final JSONObject promotion) {
		if (!isNeedShowDialog(promotion.optInt("sn"))) {
			return;
		}
		((TextView) getTitle()).setText(promotion.optString("title"));
		((TextView) getAppNameView()).setText(promotion.optString("app_name"));
		((TextView) getContentView()).setText(promotion.optString("content"));
		setIconPath(promotion.optString("icon"));
		getCancelView().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});
		getDownRightNowView().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getOperationView().setVisibility(View.GONE);
				getProgressView().setVisibility(View.VISIBLE);
				download(context, promotion.optString("url"), promotion.optString("md5"));
			}
		});
		getDialog().show();
	}

	private void download(Context context, String url, String md5) {
		FileDownLoad load = new FileDownLoad();
		load.setParams(url, context.getExternalCacheDir().getPath(), FileDownLoad.getSavePath(url), md5,
				new FileDownLoad.DownloadCallback() {
					public void notifyDownload(final int total, final int now) {
						mMainHandler.post(new Runnable() {
							public void run() {
								setProgress(total, now);
							}
						});
					}

					public void notifyStatus(final int status, String url, final String savePath) {
						mMainHandler.post(new Runnable() {
							public void run() {
								if (status == FileDownLoad.STATUS_EXISTED) {
									int size = (int) new File(savePath).length();
									setProgress(size, size);
								} else if (status < 0) {
									// Failed: the buttons come back for another try.
									getProgressView().setVisibility(View.GONE);
									getOperationView().setVisibility(View.VISIBLE);
								}
							}
						});
					}

					public void notifyCheck(boolean isValidity) {
					}
				});
		new Thread(load).start();
	}

	protected abstract View getCancelView();

	protected abstract Dialog getDialog();

	protected abstract View getDownRightNowView();

	protected abstract View getOperationView();

	protected abstract View getProgressView();

	protected abstract View getTitle();

	protected abstract View getAppNameView();

	protected abstract View getContentView();

	protected abstract boolean isNeedShowDialog(int sn);

	protected abstract void setIconPath(String path);

	protected abstract void setProgress(int total, int current);
}
