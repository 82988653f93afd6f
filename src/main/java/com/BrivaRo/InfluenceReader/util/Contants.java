/*
 * Holds shared constants: broadcast action strings that parts of the app send and listen for, the
 * day, night and protect reading-mode keys, and a static list meant to hold the app's books.
 */
package com.BrivaRo.InfluenceReader.util;

import com.BrivaRo.InfluenceReader.bean.BookBean;

import java.util.ArrayList;
import java.util.List;

public class Contants {

	/**
	 * The buy, buy.more, buy.activity, buy.down and delete actions extend this prefix with their
	 * own suffixes, so each action string stays distinct.
	 */
	public static final String ACTION_NAME = "com.ation.myBooks";
	public static final String ACTION_NAME_BUY = "com.ation.myBooks.buy";// 找书的广播
	public static final String ACTION_NAME_BUY_MORE = "com.ation.myBooks.buy.more";// 找书的广播
	public static final String ACTION_NAME_DELETE_REFRESH = "com.ation.myBooks.delete.refersh";// 删除书本后发送广播将变为可点击状态
	public static final String ACTION_NAME_BUY_ACTIVITY = "com.ation.myBooks.buy.activity";// 找书的广播
	public static final String ACTION_NAME_BUY_DOWN = "com.ation.myBooks.buy.down";// 页面删除书的后发送广播如果点击的条目正在下载关闭dailog
	public static final String ACTION_NAME_NEW_MESSAGE = "com.ation.new.message";// 推送后发送出来广播
	public static final String ACTION_NAME_NEW_RECENT = "com.ation.new.recent";// 每次阅读完后点击左边按钮发送广播改变最近阅读
	// 存放app中所有book的集合
	public static final List<BookBean> LIST_BOOK_BEAN = new ArrayList<BookBean>();
	public final static String DAY = "reader.day"; // 日间模式
	public final static String NIGHT = "reader.night";// 夜间模式
	public final static String PROTECT = "reader.protect";

}
