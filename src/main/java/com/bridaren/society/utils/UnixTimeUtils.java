package com.bridaren.society.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats Unix times given in seconds, e.g. "1500000000".
 */
public class UnixTimeUtils {

	public String TimeStamp2Date(String timestampString, String formats) {
		long timestamp = Long.parseLong(timestampString) * 1000;
		return new SimpleDateFormat(formats, Locale.CHINA).format(new Date(timestamp));
	}

	/** "刚刚" within a minute, "N分钟前" within an hour, "N小时前" the same day, else yyyy-MM-dd. */
	public String getStandardDate(String timestampString) {
		long time = Long.parseLong(timestampString) * 1000;
		long diff = (System.currentTimeMillis() - time) / 1000;
		String day = TimeStamp2Date(timestampString, "yyyy-MM-dd");
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
		if (diff < 0 || !day.equals(today))
			return day;
		if (diff < 60)
			return "刚刚";
		if (diff < 3600)
			return diff / 60 + "分钟前";
		return diff / 3600 + "小时前";
	}
}
