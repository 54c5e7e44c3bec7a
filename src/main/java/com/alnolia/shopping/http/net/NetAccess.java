/*
 * Performs one blocking HTTP request per call, a GET with the parameters as a query string or a
 * form POST with them as the body. Both paths go through access, which keeps the live connection
 * in mConnection so stopNetAccess on another thread can disconnect it; once stopped, every later
 * call returns an empty response.
 */
package com.alnolia.shopping.http.net;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * HTTP GET and form POST for the tasks. The answer is an ApiResponse: mResponseCode is the HTTP
 * status (RESPONSE_CODE_TIME_OUT on a socket timeout) and mContent the UTF-8 body of a 200.
 */
public class NetAccess implements INetBase {

    private final static String TAG = "NetAccess";

    private volatile boolean mStop = false;
    private volatile HttpURLConnection mConnection;

    public INetResponse getToGetResponse(String pPath, String pParameter) {
        // The '?' is added only for a non-empty parameter, so "a/b" with "" stays "a/b" and with
        // "x=1" becomes "a/b?x=1".
        return access(TextUtils.isEmpty(pParameter) ? pPath : pPath + "?" + pParameter, null);
    }

    public INetResponse postToGetResponse(String pPath, String pParameter) {
        // A null parameter becomes an empty string because a non-null body is what makes access
        // send a POST.
        return access(pPath, pParameter == null ? "" : pParameter);
    }

    private ApiResponse access(String pUrl, String pBody) {
        ApiResponse response = ApiResponse.newInstance();
        if (mStop) {
            return response;
        }
        HttpURLConnection urlConn = null;
        try {
            Log.v(TAG, "access " + pUrl);
            urlConn = (HttpURLConnection) new URL(pUrl).openConnection();
            // Published before any blocking call so stopNetAccess can break a connect or read that
            // is in progress.
            mConnection = urlConn;
            urlConn.setConnectTimeout(5000);
            urlConn.setReadTimeout(10000);
            if (pBody != null) {
                byte[] b = pBody.getBytes("UTF-8");
                urlConn.setRequestMethod("POST");
                urlConn.setDoOutput(true);
                urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream ous = urlConn.getOutputStream();
                ous.write(b);
                ous.close();
            }
            // For a GET this call sends the request and waits for the status; any status other
            // than 200 leaves mContent empty.
            response.mResponseCode = urlConn.getResponseCode();
            if (response.mResponseCode == ApiResponse.RESPONSE_OK) {
                InputStream in = urlConn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                // A stop ends the read early, and the part of the body read so far is still
                // appended.
                while ((len = in.read(buffer)) != -1 && !mStop) {
                    out.write(buffer, 0, len);
                }
                in.close();
                response.mContent.append(out.toString("UTF-8"));
            }
        } catch (SocketTimeoutException e) {
            response.mResponseCode = ApiResponse.RESPONSE_CODE_TIME_OUT;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }
            mConnection = null;
        }
        return response;
    }

    @Override
    public void stopNetAccess() {
        mStop = true;
        // Copied to a local because access clears the field in its finally block on another
        // thread.
        HttpURLConnection conn = mConnection;
        if (conn != null) {
            conn.disconnect();
        }
    }
}
