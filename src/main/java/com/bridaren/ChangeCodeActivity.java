/*
 * Lets the signed-in user change the password. The form is checked on the UI thread, the settings
 * call runs on a worker thread, and its result comes back to the UI thread to be reported. On
 * success the stored password in the shared preferences is replaced, so later reads of that
 * preference see the new one, and the screen closes.
 */
package com.bridaren;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.common.SettingsImpletation;
import com.bridaren.interfaces.SettingsInterface;
import com.umeng.analytics.MobclickAgent;

/** Changes the password (m=gossip&a=changePwd), from the settings. */
public class ChangeCodeActivity extends ParentActivity {
	private SettingsInterface settingManager = new SettingsImpletation();
	private EditText oldCode, newCode, confirmCode;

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
		setContentView(R.layout.activity_change_code);
		((TextView) findViewById(R.id.title_text)).setText(R.string.change_password);
		ImageView back = (ImageView) findViewById(R.id.title_return);
		back.setImageResource(R.drawable.return_button);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		oldCode = (EditText) findViewById(R.id.old_code);
		newCode = (EditText) findViewById(R.id.new_code);
		confirmCode = (EditText) findViewById(R.id.confirm_code);
		findViewById(R.id.change_code_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String oldPwd = oldCode.getText().toString();
				final String newPwd = newCode.getText().toString();
				// The new password must be 6 to 15 characters inclusive. The old password is not
				// checked here; a wrong one comes back as result -1.
				if (newPwd.length() < 6 || newPwd.length() > 15) {
					showMessage(getString(R.string.fill_code));
				} else if (!newPwd.equals(confirmCode.getText().toString())) {
					showMessage("两次输入的新密码不一致");
				} else {
					// settingManager.changeCode runs on this worker thread. changed() is handed
					// back through runOnUiThread because it shows dialogs and toasts and finishes
					// the activity.
					new Thread() {
						public void run() {
							final int result = settingManager.changeCode(oldPwd, newPwd);
							runOnUiThread(new Runnable() {
								public void run() {
									changed(result, newPwd);
								}
							});
						}
					}.start();
				}
			}
		});
	}

	private void changed(int result, String newPwd) {
		// 1 means success, -1 a wrong old password, and any other value a service failure.
		if (result == 1) {
			// commit() writes synchronously, so the new password is stored before the activity
			// finishes.
			getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
					.putString("passWord", newPwd).commit();
			Toast.makeText(this, "密码修改成功", Toast.LENGTH_LONG).show();
			finish();
		} else if (result == -1) {
			showMessage("原密码错误");
		} else {
			showMessage(getString(R.string.no_service));
		}
	}

	private void showMessage(String message) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(getString(R.string.ok), null).show();
	}
}
