package com.yamin.reader.utils;

import java.text.DecimalFormat;

/** Stand-in for the epub reader library's ToolUtils (the library can't be had). */
public class ToolUtils {
	/** A byte count as text with two decimals and B/K/M/G, e.g. 1536 -> "1.50K"; 0 -> "0B". */
	public static String FormetFileSize(long size) {
		if (size <= 0) {
			return "0B";
		}
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			return df.format(size / 1024.0) + "K";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "M";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "G";
	}
}
