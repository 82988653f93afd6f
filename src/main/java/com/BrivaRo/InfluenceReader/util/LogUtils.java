/*
 * Thin wrappers over android.util.Log with a fixed default tag. String.valueOf turns a null
 * message into the text "null" instead of passing null on to Log.
 */
package com.BrivaRo.InfluenceReader.util;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtils {
	private static final String TAG = "InfluenceReader";

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
