/*
 * Stand-in for xUtils 2's ResponseInfo (the library can't be had): the result of a finished request
 * (the reply text for send, the file for download).
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
