/*
 * Result contract for requests: either one data object or a failure reason string.
 */
package com.alnolia.shopping.http;

 public interface IHttpCallback {
    public void onGetData(Object obj);

    public void onError(String reason);
}
