/*
 * Shows the phone number saved under "teleNumber" in the app's preferences file and offers a
 * button to change it. The button opens BindingPhoneActivity for a result with request code 0;
 * when that screen answers with result code 1, this one returns RESULT_OK to its own caller and
 * closes. The soft keyboard is forced open on entry and hidden again when the back icon is tapped.
 */
package com.bridaren;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridaren.common.SettingsImpletation;
import com.bridaren.interfaces.SettingsInterface;
import com.umeng.analytics.MobclickAgent;

public class ConfirmPhoneActivity extends ParentActivity {
	private TextView title_text;
	private ImageView title_return;
	private ImageView title_function;
	private String jsonString;
	private SettingsInterface appManager = new SettingsImpletation();
	private SharedPreferences sharedPref;
	private TextView confirm_phone_edit;
	private Button confirm_phone_button;
	private Context context;
	private Handler handler;

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_phone);
		context = this;
		confirm_phone_edit = (TextView) findViewById(R.id.confirm_phone_edit);
		confirm_phone_button = (Button) findViewById(R.id.confirm_binding_phone_button);
		initTitle();
		initView();
	}

	private void initView() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED opens the keyboard even though no field has been focused by the user.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_NOT_ALWAYS);
		sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		// When no number has been saved, the text "null" is shown.
		confirm_phone_edit.setText(sharedPref.getString("teleNumber","null"));
		confirm_phone_edit.setSelectAllOnFocus(true);
		confirm_phone_button.setText("更换手机号");
		confirm_phone_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ConfirmPhoneActivity.this,BindingPhoneActivity.class);
				startActivityForResult(intent, 0);
			}
		});
	}
	
	private void initTitle() {
		title_return = (ImageView) findViewById(R.id.title_return);
		title_text = (TextView) findViewById(R.id.title_text);
		title_function = (ImageView) findViewById(R.id.title_function);
		title_return.setImageResource(R.drawable.return_button);
		title_return.setVisibility(View.VISIBLE);
		title_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden before finishing so it does not stay open over the
				// previous screen.
				imm.hideSoftInputFromWindow(confirm_phone_edit.getWindowToken(), 0);
				finish();
			}
		});
		title_text.setText("绑定手机");
		title_function.setVisibility(View.GONE);
	}
	
	protected void onActivityResult (int requestCode, int resultCode, Intent data ){ 
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches the one passed when opening BindingPhoneActivity; any other
		// result code, including RESULT_CANCELED (0), leaves this screen open.
		if (requestCode == 0 && resultCode == 1) {
			setResult(RESULT_OK);
			this.finish();
		}
	}
}
