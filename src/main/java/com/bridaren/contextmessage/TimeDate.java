package com.bridaren.contextmessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeDate {

	/**
	 * Turns "yyyy-MM-dd HH:mm:ss" into "刚刚" within a minute, "N分钟前" within an hour,
	 * "N小时前" the same day, and yyyy-MM-dd before that. Text in another form is returned as it is.
	 */
	public String friendly_time(String sdate) {
		Date time;
		try {
			time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(sdate);
		} catch (ParseException e) {
			return sdate;
		}
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		String day = dayFormat.format(time);
		long diff = (System.currentTimeMillis() - time.getTime()) / 1000;
		if (diff < 0 || !day.equals(dayFormat.format(new Date())))
			return day;
		if (diff < 60)
			return "刚刚";
		if (diff < 3600)
			return diff / 60 + "分钟前";
		return diff / 3600 + "小时前";
	}
}
