/*
 * Converts date-time strings to Date objects, computes differences, and formats millisecond
 * durations as countdown text.
 */
package com.telsario.pzlibrary.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** 解析"yyyy-MM-dd HH:mm:ss"，失败返回null **/
	public static Date time2Date(String time) {
		if (time == null) {
			return null;
		}
		try {
			// A fresh formatter per call avoids sharing a SimpleDateFormat between threads;
			// surrounding spaces are trimmed before parsing.
			return new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).parse(time.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/** to - from，毫秒 **/
	public static long calDateDiff(Date from, Date to) {
		return to.getTime() - from.getTime();
	}

	/**
	 * 毫秒转倒计时文字
	 * @param showHour true为"HH:mm:ss"，false为"mm:ss"（分钟不封顶）
	 */
	public static String calMS2Time(long ms, boolean showHour) {
		// Negative durations display as zero, for example "00:00".
		if (ms < 0) {
			ms = 0;
		}
		// Example: 3725000 ms gives 3725 s and sec 5; with hours this is "01:02:05", and without
		// hours the minutes are not capped, giving "62:05".
		long totalSec = ms / 1000;
		long sec = totalSec % 60;
		if (showHour) {
			long hour = totalSec / 3600;
			long min = (totalSec % 3600) / 60;
			return String.format(Locale.CHINA, "%02d:%02d:%02d", hour, min, sec);
		}
		long min = totalSec / 60;
		return String.format(Locale.CHINA, "%02d:%02d", min, sec);
	}
}
