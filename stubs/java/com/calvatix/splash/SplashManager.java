package com.calvatix.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.alnolia.shopping.http.HttpConfig;
import com.alnolia.shopping.http.net.ApiResponse;
import com.alnolia.shopping.http.net.NetAccess;
import com.alnolia.shopping.util.Utils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Replaces the splash SDK (not served by any registry). update() asks the splash server (through
 * HttpConfig, so shopping.server points it at the replacement server) for this channel's splash
 * image and keeps it on disk; getSplash() returns the image kept by an earlier update, or null.
 */
public class SplashManager {
	private static final String TAG = "SplashManager";
	private static final String SPLASH_URL = HttpConfig.server("http://splash.example/v1/splash");

	private final Context mContext;
	private final String mChannel;
	private final File mFile;

	public SplashManager(Context context, String channel) {
		mContext = context.getApplicationContext();
		mChannel = channel;
		mFile = new File(mContext.getFilesDir(), "splash_" + channel);
	}

	/**
	 * Fetches this channel's splash image on a thread of its own; it is shown from the next launch.
	 */
	public void update() {
		new Thread() {
			public void run() {
				try {
					String query = "channel=" + Utils.encodeUrl(mChannel) + "&source=" + Utils.encodeUrl(mContext.getPackageName())
							+ "&version=" + Utils.getAppVersionCode(mContext);
					ApiResponse r = (ApiResponse) new NetAccess().getToGetResponse(SPLASH_URL, query);
					String image = new JSONObject(r.mContent.toString()).getString("image");
					HttpURLConnection conn = (HttpURLConnection) new URL(image).openConnection();
					File tmp = new File(mFile.getPath() + ".tmp");
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(tmp);
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
					out.close();
					in.close();
					conn.disconnect();
					// Renamed only when whole, so getSplash never reads half an image.
					tmp.renameTo(mFile);
				} catch (Exception e) {
					Log.w(TAG, "splash not updated", e);
				}
			}
		}.start();
	}

	public Bitmap getSplash() {
		return mFile.exists() ? BitmapFactory.decodeFile(mFile.getPath()) : null;
	}
}
