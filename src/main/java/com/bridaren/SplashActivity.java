package com.bridaren;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;

import com.easemob.chatuidemo.DemoApplication;
import com.bridaren.common.LoginImplementation;
import com.bridaren.common.Utils;
import com.bridaren.interfaces.LoginInterfaces;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1秒后跳转
 */
public class SplashActivity extends ParentActivity {
	boolean isFirstIn = false;
	private Boolean bug;

	// 保存在手机里面的文件名
	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	private DemoApplication app;
	private SharedPreferences sharedPref;

	private SharedPreferences preferences;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// An intent launched with the "bug" extra set to true closes this screen as soon as it
		// resumes.
		if (bug) {
			this.finish();
		}

	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		DemoApplication.getInstance().addActivity(this);

		Intent it = getIntent();
		bug = it.getBooleanExtra("bug", false);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		metrics = SplashActivity.this.getApplicationContext().getResources()
				.getDisplayMetrics();
		Utils.screenWidth = metrics.widthPixels;
		Utils.screenHeight = metrics.heightPixels;
		// For example, a height of 1920 px at density 3 gives 1920 / 3 - 120 = 520 px for the ad
		// image height used by list headers.
		Utils.defaultAdImageheight = (int) (Utils.screenHeight / 3 - 40
				* metrics.density);

		// 打开调试模式, 在配置umeng的时候
		MobclickAgent.setDebugMode(true);

		MobclickAgent.openActivityDurationTrack(false); // 禁止默认的页面统计方式
		MobclickAgent.updateOnlineConfig(this); // 检测在线参数

		// 个推
		PushManager.getInstance().initialize(this.getApplicationContext());

		// 取得相应的值，如果没有该值，说明还未写入，用true作为默认值
		isFirstIn = getSharedPreferences(SHAREDPREFERENCES_NAME,
				MODE_PRIVATE).getBoolean("isFirstIn", true);

		sharedPref = getSharedPreferences(getString(R.string.preference_file_key),
		Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// Set to true on every launch, so the screens that read these flags see a fresh load after
		// each start.
		editor.putBoolean("firsLoadInfo", true);
		editor.putBoolean("firsLoadFriendCircle", true);
		editor.commit();

		new Thread() {
			@Override
			public void run() {

				try {
					// Keeps the splash visible for one second before any navigation happens.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				metrics = SplashActivity.this.getApplicationContext()
						.getResources().getDisplayMetrics();
				Utils.screenHeight = metrics.heightPixels;
				
				Log.i("qqqq", "density" + metrics.density);

				/** 存储个人信息 */
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

				String imei;
				try {
					// Without permission to read the phone state, getDeviceId throws
					// SecurityException, and the Android ID is stored under "imei" instead.
					imei = tm.getDeviceId();
				} catch (SecurityException e) {
					imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				}
				String mobiletype = Build.MODEL;

				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("imei", imei);
				editor.putString("mobiletype", mobiletype);
				editor.commit();

				if (isFirstIn) {
					Intent intent = new Intent(SplashActivity.this,
							GuideActivity.class);
					SplashActivity.this.startActivity(intent);
					SplashActivity.this.finish();
				} else {
					// Only a stored "logged_in" status triggers an automatic login; any other
					// value, or no value, goes to the login screen.
					if (sharedPref.getString("loginStatus", "logged_out")
							.equals("logged_in")) {
						final Intent intent = new Intent(SplashActivity.this,
								PosterActivity.class);
						new Thread() {
							@Override
							public void run() {
								super.run();
								int result;
								Message msg = new Message();
								String jsonString = appManger.login(sharedPref
										.getString("teleNumber", "null"),
										sharedPref.getString("passWord",
												"null"), PushManager
												.getInstance().getClientid(
														SplashActivity.this
																.getApplicationContext()),
										sharedPref.getString("imei", "-1"));

								Log.i("**BugLocation", jsonString);

								// -1 stays the result when the response cannot be parsed as JSON,
								// which sends the user to the login screen.
								result = -1;
								try {
									JSONObject originalObj = new JSONObject(
											jsonString);
									// The server's "status" becomes msg.what; the handler treats
									// only 1 as success.
									result = originalObj.getInt("status");

									if (jsonString.equals("NOT 200")) {
										result = -1111;
									} else {
										SharedPreferences.Editor editor = sharedPref
												.edit();
										// The user id is kept both in the static Utils.userId and
										// in preferences, together with the "Easemob" value stored
										// under "esamobCode".
										Utils.userId = originalObj
												.getString("userId");
										editor.putString("userId",
												originalObj.getString("userId"));
										editor.putString("esamobCode",
												originalObj.getString("Easemob"));
										editor.commit();


									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								msg.what = result;
								// The prepared intent travels with the message so that the handler
								// can start the next screen on the main thread.
								msg.obj = intent;
								handler.sendMessage(msg);

							}

						}.start();

					} else {
						Intent intent = new Intent(SplashActivity.this,
								LoginActivity.class);
						SplashActivity.this.startActivity(intent);
						SplashActivity.this.finish();
					}
				}
			}
		}.start();

		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Any status other than 1 sends the user back to the login screen.
				if (msg.what != 1) {
					Log.i("Login", "auto login failed: " + msg.what);
					SplashActivity.this.startActivity(new Intent(
							SplashActivity.this, LoginActivity.class));
					SplashActivity.this.finish();
				} else {
					Intent intent = (Intent) msg.obj;
					SplashActivity.this.startActivity(intent);
					SplashActivity.this.finish();
					Log.i("Login", "Login success");
				}
			}
		};

	}

	private Handler handler;
	private LoginInterfaces appManger = new LoginImplementation();

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed, so the splash cannot be left before it routes to the next
			// screen.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

}
