/*
 * Loads images by URL from a memory cache, then a file cache, then an HTTP request, and hands
 * results to listeners on the main thread. mHashtable keeps one CallbackHolder per URL being
 * loaded, so later requests for that URL add their listener to it instead of starting another
 * load. A holder is taken out of the table before its result is dispatched. Bitmaps from the
 * network go to the file cache, and loaded bitmaps go to the memory cache when the holder allows
 * it. Work finishing off the main thread reaches listeners through mHandler's two message types.
 */
package com.alnolia.shopping.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alnolia.shopping.http.HttpTaskFactory;
import com.alnolia.shopping.http.IHttpCallback;
import com.alnolia.shopping.http.IHttpTask;
import com.alnolia.shopping.task.ImageTask;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Queue;

public class ImageCacheManager
{
    private static final String TG = "ImageCacheManager";
    private static final int MSG_GET_BMP_SUCCESSED = 1;
    private static final int MSG_GET_BMP_FAILED = MSG_GET_BMP_SUCCESSED + 1;
    private ImageMemoryCache mMemoryCache;
    public ImageFileCache mFileCache;

    public final DownloadHandlerListMgr mDownloadHandlerListMgr = new DownloadHandlerListMgr();
    /**
     * Keyed by URL; an entry means a load for that URL is under way.
     */
    public final Hashtable<String, CallbackHolder> mHashtable = new Hashtable<String, CallbackHolder>();

    public ImageCacheManager(Context context)
    {
        mMemoryCache = new ImageMemoryCache(context, false);
        mFileCache = new ImageFileCache();
    }

    private CallbackHolder getHolderFromTable(String url)
    {
        return mHashtable.get(url);
    }

    private void putHolderToTable(String url, CallbackHolder holder)
    {
        if (!TextUtils.isEmpty(url) && holder != null)
        {
            mHashtable.put(url, holder);
        }
    }

    /**
     * Taking the holder out means any later getBmp for the same URL starts a fresh load; an empty
     * URL gives null.
     */
    private CallbackHolder pollHolerFromMap(String url)
    {
        return !TextUtils.isEmpty(url) ? mHashtable.remove(url) : null;
    }

    /**
     * Runs on the main thread through mHandler. The size is read first and that many listeners are
     * polled, draining the list, and each gets the same bitmap, which may be null when the network
     * returned none.
     */
    private void onGetBitmapSuccessed(CallbackHolder holder)
    {
        if (null != holder)
        {
            int size = holder.mList.size();
            for (int i = 0; i < size; i++)
            {
                IOnGetBitmapListener l = holder.poll();
                if (null != l)
                {
                    l.onGet(holder.mUrl, holder.mBmp);
                }
                else
                {
                    Log.i(TG, "get successed listener is null");
                }
            }
        }
        else
        {
            Log.e(TG, "CallbackHolder is null");
        }
    }

    /**
     * May run off the main thread. The memory cache is filled before dispatch, so a getBmp
     * arriving meanwhile is served from memory. If no holder is in the table for the URL, nothing
     * happens.
     */
    private void getBitmapSuccessed(String url, Bitmap bmp)
    {
        CallbackHolder holder = pollHolerFromMap(url);
        if (null != holder)
        {
            // set bitmap in holder.
            holder.mBmp = bmp;
            // cache to mem
            if (holder.mCacheInMem)
            {
                mMemoryCache.addBitmap(holder.mUrl, holder.mBmp);
            }

            // process callback
            Message msg = mHandler.obtainMessage(MSG_GET_BMP_SUCCESSED);
            msg.obj = holder;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Drains the list the same way as the success path, giving each listener onError with the
     * fixed reason "get failed".
     */
    private void onGetBitmapFailed(CallbackHolder holder)
    {
        if (null != holder)
        {
            int size = holder.mList.size();
            for (int i = 0; i < size; i++)
            {
                IOnGetBitmapListener l = holder.poll();
                if (null != l)
                {
                    l.onError(holder.mUrl, "get failed");
                }
                else
                {
                    Log.i(TG, "get failed listener is null");
                }
            }
        }
        else
        {
            Log.e(TG, "holder is null");
        }
    }

    /**
     * Unlike the success path, a message is sent even when no holder was found; onGetBitmapFailed
     * then only logs.
     */
    private void getBitmapFailed(String url)
    {
        CallbackHolder holder = pollHolerFromMap(url);
        Message msg = mHandler.obtainMessage(MSG_GET_BMP_FAILED);
        msg.obj = holder;
        mHandler.sendMessage(msg);
    }

    // delivers results to the listeners on the main thread
    private final Handler mHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case MSG_GET_BMP_SUCCESSED:
                onGetBitmapSuccessed((CallbackHolder) msg.obj);
                break;
            case MSG_GET_BMP_FAILED:
                onGetBitmapFailed((CallbackHolder) msg.obj);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Memory-only lookup, with no file or network fallback.
     */
    public Bitmap getBmpFromMemCache(String url)
    {
        return !TextUtils.isEmpty(url) ? mMemoryCache.getBitmap(url) : null;
    }

    /**
     * Returns true when served from memory, when joining a load already under way, or when a
     * cached file exists and its decode has started. Returns false for an empty URL or when a
     * network request was started. A memory hit calls the listener at once on the caller's thread;
     * every other path reports later on the main thread.
     */
    public boolean getBmp(String url, IOnGetBitmapListener l)
    {
        boolean success = false;
        if (TextUtils.isEmpty(url))
        {
            Log.e(TG, "url is empty");
        }
        else
        {
            Bitmap result = mMemoryCache.getBitmap(url);
            if (result != null)
            {
                if (null != l)
                {
                    l.onGet(url, result);
                }
            }
            else
            {
                CallbackHolder holder = getHolderFromTable(url);
                if (null != holder)
                {
                    holder.push(l);
                }
                else
                {
                    holder = mDownloadHandlerListMgr.getFreeHolder();
                    holder.init(url, true);
                    holder.push(l);

                    // Must come before the file lookup, because mOnCacheBmpFileGetListener finds
                    // the holder through the table by URL.
                    putHolderToTable(url, holder);

                    // from file system.
                    boolean isExitBmp = mFileCache.getImage(url, mOnCacheBmpFileGetListener);

                    if (!isExitBmp)
                    {
                        // No cached file, so the request goes straight to the network and the
                        // method reports false.
                        requestHttpImage(holder);
                        return success;
                    }
                }
            }

            success = true;
        }
        return success;
    }

    /**
     * Sends an ImageTask for the holder's URL through HttpTaskFactory. Data triggers a file-cache
     * write for a non-null bitmap and then the success path. A reported error, or an exception
     * thrown while sending, goes to the failure path. A null holder is only logged.
     */
    private void requestHttpImage(final CallbackHolder holder)
    {
        if (null != holder)
        {
            try
            {
                IHttpTask<?> task = new ImageTask();
                task.setHttpUrl(holder.mUrl);

                HttpTaskFactory.getFactory().sendImageRequest(new IHttpCallback()
                {
                    @Override
                    public void onGetData(Object resultObject)
                    {
                        Bitmap bitmap = (Bitmap) resultObject;
                        if (bitmap != null)
                        {
                            mFileCache.addBitmap(holder.mUrl, bitmap);
                        }

                        // A null bitmap still takes the success route, so listeners receive onGet
                        // with null rather than onError.
                        getBitmapSuccessed(holder.mUrl, bitmap);
                    }

                    @Override
                    public void onError(String reason)
                    {
                        getBitmapFailed(holder.mUrl);
                    }
                }, task);
            }
            catch (Exception e)
            {
                getBitmapFailed(holder.mUrl);
                e.printStackTrace();
            }
        }
        else
        {
            Log.e(TG, "holder is null");
        }
    }

    // falls back to the network when the cached file cannot be decoded
    final ImageFileCache.IOnGetListener mOnCacheBmpFileGetListener = new ImageFileCache.IOnGetListener()
    {
        @Override
        public void onGet(String url, Bitmap bmp)
        {
            // Runs on a ThreadPool thread. Null means the file could not be decoded or memory ran
            // out, so the same holder, still in the table, is loaded from the network instead.
            if (bmp != null)
            {
                getBitmapSuccessed(url, bmp);
            }
            else
            {
                requestHttpImage(getHolderFromTable(url));
            }
        }
    };

    /**
     * Callbacks come on the main thread, except a memory hit in getBmp, which calls onGet directly
     * on the caller's thread.
     */
    public interface IOnGetBitmapListener
    {
        void onGet(String url, Bitmap bmp);

        void onError(String url, String reason);
    }

    /**
     * Pools holders through weak references: putListToCache offers one, and getFreeHolder reuses a
     * still-live one after resetting it or else makes a new one.
     */
    public class DownloadHandlerListMgr
    {
        private final Queue<WeakReference<CallbackHolder>> mQueueCache = new LinkedList<WeakReference<CallbackHolder>>();

        /**
         * Polls at most the queue's current size; dead references are dropped along the way, and
         * the first live holder is reset and returned while the rest stay queued.
         */
        private CallbackHolder getFreeHolderFromCache()
        {
            int size = mQueueCache.size();
            for (int i = 0; i < size; i++)
            {
                WeakReference<CallbackHolder> wp = mQueueCache.poll();

                if (null != wp)
                {
                    CallbackHolder holder = wp.get();
                    if (null != holder)
                    {
                        holder.reset();
                        return holder;
                    }
                }
            }
            return null;
        }

        public CallbackHolder getFreeHolder()
        {
            CallbackHolder holder = getFreeHolderFromCache();
            if (null == holder)
            {
                holder = new CallbackHolder();
            }

            return holder;
        }

        public void putListToCache(CallbackHolder holder)
        {
            if (null != holder)
            {
                mQueueCache.add(new WeakReference<CallbackHolder>(holder));
            }
        }
    }

    /**
     * State of one pending load: its URL, the listeners waiting, whether to cache in memory, and
     * the bitmap once loaded.
     */
    public class CallbackHolder
    {
        public final LinkedList<IOnGetBitmapListener> mList = new LinkedList<IOnGetBitmapListener>();
        public boolean mCacheInMem = true;
        public int id = 0;
        public String mUrl;
        public Bitmap mBmp;

        public void push(IOnGetBitmapListener l)
        {
            mList.add(l);
        }

        public IOnGetBitmapListener poll()
        {
            return mList.poll();
        }

        /**
         * Clears all state so a reused holder carries no listeners or bitmap from its previous
         * URL.
         */
        private void reset()
        {
            mList.clear();
            this.mCacheInMem = true;
            this.id = 0;
            this.mUrl = null;
            this.mBmp = null;
        }

        /**
         * Does not clear the list; getFreeHolder hands out only new or reset holders.
         */
        private void init(String url, boolean cacheInMem)
        {
            this.mUrl = url;
            this.mCacheInMem = cacheInMem;
        }
    }
}
