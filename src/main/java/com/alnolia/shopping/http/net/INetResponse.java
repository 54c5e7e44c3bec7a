/*
 * Marker interface with no methods; ApiResponse implements it to tag response objects.
 */
package com.alnolia.shopping.http.net;

public interface INetResponse {
}
