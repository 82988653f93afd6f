/*
 * Stand-in for xUtils 2's MultipartEntity (the library can't be had): a multipart/form-data body, built in
 * memory, each part with the headers xUtils writes in its strict mode.
 */
package com.lidroid.xutils.http.client.multipart;

import com.lidroid.xutils.http.client.multipart.content.StringBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class MultipartEntity {

	private final String boundary = "xUtils" + Long.toHexString(System.nanoTime()) + Long.toHexString(Double.doubleToLongBits(Math.random()));
	private final ByteArrayOutputStream parts = new ByteArrayOutputStream();

	public void addPart(String name, StringBody body) {
		try {
			parts.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\nContent-Transfer-Encoding: 8bit\r\n\r\n")
					.getBytes(StandardCharsets.UTF_8));
			body.writeTo(parts);
			parts.write("\r\n".getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	public byte[] getContent() {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		all.write(parts.toByteArray(), 0, parts.size());
		byte[] end = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
		all.write(end, 0, end.length);
		return all.toByteArray();
	}
}
