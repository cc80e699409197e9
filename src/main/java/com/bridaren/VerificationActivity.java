/*
 * Drives a phone-number registration screen: the user types a phone number, requests a
 * verification code, enters the code and a password, then submits. Network calls run on plain
 * background threads, and their results come back to the UI thread through Handlers or
 * runOnUiThread, which then set a status icon or pick an alert through showAlerDialog. The shared
 * field flag records whether the typed six-digit code matched the value the code request returned,
 * and the submit path checks it both before and after the registration call. A successful
 * registration stores the returned user id, number and password in shared preferences and opens
 * the login screen.
 */
package com.bridaren;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.common.LoginImplementation;
import com.bridaren.common.Utils;
import com.bridaren.interfaces.LoginInterfaces;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationActivity extends ParentActivity {

	/**
	 * Dialog ids passed to showAlerDialog, where each one selects a single message in its switch.
	 */
	private static final int NOT_CONNECTED_TO_SERVER = 0;
	private static final int ILLEGAL_VERIFICATION_CODE = 1;
	private static final int ILLEGAL_CODE = 2;
	private static final int CODE_UNAVAILABLE = 3;
	private static final int WRONG_VERIFICATION_CODE = 4;
	private static final int CODE_EXPIRED = 5;
	private static final int WRONG_CODE = 6;
	private static final int ILLEGAL_PHONE_NUMBER = 7;
	private static final int EXIST_USER = 8;
	private static final int SHOOLE_SELECT = 9;
	/**
	 * Each Handler is created on the UI thread, so its handleMessage runs there and may touch
	 * views and show dialogs even though the messages are sent from worker threads.
	 */
	private Handler handler0;
	private Handler handler1;
	private Handler handler2;
	private Handler handler7;
	private TextView shoolText;
	private ImageView backforget;
	private EditText teleNumber, verCode, NewsPassword;

	private Button btnGetVerCode, btnLogin;
	/**
	 * Holds 1 only after the six-character code equals yzm; every other path through the code
	 * watcher resets it to 0, and the submit button and the registration result branch both read
	 * it.
	 */
	private int flag = 0;
	private LoginInterfaces appManger = new LoginImplementation();
	private CountDown time;
	private CheckBox checkboxAgreement;
	private TextView agreement;
	/**
	 * Decimal string of the integer returned by the code request; null until a code is requested,
	 * so a comparison before that always sets flag to 0.
	 */
	private String yzm = null;
	private LinearLayout progressBar;
	private ImageView status;
	private SharedPreferences sharedPref;

	/**
	 * Forwards the resume and pause lifecycle to the analytics agent so it can time sessions on
	 * this screen.
	 */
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
		setContentView(R.layout.activity_verification);
		teleNumber = (EditText) findViewById(R.id.news_userphones);
		teleNumber.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int a, int b, int c) {
			}

			public void beforeTextChanged(CharSequence s, int a, int b, int c) {
			}

			public void afterTextChanged(Editable s) {
				// The check fires only at exactly 11 characters, the only length isMobileNO can
				// accept, so partial numbers raise no alert.
				if (teleNumber.length() == 11) {
					if (!isMobileNO(teleNumber.getText().toString().trim())) {
						showAlerDialog(ILLEGAL_PHONE_NUMBER);
					} else {
						// A result of -1111 is reported as a connection failure and 1 as an
						// already registered number; any other value shows nothing.
						handler7 = new Handler() {
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								if (msg.what == -1111) {
									showAlerDialog(NOT_CONNECTED_TO_SERVER);

								} else if (msg.what == 1) {

									showAlerDialog(EXIST_USER);
								}

							}
						};
						// The verify call goes to the network, so it runs off the main thread and
						// hands its integer result to handler7.
						new Thread() {
							public void run() {
								super.run();
								Message msg = new Message();
								msg.what = appManger.verify(teleNumber.getText()
										.toString());
								handler7.sendMessage(msg);
							}
						}.start();

					}
				}
			}
		});
		backforget = (ImageView) findViewById(R.id.bakc_forget);
		NewsPassword = (EditText) findViewById(R.id.settingpassword);
		verCode = (EditText) findViewById(R.id.passcode);
		shoolText = (TextView) findViewById(R.id.select_shool);
		btnGetVerCode = (Button) findViewById(R.id.coke);
		btnLogin = (Button) findViewById(R.id.newsgologin);
		status = (ImageView) findViewById(R.id.status);
		checkboxAgreement = (CheckBox) findViewById(R.id.checkbox_agreement);
		agreement = (TextView) findViewById(R.id.agreement);
		progressBar = (LinearLayout) findViewById(R.id.load_progress_layout);
		// This preferences file supplies schoolId, imei and mobiletype for registration, with "-1"
		// when a key is absent, and receives the credentials after success.
		sharedPref = this.getSharedPreferences(
				this.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		shoolText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Choosing a school finishes this screen, so the selection takes effect when the
				// screen is created again and reads Utils.university.
				Intent intent = new Intent(VerificationActivity.this,
						SchoolChooseActivity.class);
				startActivity(intent);
				finish();
			}

		});
		// The placeholder label set here is the same string the submit handler compares against to
		// detect that no school was chosen.
		if (Utils.university.equals("")) {
			shoolText.setText("选择学校");
		} else {
			shoolText.setText(Utils.university);
		}
		backforget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		verCode.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int a, int b, int c) {

			}

			public void beforeTextChanged(CharSequence s, int a, int b, int c) {

			}

			public void afterTextChanged(Editable s) {

				// More than six characters is an immediate mismatch, exactly six triggers a
				// comparison with yzm, and fewer hides the status icon.
				if (verCode.length() > 6) {
					status.setVisibility(View.VISIBLE);
					status.setImageResource(R.drawable.print_no);
					flag = 0;
				} else if (verCode.length() == 6) {

					// The comparison result is sent through handler0 because the status icon can
					// only be changed on the UI thread.
					new Thread() {
						public void run() {
							super.run();
							if (verCode.getText().toString().equals(yzm)) {
								flag = 1;
							} else {
								flag = 0;
							}
							Message msg = new Message();
							msg.what = flag;
							handler0.sendMessage(msg);
						}
					}.start();
				} else {
					status.setVisibility(View.INVISIBLE);
					flag = 0;
				}
			}
		});
		// Shows the tick icon for a match (what == 1) and the cross icon otherwise.
		handler0 = new Handler() {
			public void handleMessage(Message msg0) {
				super.handleMessage(msg0);
				status.setVisibility(View.VISIBLE);
				if (msg0.what == 1) {
					status.setImageResource(R.drawable.print_yes);
				} else {
					status.setImageResource(R.drawable.print_no);
				}
			}
		};
		btnGetVerCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// The button stays disabled until the CountDown started below finishes, which
				// blocks repeated requests for 30 seconds.
				if (!isMobileNO(teleNumber.getText().toString().trim())) {
					showAlerDialog(ILLEGAL_PHONE_NUMBER);
				} else {
					btnGetVerCode.setEnabled(false);
					Toast.makeText(VerificationActivity.this, "获取验证码", 1).show();
					new Thread() {
						public void run() {
							super.run();
							Message msg = new Message();
							int r = appManger.getVerificationCode(
									teleNumber.getText().toString(),
									Utils.schoolid);
							// For example, a return of 483920 gives yzm "483920" and what 1, while
							// a return of -1 gives yzm "-1" and what -1, which handler1 reports as
							// a connection failure.
							yzm = r + "";
							msg.what = r < 0 ? r : 1;
							handler1.sendMessage(msg);
						}
					}.start();
					// Thirty-second timer ticking once a second; the button label counts down and
					// the button is re-enabled in onFinish.
					time = new CountDown(30 * 1000, 1000);
					time.start();
				}
			}
		});

		handler1 = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// -1 means no connection, -111 an invalid phone number, and any other negative
				// value an unavailable code; non-negative results show nothing.
				if (msg.what < 0) {
					if (msg.what == -1) {
						showAlerDialog(NOT_CONNECTED_TO_SERVER);
					} else if (msg.what == -111) {
						showAlerDialog(ILLEGAL_PHONE_NUMBER);
					} else {
						showAlerDialog(CODE_UNAVAILABLE);
					}
				}
			}
		};

		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				 // Checks run in order (school, phone number, six-digit matching code, password of
				 // at least six characters), and only the first failure is shown.
				 if(shoolText.getText().toString().equals("选择学校")){
					 showAlerDialog(SHOOLE_SELECT);
				 }else if (!isMobileNO(teleNumber.getText().toString().trim())) {
					showAlerDialog(ILLEGAL_PHONE_NUMBER);
				} else if (verCode.length() != 6 || flag == 0) {
					showAlerDialog(ILLEGAL_VERIFICATION_CODE);
				} else if (NewsPassword.length() < 6) {
					showAlerDialog(WRONG_CODE);
				} else {
					// The progress layout is shown and the button disabled so the form cannot be
					// resubmitted until the UI runnable restores both.
					progressBar.setVisibility(View.VISIBLE);
					btnLogin.setEnabled(false);
					new Thread() {
						public void run() {
							super.run();
							// result stays -1 when the response is "NOT 200" or cannot be parsed,
							// and the UI branch then reports a connection failure.
							int result = -1;
							final Message msg = new Message();
							String jsonString = appManger.register(
									teleNumber.getText().toString(), NewsPassword
											.getText().toString() , sharedPref.getString("schoolId", "-1"), PushManager.getInstance().getClientid(VerificationActivity.this.getApplicationContext()),
									         sharedPref.getString("imei", "-1"), sharedPref.getString("mobiletype", "-1"),
									         verCode.getText().toString());
							if(jsonString != "NOT 200"){
								JSONObject originalObject;
								try {
									originalObject = new JSONObject(jsonString);
									result = originalObject.getInt("status");
									// Status 1 means success; commit writes synchronously, which
									// is acceptable here because this runs on the worker thread.
									if(result==1){
				        				SharedPreferences.Editor editor = sharedPref.edit();
				        			 	editor.putString("userId", originalObject.getString("userId"));
				        			 	editor.putString("teleNumber", teleNumber.getText().toString());
				        			 	editor.putString("passWord", NewsPassword.getText().toString());
				        			 	editor.commit(); 

									}	
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
		        			Log.i("error", "result"+result+"");
		        			msg.what = result;
							Log.i("注册", msg.what + "");
							// dialogs must be shown on the UI thread
							runOnUiThread(new Runnable() {
								public void run() {
									progressBar.setVisibility(View.GONE);
									btnLogin.setEnabled(true);
									// Result codes are mapped in order: -111 phone, -4 expired
									// code, -1 no connection; then a flag other than 1 means a
									// wrong code; otherwise 1 opens login, -11 an existing user,
									// -12 a wrong code, and anything else the password prompt.
									if (msg.what == -111) {
										showAlerDialog(ILLEGAL_PHONE_NUMBER);
									} else if (msg.what == -4) {
										showAlerDialog(CODE_EXPIRED);
									} else if (msg.what == -1) {
										showAlerDialog(NOT_CONNECTED_TO_SERVER);
									} else if (flag != 1) {
										showAlerDialog(WRONG_VERIFICATION_CODE);
									} else if (flag == 1) {
										if (msg.what == 1) {
											startActivity(new Intent(
													VerificationActivity.this,
													LoginActivity.class));
											finish();
										} else if (msg.what == -11) {
											showAlerDialog(EXIST_USER);
										} else if (msg.what == -12) {
											showAlerDialog(WRONG_VERIFICATION_CODE);
										} else {
											showAlerDialog(WRONG_CODE);
										}
									}
								}
							});
						}
					}.start();
				}
			}
		});
		// The agreement starts accepted, so the submit button stays enabled until
		// onCheckboxClicked sees the box unchecked.
		checkboxAgreement.setChecked(true);

		agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // add the
																	// underline
		agreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(VerificationActivity.this,
						UsrAgreementActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Enables the submit button only while the agreement box is checked; unchecking also swaps its
	 * background.
	 */
	public void onCheckboxClicked(View view) {
		// Is the view now checked?
		boolean checked = ((CheckBox) view).isChecked();

		// Check which checkbox was clicked
		switch (view.getId()) {
		case R.id.checkbox_agreement:
			if (checked) {
				btnLogin.setEnabled(true);
			} else {
				btnLogin.setEnabled(false);
				btnLogin.setBackgroundResource(R.drawable.button_shape_pressedone);
			}
			break;
		}
	}

	/**
	 * Builds one dialog for the given id with an OK button that only dismisses it; an id without a
	 * case shows nothing.
	 */
	public void showAlerDialog(int id) {
		AlertDialog.Builder builder = new Builder(VerificationActivity.this);
		switch (id) {
		case NOT_CONNECTED_TO_SERVER:
			builder.setMessage(R.string.no_service).setPositiveButton(
					this.getString(R.string.ok), new OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
			builder.create().show();
			break;
		case ILLEGAL_VERIFICATION_CODE:
			builder.setMessage(R.string.fill_verification_code)
					.setPositiveButton(this.getString(R.string.ok),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							});
			builder.create().show();
			break;
		case ILLEGAL_CODE:
			builder.setMessage(R.string.fill_code).setPositiveButton(
					this.getString(R.string.ok), new OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
			builder.create().show();
			break;
		case CODE_UNAVAILABLE:
			builder.setMessage(R.string.code_unavailable).setPositiveButton(
					this.getString(R.string.ok), new OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
			builder.create().show();
			break;
		case WRONG_VERIFICATION_CODE:
			builder.setMessage(R.string.wrong_verification_code)
					.setPositiveButton(this.getString(R.string.ok),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							});
			builder.create().show();
			break;
		case CODE_EXPIRED:
			builder.setMessage(R.string.code_expired).setPositiveButton(
					this.getString(R.string.ok), new OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
			builder.create().show();
			break;
		case WRONG_CODE:
			builder.setMessage("请输入密码").setPositiveButton(
					this.getString(R.string.ok), new OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
			builder.create().show();
			break;
		case ILLEGAL_PHONE_NUMBER:
			builder.setMessage(R.string.wrong_phone_number).setPositiveButton(
					this.getString(R.string.ok), new OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
			builder.create().show();
			break;
		case EXIST_USER:
			builder.setMessage("用户已存在").setPositiveButton(
					this.getString(R.string.ok), new OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
			builder.create().show();
			break;
		case SHOOLE_SELECT:
			builder.setMessage("请选择学校").setPositiveButton(
					this.getString(R.string.ok), new OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
			builder.create().show();
			break;
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v("@@@@@@", "VerificationActivity: requestCode:" + requestCode
				+ " resultCode:" + resultCode);
		// Only request code 0 with result 1 is handled: it passes result 1 on to this screen's
		// caller and closes; all other combinations are ignored.
		if (requestCode == 0) {
			if (resultCode == 1) {
				setResult(1);
				finish();
			}
		}
	}

	/**
	 * Drives the resend button label while a code request is cooling down.
	 */
	private class CountDown extends CountDownTimer {

		public CountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btnGetVerCode.setEnabled(true);
			btnGetVerCode.setBackgroundResource(R.drawable.button_shape_pressedone);
			btnGetVerCode.setText(R.string.get_verification_code);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds remaining, for example 29000 ms / 1000 gives "29秒重新获取".
			btnGetVerCode.setText(millisUntilFinished / 1000 + "秒重新获取");
			btnGetVerCode.setBackgroundResource(R.drawable.button_shape_pressedone);
		}
	}

	/**
	 * Accepts exactly 11 digits starting with 1 and then one of 3, 5, 8 or 7; "13812345678"
	 * matches, while "12812345678" and the ten-digit "1381234567" do not.
	 */
	public static boolean isMobileNO(String mobiles) {
		Pattern p = Pattern.compile("^1[3587][0-9]{9}$");
		Matcher m = p.matcher(mobiles);
		System.out.println(m.matches() + "---");
		return m.matches();
	}

	/**
	 * On ACTION_DOWN, the soft keyboard is hidden when the touch lands outside the focused
	 * EditText, and the event is then dispatched normally; other actions go to the window first
	 * and fall back to onTouchEvent if it leaves them unhandled.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			ret = super.dispatchTouchEvent(ev);
		} else {
			if (getWindow().superDispatchTouchEvent(ev)) {
				ret = true;
			} else {
				ret = onTouchEvent(ev);
			}
		}
		return ret;
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch lies outside the
	 * rectangle given by its window location and size.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// Strict comparisons mean a touch exactly on the box edge counts as outside and hides
			// the keyboard.
			if ((event.getX() > left && event.getX() < right)
					&& (event.getY() > top && event.getY() < bottom)) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		// A null or non-EditText focus never hides the keyboard.
		return false;
	}

}
