/*
 * Reports whether external storage is mounted by comparing the platform state string with
 * MEDIA_MOUNTED.
 */
package com.bridaren.common;

import android.os.Environment;

public class HeadImageTools {
	/*
	 * 检查SD卡是否已经准备好
	 */
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

}
