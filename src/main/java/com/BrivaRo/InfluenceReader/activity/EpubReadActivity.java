/*
 * Never displays anything itself: onCreate resolves the epub with findEpub, then either forwards
 * the readable path to CoreReadActivity or shows a toast. It finishes in both cases, so the back
 * stack skips it.
 */
package com.BrivaRo.InfluenceReader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.BrivaRo.InfluenceReader.util.FileEncryptAndDecrypt;
import com.yamin.reader.activity.CoreReadActivity;

import java.io.File;

/**
 * epub 阅读入口（ReaderUtils.startRead 打开，附加数据 "bookPath" 是解压后的图书目录）：
 * 找到 path/book 下的 epub，加密过的（结尾 "docldm"）先解密到临时文件，再交给阅读器 CoreReadActivity。
 */
public class EpubReadActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String epubPath = findEpub(getIntent().getStringExtra("bookPath"));
		if (epubPath == null) {
			Toast.makeText(this, "该书不存在，请重新下载", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, CoreReadActivity.class);
			intent.putExtra("bookPath", epubPath);
			intent.setAction("android.easyreader.action.VIEW");
			startActivity(intent);
		}
		finish();
	}

	/**
	 * Returns the first regular, non-hidden .epub in listing order, or null when the book folder
	 * is missing or reading fails. Hidden names are skipped so that the .tempbook.epub this method
	 * writes is never taken as the source, and each call overwrites that same temporary file.
	 */
	private static String findEpub(String path) {
		File[] files = new File(path + "/book").listFiles();
		if (files == null) {
			return null;
		}
		for (File file : files) {
			String filePath = file.getAbsolutePath();
			if (file.isFile() && filePath.endsWith(".epub") && !file.getName().startsWith(".")) {
				try {
					if ("docldm".equals(FileEncryptAndDecrypt.readFileLastByte(filePath, 6))) {
						return FileEncryptAndDecrypt.decrypt(filePath, path + "/book/.tempbook.epub", 6);
					}
					return filePath;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		return null;
	}
}
