/*
 * Settings list whose rows open phone change, password change, feedback, the update check and the
 * about dialog, plus a sign-out button. Only the phone change is started for a result. When it
 * returns RESULT_OK, this screen passes RESULT_OK on and closes. Signing out sets the same result
 * after storing the login status as logged out.
 */
package com.bridaren;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridaren.common.UpdateManager;
import com.bridaren.common.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * Settings, opened from the main screen's drawer: change the bound phone, change the password,
 * feedback, update check, about, and sign out. RESULT_OK (after signing out or changing the phone)
 * closes the main screen too.
 */
public class SettingActivity extends ParentActivity {
	/**
	 * Request code for the phone change, matched in onActivityResult.
	 */
	private static final int CONFIRM_PHONE = 0;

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
		setContentView(R.layout.activity_setting);
		((TextView) findViewById(R.id.title_text)).setText("设置");
		ImageView back = (ImageView) findViewById(R.id.title_return);
		back.setImageResource(R.drawable.return_button);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// The order of these labels fixes the positions the switch below handles: 0 phone, 1
		// password, 2 feedback, 3 update, 4 about.
		String[] items = { "更换手机号", getString(R.string.change_password), getString(R.string.help_and_feedback),
				getString(R.string.check_update), getString(R.string.about) };
		ListView list = (ListView) findViewById(R.id.setting_list);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.setting_list_item, R.id.setting_list_item_text, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					startActivityForResult(new Intent(SettingActivity.this, ConfirmPhoneActivity.class), CONFIRM_PHONE);
					break;
				case 1:
					startActivity(new Intent(SettingActivity.this, ChangeCodeActivity.class));
					break;
				case 2:
					startActivity(new Intent(SettingActivity.this, FeedBackActivity.class));
					break;
				case 3:
					// Cleared before checkUpdate, so it is false whenever a check starts from this
					// list.
					Utils.mainEntry = false;
					new UpdateManager(SettingActivity.this).checkUpdate();
					break;
				// Only position 4, the about row, reaches here.
				default:
					showAbout();
					break;
				}
			}
		});

		findViewById(R.id.button_logout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// commit writes synchronously, so the logged-out status is stored before the login
				// screen starts.
				getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
						.putString("loginStatus", "logged_out").commit();
				startActivity(new Intent(SettingActivity.this, LoginActivity.class));
				// Set before finish so the result reaches the caller.
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	private void showAbout() {
		View about = getLayoutInflater().inflate(R.layout.activity_aboutus, null);
		// Stays empty if the package lookup fails, so the dialog then shows just the prefix.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) about.findViewById(R.id.about_version)).setText("版本 " + version);
		new AlertDialog.Builder(this).setTitle(R.string.about).setView(about)
				.setPositiveButton(getString(R.string.ok), null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes or results leave this screen open.
		if (requestCode == CONFIRM_PHONE && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
