/*
 * Runs one HTTP task on a worker thread and reports the result through IHttpCallback. run either
 * downloads an image with NetImageAccess or makes a text request with NetAccess. For text it
 * builds the query from the task's parameters with getHttpSignParam and lets the task parse the
 * body. Each failure is mapped to an HttpConfig error code. stop may come from another thread: the
 * volatile flag and connection field let it cancel before the request starts or while it runs.
 */
package com.alnolia.shopping.http;

import android.graphics.Bitmap;

import com.alnolia.shopping.http.net.ApiResponse;
import com.alnolia.shopping.http.net.INetBase;
import com.alnolia.shopping.http.net.NetAccess;
import com.alnolia.shopping.http.net.NetImageAccess;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;

public class TaskRunnable implements Runnable {
	private IHttpCallback cb;
	private IHttpTask<?> wtask;
	private boolean getBitmap = false;

	private volatile boolean mStop = false;

	private volatile INetBase mINetBase = null;
	
	private boolean isPost = false;

	//是否加签名
	private boolean isSign = false;
	
	public TaskRunnable(IHttpCallback cb, IHttpTask<?> wtask,
			boolean getBitmap,boolean isPost,boolean isSign) {
		super();
		this.cb = cb;
		this.wtask = wtask;
		this.getBitmap = getBitmap;
		this.isPost = isPost;
		this.isSign = isSign;
	}

	@Override
	public void run() {
		try {
			// A task stopped before it started still gets one onError call, so callers always hear
			// back.
			if (mStop) {
				if (cb != null) {
					cb.onError(HttpConfig.RUNNABLE_STOP);
				}
				return;
			}

			if (getBitmap) {
				try {
					mINetBase = new NetImageAccess();
					// Checked again after the access object exists, because stop() may have run in
					// between while mINetBase was still null.
					if (mStop) {
						mINetBase.stopNetAccess();
					}
					Bitmap bitmap = ((NetImageAccess) mINetBase).getImage(wtask
							.getHttpUrl());
					if (bitmap != null) {
						if (cb != null) {
							cb.onGetData(bitmap);
						}
					} else {
						if (cb != null) {
							cb.onError(HttpConfig.HttpImageDownFail);
						}
					}
				} catch (Exception e) {
					if (cb != null) {
						cb.onError(HttpConfig.HttpImageDownFail);
					}

					e.printStackTrace();
				}
			} else {
				try {
					mINetBase = new NetAccess();
					if (mStop) {
						mINetBase.stopNetAccess();
					}
					ApiResponse response = null;
					// Both branches send the same sorted parameter string; only the HTTP method
					// differs.
					if(isPost){
						response = (ApiResponse) ((NetAccess) mINetBase)
								.postToGetResponse(getURlString(wtask), getHttpSignParam(wtask));
					}else{
						 response = (ApiResponse) ((NetAccess) mINetBase)
								.getToGetResponse(getURlString(wtask), getHttpSignParam(wtask));
					}
					// Only a 200 response with a body counts as success, and the body text is then
					// parsed by the task itself.
					if ((response != null)
							&& (response.mResponseCode == ApiResponse.RESPONSE_OK)
							&& response.mContent != null) {

						try {
							Object json = wtask
									.getResultJsonObject(response.mContent
											.toString());
							// A null parse result is reported as a JSON analysis error instead of
							// being passed on.
							if (json != null) {
								if (cb != null) {
									cb.onGetData(json);
								}
							} else {
								if (cb != null) {
									cb.onError(HttpConfig.HttpJsonAnalysisError);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (cb != null) {
								cb.onError(HttpConfig.HttpJsonAnalysisError);
							}
						}
					} else {
						// A response with RESPONSE_CODE_TIME_OUT is reported as a timeout; every
						// other failure, including a null response, becomes HttpNoJsonResult.
						if ((response != null)
								&& (response.mResponseCode == ApiResponse.RESPONSE_CODE_TIME_OUT)) {
							if (cb != null) {
								cb.onError(HttpConfig.SocketTimeoutException);
							}
						} else {
							if (cb != null) {
								cb.onError(HttpConfig.HttpNoJsonResult);
							}
						}
					}
				} catch (Exception e) {
					if (cb != null) {
						cb.onError(HttpConfig.FAILEXCEPTION);
					}
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			// Catches anything the inner handlers let through and still reports FAILEXCEPTION.
			e.printStackTrace();
			if (cb != null) {
				cb.onError(HttpConfig.FAILEXCEPTION);
			}
		}
	}

	private String getURlString(IHttpTask<?> ltask) {
		if (ltask == null) {
			return null;
		}
		return ltask.getHttpUrl();
	}

	/**
	 * Builds key=value pairs, each side URL-encoded as UTF-8, sorts them case-insensitively and
	 * joins them with &. For example, {url: x, platform: android} becomes platform=android&url=x.
	 * With isSign set, the MD5 of that string is appended as &sign=. If encoding throws, the trace
	 * is printed and whatever was built so far is returned.
	 */
	public String getHttpSignParam(IHttpTask<?> task){
		if (task == null) {
			return null;
		}
		Map<String,String> paraMap = task.getParams();
		ArrayList<String> slist = new ArrayList<String>();
		StringBuffer buffer = new StringBuffer();
		try {
			if (paraMap != null) {
				Set<java.util.Map.Entry<String,String>> s = paraMap.entrySet();
				for(java.util.Map.Entry<String,String> e : s){
					slist.add(URLEncoder.encode(e.getKey(), "UTF-8")+"="
							+ URLEncoder.encode(e.getValue(), "UTF-8"));
				}
				Collections.sort(slist, new Comparator<String>() {
					@Override
					public int compare(String lhs, String rhs) {
						return lhs.compareToIgnoreCase(rhs);
					}
				});

				for (int i = 0 ;i< slist.size() ; i++) {
					if (i > 0) {
						buffer.append("&");
					}
					buffer.append(slist.get(i));
				}
			}
			if(isSign){
				// The sign covers the joined string before &sign is added, with nothing appended
				// after it.
				buffer.append("&sign="+getSign(buffer.toString(),""));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return buffer.toString();
	}

	/**
	 * Returns the 32-character lowercase hex MD5 of param followed by signParam; if hashing
	 * throws, the result is an empty string.
	 */
	public static String getSign(String param,String signParam){
		String signString = param + signParam;
		StringBuffer buf = new StringBuffer();
		try {
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			digest.update(signString.getBytes("UTF-8"));
			byte[] bs = digest.digest();

			for (byte b : bs) {
				// b&0xff stops negative bytes from sign-extending, so each byte prints as exactly
				// two hex digits.
				buf.append(String.format("%02x",b&0xff));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return buf.toString();
	}
	
	/**
	 * Sets the flag, and if the access object already exists, stops it too so a running request
	 * can end early.
	 */
	public void stop() {
		mStop = true;
		if (mINetBase != null) {
			mINetBase.stopNetAccess();
		}
	}

	/**
	 * Two tasks match when both URLs are non-null and equal and their built query strings are
	 * equal. Both strings use this runnable's isSign. The parameter type is IHttpTask, not Object,
	 * so this is reached only through calls with that type.
	 */
	public boolean equals(IHttpTask<?> task) {
		boolean isPATHEqual = false;
		String path1 = getURlString(this.wtask);
		String path2 = getURlString(task);
		if (path1 != null && path2 != null) {
			isPATHEqual = path1.equals(path2);
		}

		boolean isPARAMEqual = false;
		String param1 = getHttpSignParam(this.wtask);
		String param2 = getHttpSignParam(task);

		if (param1 != null && param2 != null) {
			isPARAMEqual = param1.equals(param2);
		}

		return isPATHEqual && isPARAMEqual;

	}
}
