/*
 * Opens a downloaded book in the reader that matches its resource type. startRead reads the book's
 * platform-file JSON through getPlatformFile. For epub it resolves the file path (directly when
 * free, otherwise by searching the book's folder and decrypting marked files), registers the book
 * with DbDataOperation, and starts CoreReadActivity. For html5 it starts Html5ReadActivity with
 * the book's path. In both cases an existing zip for the book in the client's book directory is
 * then deleted. epubPath is instance state written during path resolution and read by
 * openEpubRead.
 */
package com.BrivaRo.InfluenceReader.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.BrivaRo.InfluenceReader.ReadHttpClient;
import com.BrivaRo.InfluenceReader.activity.Html5ReadActivity;
import com.BrivaRo.InfluenceReader.bean.BookBean;
import com.BrivaRo.InfluenceReader.bean.PlatformFile;
import com.BrivaRo.InfluenceReader.view.LoadingProgressDialog;
import com.alibaba.fastjson.JSON;
import com.yamin.reader.activity.CoreReadActivity;
import com.yamin.reader.database.DbDataOperation;
import com.yamin.reader.model.Book;
import com.yamin.reader.utils.ToolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 阅读类工具类
 */

public class ReadUtil {

	private Context context;
	/**
	 * Set by openEpubRead or by the recursive getEpubPath before it is read; null means no epub
	 * was found.
	 */
	private String epubPath;
	public ContentResolver resolver;

	/**
	 * The shared client's bookPath is the directory in which startRead looks for the book's zip.
	 */
	public ReadHttpClient httpClient;

	public LoadingProgressDialog loadingDialog;

	public ReadUtil(Context context) {
		this.context = context;
		// 单例的访问网络
		httpClient = ReadHttpClient.getInstance();
		// 显示loading框
		loadingDialog = LoadingProgressDialog.create(context, "加载中...");

		this.resolver = context.getContentResolver();

	}

	/**
	 * @Description 开始阅读书籍并判断zip包是否删除
	 */
	public void startRead(BookBean bookBean, boolean isFree) {

		// bookBean must be non-null; it is used before any check. A book without a platform file
		// has no resource type and opens nothing.
		LogUtils.i("图书信息 = " + bookBean);
		// 展示loadingProgressDialog
		loadingDialog.show();
		// 用来判断是否删除zip包路径
		String deleteZipPath = null;
		// 获取平台文件信息
		PlatformFile platformFile = ReadUtil.getPlatformFile(bookBean);
		// 获取阅读类型
		String resourceType = platformFile == null ? null : platformFile.getResourceType();
		// The zip is named after the book id, e.g. id 42 gives bookPath/42.zip.
		deleteZipPath = httpClient.bookPath + File.separator
				+ bookBean.getBOOKID() + ".zip";
		// 阅读epub格式
		if ("epub".equalsIgnoreCase(resourceType)) {
			// 打开阅读器
			openEpubRead(bookBean, isFree);

			// The reader is given pathName, not the zip, so the zip is deleted once the launch has
			// been requested.
			File zipFile = new File(deleteZipPath);
			// 使用后删除zip包
			if (zipFile.exists()) {
				Log.e("", "zip已经删除");
				zipFile.delete();
			}
		}
		// 阅读html5格式
		else if ("html5".equalsIgnoreCase(resourceType)) {
			if (bookBean != null) {
				// 打开阅读器
				openHtml5Read(bookBean);
				File zipFile = new File(deleteZipPath);
				if (zipFile.exists()) {
					// 使用后删除zip包
					zipFile.delete();
				}
			} else {
				Toast.makeText(context, "该书不存在", Toast.LENGTH_SHORT).show();
			}
		}
		// 关闭loadingProgressDialog
		loadingDialog.dismiss();
	}

	/**
	 * @Description 解析并获取Book对象中的 平台文件信息PlatformFile
	 */
	public static PlatformFile getPlatformFile(BookBean bookBean) {
		// Returns null when the list has no PLATFORMFILE entry or an empty one. The pick is the
		// first entry with platformId 2, else entry 0. E.g. ids [1,2,3] pick index 1; ids [1,3]
		// pick index 0.
		String platformFileList = bookBean.getPLATFORMFILELIST();
		String platformFileListJsonString = null;
		// A missing key or invalid JSON is logged and leaves the string null, which makes the
		// method return null.
		try {
			JSONObject jsonObject = new JSONObject(platformFileList);
			platformFileListJsonString = jsonObject.getString("PLATFORMFILE");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(platformFileListJsonString)) {
			List<PlatformFile> platformFiles = new ArrayList<PlatformFile>();
			// PLATFORMFILE may hold an array or a single object; a single object becomes a
			// one-item list so the same search applies.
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
			PlatformFile platformFile = platformFiles.isEmpty() ? null : platformFiles.get(platformFileIndex);
			return platformFile;
		}
		return null;
	}

	/**
	 * @description 打开阅读器(阅读epub格式)
	 */
	private void openEpubRead(BookBean bookbBean, boolean isFree) {
		// For a free book, pathName is the epub file itself; otherwise pathName is a folder
		// searched for an .epub.
		if (isFree) {
			epubPath = bookbBean.pathName;
		} else {
			// Reset so that a path left from a previous book is not reused when the search finds
			// nothing.
			epubPath = null;
			getEpubPath(bookbBean.pathName);
		}
		if (epubPath != null) {
			// Ensures the reader's own book table has a row for this file; the returned Book is
			// not used here.
			getBook(epubPath);
			Intent intent = new Intent(context, CoreReadActivity.class);
			intent.putExtra("bookPath", epubPath);
			intent.setAction("android.easyreader.action.VIEW");
			// 清除任务栈中位于阅读器之上的Activity
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// 启动阅读器
			context.startActivity(intent);
		} else {
			Toast.makeText(context, "该书不存在，请重新下载", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * @description 打开阅读器(阅读html5格式)
	 */
	private void openHtml5Read(BookBean bookBean) {
		// 启动
		Intent intent = new Intent(context, Html5ReadActivity.class);
		intent.putExtra("bookPath", bookBean.pathName);
		context.startActivity(intent);
	}

	/**
	 * 查询书籍信息,不存在时插入数据库
	 * 
	 * @param bookPath
	 * @return
	 */
	public Book getBook(String bookPath) {
		File f = new File(bookPath);
		// Rows are matched on the file name alone, without the folder.
		Book book = DbDataOperation.queryBook(resolver, "book_name",
				f.getName());

		if (book == null) {
			book = new Book();
			book.setBookName(f.getName());
			// A new row starts at 00% progress, and its size is formatted by ToolUtils from the
			// file length.
			book.setBookProgress("00%");
			book.setBookPath(f.getPath());
			book.setBookSize(ToolUtils.FormetFileSize(f.length()));
			DbDataOperation.insertToBookInfo(resolver, book);
		}

		return book;

	}

	/**
	 * @Description 递归查找目录下的epub文件并记录其路径
	 */
	@SuppressLint("DefaultLocale")
	private void getEpubPath(String filePath) {
		File file = new File(filePath);

		// 遍历查找
		File[] filesArr = file.listFiles();

		// listFiles gives null when the path is not a readable directory, which ends this branch
		// with epubPath unchanged.
		if (filesArr == null) {
			return;
		}

		for (File f : filesArr) {
			String path = f.getAbsolutePath();
			// 处理文件或者文件夹
			if (f.isFile()) {
				// The match is case-sensitive, so a name ending in .EPUB is not picked.
				if (path.endsWith(".epub")) {
					// 带"docldm"标记的是加密文件，先解密到同目录的临时文件（同BaseFragmnet.getEpubPath）
					try {
						// The last 6 bytes are compared with the marker; a marked file is
						// decrypted to .tempbook.epub beside it, and the path that decrypt returns
						// is used.
						epubPath = "docldm".equals(FileEncryptAndDecrypt.readFileLastByte(path, 6))
								? FileEncryptAndDecrypt.decrypt(path, f.getParent() + "/.tempbook.epub", 6) : path;
					} catch (Exception e) {
						e.printStackTrace();
					}
					// This returns after the first .epub in the current folder even if decryption
					// threw. A subfolder's return does not stop its caller's loop, so a later
					// .epub elsewhere can replace epubPath.
					return;
				}
			} else if (f.isDirectory()) {
				getEpubPath(path);
			}
		}

	}

}
