package com.alnolia.shopping.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.util.regex.Pattern;

public class PhoneInfoGetter {

	/**
	 * @get total memory size of the android system
	 * @return The unit is kB
	 */
	public static long getTotalMemory(){
		try {
			String path = "/proc/meminfo";
			FileReader fileReader = new FileReader(path);
			BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
			String info;
			while((info = bufferedReader.readLine()) != null){
				// Takes the number between ':' and "kB" on the first MemTotal line, e.g.
				// "MemTotal:  2048000 kB" gives 2048000. Returns 0 if that line is missing or
				// cannot be read.
				if(info.contains("MemTotal")){
					// because the unit is KB, just get the number
					String memStr = info.substring(info.indexOf(":") + 1, info.indexOf("kB")).trim();
					long memSize = Long.valueOf(memStr).longValue();
					bufferedReader.close();
					return memSize;
				}
			}
			bufferedReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * @get cpu count
	 */
	public static int getCpuCount(){
		try {
			File cpuDir = new File("/sys/devices/system/cpu/");
			File[] cpuFiles = cpuDir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					// Matches cpu and a number only, so entries such as cpufreq or cpuidle are
					// excluded. Returns 1 when the directory cannot be listed.
					if(Pattern.matches("cpu[0-9]+", pathname.getName()))
						return true;
					return false;
				}
			});
			return cpuFiles.length;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// default cpu count is 1
		return 1;
	}

	/**
	 * @get cpu mips(Millions of Instructions per Second)
	 */
	public static float getCpuMips(){
		try {
			String path = "/proc/cpuinfo";
			FileReader fileReader = new FileReader(path);
			BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
			String info;
			while((info = bufferedReader.readLine()) != null){
				if(info.contains("BogoMIPS")){
					// Parses the text after ':' on the first BogoMIPS line. Returns 0 when no such
					// line is found or parsing fails.
					String mipsStr = info.substring(info.indexOf(":") + 1).trim();
					float mipsSize = Float.valueOf(mipsStr).floatValue();
					bufferedReader.close();
					return mipsSize;
				}
			}
			bufferedReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
}
