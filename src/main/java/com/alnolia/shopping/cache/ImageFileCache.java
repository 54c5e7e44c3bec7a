/*
 * Stores images on external storage as PNG files named by the hex MD5 of their URL plus ".cache",
 * and reads them back. Every successful read updates the file's modified time. The constructor
 * deletes the least recently modified files when the cached total is over CACHE_SIZE MB or free
 * space is short, giving LRU eviction. The listener form of getImage decodes on ThreadPool and
 * reports through an IOnGetListener, and a file that fails to decode is deleted.
 * checkSDcardCanReadAndWrite returns true, so free space on external storage alone decides whether
 * addBitmap writes.
 */
package com.alnolia.shopping.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import com.alnolia.shopping.thread.ThreadPool;
import com.alnolia.shopping.util.BasePath;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

public class ImageFileCache
{
    // maximum cache size in MB
    private static int CACHE_SIZE = 50;

    // free storage in MB required before caching
    private static int FREE_SD_SPACE_NEEDED_TO_CACHE = CACHE_SIZE;

    // 1 MB = 1024*1024*1 byte
    private static final int MB = 1024 * 1024;

    // suffix of cached image files
    // the image removing strategy follows LRU
    private static final String WHOLESALE_CONV = ".cache";

    private Runnable mRunnableThread;

    /**
     * Eviction runs only here, once per instance; adding files never trims the directory.
     */
    public ImageFileCache()
    {
        removeCache(getDirectory());
    }

    /**
     * Decodes on the caller's thread and returns null when the file is missing, cannot be decoded
     * (it is then deleted) or decoding runs out of memory.
     */
    public Bitmap getImage(final String url)
    {
        String path = getDirectory() + convertUrlToFileName(url);
        File file = new File(path);
        boolean exists = file.exists();
        try
        {
            if (exists)
            {
                Bitmap bmp = BitmapFactory.decodeFile(path);
                if (bmp == null)
                {
                    file.delete();
                }
                else
                {
                    // update the modified time, LRU strategy
                    updateFileTime(path);
                    return bmp;
                }
            }
        }
        catch (OutOfMemoryError err)
        {
            err.printStackTrace();
        }

        return null;
    }

    /**
     * Writes only when at least FREE_SD_SPACE_NEEDED_TO_CACHE MB are free. A file with the same
     * name is overwritten, so re-adding a URL replaces its image. I/O exceptions are printed and
     * the bitmap is simply not cached.
     */
    public void addBitmap(String url, Bitmap bm)
    {
        if (bm != null)
        {
            // make sure there is enough space to cache.
            if (!checkSDcardCanReadAndWrite() || FREE_SD_SPACE_NEEDED_TO_CACHE <= freeSpaceOnSd())
            {
                String filename = convertUrlToFileName(url);
                String dir = getDirectory();
                File dirFile = new File(dir);
                if (!dirFile.exists())
                {
                    dirFile.mkdirs();
                }
                File file = new File(dir + filename);
                try
                {
                    file.createNewFile();
                    try (OutputStream outStream = new FileOutputStream(file))
                    {
                        bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                        outStream.flush();
                    }
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sums the sizes of ".cache" files only. If that exceeds CACHE_SIZE MB or free space is below
     * the threshold, all files are sorted oldest first and the ".cache" ones among the first 40%
     * plus one are deleted. Other files count toward that share but are kept. Returns false when
     * free space is still at or below CACHE_SIZE MB.
     */
    private boolean removeCache(String dirPath)
    {
        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        if (files == null || files.length == 0)
        {
            return true;
        }

        boolean ok = true;
        int dirSize = 0;
        int i;
        for (i = 0; i < files.length; i++)
        {
            if (files[i].getName().contains(WHOLESALE_CONV))
            {
                dirSize += files[i].length();
            }
        }

        if (dirSize > CACHE_SIZE * MB || (checkSDcardCanReadAndWrite() && FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()))
        {
            // remove 40% of files following LRU strategy
            int removeFactor = (int) (0.4 * files.length + 1);

            Arrays.sort(files, new FileLastModifSort());

            for (i = 0; i < removeFactor; i++)
            {
                if (i < files.length)
                {
                    if (files[i].getName().contains(WHOLESALE_CONV))
                    {
                        files[i].delete();
                    }
                }
            }
        }

        // still not enough space to cache
        if (checkSDcardCanReadAndWrite() && freeSpaceOnSd() <= CACHE_SIZE)
        {
            ok = false;
        }

        return ok;
    }

    public void updateFileTime(String path)
    {
        File file = new File(path);
        long newModifiedTime = System.currentTimeMillis();
        file.setLastModified(newModifiedTime);
    }

    /**
     * Available blocks times block size, in whole MB with the fraction dropped; doubles keep the
     * product from overflowing int. Any exception yields 0, which stops addBitmap writing and
     * makes removeCache evict.
     */
    private int freeSpaceOnSd()
    {
        int freeMB;
        try
        {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat.getBlockSize()) / MB;
            freeMB = (int) sdFreeMB;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            freeMB = 0;
        }

        return freeMB;
    }

    private String convertUrlToFileName(String url)
    {
        return getMD5(url) + WHOLESALE_CONV;
    }

    /**
     * Ascending by modified time, so the oldest, least recently read files sort first.
     */
    private class FileLastModifSort implements Comparator<File>
    {
        public int compare(File arg0, File arg1)
        {
            return (arg0.lastModified() > arg1.lastModified() ? 1 : (arg0.lastModified() == arg1.lastModified() ? 0
                : -1));
        }
    }

    private String getDirectory()
    {
        return BasePath.DATA_EXSTORAGE_CACHE;
    }

    // storage is always treated as readable and writable
    private boolean checkSDcardCanReadAndWrite()
    {
        return true;
    }

    /**
     * Hex form of the MD5 digest of the URL's bytes in the platform default charset: two lowercase
     * digits per byte, 32 characters in all.
     */
    private String getMD5(String val)
    {
        String rst = "";
        try
        {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(val.getBytes());
            byte[] b = md5.digest();

            int temp;
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < b.length; i++)
            {
                temp = b[i] & 0xFF;
                String s = Integer.toHexString(temp);
                // Pads single-digit bytes, so 0x0A becomes "0a" rather than "a".
                sb.append(temp <= 0x0F ? ("0" + s) : s);
            }
            rst = sb.toString();

        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        return rst;
    }

    /**
     * Asynchronous lookup that returns whether the file exists now. The listener then runs on a
     * pool thread. It gets null if the file could not be decoded, and that file is deleted, or
     * when decoding runs out of memory. It is not called when the file is missing.
     */
    public boolean getImage(final String url, final IOnGetListener l)
    {
        final String path = getDirectory() + convertUrlToFileName(url);
        final File file = new File(path);
        boolean isExist = file.exists();
        if (isExist)
        {
            // decode off the calling thread
            ThreadPool.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        Bitmap bmp = BitmapFactory.decodeFile(path);
                        if (bmp == null)
                        {
                            file.delete();
                        }
                        else
                        {
                            // update the modified time, LRU strategy
                            updateFileTime(path);
                        }

                        if (null != l)
                        {
                            l.onGet(url, bmp);
                        }
                    }
                    catch (OutOfMemoryError err)
                    {
                        err.printStackTrace();
                        if (null != l)
                        {
                            l.onGet(url, null);
                        }
                    }
                }
            });
        }
        return isExist;
    }

    /**
     * A class rather than an interface: the default onGet only stores the bitmap in bmp, and
     * callers override it to react.
     */
    public static class IOnGetListener
    {
        public Bitmap bmp;

        public void onGet(String url, Bitmap bmp)
        {
            this.bmp = bmp;
        }
    }
}
