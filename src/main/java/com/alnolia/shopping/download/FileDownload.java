/*
 * Downloads a URL to a local file on a ThreadPool worker and reports progress, completion or
 * failure through OnDownloadCallBack. The public overloads resolve the target file, under either
 * the download path or the internal path, and hand it to internalDownloadFile. That method issues
 * a GET, replaces any existing file, pre-sizes it to the reported content length, and streams the
 * body into it while reporting byte counts. Callbacks run on the worker thread, not the caller's.
 */
package com.alnolia.shopping.download;

import android.text.TextUtils;

import com.alnolia.shopping.http.HttpConfig;
import com.alnolia.shopping.thread.ThreadPool;
import com.alnolia.shopping.util.BasePath;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownload {

    public void downloadFile(String downloadUrl, String filName, OnDownloadCallBack callBack, boolean isInSDCard) {
        String downlaodPath = null;
        if (isInSDCard) {
            // filName is appended directly to the base path, so any separator must already be in
            // the base path or in the name.
            downlaodPath = BasePath.getDownloadPath() + filName;
        } else {
            downlaodPath = BasePath.getInternalPath() + filName;
        }
        File downloadFile = new File(downlaodPath);
        downloadFile(downloadUrl, downloadFile, callBack);
    }

    public void downloadFile(final String downloadUrl, final File downloadFile, final OnDownloadCallBack callBack) {
        Runnable downloadRunnable = new Runnable() {
            @Override
            public void run() {
                internalDownloadFile(downloadUrl, downloadFile, callBack);
            }
        };
        // Returns at once; every callback for this download arrives later on the pool thread.
        ThreadPool.execute(downloadRunnable, true);
    }

    private void internalDownloadFile(String downloadUrl, File downloadFile, OnDownloadCallBack callBack) {
        URL url = null;
        HttpURLConnection urlConn = null;
        if (TextUtils.isEmpty(downloadUrl)) {
            // An empty URL fails immediately with FAILEXCEPTION, before any connection is opened.
            callBack.onDownloadError(downloadFile, HttpConfig.FAILEXCEPTION);
        } else {
            try {
                url = new URL(downloadUrl);
                urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setConnectTimeout(5000);
                urlConn.setRequestMethod("GET");
                urlConn.connect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                callBack.onDownloadError(downloadFile, HttpConfig.FAILEXCEPTION);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Stays 0 if reading the status throws, and 0 is then handled below like any other
            // non-200 status.
            int responCode = 0;
            try {
                responCode = urlConn.getResponseCode();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (responCode != HttpURLConnection.HTTP_OK) {
                urlConn.disconnect();
                callBack.onDownloadError(downloadFile, HttpConfig.FAILEXCEPTION);
                return;
            } else {
                // getContentLength gives the Content-Length header as an int; it is both the size
                // the file is set to and the total passed to every onDownloading call.
                int totalLength = urlConn.getContentLength();
                if (downloadFile.exists()) {
                    // An earlier file at this path is removed so the new download starts from an
                    // empty file.
                    downloadFile.delete();
                }
                RandomAccessFile raf = null;
                try {
                    createFile(downloadFile);
                    try {
                        raf = new RandomAccessFile(downloadFile, "rw");
                        raf.setLength(totalLength);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    InputStream is = null;
                    try {
                        is = urlConn.getInputStream();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (is == null) {
                        if (raf != null)
                            raf.close();
                        callBack.onDownloadError(downloadFile, HttpConfig.FAILEXCEPTION);
                        return;
                    }
                    int currentPosition = 0;
                    // Reads in 100 KB chunks of 102,400 bytes; each chunk is written at
                    // currentPosition and onDownloading gets the running total, so after two full
                    // chunks currentPosition is 204,800.
                    byte[] buffer = new byte[1024 * 100];

                    int len = 0;
                    try {
                        while ((len = is.read(buffer)) != -1) {
                            raf.seek(currentPosition);
                            raf.write(buffer, 0, len);
                            currentPosition += len;
                            if (callBack != null) {
                                callBack.onDownloading(currentPosition, totalLength);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Rethrown so the outer catch reports onDownloadError instead of reaching
                        // onDownloadFinish; the finally below closes the file first.
                        throw e;
                    } finally {
                        if (raf != null) {
                            try {
                                raf.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } catch (Exception eStream) {
                    eStream.printStackTrace();
                    callBack.onDownloadError(downloadFile, HttpConfig.FAILEXCEPTION);
                    return;
                } finally {
                    // The connection is released whether the body copy succeeded or failed; on
                    // success this happens before onDownloadFinish.
                    if (urlConn != null)
                        urlConn.disconnect();
                }
                // Reached only after the whole stream was copied without an exception.
                if (callBack != null)
                    callBack.onDownloadFinish(downloadFile);
                return;
            }
        }
    }

    private boolean createFile(File file) {
        // Creates missing parent directories first; the result is true only when a new file was
        // created, and false when it already existed or creation threw.
        String parentFile = file.getParent();
        File destDir = new File(parentFile);
        destDir.mkdirs();
        boolean isSuccess = false;
        try {
            isSuccess = file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    public interface OnDownloadCallBack {
        public void onDownloading(int currentSize, int totalSize);

        public void onDownloadFinish(File file);

        public void onDownloadError(File file, String error);
    }
}
