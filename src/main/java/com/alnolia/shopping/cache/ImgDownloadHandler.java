/*
 * Listener that shows a loaded bitmap in an ImageView and tells an optional
 * OnDownloadfinishListener whether the load worked.
 */
package com.alnolia.shopping.cache;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

public class ImgDownloadHandler implements ImageCacheManager.IOnGetBitmapListener
{
    private final String TG = "ImgDownloadHandler::";
    protected ImageView mImg;

    public ImgDownloadHandler(ImageView img)
    {
        this.mImg = img;
    }

    /**
     * Sets the bitmap even when it is null, which clears the view. The finish listener is told of
     * success only when an ImageView was given.
     */
    @Override
    public void onGet(String url, Bitmap bmp)
    {
        if (null != mImg)
        {
            mImg.setImageBitmap(bmp);
            mImg.invalidate();

            if (null != mOnDownloadfinishListener)
            {
                mOnDownloadfinishListener.onDownloadfinish(true);
            }
        }
    }

    /**
     * The view keeps its current image; the finish listener is told false.
     */
    @Override
    public void onError(String url, String reason)
    {
        Log.e(TG + "getBitmap()", "onError()" + reason);

        if (null != mOnDownloadfinishListener)
        {
            mOnDownloadfinishListener.onDownloadfinish(false);
        }
    }

    public void setOnDownloadfinishListener(OnDownloadfinishListener l)
    {
        this.mOnDownloadfinishListener = l;
    }

    private OnDownloadfinishListener mOnDownloadfinishListener;

    public interface OnDownloadfinishListener
    {
        void onDownloadfinish(boolean success);
    }
}
