/*
 * Stores two ints for skipping the head and tail of playback, both 0 until their setters are
 * called, with no range checks.
 */
package com.alnolia.shopping.bean;

/**
 * 用于保存片头跳过和片尾跳过的bean类
 * 
 */
public class PlaySkipBean implements Bean {

	private static final long serialVersionUID = 3986496685160966309L;

	private int skipHead;
	private int skipTail;

	public void setSkipHead(int head) {
		this.skipHead = head;
	}

	public int getSkipHead() {
		return skipHead;
	}

	public void setSkipTail(int tail) {
		this.skipTail = tail;
	}

	public int getSkipTail() {
		return skipTail;
	}
}
