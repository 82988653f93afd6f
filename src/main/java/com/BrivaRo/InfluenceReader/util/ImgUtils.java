/*
 * Builds fresh options on each call, caching in memory and on disk and decoding to RGB_565, which
 * drops alpha and halves the memory per pixel.
 */
package com.BrivaRo.InfluenceReader.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片加载配置
 */
public class ImgUtils {

	public static DisplayImageOptions mDisplayImageOptions() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
}
