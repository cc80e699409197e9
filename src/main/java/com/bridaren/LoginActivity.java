/*
 * Signs in on a worker thread and reports the outcome to handler on the UI thread, using the
 * reply's status as the message code. A successful login stores the user id, chat code, phone,
 * password and a logged-in flag in the shared preferences and sets Utils.userId, then opens the
 * poster screen for a result. Result code 1 from the poster or from the SMS-login screen is passed
 * on with setResult(1) and closes this screen too, so its own caller learns the login completed.
 */
package com.bridaren;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridaren.common.LoginImplementation;
import com.bridaren.common.Utils;
import com.bridaren.interfaces.LoginInterfaces;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in with phone number and password, then goes on to the poster and the main screen. Links to
 * the SMS-password login and to registration.
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends ParentActivity {
	private LoginInterfaces appManger = new LoginImplementation();
	private EditText teleNumber;
	private EditText password;
	private LinearLayout progressBar;
	private Handler handler;
	private SharedPreferences sharedPref;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		((TextView) findViewById(R.id.title_text)).setText("登录");
		teleNumber = (EditText) findViewById(R.id.tel_number);
		password = (EditText) findViewById(R.id.password);
		progressBar = (LinearLayout) findViewById(R.id.load_progress_layout);
		sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		// The "null" default marks that no number is saved, so the field is filled in only after a
		// successful login has stored one.
		if (!sharedPref.getString("teleNumber", "null").equals("null"))
			teleNumber.setText(sharedPref.getString("teleNumber", ""));

		((Button) findViewById(R.id.btn_login)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// EditText.length counts the typed characters, so empty fields are caught before
				// any request is made.
				if (teleNumber.length() == 0) {
					showMessage(getString(R.string.fill_phone_number));
				} else if (password.length() == 0) {
					showMessage(getString(R.string.fill_pass_number));
				} else {
					progressBar.setVisibility(View.VISIBLE);
					final String tel = teleNumber.getText().toString();
					final String pwd = password.getText().toString();
					new Thread() {
						public void run() {
							// status stays -1111 when the reply is "NOT 200" or its JSON fails to
							// parse, and the handler treats that as a service failure.
							int status = -1111;
							// The push client id and the stored imei, which defaults to "-1", are
							// sent along with the credentials.
							String jsonString = appManger.login(tel, pwd,
									PushManager.getInstance().getClientid(getApplicationContext()),
									sharedPref.getString("imei", "-1"));
							try {
								// The "NOT 200" string is checked before parsing because it is not
								// JSON.
								if (!"NOT 200".equals(jsonString)) {
									JSONObject originalObject = new JSONObject(jsonString);
									status = originalObject.getInt("status");
									if (status == 1) {
										// The id goes into the static field as well as the
										// preferences, so later code can read it without opening
										// the preferences.
										Utils.userId = originalObject.getString("userId");
										// commit() writes before the handler message is sent, so
										// the poster screen and those after it find the saved
										// values.
										sharedPref.edit().putString("userId", Utils.userId)
												.putString("esamobCode", originalObject.optString("Easemob"))
												.putString("teleNumber", tel).putString("passWord", pwd)
												.putString("loginStatus", "logged_in").commit();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// A status of 1 means success and 0 wrong credentials. Anything else
							// counts as a service failure.
							handler.sendEmptyMessage(status);
						}
					}.start();
				}
			}
		});
		findViewById(R.id.login_with_code).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This uses request code 0, the same as the poster, so onActivityResult treats
				// both the same way.
				startActivityForResult(new Intent(LoginActivity.this, LoginWithCodeActivity.class), 0);
			}
		});
		findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, VerificationActivity.class));
			}
		});

		// The handler is assigned at the end of onCreate, before any click can start a thread, so
		// the worker always finds it set.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				progressBar.setVisibility(View.GONE);
				if (msg.what == 1) {
					startActivityForResult(new Intent(LoginActivity.this, PosterActivity.class), 0);
				} else if (msg.what == 0) {
					showMessage("手机号或密码错误");
				} else {
					showMessage(getString(R.string.no_service));
				}
			}
		};
	}

	private void showMessage(String message) {
		new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(getString(R.string.ok), null).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == 1) {
			setResult(1);
			finish();
		}
	}
}
