/*
 * Reads screen sizes in pixels from the current display metrics. The status-bar height comes from
 * the system dimen resource and is 0 when that resource cannot be found.
 */
package com.BrivaRo.InfluenceReader.util;

import android.content.Context;

/**
 * 屏幕尺寸工具
 */
public class ScreenUtils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** 状态栏高度 */
	public static int getStatusHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
