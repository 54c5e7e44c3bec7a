/*
 * Base for typed HTTP tasks: it holds the request URL and a parameter map, and leaves the rest of
 * IHttpTask to subclasses.
 */
package com.alnolia.shopping.http;

import java.util.HashMap;
import java.util.Map;

public abstract class RequestHttpTask<T> implements IHttpTask<T> {
	private String mUrl = null;
	protected Map<String, String> mParams;

	public RequestHttpTask(String httpRequest) {
		super();
		this.mUrl = httpRequest;
	}

	/**
	 * The map is created on the first add; a later setParams replaces it, and keys added here are
	 * lost.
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
	public void setParams(HashMap<String, String> mHttpMaps) {
		this.mParams = mHttpMaps;
	}

	@Override
	public Map<String, String> getParams() {
		return mParams;
	}
}
