package com.bridaren.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Stand-in for the app's client of its XMPP push server (Androidpn). That server is not rebuilt and
 * no XMPP library is used: the client keeps the notification icon its notifications would show, and
 * starting the service connects to nothing. Pushes reach the app through PayloadPushReceiver.
 */
public class ServiceManager {
	private static final String LOGTAG = LogUtil.makeLogTag(ServiceManager.class);
	private final SharedPreferences prefs;

	public ServiceManager(Context context) {
		prefs = context.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
	}

	public void setNotificationIcon(int iconId) {
		prefs.edit().putInt("NOTIFICATION_ICON", iconId).commit();
	}

	public void startService() {
		Log.i(LOGTAG, "push service stand-in: no XMPP server to connect to");
	}
}
