/*
 * Turns a yyyy-MM-dd HH:mm:ss timestamp into a Chinese relative-time label by bucketing the
 * milliseconds elapsed since then into seconds, minutes, hours or days.
 */
package com.bridaren.common;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

// 利用getinterval()来获得公告或者资讯信息的发表时间距离现在的间隔时间
public class IntervalUtil {
	public static String getInterval(String createtime) {

		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ParsePosition pos = new ParsePosition(0);
		Date d1 = sd.parse(createtime, pos);

		long time = new Date().getTime() - d1.getTime();// 毫秒数－－－－－－毫秒数
		String interval = "";
		// Tests run in order, e.g. 90000 ms fails the seconds test and gives 1分钟前, while 50 hours
		// reaches the last branch as 2天前.
		if (time / 1000 < 10 && time / 1000 >= 0) {

			interval = "刚刚";

		} else if (time / 1000 < 60 && time / 1000 > 0) {

			int se = (int) ((time % 60000) / 1000);

			interval = se + "秒前";

		} else if (time / 60000 < 60 && time / 60000 > 0) {

			int m = (int) ((time % 3600000) / 60000);// 分钟
			interval = m + "分钟前";

		} else if (time / 3600000 < 24 && time / 3600000 >= 0) {

			int h = (int) (time / 3600000);// 小时

			interval = h + "小时前";

		} else {

			int d = (int) (time / (24 * 3600000));// 天

			interval = d + "天前";

		}

		return interval;
	}

}
