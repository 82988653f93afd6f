/*
 * Stand-in for xUtils 2's HttpUtils (the library can't be had): starts each request on its own worker thread
 * (HttpHandler); callbacks arrive on the main thread.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class HttpUtils {

	private final int timeout;
	private String charset = "UTF-8";

	public HttpUtils() {
		this(15000);
	}

	/** connTimeout in milliseconds, for connecting and for each read. */
	public HttpUtils(int connTimeout) {
		timeout = connTimeout;
	}

	public HttpUtils configResponseTextCharset(String charSetName) {
		charset = charSetName;
		return this;
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		return start(new HttpHandler<T>(method.name(), url, params, timeout, charset, null, false, callBack));
	}

	/** autoRename (naming the file from the reply) is not done: the file is always target. */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<File> callBack) {
		return start(new HttpHandler<File>("GET", url, null, timeout, charset, new File(target), autoResume, callBack));
	}

	private static <T> HttpHandler<T> start(HttpHandler<T> handler) {
		Thread worker = new Thread(handler, "HttpUtils");
		worker.setDaemon(true);
		worker.start();
		return handler;
	}
}
