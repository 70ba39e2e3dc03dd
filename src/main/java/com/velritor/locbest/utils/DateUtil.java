/*
 * Date helpers built on SimpleDateFormat: the current time as yyyyMMdd or in a caller's pattern,
 * the whole-day difference between yyyyMMdd strings, converting a date string from one pattern to
 * another, and fixed-pattern text for now or for an epoch-millisecond value. The yyyyMMdd methods
 * share the single static FORMAT_DATE instance, while the others build a new formatter on each
 * call.
 */
package com.velritor.locbest.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public final class DateUtil {

	private DateUtil() {}
	
	public static final String FORMAT_DATE_YYYY_MM_DD = "yyyy-MM-dd";

	public static final String FORMAT_DATE_YYYYMMDD_T_HHMM  = "yyyy-MM-dd HH:mm";
	
	public static final String FORMAT_DATE_YYYYMMDD_T_HHMMSS  = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * Used by getDateEN. Unlike the other patterns, it has no space between the day and the hour.
	 */
	public static final String FORMAT_DATE_YYYYMMDD_T_HHMMSSSSS  = "yyyy-MM-ddHH:mm:ss.SSS";
	
	/**
	 * Shared by getCurrentTime(), getDifferTime and getFileName, with the default locale and time
	 * zone.
	 */
	public static final SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("yyyyMMdd");

	public static String getCurrentTime() {
		return FORMAT_DATE.format(new Date());
	}
	
	public static String getCurrentTime(String pattern) {
		SimpleDateFormat df = new SimpleDateFormat(pattern);
		return df.format(new Date());
	}
	
	/**
	 * Both inputs use yyyyMMdd. The result is whole days, rounded (so a daylight-saving hour does
	 * not count) and negative when end precedes begin; for example, dates ten days apart give 10.
	 * A parse failure returns 0, the same as equal dates.
	 */
	public static long getDifferTime(String begin, String end) {
		long day = 0;
		try {
			Date beginDate = FORMAT_DATE.parse(begin);
			Date endDate = FORMAT_DATE.parse(end);
			// The d suffix makes the divisor 86400000.0, so the division is floating point and
			// Math.round rounds it instead of truncating.
			day = Math.round((endDate.getTime() - beginDate.getTime()) / (24 * 60 * 60 * 1000d));
		} catch (ParseException e) {}
		return day;
	}

	public static String getFormatDate(String oldFormat, String oldDate, String newFormat) {
		if (TextUtils.isEmpty(oldDate)) {
			return "";
		}
		else {
			String dateString = "";
			// Every "T" becomes a space, so an ISO-style value with a T separator needs an
			// oldFormat with a space there, such as yyyy-MM-dd HH:mm:ss. Any other "T" in the text
			// is replaced as well.
			if (oldDate.contains("T")) {
				dateString = oldDate.replace("T", " ");
			}
			else {
				dateString = oldDate;
			}
			SimpleDateFormat oldSdf = new SimpleDateFormat(oldFormat);
			SimpleDateFormat newSdf = new SimpleDateFormat(newFormat);
	
			Date date = null;
			try {
				date = oldSdf.parse(dateString);
			}
			catch (Exception e) {
				return "";
			}
			return newSdf.format(date);
		}
	}
	
	/**
	 * Gives the same yyyyMMdd text as getCurrentTime(), so every call on the same day returns an
	 * equal name.
	 */
	public static String getFileName() { 
		return FORMAT_DATE.format(new Date(System.currentTimeMillis()));
    }
	
	
	/**
	 * 获取当前系统时间(英文格式)
	 */
	public static String getDateEN() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_DATE_YYYYMMDD_T_HHMMSSSSS, Locale.getDefault());
		return dateFormat.format(new Date(System.currentTimeMillis()));
	}
	
	/**
	 * 将指定时间格式化为字符串
	 */
	public static String getDate(long date) {
		// date is in epoch milliseconds and is rendered as yyyy-MM-dd HH:mm:ss in the default time
		// zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_DATE_YYYYMMDD_T_HHMMSS, Locale.getDefault());
		return dateFormat.format(new Date(date));
	}
}
