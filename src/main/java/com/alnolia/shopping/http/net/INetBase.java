/*
 * Common type for network access objects, so a running request can be cancelled through
 * stopNetAccess.
 */
package com.alnolia.shopping.http.net;

public interface INetBase {
    public void stopNetAccess();
}
