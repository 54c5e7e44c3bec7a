package com.calvatix.update;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnolia.shopping.R;
import com.alnolia.shopping.http.net.ApiResponse;
import com.alnolia.shopping.http.net.NetAccess;
import com.alnolia.shopping.util.Utils;
import com.tv.plugin.download.FileDownLoad;

import org.json.JSONObject;

import java.io.File;

/**
 * Replaces the self-update SDK (not served by any registry). update() asks the update URL for the
 * newest version of this channel and language; when it is newer than the app's versionCode, a
 * dialog of the calvatix_update_* resources offers it: confirm downloads the package with
 * progress and hands it to the package installer, cancel closes.
 */
public class CalvatixUpdateManager {
	private static final String TAG = "CalvatixUpdateManager";
	private static CalvatixUpdateManager sInstance;

	/**
	 * Hears whether the check found a newer version.
	 */
	public interface OnUpdateListener {
		void onUpdate(boolean hasNewer);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Context mContext;
	private String mLanguage;
	private String mUpdateUrl;
	private String mChannel;

	public static synchronized CalvatixUpdateManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new CalvatixUpdateManager();
		}
		// The dialog needs the caller's (activity) context.
		sInstance.mContext = context;
		return sInstance;
	}

	public void setLanguage(String language) {
		mLanguage = language;
	}

	public void setUpdateUrl(String url) {
		mUpdateUrl = url;
	}

	public void setChannel(String channel) {
		mChannel = channel;
	}

	/**
	 * Checks on a thread of its own. With showDialog a newer version is offered in the dialog; with
	 * showProgress the dialog stays open with the download's progress once confirmed.
	 */
	public void update(final boolean showDialog, final boolean showProgress, final OnUpdateListener listener) {
		final Context context = mContext;
		final String url = mUpdateUrl;
		final String query = "channel=" + Utils.encodeUrl(mChannel) + "&language=" + Utils.encodeUrl(mLanguage) + "&source="
				+ Utils.encodeUrl(context.getPackageName()) + "&version=" + Utils.getAppVersionCode(context);
		new Thread() {
			public void run() {
				JSONObject newest = null;
				try {
					ApiResponse r = (ApiResponse) new NetAccess().getToGetResponse(url, query);
					JSONObject o = new JSONObject(r.mContent.toString());
					if (o.getInt("version_code") > Utils.getAppVersionCode(context)) {
						newest = o;
					}
				} catch (Exception e) {
					Log.w(TAG, "update check failed", e);
				}
				final JSONObject found = newest;
				mHandler.post(new Runnable() {
					public void run() {
						if (listener != null) {
							listener.onUpdate(found != null);
						}
						if (found != null && showDialog) {
							showDialog(context, found, showProgress);
						}
					}
				});
			}
		}.start();
	}

	private void showDialog(final Context context, final JSONObject newest, final boolean showProgress) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundResource(R.drawable.calvatix_update_dialog_bg);
		TextView title = new TextView(context);
		title.setText(context.getString(R.string.calvatix_update_title_content_string, newest.optString("version_name")));
		final TextView state = new TextView(context);
		state.setText(R.string.calvatix_update_download_content_string);
		final ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		bar.setProgressDrawable(context.getResources().getDrawable(R.drawable.calvatix_update_progress_bar));
		final Button confirm = new Button(context);
		confirm.setText(R.string.calvatix_update_confirm_button_content_string);
		confirm.setBackgroundResource(R.drawable.calvatix_update_button_bg);
		final Button cancel = new Button(context);
		cancel.setText(R.string.calvatix_update_cancel_button_content_string);
		cancel.setBackgroundResource(R.drawable.calvatix_update_button_bg);
		state.setVisibility(View.GONE);
		bar.setVisibility(View.GONE);
		root.addView(title);
		root.addView(state);
		root.addView(bar);
		root.addView(confirm);
		root.addView(cancel);
		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirm.setVisibility(View.GONE);
				state.setVisibility(View.VISIBLE);
				bar.setVisibility(View.VISIBLE);
				cancel.setText(R.string.calvatix_update_hide_content_string);
				cancel.requestFocus();
				if (!showProgress) {
					dialog.dismiss();
				}
				download(context, newest, dialog, bar);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(root);
		dialog.show();
		confirm.requestFocus();
	}

	private void download(final Context context, JSONObject newest, final Dialog dialog, final ProgressBar bar) {
		String url = newest.optString("url");
		FileDownLoad load = new FileDownLoad();
		load.setParams(url, context.getExternalCacheDir().getPath(), FileDownLoad.getSavePath(url),
				newest.optString("md5"), new FileDownLoad.DownloadCallback() {
					public void notifyDownload(final int total, final int now) {
						mHandler.post(new Runnable() {
							public void run() {
								bar.setMax(total);
								bar.setProgress(now);
							}
						});
					}

					public void notifyStatus(final int status, String url, final String savePath) {
						if (status == FileDownLoad.STATUS_BEGIN_DOWNLOAD) {
							return;
						}
						mHandler.post(new Runnable() {
							public void run() {
								dialog.dismiss();
								if (status == FileDownLoad.STATUS_FINISH || status == FileDownLoad.STATUS_EXISTED) {
									Intent install = new Intent(Intent.ACTION_VIEW);
									install.setDataAndType(Uri.fromFile(new File(savePath)), "application/vnd.android.package-archive");
									install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(install);
								}
							}
						});
					}

					public void notifyCheck(boolean isValidity) {
					}
				});
		new Thread(load).start();
	}
}
