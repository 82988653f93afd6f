/*
 * Stand-in for org.json's JSONException as bundled under org.json.lyl (that library can't be had):
 * unchecked, as in org.json.
 */
package org.json.lyl;

public class JSONException extends RuntimeException {

	public JSONException(String message) {
		super(message);
	}
}
