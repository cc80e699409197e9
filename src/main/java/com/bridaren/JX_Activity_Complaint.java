/*
 * Collects a complaint form, checks it on the device, and POSTs the four values as form fields
 * through the application's shared Volley queue, sending the application's cookie. The Volley
 * success callback stores the raw body and posts a message to mMsgHandler, whose handleMessage
 * calls ParseJsonData. ParseJsonData reads the "status" field and either clears the form and shows
 * a dialog or shows a toast. The submit click must fill name, car_name, tel and problem before
 * getNetData queues the request, because getParams reads those fields when Volley builds the body.
 * onDestroy cancels requests tagged with this activity and drops pending parse messages.
 */
package com.bridaren;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.easemob.chatuidemo.DemoApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JX_Activity_Complaint extends Activity {

	/**
	 * Message code that onResponse posts so handleMessage knows to parse mJsonRawData.
	 */
	private static final int MESSAGE_JsonRawDataRecevied = 1;
	private RequestQueue mRequestQueue;
	private DemoApplication mApplication;
	private String mCookie;
	/**
	 * Raw response body written in onResponse and read by ParseJsonData; a later response
	 * overwrites an earlier one.
	 */
	private String mJsonRawData;
	private Button button_submit;
	private ImageButton button_complaint_goback;
	private EditText edit_name;
	private EditText edit_jiaxiao;
	private EditText edit_tel;
	private EditText edit_problem;
	/**
	 * Form values captured on each submit click; getParams reads these fields later rather than
	 * the EditTexts.
	 */
	private String name;
	private String car_name;
	private String tel;
	private String problem;
	private String status;
	
	private ImageView progress;
	private String murl = "https://h.campus-portal.example/index.php?g=mobile&m=carlist&a=carComplaint";

	/**
	 * Created with the thread that builds the activity, so ParseJsonData runs on the main thread
	 * and may touch views.
	 */
	Handler mMsgHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case MESSAGE_JsonRawDataRecevied:
				ParseJsonData();
				break;
			}

			super.handleMessage(msg);
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, since Android rejects window feature requests once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.jx_layout_complaint);
		edit_name = (EditText) findViewById(R.id.edit_complaint_name);
		edit_jiaxiao = (EditText) findViewById(R.id.edit_complaint_jiaxiao);
		edit_tel = (EditText) findViewById(R.id.edit_complaint_tel);
		edit_problem = (EditText) findViewById(R.id.edit_complaint_problem);
		button_submit =(Button) findViewById(R.id.button_info_submit);
		button_complaint_goback = (ImageButton) findViewById(R.id.button_complaint_goback);
		progress = (ImageView) findViewById(R.id.image_complain_progress);
		ImageLoader uImageLoader = ImageLoader.getInstance();
		uImageLoader.displayImage("drawable://"+R.drawable.jx_complaint_progress,progress);
		button_complaint_goback.setOnClickListener(new OnClickListener (){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		button_submit.setOnClickListener(new OnClickListener (){

			@Override
			public void onClick(View v) {
				name = edit_name.getText().toString();
				car_name = edit_jiaxiao.getText().toString();
				tel = edit_tel.getText().toString();
				problem = edit_problem.getText().toString();
				// The checks run in order and stop at the first failure, so each click shows at
				// most one toast; for example "1380013800a" passes the length check of 11 but
				// fails isNumeric.
				if(name.isEmpty()){
					Toast.makeText(JX_Activity_Complaint.this, "姓名不能为空",Toast.LENGTH_SHORT).show();
				}else if(car_name.isEmpty()){
					Toast.makeText(JX_Activity_Complaint.this, "所报驾校不能为空",Toast.LENGTH_SHORT).show();
				}else if(tel.isEmpty()){
					Toast.makeText(JX_Activity_Complaint.this, "手机号码不能为空",Toast.LENGTH_SHORT).show();
				}else if(tel.length() != 11 || !isNumeric(tel)){
					Toast.makeText(JX_Activity_Complaint.this, "手机号码格式错误",Toast.LENGTH_SHORT).show();
				}else if(problem.isEmpty()){
					Toast.makeText(JX_Activity_Complaint.this, "投诉问题不能为空",Toast.LENGTH_SHORT).show();
				}else{
					Log.i("has submitted:", "true");
					getNetData();
				}
			}		
		});
	}
	 
	   @Override
	    public boolean dispatchTouchEvent(MotionEvent ev) {
	        // Only ACTION_DOWN is inspected, and super is still called afterwards, so the touch
	        // always reaches the views.
	        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
	            View v = getCurrentFocus();
	            // isShouldHideInput returns false for a null view, so v is non-null when its token
	            // is read here.
	            if (isShouldHideInput(v, ev)) { 
	                hideSoftInput(v.getWindowToken());
	            }
	        }
	        return super.dispatchTouchEvent(ev);
	    }
	 
	    // true when the touch lies outside the focused EditText
	    private boolean isShouldHideInput(View v, MotionEvent event) {
	        if (v != null && (v instanceof EditText)) {
	            int[] leftTop = { 0, 0 };
	            v.getLocationInWindow(leftTop);
	            int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left + v.getWidth();
	            // Bounds are strict; with a field at left 20, top 100, width 300 and height 50, a
	            // tap at (150,120) is inside, and a tap at (150,160) is outside because it is past
	            // the bottom at 150. A tap exactly on x=20 also counts as outside.
	            if (event.getX() > left && event.getX() < right&& event.getY() > top && event.getY() < bottom) {
	                return false;
	            } else {
	                return true; 
	            }
	        }
	        return false;
	    }
	 
	    private void hideSoftInput(IBinder token) {
	        // A view that is not attached to a window gives a null token, and then nothing is
	        // hidden.
	        if (token != null) {
	            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	            im.hideSoftInputFromWindow(token,InputMethodManager.HIDE_NOT_ALWAYS);
	        }
	    }
		private void getNetData() {
			// Queue and cookie are fetched on each submit, so the request carries the cookie the
			// application holds at that moment.
			mApplication = (DemoApplication) getApplication();
			mRequestQueue = mApplication.getRequestQueue();
			mCookie = mApplication.getCookie();
			Log.i("getNetData", "true");
			StringRequest mStringRequest = new StringRequest(
					Request.Method.POST,
					murl,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// Volley delivers this callback on the main thread by default, so
							// posting the message only defers parsing to a later handler turn.
							mJsonRawData = response;
							Log.i("response complaint","onResponse"+response);
							// 发送信息给主线程
							Message msg = new Message();
							msg.what = MESSAGE_JsonRawDataRecevied;
							mMsgHandler.sendMessage(msg);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(JX_Activity_Complaint.this, "提交失败",Toast.LENGTH_SHORT).show();
						}
					}) {
				// Volley calls this when it encodes the form body; the server receives the problem
				// text under the key "question".
				protected Map<String, String> getParams()
						throws com.android.volley.AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					try {
						map.put("name", name);
						map.put("car_name", car_name);
						map.put("tel", tel);
						map.put("question", problem);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return map;
				};

				// Returns only a Cookie header, replacing Volley's default empty header map.
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					Log.i("info", "Cookie in getHeaders set");
					headers.put("Cookie", mCookie);
					return headers;
				}
			};
			// Tagging with the activity lets onDestroy cancel this request through
			// cancelAll(this).
			mStringRequest.setTag(this);
			mRequestQueue.add(mStringRequest);

		}
		private void ParseJsonData(){
			Log.i("JsonString in Parse", mJsonRawData);
			// Status is compared as a string, so a numeric 1 in the JSON and a string "1" both
			// arrive here as "1".
			status = JSONObject.parseObject(mJsonRawData).getString("status");
			Log.i("In Complaint","status: "+status);
			if(status.equals("1")){
				edit_name.setText("");
				edit_jiaxiao.setText("");
				edit_tel.setText("");
				edit_problem.setText("");
				// The custom layout is set on the dialog's window after show(), replacing the
				// content the dialog would otherwise display.
				AlertDialog alertDialog  = new AlertDialog.Builder(JX_Activity_Complaint.this).create();
				alertDialog.setCanceledOnTouchOutside(true);
				alertDialog.show();
				alertDialog.getWindow().setContentView(R.layout.dialog_complaint);
			}else if(status.equals("0")){
				Toast.makeText(JX_Activity_Complaint.this, "提交失败",Toast.LENGTH_SHORT).show();
			}else if(status.equals("100")){
				Toast.makeText(JX_Activity_Complaint.this, "用户已登出，请重新登录",Toast.LENGTH_SHORT).show();
			}else if(status.equals("400")){
				Toast.makeText(JX_Activity_Complaint.this, "参数填写错误",Toast.LENGTH_SHORT).show();
			}
			else{
				Log.i("ApplyFailed InComplaint",status);
				Toast.makeText(JX_Activity_Complaint.this, "提交失败",Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		protected void onDestroy() {
			// The queue stays null until the first submit, because only getNetData assigns it.
			if (mRequestQueue != null) {
				mRequestQueue.cancelAll(this);
			}
			// Drops a parse message still queued, so ParseJsonData does not run after the activity
			// is destroyed.
			mMsgHandler.removeMessages(MESSAGE_JsonRawDataRecevied);
			super.onDestroy();
		}
	    public boolean isNumeric(String str){ 
	    	  // "[0-9]*" also matches the empty string, so isNumeric("") is true; the submit
	    	  // handler rejects empty and wrong-length input before calling it. "13800138000"
	    	  // gives true, and "1380013800a" gives false.
	    	  Pattern pattern = Pattern.compile("[0-9]*"); 
	    	  Matcher isNum = pattern.matcher(str);
	    	  if( !isNum.matches() ){
	    	      return false; 
	    	  } 
	    	  return true; 
	    }
}
