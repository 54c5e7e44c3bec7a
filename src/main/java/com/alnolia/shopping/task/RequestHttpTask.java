package com.alnolia.shopping.task;

import com.alnolia.shopping.http.IHttpTask;

import java.util.HashMap;
import java.util.Map;

public abstract class RequestHttpTask<T> implements IHttpTask<T> {

	private String mUrl = null;
	protected Map<String, String> mParams;

	public RequestHttpTask(String url) {
		mUrl = url;
	}
	
	public void addParams(String key,String value) {
		if(mParams == null) {
			mParams = new HashMap<String, String>();
		}
		mParams.put(key, value);
	}

	@Override
	public String getHttpUrl() {
		return mUrl;
	}

	@Override
	public void setHttpUrl(String url) {
		mUrl = url;
	}

	@Override
	public void setParams(HashMap<String, String> httpMaps) {
		mParams = httpMaps;
	}

	@Override
	public Map<String, String> getParams() {
		return mParams;
	}

}
