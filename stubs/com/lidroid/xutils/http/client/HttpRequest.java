/*
 * Stand-in for xUtils 2's HttpRequest (the library can't be had): only the method names callers pick from.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod { GET, POST }
}
