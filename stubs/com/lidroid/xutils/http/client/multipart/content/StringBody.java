/*
 * Stand-in for xUtils 2's StringBody (the library can't be had): a text/plain UTF-8 form field value.
 */
package com.lidroid.xutils.http.client.multipart.content;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class StringBody {

	private final byte[] content;

	public StringBody(String text) throws UnsupportedEncodingException {
		content = text.getBytes("UTF-8");
	}

	public void writeTo(OutputStream out) throws IOException {
		out.write(content);
	}
}
