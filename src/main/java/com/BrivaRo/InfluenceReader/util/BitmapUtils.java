/*
 * Returns a new ARGB_8888 bitmap of the same size, drawn through a zero-saturation color matrix;
 * the source bitmap is left unchanged and the caller owns both bitmaps.
 */
package com.BrivaRo.InfluenceReader.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * 图片处理工具
 */
public class BitmapUtils {

	/** 灰度图 */
	public static Bitmap getGrayBitmap(Bitmap bitmap) {
		Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		new Canvas(gray).drawBitmap(bitmap, 0, 0, paint);
		return gray;
	}
}
