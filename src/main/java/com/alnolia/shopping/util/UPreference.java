/*
 * Reads and writes int and boolean values in one private SharedPreferences file named
 * shopping_preference.
 */
package com.alnolia.shopping.util;

import android.content.Context;
import android.content.SharedPreferences;

/** 应用的SharedPreferences读写 */
public class UPreference {
	private static final String NAME = "shopping_preference";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static int getInt(Context context, String key, int defValue) {
		return get(context).getInt(key, defValue);
	}

	public static boolean putInt(Context context, String key, int value) {
		// commit writes to disk before returning and reports whether the write succeeded, so this
		// blocks the calling thread.
		return get(context).edit().putInt(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return get(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		get(context).edit().putBoolean(key, value).commit();
	}
}
