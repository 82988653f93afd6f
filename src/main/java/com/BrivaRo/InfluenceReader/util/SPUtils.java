/*
 * Reads and writes one private preferences file. Every write uses commit, which stores the change
 * before returning, and the result of commit is ignored.
 */
package com.BrivaRo.InfluenceReader.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具
 */
public class SPUtils {
	private static final String FILE_NAME = "share_data";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Any value is stored as its text, so 3 and "3" read back identically through getString.
	 */
	public static void put(Context context, String key, Object value) {
		sp(context).edit().putString(key, String.valueOf(value)).commit();
	}

	/** 按默认值的类型取值 */
	public static Object get(Context context, String key, Object defaultObject) {
		if (defaultObject instanceof Boolean) {
			return getBoolean(context, key, (Boolean) defaultObject);
		}
		// Any default that is not a Boolean must be a String or null, or the cast fails.
		return getString(context, key, (String) defaultObject);
	}

	public static String getString(Context context, String key, String defValue) {
		return sp(context).getString(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return sp(context).getBoolean(key, defValue);
	}

	public static void remove(Context context, String key) {
		sp(context).edit().remove(key).commit();
	}
}
