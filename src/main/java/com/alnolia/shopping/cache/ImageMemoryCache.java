package com.alnolia.shopping.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of decoded images by URL, bounded by bytes: an eighth of the heap the system gives
 * this app (the large heap when largeHeap is true). LruCache is synchronized, so pool threads may
 * add while the main thread reads.
 */
public class ImageMemoryCache
{
    private final LruCache<String, Bitmap> mCache;

    public ImageMemoryCache(Context context, boolean largeHeap)
    {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryMB = largeHeap ? am.getLargeMemoryClass() : am.getMemoryClass();
        mCache = new LruCache<String, Bitmap>(memoryMB * 1024 * 1024 / 8)
        {
            @Override
            protected int sizeOf(String key, Bitmap value)
            {
                return value.getByteCount();
            }
        };
    }

    public Bitmap getBitmap(String url)
    {
        return mCache.get(url);
    }

    public void addBitmap(String url, Bitmap bitmap)
    {
        if (url != null && bitmap != null)
        {
            mCache.put(url, bitmap);
        }
    }
}
