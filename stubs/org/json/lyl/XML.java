/*
 * Stand-in for org.json's XML as bundled under org.json.lyl (that library can't be had). Follows org.json's
 * rules: every top-level element becomes a key, an element seen again beside itself becomes an array, an element
 * with children or attributes an object, a text-only element a scalar ("true"/"false", "null", numbers converted),
 * an empty one ""; text is trimmed, mixed text goes under "content", <?..?>, <!..> and comments are skipped.
 */
package org.json.lyl;

import java.util.Iterator;

public class XML {

	private final String s;
	private int i;

	private XML(String s) {
		this.s = s;
	}

	public static JSONObject toJSONObject(String string) throws JSONException {
		org.json.JSONObject jo = new org.json.JSONObject();
		try {
			new XML(string).content(jo, null);
		} catch (org.json.JSONException | RuntimeException e) {
			throw e instanceof JSONException ? (JSONException) e : new JSONException(String.valueOf(e.getMessage()));
		}
		return new JSONObject(jo);
	}

	/** Reads children and text into jo up to the end tag of name (to the end of the text when name is null). */
	private void content(org.json.JSONObject jo, String name) throws org.json.JSONException {
		while (true) {
			int lt = s.indexOf('<', i);
			if (lt < 0) {
				if (name != null) throw new JSONException("Unclosed tag " + name);
				return;
			}
			if (name != null) text(jo, unescape(s.substring(i, lt)).trim(), true);
			i = lt + 1;
			if (s.startsWith("!--", i)) {
				i = past("-->");
			} else if (s.startsWith("![CDATA[", i)) {
				int from = i + 8;
				i = past("]]>");
				if (name != null) text(jo, s.substring(from, i - 3), false);
			} else if (s.charAt(i) == '?' || s.charAt(i) == '!') {
				// Any other <?...?> or <!...> is skipped only up to its first '>', so a DOCTYPE
				// whose internal subset holds '>' ends early here, whereas org.json counts nested
				// angle brackets.
				i = past(">");
			} else if (s.charAt(i) == '/') {
				i++;
				String end = name();
				space();
				expect('>');
				if (!end.equals(name)) throw new JSONException("Mismatched " + name + " and " + end);
				return;
			} else {
				element(jo);
			}
		}
	}

	private void element(org.json.JSONObject parent) throws org.json.JSONException {
		String tag = name();
		org.json.JSONObject jo = new org.json.JSONObject();
		while (true) {
			space();
			char c = s.charAt(i);
			if (c == '/') {
				i++;
				expect('>');
				parent.accumulate(tag, jo.length() == 0 ? "" : jo);
				return;
			}
			if (c == '>') break;
			String attribute = name();
			space();
			expect('=');
			space();
			char quote = s.charAt(i++);
			int end = s.indexOf(quote, i);
			if ((quote != '"' && quote != '\'') || end < 0) throw new JSONException("Misshaped attribute " + attribute);
			jo.accumulate(attribute, value(unescape(s.substring(i, end))));
			i = end + 1;
		}
		i++;
		content(jo, tag);
		if (jo.length() == 0) parent.accumulate(tag, "");
		else if (jo.length() == 1 && jo.has("content")) parent.accumulate(tag, jo.get("content"));
		else parent.accumulate(tag, jo);
	}

	private void text(org.json.JSONObject jo, String text, boolean convert) throws org.json.JSONException {
		if (text.length() > 0) jo.accumulate("content", convert ? value(text) : text);
	}

	private String name() {
		int from = i;
		while (i < s.length() && " \t\r\n/>=<'\"".indexOf(s.charAt(i)) < 0) i++;
		if (i == from) throw new JSONException("Misshaped element at " + from);
		return s.substring(from, i);
	}

	private void space() {
		while (Character.isWhitespace(s.charAt(i))) i++;
	}

	private void expect(char c) {
		if (s.charAt(i++) != c) throw new JSONException("Expected '" + c + "' at " + (i - 1));
	}

	private int past(String end) {
		int at = s.indexOf(end, i);
		if (at < 0) throw new JSONException("Unclosed " + end);
		return at + end.length();
	}

	private static String unescape(String text) {
		if (text.indexOf('&') < 0) return text;
		StringBuilder b = new StringBuilder();
		for (int k = 0; k < text.length(); k++) {
			int semi = text.indexOf(';', k);
			// A '&' with no later ';', or one naming no known entity, is kept as plain text here,
			// whereas org.json's tokenizer throws for an entity not closed by ';'.
			if (text.charAt(k) != '&' || semi < 0) {
				b.append(text.charAt(k));
				continue;
			}
			String e = text.substring(k + 1, semi);
			String r = e.equals("amp") ? "&" : e.equals("lt") ? "<" : e.equals("gt") ? ">" : e.equals("quot") ? "\""
					: e.equals("apos") ? "'" : null;
			try {
				if (r == null && e.startsWith("#x")) r = new String(Character.toChars(Integer.parseInt(e.substring(2), 16)));
				else if (r == null && e.startsWith("#")) r = new String(Character.toChars(Integer.parseInt(e.substring(1))));
			} catch (IllegalArgumentException ignored) {
			}
			if (r == null) b.append('&');
			else {
				b.append(r);
				k = semi;
			}
		}
		return b.toString();
	}

	/** org.json's stringToValue: booleans, null, and numbers that print back as the same text. */
	private static Object value(String t) {
		if (t.equalsIgnoreCase("true")) return Boolean.TRUE;
		if (t.equalsIgnoreCase("false")) return Boolean.FALSE;
		if (t.equalsIgnoreCase("null")) return org.json.JSONObject.NULL;
		char c = t.isEmpty() ? ' ' : t.charAt(0);
		if ((c >= '0' && c <= '9') || c == '-') {
			try {
				if (t.indexOf('.') >= 0 || t.indexOf('e') >= 0 || t.indexOf('E') >= 0) {
					Double d = Double.valueOf(t);
					if (!d.isInfinite() && !d.isNaN()) return d;
				} else {
					Long l = Long.valueOf(t);
					if (t.equals(l.toString())) return l == l.intValue() ? (Object) l.intValue() : l;
				}
			} catch (NumberFormatException ignored) {
			}
		}
		return t;
	}

	public static String toString(Object o) throws JSONException {
		return write(o instanceof JSONObject ? ((JSONObject) o).map : o, null);
	}

	private static String write(Object o, String tag) {
		StringBuilder b = new StringBuilder();
		if (o instanceof org.json.JSONObject) {
			org.json.JSONObject jo = (org.json.JSONObject) o;
			if (tag != null) b.append('<').append(tag).append('>');
			// Keys come out in insertion order because Android's org.json.JSONObject keeps that
			// order, whereas org.json's own JSONObject uses a hash map, so its element order is
			// not fixed.
			for (Iterator<String> keys = jo.keys(); keys.hasNext();) {
				String key = keys.next();
				Object v = jo.opt(key);
				if (key.equals("content") && v instanceof org.json.JSONArray) {
					org.json.JSONArray a = (org.json.JSONArray) v;
					for (int k = 0; k < a.length(); k++) b.append(k > 0 ? "\n" : "").append(escape(String.valueOf(a.opt(k))));
				} else if (key.equals("content")) {
					b.append(escape(String.valueOf(v)));
				} else {
					b.append(write(v, key));
				}
			}
			if (tag != null) b.append("</").append(tag).append('>');
		} else if (o instanceof org.json.JSONArray) {
			org.json.JSONArray a = (org.json.JSONArray) o;
			for (int k = 0; k < a.length(); k++) b.append(write(a.opt(k), tag == null ? "array" : tag));
		} else {
			String t = escape(String.valueOf(o));
			if (tag == null) b.append('"').append(t).append('"');
			else if (t.isEmpty()) b.append('<').append(tag).append("/>");
			else b.append('<').append(tag).append('>').append(t).append("</").append(tag).append('>');
		}
		return b.toString();
	}

	private static String escape(String t) {
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
}
