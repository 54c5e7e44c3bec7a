/*
 * Downloads an image over HttpURLConnection and decodes it into a Bitmap. getImage reads a stop
 * flag between each blocking step and returns null once it is set. stopNetAccess only sets that
 * flag, so a blocking call already in progress runs until its next check. An empty URL throws
 * IllegalArgumentException. IO errors, other exceptions and OutOfMemoryError all end in a null
 * result.
 */
package com.alnolia.shopping.http.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class NetImageAccess implements INetBase {

    private static final String TAG = "NetImageAccess";
    protected boolean mStop = false;

    public Bitmap getImage(String urlString) {
        Bitmap bitmap = null;
        if (mStop) {
            return bitmap;
        }
        if (TextUtils.isEmpty(urlString)) {
            // Thrown before any connection is opened; TaskRunnable's catch turns it into
            // HttpImageDownFail.
            throw new IllegalArgumentException("can not use empty url to request!");
        }
        HttpURLConnection conn = null;
        BufferedReader buffer = null;
        boolean readerOpened = false;
        OutputStream out = null;
        boolean osOpened = false;
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            // 使用Get方式发送HTTP请求
            // 设置URL请求参数 配置HTTP请求参数
            conn.setConnectTimeout(5000);
            // Five-second limits on connecting and on each read; hitting either surfaces as
            // SocketTimeoutException and a null result.
            conn.setReadTimeout(5000);
            // 发送HTTP请求,得到响应结果
            if (mStop) {
                return bitmap;
            }
            // getResponseCode sends the request and blocks until the response headers arrive.
            int responseCode = conn.getResponseCode();
            Log.v(TAG, "get response code " + responseCode);
            if (mStop) {
                return bitmap;
            }
            long t = System.currentTimeMillis();
            InputStream is = conn.getInputStream();
            Log.v(TAG, "get inputstream use time " + (System.currentTimeMillis() - t));
            if (mStop) {
                return bitmap;
            }
            t = System.currentTimeMillis();
            // decodeStream returns null when the bytes are not a decodable image, and the caller
            // then gets a null bitmap.
            bitmap = BitmapFactory.decodeStream(is);
            Log.v(TAG, "decode use time " + (System.currentTimeMillis() - t));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch; a very
            // large image then yields null instead of crashing the worker.
            e.printStackTrace();
            return null;
        } finally {
            if (readerOpened) {
                try {
                    buffer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (osOpened) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Because this is in finally, the connection is released on every exit path, including
            // the early returns after a stop.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }

    @Override
    public void stopNetAccess() {
        // Only sets the flag; getImage acts on it at its next check.
        mStop = true;
    }

}
