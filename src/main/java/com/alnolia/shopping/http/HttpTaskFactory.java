/*
 * Runs HTTP requests on ThreadPool workers and reports results through IHttpCallback, either from
 * a raw URL or from an IHttpTask. sendRequestGetStream saves a decoded GET response to a local
 * cache file and hands back a stream over that file. sendRequestGetBite collects a response body
 * into a byte array. The four send*Request methods wrap the task in a TaskRunnable with flags for
 * image, POST and signing. The factory keeps no per-request state, so one shared instance serves
 * all callers.
 */
package com.alnolia.shopping.http;

import android.text.TextUtils;
import android.util.Log;

import com.alnolia.shopping.thread.ThreadPool;
import com.alnolia.shopping.util.BasePath;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * 提供访问网络资源的方法：一种是直接传递参数，另一种是使用 IHttpTask 对象
 */
public class HttpTaskFactory {
    /**
     * volatile makes the double-checked locking in getFactory publish a fully constructed instance
     * to other threads.
     */
    private static volatile HttpTaskFactory instance;


    private final static String TAG = "HttpTaskFactory";


    /**
     * 禁止外部直接实例化
     */
    private HttpTaskFactory() {

    }

    public static HttpTaskFactory getFactory() {
        if (instance == null) {
            synchronized (HttpTaskFactory.class) {
                if (instance == null)
                    instance = new HttpTaskFactory();
            }
        }
        return instance;
    }


    public void sendRequestGetStream(final String url, final IHttpCallback callback, final boolean isUAspecial) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // A null or empty URL reports FAILEXCEPTION without opening a connection.
                if (url == null || "".equals(url)) {
                    callback.onError(HttpConfig.FAILEXCEPTION);
                    return;
                }

                HttpURLConnection conn = null;

                try {
                    URL mUrl = new URL(url);
                    conn = (HttpURLConnection) mUrl.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(5000);

                    // Only when isUAspecial is set does the request carry the fixed desktop
                    // browser User-agent from HttpConfig.
                    if (isUAspecial) {
                        conn.setRequestProperty("User-agent", HttpConfig.QIYI_UA);
                    }

                    conn.connect();
                    int responseCode = conn.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // The body is decompressed according to Content-Encoding before it is
                        // saved, so the cache file holds plain bytes.
                        InputStream is = getMatchInputStream(conn);
                        FileOutputStream os = null;
                        // 先把响应写入本地缓存文件，再以文件流回调
                        File file = new File(BasePath.getInternalPath() + "danmaku.cache");
                        try {
                            if (file.exists()) {
                                file.delete();
                            }
                            os = new FileOutputStream(file);

                            byte[] buffer = new byte[1024 * 4];
                            int len = 0;

                            while ((len = is.read(buffer)) != -1) {
                                os.write(buffer, 0, len);
                            }
                            os.flush();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Rethrown so a failed copy skips the data callback and reaches the
                            // outer catch, which reports e.getMessage() as the error.
                            throw e;
                        } finally {
                            if (os != null) {
                                try {
                                    os.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        try {
                            is = new FileInputStream(file);
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw e;
                        }


                        if (callback != null) {
                            // The FileInputStream handed over is not closed here, so the receiver
                            // is responsible for closing it.
                            callback.onGetData(is);
                        }
                    } else {
                        // A non-200 status is reported as FAILEXCEPTION with the code appended,
                        // for example "http failexception,responseCode=404".
                        callback.onError(HttpConfig.FAILEXCEPTION + ",responseCode=" + responseCode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(e.getMessage());
                    }
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        };
        ThreadPool.execute(r);
    }

    /**
     * Content-Encoding is compared ignoring case. deflate wraps the stream in an
     * InflaterInputStream with a default Inflater, which expects zlib-wrapped data, and gzip wraps
     * it in a GZIPInputStream. Any other or missing encoding returns the raw stream.
     */
    private InputStream getMatchInputStream(HttpURLConnection conn) throws IOException {
        InputStream inputStream = null;
        String encoding = conn.getContentEncoding();
        Log.i(TAG + "downLoadUrl", "getContentEncoding = " + conn.getContentEncoding());
        inputStream = conn.getInputStream();
        if (!TextUtils.isEmpty(encoding) && inputStream != null) {
            if (encoding.equalsIgnoreCase("deflate")) {
                inputStream = new InflaterInputStream(inputStream, new Inflater());
                Log.i(TAG + "getMatchInputStream", "InflaterInputStream");
            }
            else if (encoding.equalsIgnoreCase("gzip")) {
                inputStream = new GZIPInputStream(inputStream);
                Log.i(TAG + "getMatchInputStream", "GZIPInputStream");
            }
        }
        return inputStream;
    }

    public void sendRequestGetBite(final String url, final IHttpCallback callback) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream is = null;
                try {
                    // Unlike sendRequestGetStream, this sets no timeout, method or User-agent, so
                    // the connection's defaults apply.
                    URL mUrl = new URL(url);
                    conn = (HttpURLConnection) mUrl.openConnection();
                    conn.connect();
                    is = conn.getInputStream();
                    // available() only sizes the initial buffer; the array still grows to hold the
                    // full body.
                    ByteArrayOutputStream bos = new ByteArrayOutputStream(is.available());
                    byte[] buff = new byte[512];
                    int i;
                    while ((i = is.read(buff)) > 0) {
                        bos.write(buff, 0, i);
                    }
                    bos.close();

                    if (callback != null) {
                        // The byte array is delivered as the single element of an Object array.
                        callback.onGetData(new Object[]{bos.toByteArray()});
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(e.getMessage());
                    }
                } finally {
                    // The stream and connection are released on both the success and the error
                    // path.
                    HttpTaskFactory.close(is);
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        };
        ThreadPool.execute(r);
    }


    /**
     * <p>
     * 发送http请求获取图片
     * </p>
     *
     * @param callback
     * @param task
     */
    public void sendImageRequest(IHttpCallback callback, IHttpTask<?> task) {
        handleRequest(callback, task, true, false, false);
    }

    /**
     * <p>
     * 发送http请求，获取json数据。
     * </p>
     *
     * @param callback
     * @param task
     */
    public void sendJsonRequest(IHttpCallback callback, IHttpTask<?> task) {
        // Plain GET for JSON, with all three flags false; the POST and sign variants below each
        // set exactly one flag.
        handleRequest(callback, task, false, false, false);
    }

    public void sendJsonRequestPost(IHttpCallback callback, IHttpTask<?> task) {
        handleRequest(callback, task, false, true, false);
    }

    public void sendJsonRequestSign(IHttpCallback callback, IHttpTask<?> task) {
        handleRequest(callback, task, false, false, true);
    }


    private void handleRequest(IHttpCallback callback, IHttpTask<?> task, boolean isGetBitmap, boolean isPost,
                               boolean isSign) {
        try {
            Runnable work = new TaskRunnable(callback, task, isGetBitmap, isPost, isSign);

            // isGetBitmap is also ThreadPool.execute's second argument, so image requests are
            // dispatched with true and the JSON variants with false.
            ThreadPool.execute(work, isGetBitmap);
        } catch (Exception e) {
            // A failure to create or submit the task is only logged, and the callback is then
            // never called.
            e.printStackTrace();
        }
    }

    /**
     * <p>
     * 关闭流资源
     * </p>
     *
     * @param c 待关闭的资源对象
     */
    private static void close(Closeable c) {
        // Null is ignored and close errors are only logged, so cleanup in finally blocks cannot
        // throw.
        if (c != null) {
            try {
                c.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
