/*
 * Holds how one section is shown and requested: its name, its image URLs and the extra request
 * parameters.
 */
package com.alnolia.shopping.bean;

import java.util.HashMap;

/**
 * 版块配置bean: 名称、图标(普通和选中)和请求列表时附加的参数
 */
public class ListConfigBean implements Bean {

	private static final long serialVersionUID = 1L;

	private String cname;

	private String[] imageUrl;

	/**
	 * Null until setParams is called, so readers have to handle a section without extra
	 * parameters.
	 */
	private HashMap<String, String> params;

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String[] getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String[] imageUrl) {
		this.imageUrl = imageUrl;
	}

	public HashMap<String, String> getParams() {
		return params;
	}

	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}
}
