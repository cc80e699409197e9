/*
 * Collects a name, grade, phone number and remark for one activity and posts them as a form to the
 * enrollment endpoint. onCreate builds the views before initData reads the "hid" extra, the cookie
 * and the application's request queue; the submit click needs all of these. The click checks the
 * phone number locally, then queues a Volley POST whose numeric "status" reply chooses a toast.
 * Touch dispatch hides the soft keyboard when a press lands outside the focused text field.
 */
package com.bridaren.society.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.easemob.chatuidemo.DemoApplication;
import com.bridaren.R;
import com.bridaren.society.SingletonGlobalVariable_Society;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySignUp extends Activity implements View.OnClickListener {
	/**
	 * Activity id sent as the "id" form field; it is 0 when the intent has no "hid" extra.
	 */
	private int hid;
	private EditText edit_name;
	private EditText edit_grade;
	private EditText edit_mobile;
	private EditText edit_remark;
	private DemoApplication mApplication;
	private RequestQueue mRequestQueue;
	/**
	 * Read once in initData and replayed in every submit request's headers, so a later change in
	 * the global holder is not seen by this screen.
	 */
	private String mCookie;
	private LinearLayout mHeadBar;
	private TextView mTitle;
	private ImageButton mGoback;
	private Button action;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.society_activity_signup);
		initView();
		initData();
	}

	private void initView() {
		mHeadBar = (LinearLayout) findViewById(R.id.linearlayout_headbar);
		action=(Button)findViewById(R.id.button_activitysignup_submit);
		action.setOnClickListener(this);
		mTitle = (TextView) mHeadBar.findViewById(R.id.text_title);
		mGoback = (ImageButton) mHeadBar.findViewById(R.id.button_goback);
		mTitle.setText("在线报名");
		mGoback.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		edit_name=(EditText)findViewById(R.id.edit_name);
		edit_grade=(EditText)findViewById(R.id.edit_grade);
		edit_mobile=(EditText)findViewById(R.id.edit_mobile);
		edit_remark=(EditText)findViewById(R.id.edit_remark);
	}

	private void initData() {
		hid = getIntent().getIntExtra("hid", 0);
		mApplication = (DemoApplication) getApplication();
		mCookie = SingletonGlobalVariable_Society.getInstance().getTempCookie();
		mRequestQueue = mApplication.getRequestQueue();
	}
	
	/**
	 * Accepts exactly 11 digits: a 1, then 3, 4, 5, 7, 8 or 9, then nine more digits, except that
	 * after "15" the next digit may not be 4. So "15012345678" passes, while "15412345678" and the
	 * ten-digit "1501234567" fail.
	 */
	public boolean isMobileNO(String mobiles) {
		Pattern p = Pattern
				.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	
	@Override
	public void onClick(View v) {
		String regExp = "^[1]([3][0-9]{1}|59|58|88|89)[0-9]{8}$"; 
		Pattern p = Pattern.compile(regExp); 
		Matcher m = p.matcher(edit_mobile.getText().toString()); 
		switch(v.getId()){
		case R.id.button_activitysignup_submit:
		     // A request is sent only when the phone number passes isMobileNO; name, grade and
		     // remark are not checked here, so empty ones are left to the server's status codes.
		     if (isMobileNO(edit_mobile.getText().toString())){
		    	 
		    	 StringRequest mStringRequest = new StringRequest(Request.Method.POST,"https://h.society-portal.example/index.php?g=mobile&m=club&a=activity_enroll",
		    			 new Response.Listener<String>(){
		    		        @Override
		    		        public void onResponse(String response) {
		    		        	Log.d("home", "OnResponse :" + response);
		    		        	try {
		    		        		Integer status = 0;
		    		        		if ("" != response) {
		    		        			JSONObject j = new JSONObject(response);
		    		        			// getInt throws JSONException when "status" is missing or
		    		        			// not numeric, which lands in the catch below; a status
		    		        			// value that no branch matches shows nothing.
		    		        			status = j.getInt("status");
		    		        			int status_int = status.intValue();
		    		        			// Status 1 and status -11 both end on the success dialog,
		    		        			// so a repeat enrollment looks like a success apart from
		    		        			// the toast text.
		    		        			if(status_int == 1){
		    		        				Toast.makeText(ActivitySignUp.this, "报名成功", Toast.LENGTH_SHORT).show();
		    		        				ShowSubmitSuccess();		    		        				
		    		        			}
		    		        			else if(status_int == 100){
		    		        				Toast.makeText(ActivitySignUp.this, "尚未登陆", Toast.LENGTH_SHORT).show();
		    		        			}
		    		        			else if(status_int == -5){
		    		        				Toast.makeText(ActivitySignUp.this, "请求方式不对", Toast.LENGTH_SHORT).show();
		    		        			}
		    		        			else if(status_int == -6){
		    		        				Toast.makeText(ActivitySignUp.this, "活动ID不能为空", Toast.LENGTH_SHORT).show();
		    		        			}
		    		        			else if(status_int == -7){
		    		        				Toast.makeText(ActivitySignUp.this, "名字不能为空", Toast.LENGTH_SHORT).show();
		    		        			}
		    		        			else if(status_int == -8){
		    		        				Toast.makeText(ActivitySignUp.this, "年级不能为空", Toast.LENGTH_SHORT).show();
		    		        			}
		    		        			else if(status_int == -9){
		    		        				Toast.makeText(ActivitySignUp.this, "电话不能为空", Toast.LENGTH_SHORT).show();
		    		        			}
		    		        			else if(status_int == -10){
		    		        				Toast.makeText(ActivitySignUp.this, "备注不能为空", Toast.LENGTH_SHORT).show();
		    		        			}
		    		        			else if(status_int == -11){
		    		        				Toast.makeText(ActivitySignUp.this, "已经报名", Toast.LENGTH_SHORT).show();
		    		        				ShowSubmitSuccess();
		    		        			}
		    		        			else if(status_int == -12){
		    		        				Toast.makeText(ActivitySignUp.this, "报名人数已满", Toast.LENGTH_SHORT).show();
		    		        			}
		    		        			
		    		        			
		    		        		}

		    		        	} catch (JSONException e) {
		    		        		e.printStackTrace();
		    		        		Toast.makeText(ActivitySignUp.this, "请求失败", Toast.LENGTH_SHORT).show();
		    		        	}
		    		        }
		    		    }, new Response.ErrorListener() {
		    		        @Override
		    		        public void onErrorResponse(VolleyError error) {
		    		        	// Reached on network failures and non-success HTTP replies; the
		    		        	// form is left filled in.
		    		        	Toast.makeText(ActivitySignUp.this, "Error Response ", Toast.LENGTH_SHORT).show();
		    		        	Log.d("home", "OnErrorResponse" + error.getMessage(), error);
		    		        }
		    		    }) {
		    		        @Override
		    		        protected Map<String, String> getParams()
		    		                throws AuthFailureError {
		    		            // Volley calls this when it builds the request body, so the field
		    		            // texts are read at send time rather than at the moment of the
		    		            // click.
		    		            Map<String, String> map = new HashMap<String, String>();
		    		            map.put("id", (hid) +"");
		    		            map.put("name", edit_name.getText().toString());    		            
		    		            map.put("class", edit_grade.getText().toString());
		    		            map.put("tel", edit_mobile.getText().toString());
		    		            map.put("remarks", edit_remark.getText().toString());
		    		            return map;
		    		        }
		    		        @Override
		    		        public Map<String, String> getHeaders() throws AuthFailureError {
		    		            HashMap<String, String> headers = new HashMap<String, String>();
		    		            headers.put("Cookie", mCookie);
		    		            return headers;
		    		        }
		    		    };
		    		    
		    		    mRequestQueue.add(mStringRequest);		             
		     }
		     else{
		        Toast.makeText(ActivitySignUp.this, "手机号码不正确", Toast.LENGTH_SHORT).show();
		     }

			break;
		}
	}
	AlertDialog tAlertDialog;
	private void ShowSubmitSuccess() {
        // Each call builds a fresh dialog and overwrites tAlertDialog, so onTouchEvent can cancel
        // only the most recent one; the field stays null until the first status 1 or -11 reply.
        tAlertDialog = new AlertDialog.Builder(this).create();
        tAlertDialog.show();
        android.view.Window tWindow = tAlertDialog.getWindow();
        // Set after show(), because AlertDialog fills its window with its own content when it is
        // first shown and would replace a layout set earlier.
        tWindow.setContentView(R.layout.society_dialog_shetuan_signup);
        
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (tAlertDialog != null) {
			tAlertDialog.cancel();
		}
		return true;
	}

	
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only for an EditText and a touch outside its rectangle, with edges counting as
     * outside. Example: a field at left 20 and top 100, 200 wide and 50 tall, spans x 20–220 and y
     * 100–150, so (50, 120) gives false and (50, 160) gives true.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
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
	
	
	
	
	
}
