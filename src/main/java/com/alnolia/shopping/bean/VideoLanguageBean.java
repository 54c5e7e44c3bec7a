/*
 * Holds one language choice; only its int type can be read back, while name and current are only
 * set.
 */
package com.alnolia.shopping.bean;

/**
 * 一种语言: 名称、类型和是否为当前语言
 */
public class VideoLanguageBean implements Bean {

	private static final long serialVersionUID = 1L;

	private String name;

	private int type;

	private boolean current;

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setCurrent(boolean current) {
		this.current = current;
	}
}
