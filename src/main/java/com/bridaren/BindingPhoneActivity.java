/*
 * Lets the user enter a new phone number, prefilled from the stored teleNumber, checks its format
 * and passes it to VerifyNewPhoneActivity. When that screen returns result code 1, this screen
 * passes 1 to its own caller and closes. The soft keyboard is forced open on entry and hidden on
 * submit or on return.
 */
package com.bridaren;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BindingPhoneActivity extends ParentActivity {
	private EditText binding_phone_edit;
	private Button binding_phone_button;

	private SharedPreferences sharedPref;

	private ImageView title_return;
	private TextView title_text;
	private ImageView title_function;

	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);

	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding_phone);

		binding_phone_edit=(EditText) findViewById(R.id.binding_phone_edit);
		binding_phone_button=(Button) findViewById(R.id.binding_phone_button);


		initTitle();
		initView();
	}

	private void initView() {
		InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// SHOW_FORCED opens the keyboard as soon as the screen appears, without waiting for the
		// field to be tapped.
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
		sharedPref=getSharedPreferences(getString(R.string.preference_file_key),MODE_PRIVATE);

		// With nothing stored, the field shows the literal text "null"; select-all-on-focus means
		// typing replaces whatever is prefilled.
		binding_phone_edit.setText(sharedPref.getString("teleNumber", "null"));
		binding_phone_edit.setSingleLine(true);
		binding_phone_edit.setSelectAllOnFocus(true);

		binding_phone_button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String str=binding_phone_edit.getText().toString();
				// Eleven digits: a leading 1, then 3, 5, 8 or 7, then nine more. For example,
				// 13812345678 passes and 12812345678 fails at the second digit. The length test
				// below rejects the same inputs the pattern already rejects.
				String yanzheng="^1[3587][0-9]{9}$";
				Pattern p = Pattern.compile(yanzheng);
				Matcher m = p.matcher(str);
				if(str.length()<11||str.length()>11|| !m.matches()){
					Toast.makeText(BindingPhoneActivity.this, "请输入正确的手机格式哦", Toast.LENGTH_LONG).show();
				}else{
					// RESULT_OK is already set for this screen's caller; the number goes to
					// VerifyNewPhoneActivity, which stores it once the server accepts it.
					setResult(RESULT_OK);
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							binding_phone_edit.getWindowToken(), 0);
					Intent intent = new Intent(BindingPhoneActivity.this,VerifyNewPhoneActivity.class);
					intent.putExtra("newPhone", str);
					// Request code 0 is the one onActivityResult checks for.
					startActivityForResult(intent, 0);

				}
			}

		});

	}

	private void initTitle(){
		title_return=(ImageView) findViewById(R.id.title_return);
		title_text=(TextView) findViewById(R.id.title_text);
		title_function=(ImageView) findViewById(R.id.title_function);
		title_return.setImageResource(R.drawable.return_button);
		title_return.setVisibility(View.VISIBLE);
		title_return.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						binding_phone_edit.getWindowToken(), 0);
				finish();
			}

		});
		title_text.setText("更换手机号");
		title_function.setVisibility(View.GONE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Needs result code 1, not RESULT_OK (-1); any other result leaves this screen open.
		// setResult(1) replaces the RESULT_OK set when the number was submitted.
		if (requestCode == 0 && resultCode == 1) {
			setResult(1);
			finish();
		}
	}

}
