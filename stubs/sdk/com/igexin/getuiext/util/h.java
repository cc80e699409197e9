package com.igexin.getuiext.util;

import android.content.Context;

/**
 * Stand-in for the Getui extension SDK's helper: a(Context) gives the push app id that names the
 * receiver's action, and b() the time of the last pushed update. No push service runs, so there
 * is no app id and no update was ever pushed.
 */
public class h {

	public static String a(Context context) {
		return null;
	}

	public long b() {
		return 0;
	}
}
