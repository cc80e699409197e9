package com.bridaren;

import android.content.Context;

import com.bridaren.common.LoginImplementation;
import com.bridaren.common.Utils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Test helper: signs in on the stand-in as the app's login does, and keeps the user id where the app reads it. */
final class SignIn {
	static void as(String tel) throws Exception {
		StandIn.server();
		Utils.userId = new JSONObject(new LoginImplementation().login(tel, "123456", "", "")).getString("userId");
		RuntimeEnvironment.getApplication().getSharedPreferences("key", Context.MODE_PRIVATE).edit()
				.putString("userId", Utils.userId).commit();
	}
}
