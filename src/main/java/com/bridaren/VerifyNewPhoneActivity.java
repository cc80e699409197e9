/*
 * Binds a new phone number, taken from the "newPhone" intent extra, once the user has fetched a
 * six-digit verification code and entered a password. Tapping the get-code button requests a code
 * on a worker thread, keeps the returned value in yzm and starts a 30-second countdown that blocks
 * repeat requests. A text watcher compares a six-character entry with yzm and sets flag, which the
 * login button checks before calling ChangePhoneNum on another thread. Each worker thread reports
 * through its own Handler on the main thread, which shows an alert dialog or, on success, saves
 * login state and opens the main screen.
 */
package com.bridaren;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.common.LoginImplementation;
import com.bridaren.common.SettingsImpletation;
import com.bridaren.common.Utils;
import com.bridaren.interfaces.LoginInterfaces;
import com.bridaren.interfaces.SettingsInterface;
import com.umeng.analytics.MobclickAgent;

public class VerifyNewPhoneActivity extends ParentActivity{
	
	private EditText verificationCode;
	private EditText code;
	private Button btnGetVerificationCode, btnLogin;
	private TextView teleNumber, locationText;
	private ImageView status;
	/**
	 * Set to 1 only when a six-character entry equals yzm, otherwise 0; written from worker
	 * threads and read on the main thread by the login button and the change-phone handler.
	 */
	private int flag = 0;
	/**
	 * Decimal text of the integer returned by getVerificationCode; it stays null until the first
	 * fetch finishes, so equals(yzm) fails for every entry before then.
	 */
	private String yzm = null;
	private Handler verifyHandler, fetchCodeHandler, changePhoneHandler;
	private LoginInterfaces appManger = new LoginImplementation();
	private SettingsInterface settingManager = new SettingsImpletation();
	//for new mesg
	private CheckBox checkboxAgreement;
	private TextView agreement;
	//for counting time
	private CountDown time;
	//save data
	private SharedPreferences sharedPref;
	//errors
	private static final int ILLEGAL_VERIFICATION_CODE=1; 
	/**
	 * These ids only pick a message in showAlerDialog; the handlers translate server results into
	 * them, for example -111 becomes ILLEGAL_PHONE_NUMBER.
	 */
	private static final int ILLEGAL_CODE=2;	 
	private static final int CODE_UNAVAILABLE=3; /** 服务器返回的错误码 */
	private static final int WRONG_VERIFICATION_CODE=4;
	private static final int NOT_CONNECTED_TO_SERVER=0;/** 连接不到服务器 */
	private static final int CODE_EXPIRED=5;
	private static final int WRONG_CODE=6;
	private static final int ILLEGAL_PHONE_NUMBER=7;
	
	/**
	 * Both lifecycle hooks forward to the analytics agent so time on this screen is recorded.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_phone);
		
		teleNumber = (TextView)findViewById(R.id.tele_number_text_new);
		locationText = (TextView)findViewById(R.id.location_text_new);
		verificationCode = (EditText)findViewById(R.id.verification_code_new);
		code = (EditText)findViewById(R.id.set_code_new);
		btnGetVerificationCode = (Button)findViewById(R.id.get_verification_code_new);
		btnLogin = (Button)findViewById(R.id.btn_verification_login_new);
		status = (ImageView)findViewById(R.id.status_new);
		checkboxAgreement = (CheckBox)findViewById(R.id.checkbox_agreement_new);
		agreement = (TextView)findViewById(R.id.agreement_new);
		
		// Login stays disabled until a code is requested; the get-code click enables it.
		btnLogin.setEnabled(false);
		
		sharedPref = getSharedPreferences(getString(R.string.preference_file_key),
				Context.MODE_PRIVATE);
		
		//initialize location text
		locationText.setText(Utils.university);
		//read data
		sharedPref = getSharedPreferences(getString(R.string.preference_file_key),
				Context.MODE_PRIVATE);	
		// The displayed number is also the number read back for both server requests, so this
		// extra must be present.
		teleNumber.setText(getIntent().getStringExtra("newPhone"));
		
		verificationCode.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable arg0) {
				
				// More than six characters can never match, so the red mark shows at once; exactly
				// six starts a comparison; fewer hides the mark. For example, typing "12345" hides
				// it and the next digit, making "123456", triggers the check.
				if (verificationCode.length() > 6) {
					status.setVisibility(View.VISIBLE);
					status.setImageResource(R.drawable.print_no);
					flag = 0;
				} else if (verificationCode.length() == 6) {
					// The comparison runs off the main thread and its result travels back through
					// verifyHandler, so the image is only changed on the main thread.
					new Thread() {
						public void run() {
							super.run();
							if (verificationCode.getText().toString().equals(
									yzm)) {
								flag = 1;
							} else {
								flag = 0;
							}
							Message msg = new Message();
							msg.what = flag;
							verifyHandler.sendMessage(msg);
						};
					}.start();
				} else {
					status.setVisibility(View.INVISIBLE);
					flag = 0;
				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
		});
		// Created on the main thread, so handleMessage runs there: what 1 shows the green mark and
		// any other value the red one. It is assigned after the watcher is registered and must
		// exist before the first six-character entry.
		verifyHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					status.setVisibility(View.VISIBLE);
					status.setImageResource(R.drawable.print_yes);

				} else {
					status.setVisibility(View.VISIBLE);
					status.setImageResource(R.drawable.print_no);
				}
			}
		};

		btnGetVerificationCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Blocks repeat requests until the countdown's onFinish restores the button.
				btnGetVerificationCode.setClickable(false);
				btnLogin.setClickable(true);
				btnLogin.setEnabled(true);
				//获得验证码倒数时间
				Toast.makeText(VerifyNewPhoneActivity.this, "获取验证码", Toast.LENGTH_LONG).show();
				new Thread() {
					@Override
					public void run() {
						super.run();
						Message msg = new Message();
						// Runs on the worker thread; yzm takes r's text even when r is negative.
						int r = appManger.getVerificationCode(teleNumber.getText().toString(), Utils.schoolid);
						yzm = r + "";
						// Any non-negative result collapses to 1, which fetchCodeHandler ignores,
						// so only negative results produce dialogs.
						msg.what = r < 0 ? r : 1;
						fetchCodeHandler.sendMessage(msg);
					}
				}.start();
				// A 30000 ms timer with 1000 ms ticks drives the button label; see CountDown.
				time = new CountDown(30000, 1000);
				time.start();
			}
		});
		
		fetchCodeHandler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// -1 maps to the no-server dialog, -111 to the phone-number dialog and every other
				// negative value to the code-unavailable dialog.
				if (msg.what < 0){
					if (msg.what == -1)
						showAlerDialog(NOT_CONNECTED_TO_SERVER);
					else if(msg.what == -111)
						showAlerDialog(ILLEGAL_PHONE_NUMBER);
					else
						showAlerDialog(CODE_UNAVAILABLE);
				}
			}
		};
		
		
		btnLogin.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// The code check comes first: it must be six characters and have matched (flag 1).
				// Only then is the password length checked, accepting 6 to 15 characters
				// inclusive.
				if (verificationCode.length() != 6 || flag != 1) {
					showAlerDialog(ILLEGAL_VERIFICATION_CODE);
				} else {
					if (code.length() == 0 || code.length() < 6
							|| code.length() > 15)
						showAlerDialog(ILLEGAL_CODE);
					else {
						new Thread() {
							public void run() {
								super.run();
								Message msg = new Message();
								Log.i("qqqq", "修改绑定手机号ing");
								// The server result becomes msg.what, which changePhoneHandler
								// interprets.
								msg.what = settingManager.ChangePhoneNum(teleNumber.getText().toString(), code.getText().toString(), verificationCode.getText().toString());
								changePhoneHandler.sendMessage(msg);
							}
						}.start();
					}
				}
			}
		});
		changePhoneHandler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// -111 and -4 are tested before flag. With flag 1, what 1 counts as success, -1 as
				// a wrong password and any other value gives the network toast.
				if(msg.what == -111)
					showAlerDialog(ILLEGAL_PHONE_NUMBER);
				else if(msg.what == -4)
					showAlerDialog(CODE_EXPIRED);
				else if(flag == -1)
					showAlerDialog(NOT_CONNECTED_TO_SERVER);
				else if (flag != 1)
					showAlerDialog(WRONG_VERIFICATION_CODE);
				else if (flag == 1) {
					if(msg.what == 1){
						// Records the logged-in state and the new number in the private
						// preferences file before the main screen opens.
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putString("loginStatus", "logged_in");
						editor.putString("teleNumber", teleNumber.getText().toString());
						editor.commit();
						Log.i("qqqq", "更改成功啦！" + msg.what);
						Toast.makeText(VerifyNewPhoneActivity.this, "手机号绑定成功！", Toast.LENGTH_LONG).show();
						Intent intent = new Intent(VerifyNewPhoneActivity.this,
								MainActivity.class);
						// Request code 0 lets onActivityResult recognise the main screen's reply.
						startActivityForResult(intent, 0);
					}
					else if(msg.what == -1){
						Log.i("qqqq", "密码错了啊" + msg.what);
						showAlerDialog(WRONG_CODE);
					}else {
						Toast.makeText(VerifyNewPhoneActivity.this, "网络有问题哦，请稍后再试╮(╯︾╰）╭", Toast.LENGTH_LONG).show();
					}
				}
			}
		};
		
		/*title*/
		((TextView)findViewById(R.id.title_text)).setText("验证登录");
		ImageView title_return = ((ImageView)findViewById(R.id.title_return));
		title_return.setImageResource(R.drawable.return_button);
		title_return.setVisibility(View.VISIBLE);
		title_return.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//for new mesg
		checkboxAgreement.setChecked(true);
    	agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    	agreement.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VerifyNewPhoneActivity.this, UsrAgreementActivity.class);
				startActivity(intent);
			}
		});
	}
	
	
	//new mesg
	public void onCheckboxClicked(View view) {
	    // Unchecking disables both buttons. Checking makes only the get-code button clickable
	    // again, even while a countdown runs, so login waits for another code request.
	    boolean checked = ((CheckBox) view).isChecked();
	    
	    switch(view.getId()) {
	        case R.id.checkbox_agreement_new:
	            if (checked){
	            	btnGetVerificationCode.setClickable(true);
	            }
	            else{
	            	btnGetVerificationCode.setClickable(false);
	            	btnLogin.setClickable(false);
					btnLogin.setEnabled(false);
	            }
	            break;
	    }
	}
	//count time
	private class CountDown extends CountDownTimer{
		public CountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Restores the get-code button's clickability, background and label when the 30 seconds
		 * end.
		 */
		@Override
		public void onFinish() {
			btnGetVerificationCode.setClickable(true);
			btnGetVerificationCode.setBackgroundResource(R.drawable.button_custom);
			btnGetVerificationCode.setText(R.string.get_verification_code);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates the remaining time, so 29500 ms remaining shows
			// "29秒重新获取".
			btnGetVerificationCode.setText(millisUntilFinished/1000 + "秒重新获取");
			btnGetVerificationCode.setBackgroundResource(R.drawable.button_shape_pressedone);
		}	
	}
	
	/**
	 * Every listed id shows a dialog whose single OK button only dismisses it; any other id shows
	 * nothing.
	 */
	public void showAlerDialog(int id) {
		Builder alertDialog = new AlertDialog.Builder(this);
		switch (id) {
		case ILLEGAL_VERIFICATION_CODE:
			alertDialog.setMessage(R.string.fill_verification_code).setPositiveButton(
					getString(R.string.ok),	new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {/*nothing*/}
				});
			alertDialog.show();
			break;
		case WRONG_VERIFICATION_CODE:
			alertDialog.setMessage(R.string.wrong_verification_code).setPositiveButton(
					getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {/*nothing*/}
					});
			alertDialog.show();
			break;
			
		case ILLEGAL_CODE:
			alertDialog.setMessage(R.string.fill_code).setPositiveButton(
					getString(R.string.ok),	new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {/*nothing*/}
					});
			alertDialog.show();
			break;
			
		case CODE_UNAVAILABLE:
			alertDialog.setMessage(R.string.code_unavailable).setPositiveButton(
					getString(R.string.ok),	new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {/*nothing*/}
					});
			alertDialog.show();
			break;

		case NOT_CONNECTED_TO_SERVER:
			alertDialog.setMessage(R.string.no_service).setPositiveButton(
				getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {/*nothing*/}
				});
			alertDialog.show();
			break;
		case CODE_EXPIRED:
			alertDialog.setMessage(R.string.code_expired).setPositiveButton(
				getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {/*nothing*/}
				});
			alertDialog.show();
			break;
		case WRONG_CODE:
			alertDialog.setMessage(R.string.wrong_code).setPositiveButton(
				getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {/*nothing*/}
				});
			alertDialog.show();
			break;			
		case ILLEGAL_PHONE_NUMBER:
			alertDialog.setMessage(R.string.wrong_phone_number).setPositiveButton(
				getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {/*nothing*/}
				});
			alertDialog.show();
			break;	
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v("@@@@@@",""+"VerificationActivity: requestCode:"+requestCode+" resultCode:"+resultCode);
		// When the main screen returns result 1 for request 0, this screen passes 1 on to its own
		// caller and closes.
		if (requestCode == 0 && resultCode == 1){
			setResult(1);
			finish();
		}
		
	}
}
