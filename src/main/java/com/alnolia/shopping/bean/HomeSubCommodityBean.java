/*
 * Holds one topic entry shown on the home screen: a type string, a numeric id, a title, a
 * thumbnail, a background image and an int tips type, each with a getter and setter and no checks.
 */
package com.alnolia.shopping.bean;

/**
 * 首页专题(及频道、相关专题)的一项
 */
public class HomeSubCommodityBean implements Bean {

	private static final long serialVersionUID = 1L;

	private String type;

	private int id;

	private String title;

	private String thumbnail;

	/**
	 * The underscored fields are reached through camel-case accessors, getBackGroundImage and
	 * getTipsType.
	 */
	private String background_image;

	private int tips_type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getBackGroundImage() {
		return background_image;
	}

	public void setBackGroundImage(String background_image) {
		this.background_image = background_image;
	}

	public int getTipsType() {
		return tips_type;
	}

	public void setTipsType(int tips_type) {
		this.tips_type = tips_type;
	}
}
