/*
 * Holds one playback quality choice; of its four fields only belongType has a getter, while name,
 * type and url are only written.
 */
package com.alnolia.shopping.bean;

/**
 * 一种清晰度: 名称、类型、地址和所属清晰度
 */
public class PlayQualityBean implements Bean {

	private static final long serialVersionUID = 1L;

	private String name;

	private String type;

	private String url;

	private int belongType;

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getBelongType() {
		return belongType;
	}

	public void setBelongType(int belongType) {
		this.belongType = belongType;
	}
}
