/*
 * Fetches a bitmap for the downloader's path through the application's ImageCacheManager. It
 * forwards the listener's success or error, with the same url, to the downloader's
 * onDownloadFinish or onDownloadError, on whatever thread ImageCacheManager calls its listener.
 */
package com.alnolia.shopping.download;

import android.graphics.Bitmap;

import com.alnolia.shopping.app.BaseApplication;
import com.alnolia.shopping.cache.ImageCacheManager;

public class CalvatixDownloadManager {
    public static void downloadImage(final ICalvatixDownloader<Bitmap> downloader) {
        String url = downloader.getDownlaodPath();
        BaseApplication.getContext().getImageCacheManager().getBmp(url, new ImageCacheManager.IOnGetBitmapListener() {
            @Override
            public void onGet(String url, Bitmap bmp) {
                if (downloader != null)
                    downloader.onDownloadFinish(url, bmp);
            }

            @Override
            public void onError(String url, String reason) {
                if (downloader != null)
                    downloader.onDownloadError(url, reason);
            }

        });
    }
}
