/*
 * Shows a school list that the search box filters and lets the user pick a school. Each text
 * change starts a background thread that fetches the school JSON through the login interface,
 * flattens it into area-header and school rows and posts them to a Handler. The Handler drops
 * results from older searches. A tap either saves the school and opens the verification page,
 * posts a school change to the server, or cancels, depending on whether a requestCode extra was
 * passed and whether the school differs from Utils.university.
 */
package com.bridaren;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.easemob.chatuidemo.DemoApplication;
import com.bridaren.adapters.SchoolChooseListAdapter;
import com.bridaren.common.LoginImplementation;
import com.bridaren.common.Utils;
import com.bridaren.interfaces.LoginInterfaces;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolChooseActivity extends ParentActivity{
	
	/**
	 * Cookie read from preferences at creation; sent with the school-change request when present.
	 */
	private String mCookie;
	private SharedPreferences sharedPref;
	private SharedPreferences.Editor editor;
	private SharedPreferences preferences;
	private SchoolChooseListAdapter school_choose_adap;
	private EditText searchEdit;
	private Context context = this;
	private Handler handler;
	private View progressBar;
	/**
	 * Rows currently shown: an area row holds only "area", a school row holds "name" and "id".
	 * Item positions index into this list.
	 */
	private List<Map<String, String>> data;
	private LoginInterfaces appManger = new LoginImplementation();
	/**
	 * Raw JSON from the latest fetch; written by the worker threads.
	 */
	private String jsonString;
	/**
	 * Incremented on the UI thread for each search; only the result carrying the latest value is
	 * displayed.
	 */
	private int searchSeq;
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
		setContentView(R.layout.activity_school_choose);
		
		sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		
		progressBar = findViewById(R.id.load_progress_layout);
		searchEdit = (EditText) findViewById(R.id.search_school);
		searchEdit.addTextChangedListener(textWatcherListener);
        preferences = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);  
        editor = preferences.edit();
        
        mCookie = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE)
	    			.getString("cookie", null);
		TextView textView = (TextView) findViewById(R.id.title_text);
		textView.setText("学校选择");
		final ImageView img = (ImageView) findViewById(R.id.title_return);
		img.setImageResource(R.drawable.return_button);
		img.setVisibility(View.VISIBLE);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Stale results are ignored: typing "a" then "ab" starts searches 1 and 2, and if
				// the reply for 1 arrives after 2 has started, 1 != 2, so it is dropped and the
				// progress bar stays until reply 2.
				if (msg.arg1 != searchSeq) {
					return;
				}
				progressBar.setVisibility(View.GONE);
				// what 0 carries the parsed list; what 1 means the fetch returned null and only
				// the error toast is shown.
				if(msg.what == 0){
					data = (List<Map<String, String>>) msg.obj;
					final ListView listview = (ListView) findViewById(R.id.school_list);
					school_choose_adap = new SchoolChooseListAdapter(context, data);
					listview.setAdapter(school_choose_adap);
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				        @Override
				        public void onItemClick(AdapterView<?> parent, final View view,
				            int position, long id) {
				        	
				        	Log.i("qqqq", "进入学校选择-------------------");
				        	// 未传入请求码时保存学校并进入验证页
				        	if (getIntent().getIntExtra("requestCode", -1) == -1){
					        	SharedPreferences sharedPref = getSharedPreferences(
					        			getString(R.string.preference_file_key), 
					        			Context.MODE_PRIVATE);
						        SharedPreferences.Editor editor = sharedPref.edit();
						        editor.putString("schoolName", 
			                    		((TextView)view.findViewById(R.id.school_list_item_text)).getText().
			                    		toString());
						        String school_id = data.get(position).get("id");
						        editor.putString("schoolId", school_id);
						        Utils.university = ((TextView)view.findViewById(R.id.school_list_item_text)).getText().
			                    		toString();
						        Utils.schoolid = school_id;
						        editor.commit();
						        Intent intent=new Intent();
			                	intent.setClass(SchoolChooseActivity.this, VerificationActivity.class);
			                	startActivityForResult(intent, 0);
			                	finish();
				        	}else if(!Utils.university.equals(data.get(position).get("name"))){
				        		Utils.university=data.get(position).get("name");
			                    editor.putString("schoolName",data.get(position).get("name"));
			                    editor.putBoolean("firsLoadInfo", true);
			                    editor.putBoolean("firsLoadFriendCircle", true);
			                    editor.commit();
			                    Utils.schoolid=data.get(position).get("id");
			                    
			                    
							    final DemoApplication mApp = (DemoApplication)getApplication();
							    String url = Utils.UrlPrefix + "/index.php/?g=mobile&m=index&a=editSchool&schoolid="+data.get(position).get("id");
							    Log.i("schoolid", ""+data.get(position).get("id"));
							    RequestQueue requestQueue = mApp.getRequestQueue();
								StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
									new Response.Listener<String>() {
										@Override
										public void onResponse(String response) {
											// The activity finishes with RESULT_OK only after the
											// server answers; on error it stays open so the user
											// can pick again.
											SchoolChooseActivity.this.setResult(RESULT_OK);
											SchoolChooseActivity.this.finish();
										}
									}, new Response.ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError error) {
											Toast.makeText(getApplicationContext(), "连接服务器失败" + error, Toast.LENGTH_LONG).show();
										}
									}
								) {
								        @Override
								        protected Map<String, String> getParams() throws AuthFailureError {
								            HashMap<String, String> headers = new HashMap<String, String>();
								            // The saved cookie is added under the key "Cookie"
								            // only when one was loaded at creation.
								            if (mCookie != null) headers.put("Cookie", mCookie);
								            									
											Log.i("cookie", "mCookie" + mCookie);
											
								            return headers;
								        }
								        
								        // 重写parseNetworkResponse得到响应头中的Cookie， 并设置为全局Cookie字符串
										@Override
										protected Response<String> parseNetworkResponse(NetworkResponse response) {
											// A new session cookie from the response replaces the
											// app-wide cookie and is persisted under "cookie", so
											// later requests and restarts use it.
											String cookie = response.headers.get("Set-Cookie");
											
											if (cookie != null) {
												mApp.setCookie(cookie);
												SharedPreferences.Editor editor = sharedPref.edit();
												editor.putString("cookie", cookie);
												editor.commit();
											}
											
								            String parsed;
								            try {
								            	// The body is decoded with the charset named in the
								            	// response headers, falling back to the platform
								            	// default when that name is unsupported.
								            	parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
								            } catch (UnsupportedEncodingException e) {
								            	parsed = new String(response.data);
								            }
								            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
										}
								};
								
								requestQueue.add(stringRequest);
				        	}else{
				        		SchoolChooseActivity.this.setResult(RESULT_CANCELED);
				        		SchoolChooseActivity.this.finish();
				        	}
				        }
				    });
				}else{
					Toast.makeText(context, "网络有问题哦，请稍后再试╮(╯﹏╰）╭", Toast.LENGTH_LONG).show();
				}
			}
		};
		
		// The first search runs with an empty box; contains("") is true for every name, so the
		// full list loads.
		searchSchool();
	}
	
		    
	private void searchSchool() {
		progressBar.setVisibility(View.VISIBLE);
		// seq is captured before the thread starts, so each reply can be matched against searchSeq
		// when it arrives.
		final int seq = ++searchSeq;
		
		new Thread() {
			@Override
			public void run() {
				super.run();
				
				jsonString = appManger.school();
				if (jsonString == null) {
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = seq;
					handler.sendMessage(msg);
				} else {
					final List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			        try {
			        	JSONArray array0 = new JSONArray(jsonString);
			        	for(int i = 0; i < array0.length(); i++){
			        		JSONObject temp = (JSONObject) array0.get(i);
			        		Map<String, String> temp0 = new HashMap<String, String>();
				        	// Every area gets a header row even when none of its schools match the
				        	// current search text.
				        	temp0.put("area", temp.getString("area"));
				        	list.add(temp0);
				        	JSONArray array1 = temp.getJSONArray("schoollist");
				        	for(int k = 0; k < array1.length(); k++){
				        		JSONObject temp1 = (JSONObject) array1.get(k);
				        		// Filtering is a plain case-sensitive substring test against the
				        		// search box text read at this point.
				        		if(!temp1.getString("name").contains(searchEdit.getText().toString())){
				        			continue;
				        		}
				        		Map<String, String> temp2 = new HashMap<String, String>();
				        		temp2.put("name", temp1.getString("name"));
				        		temp2.put("id", temp1.getString("id"));
				        		list.add(temp2);
				        	}
			        	}
		        	} catch (JSONException e) {
		        		e.printStackTrace();
		        	}
			        Message msg = new Message();
					msg.what = 0;
					msg.obj = list;
					msg.arg1 = seq;
					handler.sendMessage(msg);
		        }
			}
		}.start();
	}

	TextWatcher textWatcherListener = new TextWatcher() {
	//在文本改变之前发生调用
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		//当文本改变时发生调用
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		//当文本改变之后发生调用
		@Override
		public void afterTextChanged(Editable s) {
			// Every edit starts a new search thread; older replies are discarded by the sequence
			// check in the Handler.
			searchSchool();
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v("@@@@@@", "SchoolChooseActivity: requestCode:" + requestCode 
				+ " resultCode:" + resultCode);
		
		// 从验证页返回
		if (requestCode == 0 && resultCode == 1){
			setResult(1);
			finish();
		}
	}
}
