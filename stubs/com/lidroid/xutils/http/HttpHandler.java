/*
 * Stand-in for xUtils 2's HttpHandler (the library can't be had): runs one request over HttpURLConnection on a
 * worker thread and hands the callback its events on the main thread. A download with resume asks for the rest
 * of a partial file with Range and appends when the server answers 206 (a 200 starts the file over).
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpHandler<T> implements Runnable {

	private final Handler main = new Handler(Looper.getMainLooper());
	private final String method, url, charset;
	private final RequestParams params;
	private final int timeout;
	private final File target;
	private final boolean autoResume;
	private final RequestCallBack<T> callBack;
	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;

	/** target is null for a request whose reply is text (decoded with charset unless the reply names one). */
	public HttpHandler(String method, String url, RequestParams params, int timeout, String charset, File target,
			boolean autoResume, RequestCallBack<T> callBack) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.timeout = timeout;
		this.charset = charset;
		this.target = target;
		this.autoResume = autoResume;
		this.callBack = callBack;
	}

	public void cancel() {
		cancelled = true;
		HttpURLConnection c = connection;
		if (c != null) c.disconnect();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		main.post(() -> callBack.onStart());
		// Each request is tried only once, so a failed connection or read goes straight to
		// onFailure, unlike xUtils 2, whose HttpUtils retries a failed request a few times by
		// default.
		try {
			HttpURLConnection c = connection = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(timeout);
			c.setReadTimeout(timeout);
			c.setRequestMethod(method);
			if (params != null) for (Map.Entry<String, String> h : params.headers.entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
			long have = target != null && autoResume && target.isFile() ? target.length() : 0;
			if (have > 0) c.setRequestProperty("Range", "bytes=" + have + "-");
			if (method.equals("POST")) {
				byte[] body = params == null || params.body == null ? new byte[0] : params.body.getContent();
				if (params != null && params.body != null) c.setRequestProperty("Content-Type", params.body.getContentType());
				c.setDoOutput(true);
				c.setFixedLengthStreamingMode(body.length);
				try (OutputStream out = c.getOutputStream()) {
					out.write(body);
				}
			}
			int code = c.getResponseCode();
			if (code >= 300) throw new HttpException(code + " " + c.getResponseMessage());
			Object result;
			try (InputStream in = c.getInputStream()) {
				result = target == null ? text(in, c.getContentType()) : save(in, code == 206 ? have : 0, c.getContentLengthLong());
			}
			if (cancelled) throw new IOException("cancelled");
			ResponseInfo<T> info = new ResponseInfo<T>((T) result);
			main.post(() -> callBack.onSuccess(info));
		} catch (Exception e) {
			if (cancelled) {
				main.post(() -> callBack.onCancelled());
			} else {
				HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
				main.post(() -> callBack.onFailure(error, error.getMessage()));
			}
		} finally {
			HttpURLConnection c = connection;
			if (c != null) c.disconnect();
		}
	}

	private String text(InputStream in, String contentType) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out, 0, -1);
		Matcher m = Pattern.compile("charset=\"?([\\w.:-]+)", Pattern.CASE_INSENSITIVE).matcher(contentType == null ? "" : contentType);
		return out.toString(m.find() ? m.group(1) : charset);
	}

	private File save(InputStream in, long from, long length) throws IOException {
		File parent = target.getAbsoluteFile().getParentFile();
		if (parent != null) parent.mkdirs();
		try (OutputStream out = new FileOutputStream(target, from > 0)) {
			copy(in, out, from, length < 0 ? -1 : from + length);
		}
		return target;
	}

	/** Copies in to out, reporting progress at most every 100 ms and once at the end. */
	private void copy(InputStream in, OutputStream out, long current, long total) throws IOException {
		byte[] buffer = new byte[8192];
		long last = 0;
		for (int n; (n = in.read(buffer)) > 0;) {
			if (cancelled) throw new IOException("cancelled");
			out.write(buffer, 0, n);
			current += n;
			// Progress is posted only while saving to a file, and isUploading is always false, so
			// the upload of a POST body reports no onLoading here, unlike xUtils 2, whose
			// MultipartEntity reports upload progress with isUploading true.
			if (target != null && System.currentTimeMillis() - last >= 100) {
				last = System.currentTimeMillis();
				loading(total, current);
			}
		}
		if (target != null && last > 0) loading(total, current);
	}

	private void loading(long total, long current) {
		main.post(() -> callBack.onLoading(total, current, false));
	}
}
