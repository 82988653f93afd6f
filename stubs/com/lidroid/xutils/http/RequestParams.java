/*
 * Stand-in for xUtils 2's RequestParams (the library can't be had): request headers and the body.
 */
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.multipart.MultipartEntity;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

	final Map<String, String> headers = new LinkedHashMap<String, String>();
	MultipartEntity body;

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	public void setBodyEntity(MultipartEntity bodyEntity) {
		body = bodyEntity;
	}
}
