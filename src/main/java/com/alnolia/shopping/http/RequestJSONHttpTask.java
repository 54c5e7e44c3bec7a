/*
 * IHttpTask whose result is the raw response text: getResultJsonObject returns the string
 * unchanged, so callbacks receive the body as a String.
 */
package com.alnolia.shopping.http;

import java.util.HashMap;

public class RequestJSONHttpTask implements IHttpTask<String> {
	private String mUrl = null;
	protected HashMap<String, String> mParams;

	public RequestJSONHttpTask(String httpRequest) {
		super();
		this.mUrl = httpRequest;
	}

	/**
	 * The map is created on the first add, while setParams swaps in the caller's map outright, so
	 * the order of addParams and setParams calls decides which keys survive.
	 */
	public void addParams(String key, String value) {
		if (mParams == null) {
			mParams = new HashMap<String, String>();
		}
		mParams.put(key, value);
	}

	@Override
	public String getHttpUrl() {
		return mUrl;
	}

	@Override
	public void setHttpUrl(String httpUrl) {
		this.mUrl = httpUrl;
	}

	@Override
	public HashMap<String, String> getParams() {
		return mParams;
	}

	@Override
	public void setParams(HashMap<String, String> mHttpMaps) {
		this.mParams = mHttpMaps;
	}

	@Override
	public String getResultJsonObject(String json) {
		return json;
	}
}
