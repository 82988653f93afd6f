/*
 * Decides whether a date has expired by comparing it with today at the precision of the given
 * pattern.
 */
package com.BrivaRo.InfluenceReader.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

	/**
	 * 是否已过期：到期日当天仍有效，无法解析的日期视为过期
	 */
	public static boolean isOverdue(String date, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		try {
			// Formatting and then parsing today drops the finer fields. A null date throws inside
			// the try and so counts as overdue.
			return format.parse(date).before(format.parse(format.format(new Date())));
		} catch (ParseException | NullPointerException e) {
			return true;
		}
	}
}
