package com.igexin.sdk;

import android.content.Context;

/** Stand-in for the Getui push SDK: no push service runs, so there is no client id. */
public class PushManager {

	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
	}

	public String getClientid(Context context) {
		return null;
	}
}
