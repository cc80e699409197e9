/*
 * Collects an applicant's name, grade, phone, "ip" value and memo for the item passed in the
 * starting intent, and posts them to the server. The submit button checks the fields in order and
 * stops at the first failure with a toast. If all checks pass, getNetData queues a Volley POST
 * that carries the application's cookie. The response text is stored in mJsonRawData and passed
 * through mMsgHandler to ParseJsonData, which clears the form and shows a dialog on status "1" and
 * shows toasts for the other known codes. A touch outside the focused text field hides the
 * keyboard.
 */
package com.bridaren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.easemob.chatuidemo.DemoApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JX_Activity_Apply extends Activity {

	//data from internet
	private DemoApplication mApplication;
	/**
	 * The queue and cookie are fetched from the application object each time getNetData runs.
	 */
	private RequestQueue mRequestQueue;
	private static final int MESSAGE_JsonRawDataRecevied = 1;
	private String murl = "http://h.campus-news.example/index.php?g=mobile&m=carlist&a=carAddDo";
	/**
	 * Holds the latest response body between onResponse and ParseJsonData.
	 */
	private String mJsonRawData;
	private String mCookie;
	private String status;
	
	/**
	 * Form values copied from the edit texts on submit. getParams reads these fields when the
	 * request body is built.
	 */
	private String carid;
	private String carname;
	private String ip;
	private String tel;
	private String name;
	private String grade;
	private String memo;
	private Button button_submit;
	private EditText edit_apply_name;
	private EditText edit_apply_ip;
	private EditText edit_apply_tel;
	private EditText edit_apply_grade;
	private EditText edit_apply_memo;
	private TextView text_apply_carname;
	private ImageButton button_apply_goback;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jx_layout_apply);
	
		Intent intent = getIntent();
		// carId is sent with the form, while name is only shown in the header text.
		carid = intent.getStringExtra("carId");
		carname = intent.getStringExtra("name");
		
		edit_apply_name = (EditText) findViewById(R.id.edit_apply_name);
		edit_apply_grade = (EditText) findViewById(R.id.edit_apply_grade);
		edit_apply_ip = (EditText) findViewById(R.id.edit_apply_ip);
		edit_apply_memo = (EditText) findViewById(R.id.edit_apply_memo);
		edit_apply_tel = (EditText) findViewById(R.id.edit_apply_tel);
		button_submit = (Button) findViewById(R.id.button_apply_submit);
		
		
		
		text_apply_carname = (TextView) findViewById(R.id.text_apply_carname);
		text_apply_carname.setText(carname);
		//goback
		button_apply_goback = (ImageButton) findViewById(R.id.button_apply_goback);
		button_apply_goback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		//提交信息
		button_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every field is read before any check, so the member fields that getParams uses
				// always hold the latest input.
				name = edit_apply_name.getText().toString();
				grade = edit_apply_grade.getText().toString();
				tel = edit_apply_tel.getText().toString();
				ip = edit_apply_ip.getText().toString();
				memo = edit_apply_memo.getText().toString();
				if(name.isEmpty()){
					Toast.makeText(JX_Activity_Apply.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				else if(grade.isEmpty()){
					Toast.makeText(JX_Activity_Apply.this, "年级不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				else if(tel.isEmpty()){
					Toast.makeText(JX_Activity_Apply.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				else if(tel.length()!=11 || !isNumeric(tel)){
					Toast.makeText(JX_Activity_Apply.this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
					return;
				}				
				else if(ip.isEmpty()){
					Toast.makeText(JX_Activity_Apply.this, "身份证号不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				else if((ip.length()!=18 && ip.length()!=15) || !isip(ip)){
					Toast.makeText(JX_Activity_Apply.this, "身份证号格式错误", Toast.LENGTH_SHORT).show();
					return;
				}
				else {
					getNetData();
				}
			}
		});
		
	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked, and the event is always passed to super, so the tapped view
		// still receives it.
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			View v = getCurrentFocus();
			if(isShouldHideInput(v,ev)){
				hideSoftInput(v.getWindowToken());
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Returns true only when the focused view is an EditText and the touch lies outside its bounds
	 * in window coordinates. Because the comparisons are strict, a touch exactly on an edge counts
	 * as outside. A null or non-text focus returns false.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
	
	private void hideSoftInput(IBinder token) {
        // Does nothing when the view has no window token.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
	
	private void getNetData() {
		mApplication = (DemoApplication) getApplication();
		mRequestQueue = mApplication.getRequestQueue();
		mCookie = mApplication.getCookie();
		Log.i("getNetData in apply", "true");
		
		// Form POST. The response listener only stores the text and posts a message, leaving
		// parsing to mMsgHandler. A network error only shows a toast, and the form keeps its
		// values.
		StringRequest mStringRequest = new StringRequest(Request.Method.POST, murl,new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				mJsonRawData = response;
				Log.i("response complete ", "in apply onResponse" + response);
				Message msg = new Message();
				msg.what = MESSAGE_JsonRawDataRecevied;
				mMsgHandler.sendMessage(msg);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i("response error ", "in apply" + error);
				Toast.makeText(JX_Activity_Apply.this, "网络错误，提交失败", Toast.LENGTH_SHORT).show();
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> map = new HashMap<String, String>();
				map.put("carId", carid);
				map.put("ip", ip);
				map.put("name", name);
				map.put("tel", tel);
				map.put("grade", grade);
				map.put("memo", memo);
				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				Log.i("apply","Cookie in getHeaders set");
				// Sends the cookie held by the application with every application request.
				headers.put("Cookie", mCookie);
				return headers;
			}
		};
		mRequestQueue.add(mStringRequest);
	}
	
	private void ParseJsonData() {
		Log.i("JsonString in apply", mJsonRawData);
		// The status is compared as a string. A value outside the listed codes matches no branch
		// and shows nothing.
		status = JSONObject.parseObject(mJsonRawData).getString("status");
		if(status.equals("1")){
			
			// On success the five inputs are emptied before the confirmation dialog is shown.
			edit_apply_ip.setText("");
			edit_apply_tel.setText("");
			edit_apply_name.setText("");
			edit_apply_memo.setText("");
			edit_apply_grade.setText("");
			
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		    alertDialog.show();
		    // The custom layout is set after show(), once the dialog's window has its content, so
		    // it replaces the default alert content.
		    alertDialog.getWindow().setContentView(R.layout.dialog_apply);
		   
		}
		else if(status.equals("0")){
			Toast.makeText(JX_Activity_Apply.this, "提交失败", Toast.LENGTH_SHORT).show();
		}
		else if(status.equals("100")){
			Toast.makeText(JX_Activity_Apply.this, "用户已登出，请重新登录", Toast.LENGTH_SHORT).show();
		}
		else if(status.equals("400")){
			Toast.makeText(JX_Activity_Apply.this, "参数填写错误", Toast.LENGTH_SHORT).show();
		}
		else if(status.equals("-2")){
			Toast.makeText(JX_Activity_Apply.this, "该用户已报名", Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * Runs ParseJsonData for each MESSAGE_JsonRawDataRecevied message; any other message code is
	 * ignored.
	 */
	Handler mMsgHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what){
			case MESSAGE_JsonRawDataRecevied:
				ParseJsonData();
				break;
			}
		super.handleMessage(msg);
		}
	};
	
	public boolean isNumeric(String number) {
		// Matches zero or more digits, so the empty string also returns true.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(number);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	public boolean isip(String ip) {
		
		// matches() needs the whole string. It therefore accepts exactly 15 characters (14 digits
		// plus one digit or letter) or 18 characters (17 digits plus one digit or letter).
		Pattern pattern = Pattern.compile("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])");
		Matcher isNum = pattern.matcher(ip);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}
}
