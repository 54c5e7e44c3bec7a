/*
 * Loads VideoParser implementations from cached plugin files and keeps each loaded instance in a
 * map keyed by class name. loadVideoParserFromDex checks that map first. On a miss it finds a
 * cache file named from fileName, prepares a .dex file from it, loads and instantiates the named
 * class with a DexClassLoader, stores the instance, and deletes the temporary files. Map entries
 * are weak references, so a parser nobody else holds can be collected and is then loaded again
 * from disk on the next call.
 */
package com.alnolia.shopping.dex;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.alnolia.shopping.app.BaseApplication;
import com.alnolia.shopping.util.BasePath;
import com.alnolia.shopping.util.InvertBinaryUtils;
import com.alnolia.shopping.util.Utils;
import com.verycd.videoparserplugin.VideoParser;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class VideoParserManager {
    private static final String TG = "VideoParserManager::";
    private static VideoParserManager mInstance;
    /**
     * An entry whose parser has been garbage collected stays in the map but reads as null, which
     * getVideoParserFromMem treats as a miss.
     */
    private final Map<String, WeakReference<VideoParser>> mCatchMem = new HashMap<String, WeakReference<VideoParser>>();

    public static VideoParserManager getInstance() {
        if (mInstance == null)
            mInstance = new VideoParserManager();
        return mInstance;
    }

    private void putVideoParserToMem(String className, VideoParser parser) {
        if (!TextUtils.isEmpty(className) && parser != null)
            mCatchMem.put(className, new WeakReference<VideoParser>(parser));
    }

    public void clearCatch() {
        mCatchMem.clear();
    }

    private VideoParser getVideoParserFromMem(String className) {
        WeakReference<VideoParser> wr = mCatchMem.get(className);
        return wr != null ? wr.get() : null;
    }

    @SuppressLint("NewApi")
    public VideoParser loadVideoParserFromDex(String className, String fileName) {
        VideoParser parser = null;
        if (TextUtils.isEmpty(className)) {
            Log.e(TG + "loadVideoParserFromDex", "className is null");
        } else {
            parser = getVideoParserFromMem(className);
            if (parser == null && !TextUtils.isEmpty(fileName)) {
                String md5 = Utils.getMD5(fileName);
                // The cached plugin file is named by Utils.getMD5(fileName) inside the parser data
                // cache directory; if it is absent, null is returned without creating a class
                // loader.
                File parserFile = new File(BasePath.DATA_CACHE_PARSER_DATA + md5);
                if (parserFile.exists()) {
                    String optimizedDir = BasePath.PACK_FILESDIR_PATH;
                    String filePath = parserFile.getAbsolutePath();

                    String dexPath = BasePath.DATA_CACHE_PARSER_DATA + md5 +".dex";

                    try {
                        // The class loader below reads dexPath, so this step must run first; an
                        // IOException here is only logged, and the load failure it causes is
                        // caught below.
                        InvertBinaryUtils.inveryBinary(filePath, dexPath);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    try {
                        // The application's class loader is the parent, so VideoParser resolves to
                        // the same class the app uses and the cast below can succeed.
                        DexClassLoader loader = new DexClassLoader(dexPath, optimizedDir, null, BaseApplication
                                .getContext().getClassLoader());
                        Class<?> clazz = loader.loadClass(className);
                        // Requires a public no-argument constructor; any load, instantiation or
                        // cast failure is logged and leaves parser null, so null is returned.
                        parser = (VideoParser) clazz.newInstance();
                        putVideoParserToMem(className, parser);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        File file = new File(dexPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        File file = new File(optimizedDir + md5 +".dex");
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return parser;
    }

}
