/*
 * Unchecked exception type whose constructors pass any message and cause straight to
 * RuntimeException, so callers need not declare it.
 */
package com.alnolia.shopping.util;

/**
 * 包名校验失败
 *
 */
public class PackageNameNotMatchException extends RuntimeException {

	private static final long serialVersionUID = -3786853712459192038L;

	public PackageNameNotMatchException() {
		super();
	}

	public PackageNameNotMatchException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public PackageNameNotMatchException(String detailMessage) {
		super(detailMessage);
	}

	public PackageNameNotMatchException(Throwable throwable) {
		super(throwable);
	}

}
