/*
 * HandlerHttpRequest subclass that keeps its owner in a WeakReference, so subclasses must check
 * owner.get() for null.
 */
package com.alnolia.shopping.http;

import java.lang.ref.WeakReference;

public class WeakHttpHandler<T> extends HandlerHttpRequest {
	
	protected WeakReference<T> owner;

	public WeakHttpHandler(T owner) {
		this.owner = new WeakReference<T>(owner);
	}

}
