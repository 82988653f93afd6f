/*
 * Stand-in for org.json's JSONObject as bundled under org.json.lyl (that library can't be had): holds its
 * members in Android's org.json.JSONObject, which also parses and prints it.
 */
package org.json.lyl;

public class JSONObject {

	final org.json.JSONObject map;

	JSONObject(org.json.JSONObject map) {
		this.map = map;
	}

	public JSONObject(String source) throws JSONException {
		this(parse(source));
	}

	private static org.json.JSONObject parse(String source) {
		try {
			return new org.json.JSONObject(source);
		} catch (org.json.JSONException | NullPointerException e) {
			throw new JSONException(String.valueOf(e.getMessage()));
		}
	}

	@Override
	public String toString() {
		return map.toString();
	}
}
