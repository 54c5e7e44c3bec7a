/*
 * Result of a text request: the HTTP status code plus the body text.
 */
package com.alnolia.shopping.http.net;

public class ApiResponse implements INetResponse {

    public static final int RESPONSE_OK = 200;
    public static final int RESPONSE_CODE_TIME_OUT = -100;

	public int mResponseCode;
	public StringBuffer mContent;

    /**
     * Starts with code -1, which matches neither RESPONSE_OK nor RESPONSE_CODE_TIME_OUT, and an
     * empty body buffer.
     */
    public static ApiResponse newInstance() {
        ApiResponse obj = new ApiResponse();
        obj.mResponseCode = -1;
        obj.mContent = null;
        obj.mContent = new StringBuffer();
        return obj;
    }
}
