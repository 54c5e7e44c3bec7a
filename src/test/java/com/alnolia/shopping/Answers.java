package com.alnolia.shopping;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alnolia.shopping.http.IHttpCallback;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Collects what the app's callbacks deliver (an error as its reason) and hands it out in order,
 * running the main looper while it waits, since many answers come through a main-thread Handler.
 */
public class Answers implements IHttpCallback {

	private static final Object NULL = new Object();
	private final LinkedBlockingQueue<Object> queue = new LinkedBlockingQueue<Object>();

	public void add(Object o) {
		queue.add(o == null ? NULL : o);
	}

	@Override
	public void onGetData(Object resultObject) {
		add(resultObject);
	}

	@Override
	public void onError(String reason) {
		add(reason);
	}

	/** The next answer; fails after 20 s without one. */
	@SuppressWarnings("unchecked")
	public <T> T next() throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Object o = queue.poll(20, TimeUnit.MILLISECONDS);
			if (o != null) {
				return o == NULL ? null : (T) o;
			}
		}
		throw new AssertionError("no answer");
	}
}
