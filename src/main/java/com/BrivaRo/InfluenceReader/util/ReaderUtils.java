/*
 * Starts the reader activity for a book from a given Activity, picking EpubReadActivity or
 * Html5ReadActivity by the resource type of the book's platform file. getInstance must be called
 * before startRead, because it stores the Activity in a static field that startRead uses. Each
 * call replaces that Activity, while the singleton itself is created only once. getPlatformFile
 * uses the same selection rule as ReadUtil: the first entry with platform id 2, else the first
 * entry.
 */
package com.BrivaRo.InfluenceReader.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.BrivaRo.InfluenceReader.activity.EpubReadActivity;
import com.BrivaRo.InfluenceReader.activity.Html5ReadActivity;
import com.BrivaRo.InfluenceReader.bean.BookBean;
import com.BrivaRo.InfluenceReader.bean.PlatformFile;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReaderUtils {

	/**
	 * Replaced on each getInstance call and used by startRead to build and start the intent.
	 */
	private static Activity mActivity;

	private static ReaderUtils readerInstance;

	private ReaderUtils() {

	}

	public static synchronized ReaderUtils getInstance(Activity context) {
		mActivity = context;
		if (readerInstance == null) {
			readerInstance = new ReaderUtils();
		}
		return readerInstance;
	}

	/**
	 * Opens epub and html5 books; a book of another type, or without a platform file, opens
	 * nothing.
	 */
	public void startRead(BookBean bookBean) {

		LogUtils.i("图书信息 = " + bookBean);
		Intent intent = new Intent();
		// 获取平台文件信息
		PlatformFile platformFile = ReaderUtils.getPlatformFile(bookBean);
		// 获取阅读类型
		String resourceType = platformFile == null ? null : platformFile.getResourceType();

		if ("epub".equalsIgnoreCase(resourceType)) {
			intent.setClass(mActivity, EpubReadActivity.class);
		}else if("html5".equalsIgnoreCase(resourceType)
				){
			intent.setClass(mActivity, Html5ReadActivity.class);
		}else {
			return;
		}
		// Both readers receive the book's pathName in the bookPath extra, without any epub search
		// or decryption.
		intent.putExtra("bookPath", bookBean.pathName);
		mActivity.startActivity(intent);

	}

	/**
	 * @Description 解析并获取Book对象中的 平台文件信息PlatformFile
	 */
	public static PlatformFile getPlatformFile(BookBean bookBean) {
		// The result is null when PLATFORMFILE is missing, empty or unparsable; e.g. ids [3,2]
		// return the entry with id 2, and ids [1] return that single entry.
		String platformFileList = bookBean.getPLATFORMFILELIST();
		String platformFileListJsonString = null;
		try {
			JSONObject jsonObject = new JSONObject(platformFileList);
			platformFileListJsonString = jsonObject.getString("PLATFORMFILE");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(platformFileListJsonString)) {
			List<PlatformFile> platformFiles = new ArrayList<PlatformFile>();
			if (platformFileListJsonString.startsWith("[")
					&& platformFileListJsonString.endsWith("]")) {
				platformFiles = JSON.parseArray(platformFileListJsonString,
						PlatformFile.class);
			} else {
				PlatformFile platformFile = JSON.parseObject(
						platformFileListJsonString, PlatformFile.class);
				platformFiles.add(platformFile);
			}

			int platformFileIndex = 0;
			int length = platformFiles.size();
			for (int i = 0; i < length; i++) {
				PlatformFile platformFile = platformFiles.get(i);
				if (platformFile.getPlatformId() == 2) {
					platformFileIndex = i;
					break;
				}
			}
			// The isEmpty check covers an empty JSON array, where index 0 does not exist.
			PlatformFile platformFile = platformFiles.isEmpty() ? null : platformFiles.get(platformFileIndex);
			return platformFile;
		}
		return null;
	}
}
