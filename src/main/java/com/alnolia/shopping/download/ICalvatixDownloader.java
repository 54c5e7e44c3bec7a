/*
 * Callback contract: supplies the source path and receives either the result or a failure reason,
 * keyed by url.
 */
package com.alnolia.shopping.download;

public interface ICalvatixDownloader<T> {
    public String getDownlaodPath();

    public void onDownloadFinish(String url, T bmp);

    public void onDownloadError(String url, String reason);
}
