/*
 * Reports device memory and kills the background processes of other packages. The constructor
 * reads the total from the first line of /proc/meminfo once and caches it. getMemoryInfo queries
 * available memory fresh on each call and pairs it with that cached total. clearMemory walks the
 * running processes and kills each listed package unless the process has foreground importance or
 * higher, the package is this app's own, or its name starts with an entry of the caller's keep
 * list.
 */
package com.calvatix.memclear;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MemoryClear {

	private final String tag = "MemoryClear";

	private long totalMemory;

	/**
	 * Reused across calls; each getMemoryInfo call overwrites its fields in place.
	 */
	ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();

	private ActivityManager activityManager;

	private final int flag = android.content.pm.ApplicationInfo.FLAG_SYSTEM;

	private Context context;

	private PackageManager packageManager;

	private List<String> whiteList = null;

	public MemoryClear(Context con) {
		context = con;
		activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		packageManager = context.getPackageManager();
		// Read once here, so later changes to /proc/meminfo are not seen; it is 0 if the file
		// could not be read.
		totalMemory = readTotalMemory ();
		whiteList = new ArrayList<String>();
	}

	/**
	 * @return long[] 0 available memory size in bytes , 1 total memory size in bytes
	 */
	public long[] getMemoryInfo() {

		activityManager.getMemoryInfo(memInfo);

		return new long[] { (memInfo.availMem), totalMemory };
	}

	public void clearMemory(List<String> list) {
		List<ActivityManager.RunningAppProcessInfo> procList = activityManager
				.getRunningAppProcesses();

		for (int i = 0; i < procList.size(); i++) {
			ActivityManager.RunningAppProcessInfo appProc = procList.get(i);
			
			// Lower importance numbers mean more important processes, so this skips foreground
			// processes and anything ranked above them.
			if(appProc.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ) {
				continue;
			}
			
			// One process can host several packages, and each one is checked and killed on its
			// own.
			for ( String pkgName : appProc.pkgList ) {
				if (pkgName == null || "".equals(pkgName))
					continue;
				if (context.getPackageName().equals(pkgName))
					continue;
				
				boolean needKeep = false;
				if ( list != null) {
					for ( int j = 0; j < list.size(); j++ ) {
						// Prefix match: an entry "com.example" keeps "com.example.app" and also
						// "com.examples". Null entries are ignored, and a null list keeps nothing.
						if ( list.get(j) != null &&  pkgName.startsWith( list.get(j) ) ) {
							needKeep = true;
							Log.d("caotest", "white " +pkgName);
							break;
						}
					}
				}
				
				if ( needKeep ) continue;

				Log.d("caotest", "kill " +pkgName);
				activityManager.killBackgroundProcesses(pkgName);
			}
			
		}
	}

	private static long readTotalMemory () {
		FileReader fileReader = null;
		try {
			fileReader = new FileReader("/proc/meminfo");
			BufferedReader bufferedReader = new BufferedReader( fileReader, 8192);
			
            String firstLine = bufferedReader.readLine();
            
            // The first line looks like "MemTotal: 2048000 kB", so fields[1] is the size in kB;
            // 2048000 kB times 1024 gives 2097152000 bytes.
            String[] fields = firstLine.split("\\s+");
         
            long initial_memory = Integer.valueOf(fields[1]).intValue() * 1024L; //获得系统总内存，单位是KB，乘以1024转换为Byte  
         
            bufferedReader.close();  
            return initial_memory;  

        } 
		catch (IOException e) 
        {  
            // A read failure leaves the cached total at 0 rather than failing construction.
            return 0;  
        } 
	}
}
