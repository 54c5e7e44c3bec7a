/*
 * Handler base that holds its owner only through a WeakReference, so the handler does not keep the
 * owner reachable.
 */
package com.alnolia.shopping.handler;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class WeakHandler<T> extends Handler {
    protected WeakReference<T> owner;

    public WeakHandler(T t) {
        owner = new WeakReference<T>(t);
    }
}
