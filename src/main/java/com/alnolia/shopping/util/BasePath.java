/*
 * Builds absolute directory paths, each ending in a separator, under the app's internal files and
 * cache directories and under an app-named folder on external storage, and keeps them in static
 * fields. init must run before any getter, since the fields stay null until then; the getters
 * return these paths and create directories along the way.
 */
package com.alnolia.shopping.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/** 管理后的本地读写路径 */
public class BasePath {
	/** application内的files目录 */
	public static String PACK_FILESDIR_PATH;
	/** application内的files目录下的缓存目录 */
	public static String PACK_FILESDIR_CACHE;
	/** Context#getCacheDir()目录 */
	public static String DATA_CACHE_PATH;
	/** SDK卡的应用目录 */
	public static String DATA_EXSTORAGE_PATH;
	/** SDK卡的应用目录下的download */
	public static String DATA_EXSTORAGE_DOWN;
	/** SDK卡的应用目录下的缓存目录cache */
	public static String DATA_EXSTORAGE_CACHE;
	/** SDK卡的应用目录下的建议存放数据的目录dat */
	public static String DATA_EXSTORATE_DATA;
	/** Context#getCacheDir()目录下的lib目录 */ 
	public static String DATA_CACHE_PARSER_DATA;
	
	public static void init(Context context,String appName) {
		PACK_FILESDIR_PATH = context.getFilesDir() + File.separator;
		DATA_CACHE_PATH = context.getCacheDir() + File.separator;
		
		// The trailing separator lets the next lines append subfolder names directly: for appName
		// "shop" the external root becomes <external storage>/shop/ and the download folder
		// <external storage>/shop/download/.
		if (!appName.endsWith(File.separator)) {
			appName += File.separator;
		}
		
		PACK_FILESDIR_CACHE = PACK_FILESDIR_PATH + appName; 
		
		DATA_EXSTORAGE_PATH = Environment.getExternalStorageDirectory().toString()
				+ File.separator + appName; // 应用根目录
		DATA_EXSTORAGE_DOWN = DATA_EXSTORAGE_PATH + "download" + File.separator; // 下载缓存的文件路径
		DATA_EXSTORATE_DATA = DATA_EXSTORAGE_PATH + "dat" + File.separator; // 数据文件路径
		DATA_EXSTORAGE_CACHE = DATA_EXSTORAGE_PATH + "cache" + File.separator; // 临时缓存数据
		
		DATA_CACHE_PARSER_DATA = DATA_CACHE_PATH + "lib" + File.separator;
		
		Utils.openOrCreatDir(DATA_EXSTORAGE_DOWN);
		Utils.openOrCreatDir(DATA_EXSTORAGE_CACHE);
		Utils.openOrCreatDir(DATA_EXSTORATE_DATA);
	}
	/**
	 * Returns null when Utils.openOrCreatDir reports false for the files directory, otherwise the
	 * path itself.
	 */
	public static String getInternalPath(){
		return !Utils.openOrCreatDir(PACK_FILESDIR_PATH) ? null : PACK_FILESDIR_PATH;
	}
	
	/** 应用files目录下的缓存目录 {@link BasePath#PACK_FILESDIR_CACHE}，无法创建时返回null */
	public static String getInternalCachePath(){
		return !Utils.openOrCreatDir(PACK_FILESDIR_CACHE) ? null : PACK_FILESDIR_CACHE;
	}
	
	/** 下载目录 {@link #DATA_EXSTORAGE_DOWN} */
	public static String getDownloadPath(){
		return DATA_EXSTORAGE_DOWN;
	}
	
	/** {@link #DATA_EXSTORAGE_DOWN}+strPath */
	public static String getDownloadPath(String strPath){
		return getFullPath(DATA_EXSTORAGE_DOWN, strPath);
	}
	
	/** 缓存目录 {@link #DATA_EXSTORAGE_CACHE}+strPath */
	public static String getCachePath(String strPath){
		return getFullPath(DATA_EXSTORAGE_CACHE, strPath);
	}

	/** 数据目录 {@link #DATA_EXSTORATE_DATA}+strPath */
	public static String getDataPath(String strPath){
		return getFullPath(DATA_EXSTORATE_DATA, strPath);
	}
	
	/**
	 * Joins base and relative path, treating null or empty as nothing, and forces a trailing
	 * separator, so base .../cache/ with "img" gives .../cache/img/. The path is returned whatever
	 * Utils.openOrCreatDir reports.
	 */
	static String getFullPath(final String path,String strpath) {
		if (TextUtils.isEmpty(strpath)) strpath = "";
    		String totalPath = path + strpath;
    		if (!totalPath.endsWith(File.separator)) {
    			totalPath += File.separator;
    		}
		Utils.openOrCreatDir(totalPath);
      		return totalPath;
	}
	
}
