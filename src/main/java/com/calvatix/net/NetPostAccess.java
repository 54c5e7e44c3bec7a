/*
 * Sends blocking HTTP POST and GET requests and gathers the body of a 200 response into a
 * NetResponse. Each call opens its own connection with a 5 second connect timeout and releases the
 * reader, stream and connection in finally. Exceptions are printed and swallowed, so a request
 * that fails before a status arrives returns code 0 with empty content. A volatile flag set by
 * stopNetAccess, usually from another thread, lets the GET path return early at several
 * checkpoints. Nothing in the class clears the flag, so every later GET on this instance returns
 * at once.
 */
package com.calvatix.net;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class NetPostAccess {

	private final static String TAG = "NetAccess";

	/**
	 * Volatile so a write from another thread is seen inside a running GET read loop.
	 */
	private volatile boolean mStop = false;

	public static class NetResponse {
		public StringBuilder mContent = new StringBuilder();
		/**
		 * Stays 0 when the request fails before a status code is read.
		 */
		public int mResponseCode;
	}

	public NetResponse postToGetResponse(String pPath, String pParameter) {

		if (TextUtils.isEmpty(pParameter)) {
			throw new IllegalArgumentException(
					"can not use empty path or parameter to request!");
		}

		NetResponse response = new NetResponse();
		HttpURLConnection urlConn = null;
		OutputStream ous = null;
		BufferedReader reader = null;
		try {

			URL url = new URL(pPath);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setRequestMethod("POST");
			urlConn.setDoOutput(true);
			urlConn.setConnectTimeout(5000);
			urlConn.setReadTimeout(5000);

			urlConn.addRequestProperty("Connection", "close");
			if (pParameter == null) {
				urlConn.addRequestProperty("Content-Length", "0");
			} else {
				// getBytes uses the platform default charset, so the length counts bytes, not
				// chars: "a=é" is 4 bytes in UTF-8.
				byte[] b = pParameter.getBytes();
				urlConn.addRequestProperty("Content-Length", "" + b.length);
				ous = urlConn.getOutputStream();
				ous.write(b);
			}

			// Reading the status code sends the request, so the body must already be written by
			// this point.
			response.mResponseCode = urlConn.getResponseCode();
			if (response.mResponseCode == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = urlConn.getInputStream();
				reader = new BufferedReader(new InputStreamReader(inputStream,
						"UTF-8"));
				String temp = null;

				// readLine drops line terminators, so multi-line bodies are joined with no
				// separators; content stays empty for any non-200 code.
				while ((temp = reader.readLine()) != null) {
					response.mContent.append(temp);
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (ous != null) {
				try {
					ous.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
		return response;
	}

	/**
	 * The parameter string is appended after "?" as given, so the caller must encode it first; an
	 * empty parameter sends the bare path.
	 */
	public NetResponse getToGetResponse(String pPath, String pParameter) {

		if (TextUtils.isEmpty(pPath)) {
			throw new IllegalArgumentException(
					"can not use empty path or parameter to request!");
		}

		NetResponse response = new NetResponse();
		HttpURLConnection urlConn = null;
		BufferedReader reader = null;
		if (mStop)
			return response;

		try {

			URL url = TextUtils.isEmpty(pParameter) ? new URL(pPath)
					: new URL(pPath + "?" + pParameter);

			Log.v(TAG, "access " + pPath + "?" + pParameter);

			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setRequestMethod("GET");

			urlConn.setConnectTimeout(5000);
			urlConn.setReadTimeout(6000);

			// A return inside try still runs finally, so the connection is closed; a stop inside
			// the loop returns the lines read so far.
			if (mStop)
				return response;

			response.mResponseCode = urlConn.getResponseCode();
			if (response.mResponseCode == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = urlConn.getInputStream();
				reader = new BufferedReader(new InputStreamReader(inputStream,
						"UTF-8"));
				String temp = null;

				while ((temp = reader.readLine()) != null) {
					if (mStop)
						return response;
					response.mContent.append(temp);
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
		return response;
	}

	public void stopNetAccess() {
		mStop = true;
	}
}
