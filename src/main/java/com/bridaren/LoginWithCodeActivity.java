/*
 * Signs a user in with a phone number and a code sent by SMS. The get-code button calls sentsms on
 * a background thread and posts the result to handler1. On a non-negative reply, handler1 disables
 * the button and starts a thread that counts the shared timer field down once a second, while
 * handler2 updates the button label. The login button calls login on another thread, parses the
 * JSON reply, saves userId, code and number to the shared preferences, and posts the status to
 * handler, which opens PosterActivity on status 1. The worker threads hand results back through
 * messages, and the handlers change the views.
 */
package com.bridaren;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridaren.common.LoginImplementation;
import com.bridaren.common.Utils;
import com.bridaren.interfaces.LoginInterfaces;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class LoginWithCodeActivity extends ParentActivity {
	private LoginInterfaces appManger = new LoginImplementation();
	/**
	 * Dialog ids understood by showAlerDialog; any other id shows nothing.
	 */
	private static final int NOT_CONNECTED_TO_SERVICE = 0;
	private static final int ILLEGAL_CODE = 1;
	private static final int WRONG_CODE = 2;
	private static final int UPDATE_TIMER = 1000;
	private static final int STOP_TIMER = 1001;
	private EditText teleNumber;
	private EditText code;
	private Button btnGetCode;
	private Button btnLogin;
	private LinearLayout progressBar;
	private Handler handler, handler1,handler2;
	private SharedPreferences sharedPref;
	/**
	 * Seconds left before a new code may be requested; the countdown thread writes it, handler2
	 * reads it for the label, and finish sets it to -1.
	 */
	private int timer = 30;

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
	public void finish() {
		super.finish();
		// A negative value makes the countdown loop's timer > 0 test fail, so that thread stops
		// and sends STOP_TIMER instead of ticking on after the screen closes.
		timer = -1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_with_code);
		teleNumber = (EditText)findViewById(R.id.tel_number);
		code = (EditText)findViewById(R.id.code);
		btnGetCode = (Button)findViewById(R.id.get_code);
		btnLogin = (Button)findViewById(R.id.btn_login);
		progressBar = (LinearLayout)findViewById(R.id.load_progress_layout);
		sharedPref=getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		// Prefills the number saved by the last login that parsed, or an empty field on first use.
		teleNumber.setText(sharedPref.getString("teleNumber", ""));
		btnGetCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(appManger == null)
					showAlerDialog(NOT_CONNECTED_TO_SERVICE);
				else{
					progressBar.setVisibility(View.VISIBLE);
					new Thread(){
						public void run() {
							super.run();
							Message msg = new Message();
							// The integer from sentsms becomes the message code: handler1 treats 0
							// or more as sent, -1111 as no connection, and ignores any other
							// negative value.
							msg.what = appManger.sentsms(teleNumber.getText().toString());
							handler1.sendMessage(msg);
						};
					}.start();
					
				}
			}
		});
		// Created after the listener that posts to it; this works because the listener reads the
		// field only when clicked, after onCreate has returned.
		handler1 = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				progressBar.setVisibility(View.GONE);
				if(msg.what>=0){
					btnGetCode.setEnabled(false);
					// Restarts the count at 30 for each successful send; the loop decrements
					// before posting, so the label first shows 29 and reaches 0 one second before
					// STOP_TIMER.
					timer = 30;
					// count down before the code may be requested again
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							while(timer > 0){
								timer--;
								Message msg = new Message();
								msg.what = UPDATE_TIMER;
								handler2.sendMessage(msg);
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							Message msg = new Message();
							msg.what = STOP_TIMER;
							handler2.sendMessage(msg);
						}
					}).start();
				}
				else if(msg.what == -1111){
					showAlerDialog(NOT_CONNECTED_TO_SERVICE);
				}
				else{
				}
			};
		};
		
		btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(appManger == null)
					showAlerDialog(NOT_CONNECTED_TO_SERVICE);
				else if(code.length() == 0)
					showAlerDialog(ILLEGAL_CODE);
				else{
					progressBar.setVisibility(View.VISIBLE);		
					new Thread(){
						public void run() {
							super.run();
							// Stays -1 if parsing throws, and handler then reports that as no
							// connection.
							int tempCode = -1;
							Message msg = new Message();
							String jsonString  = appManger.login(teleNumber.getText().toString(), 
									code.getText().toString(), PushManager.getInstance().getClientid(getApplicationContext()),
									sharedPref.getString("imei", "-1"));
							try {
								// A reply equal to this marker is mapped to -1111, the same code
								// the get-code path uses for no connection.
								if("NOT 200".equals(jsonString)){
									tempCode = -1111;
								}else{
									JSONObject originalObject = new JSONObject(jsonString);
									// status is read before the userId lookups, so a reply missing
									// userId still leaves the parsed status in tempCode while
									// nothing is saved.
									tempCode = originalObject.getInt("status");
									SharedPreferences.Editor editor = sharedPref.edit();
									// The code is stored as passWord along with the number,
									// overwriting earlier values, and commit writes them
									// synchronously on this worker thread.
									Utils.userId = originalObject.getString("userId");
									editor.putString("userId",originalObject.getString("userId"));
									editor.putString("passWord", code.getText().toString());
									editor.putString("teleNumber", teleNumber.getText().toString());
									editor.commit();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							msg.what = tempCode;
							handler.sendMessage(msg);
						};
					}.start();
					
				}
					
			}
		});
		handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressBar.setVisibility(View.GONE);
			// Only 1 counts as success and 0 as a wrong code; -1, -1111 or any other status shows
			// the no-service dialog.
			if(msg.what != 0 && msg.what != 1)
				showAlerDialog(NOT_CONNECTED_TO_SERVICE);
			else if(msg.what == 0)
				showAlerDialog(WRONG_CODE);
			else{
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("loginStatus", "logged_in");
				editor.commit();
				Intent intent = new Intent(LoginWithCodeActivity.this, PosterActivity.class);
				// Request code 0 routes the result back to onActivityResult, which closes this
				// screen when PosterActivity returns 1.
				LoginWithCodeActivity.this.startActivityForResult(intent, 0);
			}
		}
		};
		TextView tv=(TextView) findViewById(R.id.title_text);
		tv.setText("登录");
		ImageView back=(ImageView) findViewById(R.id.title_return);
		back.setImageResource(R.drawable.return_button);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Opens LoginActivity without finishing this one, so this screen stays on the back
				// stack.
				Intent intent=new Intent(LoginWithCodeActivity.this,LoginActivity.class);
				startActivity(intent);
			}
		});
		handler2=new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what==UPDATE_TIMER){
					// timer is read when the message is handled, so the label shows the value
					// current at that moment, not when the message was sent.
					btnGetCode.setText("再次获取("+timer+"s)");
				}
				else if(msg.what==STOP_TIMER){
					btnGetCode.setEnabled(true);
					btnGetCode.setText("获取密码");
				}
			};
		};
	}

	/**
	 * Builds a one-button dialog whose button only dismisses it; ids other than the three
	 * constants fall to default and show nothing.
	 */
	public void showAlerDialog(int id){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case NOT_CONNECTED_TO_SERVICE:
			builder.setMessage(R.string.no_service)
			       .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			           }
			       });
			builder.create().show();
			break;
		case ILLEGAL_CODE:
			builder.setMessage(R.string.fill_code)
			       .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			           }
			       });
			builder.create().show();
			break;
		case WRONG_CODE:
			builder.setMessage(R.string.wrong_code)
			       .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			           }
			       });
			builder.create().show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 0){
			// Result 1 is passed on to the activity that started this one, and finish then also
			// stops any running countdown.
			if(resultCode == 1){
			setResult(1);
			finish();
			}
		}
	}
}
