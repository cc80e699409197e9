package com.igexin.getuiext.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Stand-in for the Getui extension SDK's service (app binding and pushed updates): does nothing. */
public class GetuiExtService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
