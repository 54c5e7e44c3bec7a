/*
 * Moves download outcomes onto this Handler's looper thread: each notify call posts an
 * UpdateRunnable. When it runs, a non-null bitmap goes to doUpdate and anything else to onError,
 * which subclasses supply.
 */
package com.alnolia.shopping.cache;

import android.graphics.Bitmap;
import android.os.Handler;

public abstract class DownloadHandler extends Handler
{
    /**
     * A null bitmap passed here ends in onError with a null reason, since run only looks at the
     * bitmap.
     */
    public void notifyDownloadFinish(String url, Bitmap bitmap)
    {
        this.post(new UpdateRunnable(url, bitmap));
    }

    public void notifyDownloadFailed(String url, String reason)
    {
        this.post(new UpdateRunnable(url, reason));
    }

    public abstract void doUpdate(String url, Bitmap bitmap);

    public abstract void onError(String url, String reason);

    /**
     * Carries either a bitmap or a failure reason; run picks the callback by whether mBitmap is
     * null.
     */
    class UpdateRunnable implements Runnable
    {
        private Bitmap mBitmap;
        private String mUrl;
        private String mReason;

        public UpdateRunnable(String url, Bitmap bitmap)
        {
            this.mUrl = url;
            this.mBitmap = bitmap;
        }

        public UpdateRunnable(String url, String reason)
        {
            this.mUrl = url;
            this.mReason = reason;
        }

        @Override
        public void run()
        {
            if (mBitmap != null)
            {
                doUpdate(mUrl, mBitmap);
            }
            else
            {
                onError(mUrl, mReason);
            }
        }
    }
}
