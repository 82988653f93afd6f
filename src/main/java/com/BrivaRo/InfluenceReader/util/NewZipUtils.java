/*
 * Only forwards to ZipUtils.unZipFileHtml5, passing the context through unchanged.
 */
package com.BrivaRo.InfluenceReader.util;

import android.content.Context;

/**
 * 下载后的同步解压：与html5图书同用ZipUtils.unZipFileHtml5（同步、防越界路径、解压后发下载完成与刷新书架的广播），
 * 返回时文件已全部解出，调用方随即加密 book/book.epub。
 */
public class NewZipUtils {

	public static void fileUnZip(String zipPath, String destDir, Context context) {
		ZipUtils.unZipFileHtml5(zipPath, destDir, context);
	}
}
