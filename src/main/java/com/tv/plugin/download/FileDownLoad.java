/*
 * Downloads one file over HTTP into a directory, checks it against an expected MD5 and reports
 * each stage to a DownloadCallback. A caller passes the URL, directory, file name, digest and
 * callback to setParams, then calls run, usually on a worker thread. run holds the object's lock
 * for the whole transfer, so setParams and getCheckSuccess wait until it ends, while getStatus can
 * be polled at any time. downLoadFile moves mStatus through the STATUS_ codes and sends the same
 * codes to notifyStatus. After a complete body, checkApkRight decides whether the file is kept.
 */
package com.tv.plugin.download;

import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class FileDownLoad implements Runnable {

    /**
     * Positive codes mark progress and negative codes mark why a download ended without a new
     * file; each is both stored in mStatus and passed to notifyStatus.
     */
    public static final int STATUS_BEGIN_DOWNLOAD = 1;
    public static final int STATUS_EXISTED = -1;
    public static final int STATUS_NOT_ENOUGH_STORAGE = -2;
    public static final int STATUS_OTHER_ERRO = -3;
    public static final int STATUS_DIR_MK_FAILED = -4;
    public static final int STATUS_MD5_CHECKED_FAILED = -5;
    public static final int STATUS_FINISH = 2;
    public static final int STATUS_NONE = 0;
    private String mPath;
    private String mSaveAPKDir;
    private String mFilename;
    private String mD5;
    /**
     * Read without the lock, so getStatus can poll it while run holds the lock.
     */
    private int mStatus = STATUS_NONE;
    private int mversion;

    private DownloadCallback mCallback;
    /**
     * Set only after a body of the full length is written; stays false until then.
     */
    private boolean mCheckSuccess = false;

    public boolean getCheckSuccess() {
        synchronized (this) {
            return mCheckSuccess;
        }
    }

    public void setParams(String url, String dirpath, String filename, String md5,
                          DownloadCallback callback) {
        synchronized (this) {
            this.mPath = url;
            this.mSaveAPKDir = dirpath;
            this.mCallback = callback;
            this.mFilename = filename;
            this.mD5 = md5;
        }
    }

    public int getStatus() {
        return mStatus;
    }

    public void run() {
        synchronized (this) {
            downLoadFile(mPath, mversion, mSaveAPKDir, mFilename);
        }
    }

    /**
     * Checks preconditions in order (directory, existing file, HTTP 200, positive length, free
     * space) and returns with a status at the first failure. Only paths inside the try reach the
     * finally block, which closes the streams, runs the MD5 check and removes partial files.
     */
    private void downLoadFile(String url, int version, String dirpath, String filename) {

        InputStream is = null;
        RandomAccessFile randomAccessFile = null;
        int filesize = 0;
        HttpURLConnection conn = null;


        File saveApkDir = new File(dirpath);
        boolean isSuccess = true;
        if (!saveApkDir.exists()) {
            isSuccess = saveApkDir.mkdirs();
        }

        if (!isSuccess) {
            mStatus = STATUS_DIR_MK_FAILED;
            mCallback.notifyStatus(STATUS_DIR_MK_FAILED, url, null);
            return;
        }

        File exitstfile;
        if (filename == null) {
            exitstfile = new File(dirpath + "/" + getSavePath(url));
        } else {
            exitstfile = new File(dirpath + "/" + filename);
        }


        // An existing file is reported with its path and left untouched, so a rerun with the same
        // target does not download again.
        if (exitstfile.exists()) {
            mStatus = STATUS_EXISTED;
            mCallback.notifyStatus(STATUS_EXISTED, url, exitstfile.getAbsolutePath());
            return;
        }


        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Requests to this one host carry a fixed Referer header; other URLs are sent without
            // it.
            if (url.startsWith("http://apps.sfcdn.org")) {
                conn.addRequestProperty("Referer", "http://app.calvatix.com");
            }
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                filesize = conn.getContentLength();
                // A missing Content-Length gives -1, so responses of unknown length are refused
                // here.
                if (filesize <= 0) {
                    mStatus = STATUS_OTHER_ERRO;
                    mCallback.notifyStatus(STATUS_OTHER_ERRO, url, null);
                    return;
                }
                // make sure there is enough free space for the download
                StatFs stat = new StatFs(dirpath);
                long blocks = stat.getAvailableBlocks();
                // Multiplied as longs, e.g. 250000 blocks of 4096 bytes give 1024000000 bytes, and
                // larger volumes would overflow an int product.
                long bytesAvailable = blocks * stat.getBlockSize();
                if (bytesAvailable < filesize) {
                    mStatus = STATUS_NOT_ENOUGH_STORAGE;
                    mCallback.notifyStatus(STATUS_NOT_ENOUGH_STORAGE, url, null);
                    return;
                }
                int downloadSize = 0;
                try {

                    if (exitstfile.exists()) {
                        exitstfile.delete();
                    }

                    exitstfile.createNewFile();
                } catch (Exception e) {
                    // ignored; the RandomAccessFile below opens the file anyway
                }


                randomAccessFile = new RandomAccessFile(exitstfile.getAbsolutePath(), "rw");
                // Preallocates the full size so the space is claimed before data arrives.
                randomAccessFile.setLength(filesize);
                is = conn.getInputStream();
                int readCount = 0;
                final int size = 2048;
                mStatus = STATUS_BEGIN_DOWNLOAD;
                mCallback.notifyStatus(STATUS_BEGIN_DOWNLOAD, url, null);
                byte[] buffer = new byte[size];

                while ((readCount = conn.getInputStream().read(buffer)) > 0) {
                    randomAccessFile.write(buffer, 0, readCount);
                    downloadSize += readCount;
                    // The last chunk is not reported here because the call after the loop reports
                    // the final totals once.
                    if (mCallback != null && filesize != downloadSize) {
                        mCallback.notifyDownload(filesize, downloadSize);
                    }

                }
                mCallback.notifyDownload(filesize, downloadSize);
                // A body shorter than Content-Length leaves the status at STATUS_BEGIN_DOWNLOAD,
                // which the finally block treats as broken off.
                if (downloadSize == filesize) {
                    mStatus = STATUS_FINISH;
                }
            } else {
                mStatus = STATUS_OTHER_ERRO;
                mCallback.notifyStatus(STATUS_OTHER_ERRO, url, null);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();

                    // The MD5 check runs only after the file is closed, so every written byte is
                    // on disk when it is read back.
                    if (mStatus == STATUS_FINISH) {
                        this.mCheckSuccess = checkApkRight(mD5, exitstfile.getAbsolutePath());
                        mCallback.notifyCheck(this.mCheckSuccess);
                        if (!this.mCheckSuccess) {
                            exitstfile.delete();
                            mCallback.notifyStatus(STATUS_MD5_CHECKED_FAILED, url,
                                    exitstfile.getAbsolutePath());
                        } else {
                            mCallback.notifyStatus(STATUS_FINISH, url,
                                    exitstfile.getAbsolutePath());
                        }

                        // Repeats the full progress after a passed check, so listeners see the
                        // complete total after the finish status.
                        if (mCallback != null && filesize > 0 && this.mCheckSuccess) {
                            mCallback.notifyDownload(filesize, filesize);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (mStatus == STATUS_NONE || mStatus == STATUS_BEGIN_DOWNLOAD) {
                // broken off (an exception, or the body ended short): drop the partial file, else it
                // is later taken as existing
                exitstfile.delete();
                mStatus = STATUS_OTHER_ERRO;
                mCallback.notifyStatus(STATUS_OTHER_ERRO, url, null);
            }

            if (conn != null) {
                conn.disconnect();
            }
        }
    }


    /**
     * A null or empty expected digest skips the check and counts as valid. Otherwise the file
     * passes only if its MD5 matches ignoring case, and any error while hashing counts as a
     * failure.
     */
    public boolean checkApkRight(String systemmd5, String path) {
        boolean isValidate = true;
        if (!TextUtils.isEmpty(systemmd5)) {
            isValidate = false;

            try {
                String filemd5 = FileDownLoad.getMd5ByFile(new File(path));
                if (systemmd5.equalsIgnoreCase(filemd5)) {
                    isValidate = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return isValidate;
    }

    /**
     * Maps the whole file read-only and hashes it in one update. Returns null if mapping or
     * hashing throws, which checkApkRight treats as a mismatch because equalsIgnoreCase(null) is
     * false.
     */
    public static String getMd5ByFile(File file) throws FileNotFoundException {
        String value = null;
        FileInputStream in = new FileInputStream(file);
        try {

            MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0,
                    file.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            BigInteger bi = new BigInteger(1, md5.digest());
            // The %032x format pads with leading zeros, which BigInteger drops; a digest whose
            // first byte is 0x0f would otherwise give 31 digits.
            value = String.format("%032x", bi);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }


    /**
     * For a download that completes, calls arrive on the running thread as notifyStatus(BEGIN),
     * notifyDownload for progress, notifyCheck, then notifyStatus with FINISH or
     * MD5_CHECKED_FAILED.
     */
    public static interface DownloadCallback {
        public void notifyDownload(int total, int now);

        public void notifyStatus(int status, String url, String savePath);

        public void notifyCheck(boolean isValidity);
    }

    public static String getSavePath(String url) {
        if (url != null) {
            // Returns everything after the last slash, or the whole string when there is none,
            // since lastIndexOf gives -1; a URL ending in a slash yields an empty name.
            return url.substring(url.lastIndexOf("/") + 1);
        }

        return null;
    }
}
