/*
 * Runs the sign-up form for one society. onCreate reads the society id from the launching Intent,
 * binds the views, then queues two GET requests on the shared Volley queue. One request loads four
 * question texts plus an rid; the other loads department names and ids into mList, which backs a
 * three-column grid where taps toggle a "checked" flag capped at three by mListCheckCount. On
 * submit the code checks the sex and phone fields locally and needs rid to have arrived. It then
 * POSTs the form with the checked department ids joined by commas and the session cookie, and on
 * status "1" shows a dialog and sets RESULT_OK. Touching outside a focused EditText hides the soft
 * keyboard.
 */
package com.bridaren.society.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bridaren.R;
import com.bridaren.society.SingletonGlobalVariable_Society;
import com.bridaren.society.adapter.Adapter_ShetuanSignup_Department;
import com.bridaren.society.data.SocietyUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 社团报名
 * 
 */
public class ShetuanSignup extends Activity{

	// 调试用
	private static final String headTag = "Activity";
	/**
	 * headTag is the Log tag and bodyTag prefixes the message, so warnings read "<ShetuanSignup>
	 * In ...".
	 */
	private static final String bodyTag = "<ShetuanSignup>";

	private LinearLayout mHeadBar;				// 标题栏
	private TextView mTitle;					// 标题：社团报名
	private ImageButton mGoback;				// 返回按钮
	/**
	 * The grid keeps no selection of its own; each item's checked state lives in the matching
	 * mList map.
	 */
	private GridView mGridView;					// 网格：部门列表（可多选，最多三个）

	/**
	 * Each map holds "text" (department name), "id" and "checked" as the strings "true"/"false";
	 * the click listener and SubmitDataToServer read these same keys, and the "无" placeholder has
	 * no "id".
	 */
	private ArrayList<HashMap<String, String>> mList;// 部门列表
	private Adapter_ShetuanSignup_Department mAdapter;
	
	private Button mSubmit;						// 提交按钮

	private EditText editName;					// 姓名
	private EditText editMajor;					// 专业
	private EditText editClass;					// 班级
	private EditText editTel;					// 联系方式
	private EditText editSex;					// 性别（男/女）

	private EditText editQuestionOne;			// 问题一
	private EditText editQuestionTwo;			// 问题二
	private EditText editQuestionThree;			// 问题三
	private EditText editQuestionFour;			// 问题四

	private TextView textQuestionOne;			// 问题一内容
	private TextView textQuestionTwo;			// 问题二内容
	private TextView textQuestionThree;			// 问题三内容
	private TextView textQuestionFour;			// 问题四内容

	private String questionOne;					// 问题一内容
	private String questionTwo;					// 问题二内容
	private String questionThree;				// 问题三内容
	private String questionFour;				// 问题四内容

	// 从上一个Activity传过来的社团id
	private String shetuanId;
	// 服务器返回的 rid，之后提交时使用
	private String rid;

	/**
	 * Number of mList entries whose "checked" is "true"; the click listener keeps it between 0 and
	 * 3, and InitData starts it at 0.
	 */
	private int mListCheckCount;				// 标识选中的部门数量
	private ArrayList<String> departmentList;
	
	/**
	 * 活动周期：
	 * 	onCreate()
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.society_layout_shetuan_signup);
        
        // Read before InitData because both fetch URLs are built from this id.
        shetuanId = getIntent().getStringExtra("id");
        
        // Must run before InitData, since the response callbacks write into the text views and
        // into the mList instance created here.
        InitView();
        
        // Volley delivers responses on the main thread after onCreate returns, so the fields
        // InitData sets after queuing are ready before any callback runs.
        InitData();
	}
	
	/**
	 * 实现：进入该界面后，点击其他地方时隐藏键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Checked only on ACTION_DOWN, so moves and lifts don't re-trigger hiding.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			View v = getCurrentFocus();
			if(isShouldHideKeyboard(v, ev)){
				// v is non-null here because isShouldHideKeyboard returns false for a null view.
				hideKeyboard(v.getWindowToken());
			}
		}
		// The event is still dispatched, so the tap also reaches whatever was touched.
		return super.dispatchTouchEvent(ev);
	}
	/**
	 * Returns true only when the focused view is an EditText and the touch lies outside its window
	 * bounds; e.g. a 200x50 field at (20,100) gives true for a touch at (250,120) and false for
	 * (100,120), and edges count as outside.
	 */
	private boolean isShouldHideKeyboard(View v, MotionEvent event){
		if(v != null && (v instanceof EditText)){
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0];
			int top = l[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if(event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom){
				//点击EditText的事件，忽略它。
				return false;
			}else{
				return true;
			}
		}
		// 如果焦点不是EditText则忽略
		return false;
	}
	private void hideKeyboard(IBinder token){
		if(token != null){
			InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 初始化控件：
	 * 	1、HeadBar		标题栏
	 * 		标题
	 * 		返回按钮
	 * 	2、提交		提交按钮
	 * 	3、SubmitData	提交数据
	 * 		姓名
	 * 		专业
	 * 		班级
	 * 		联系方式
	 * 		性别
	 * 		问题一
	 * 		问题二
	 * 		问题三
	 * 		问题四
	 * 		部门（网格）
	 */
	public void InitView() {
		// 标题栏
		mHeadBar = (LinearLayout) findViewById(R.id.linearlayout_headbar);
		// Title and back button are looked up inside the head bar rather than the whole layout.
		mTitle = (TextView) mHeadBar.findViewById(R.id.text_title);
		mGoback = (ImageButton) mHeadBar.findViewById(R.id.button_goback);

		mTitle.setText("社团报名");
		mGoback.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Leaving without a submit returns RESULT_CANCELED; after a successful submit the
				// RESULT_OK set earlier is what the caller receives.
				finish();
			}
		});
		
		// 提交
		mSubmit = (Button) findViewById(R.id.button_shetuansignup_submit);
		mSubmit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SubmitDataToServer();
			}
		});

		// 基本信息
		editName = (EditText) findViewById(R.id.edit_name);
		editMajor = (EditText) findViewById(R.id.edit_major);
		// The class field is bound to edit_grade and later sent as "class".
		editClass = (EditText) findViewById(R.id.edit_grade);
		// Sex is typed as free text; SubmitDataToServer accepts only 男 or 女.
		editSex = (EditText) findViewById(R.id.edit_gender);
		editTel = (EditText) findViewById(R.id.edit_tel);
		
		// 问题一、二、三、四
		textQuestionOne = (TextView) findViewById(R.id.text_question_1);
		textQuestionTwo = (TextView) findViewById(R.id.text_question_2);
		textQuestionThree = (TextView) findViewById(R.id.text_question_3);
		textQuestionFour = (TextView) findViewById(R.id.text_question_4);
		editQuestionOne = (EditText) findViewById(R.id.edit_question_1);
		editQuestionTwo = (EditText) findViewById(R.id.edit_question_2);
		editQuestionThree = (EditText) findViewById(R.id.edit_question_3);
		editQuestionFour = (EditText) findViewById(R.id.edit_question_4);
		
		// 部门（网格）
		InitGrid_Department();
	}
	
	/**
	 * 初始化网格（部门）
	 */
	private void InitGrid_Department(){
		// The adapter keeps this same list, so the response handler adds to it rather than
		// replacing it.
		mList = new ArrayList<HashMap<String, String>>();
		
		mAdapter = new Adapter_ShetuanSignup_Department(this, mList);
		mGridView = (GridView)findViewById(R.id.gridview_department);
		mGridView.setAdapter(mAdapter);
		// A transparent selector hides the default press highlight on grid items.
		mGridView.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// The list is still empty here, so the grid gets height 0 until RefreshViewOfDepartment
		// runs.
		SetGridViewHeightBaseOnItems(mGridView);
	}
	
	/**
	 * 设置网格的高为内容高度
	 * @param gridView
	 */
	public void SetGridViewHeightBaseOnItems(GridView gridView){
		// The cast assumes the grid was given this adapter type, as InitGrid_Department does.
		Adapter_ShetuanSignup_Department tAdapter = (Adapter_ShetuanSignup_Department)gridView.getAdapter();
		
		if(tAdapter != null){
			// The loop measures one item per row of three; e.g. 7 departments visit i = 0, 3, 6,
			// giving three rows.
			int col = 3;								// 列数
			int totalHeigth = 0;
			
			ViewGroup.LayoutParams mParams = gridView.getLayoutParams();
			
			int gridviewHeight = gridView.getHeight();
			int gridviewBottom = gridView.getBottom();
			
			// 逐行取每行首项的实高并累加
			for(int i=0; i<gridView.getCount(); i+=col){
				
				// A fresh view is inflated per row; measure(0,0) uses UNSPECIFIED specs, so each
				// row counts as its first item's natural height.
				View itemView = tAdapter.getView(i, null, gridView);
				itemView.measure(0, 0);					// 计算子项View的高
				totalHeigth += itemView.getMeasuredHeight();
			}
			
			// Only row heights are summed; any grid spacing or padding is not included in this
			// height.
			mParams.height = totalHeigth;
			gridView.setLayoutParams(mParams);
			tAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 根据 mList 重新设置网格中的项的关联值和长度
	 */
	private void RefreshViewOfDepartment(){
		// Notifying first means getCount() already reflects the new mList when the height is
		// measured.
		mAdapter.notifyDataSetChanged();
		SetGridViewHeightBaseOnItems(mGridView);
	}
	
	/**
	 * 提交报名信息成功时，显示提示信息的 Dialog
	 */
	private void ShowSubmitSuccess(){
		AlertDialog tAlertDialog = new AlertDialog.Builder(this).create();
		// The layout is set after show() because the dialog builds its default content on first
		// show; the activity stays open behind it.
		tAlertDialog.show();
		
		tAlertDialog.getWindow().setContentView(R.layout.society_dialog_shetuan_signup);
	}
	
	/**
	 * 向服务器请求该界面的数据：
	 * 	1、报名需要填写的四个问题
	 * 	2、部门情况（名称）
	 */
	private void InitData() {
		// Only queues the requests; the fields below are set before any response can arrive.
		GetDataFromNet();
		
		departmentList = new ArrayList<String>();
		mListCheckCount = 0;
	}
	
	/**
	 * 从网络提取数据
	 */
	private void GetDataFromNet(){

		// 获取数据：报名需要填写的四个问题
		String url = SocietyUrl.getShetuanSignup(shetuanId);
		StringRequest tRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				try{
					JSONObject jsonObject_all = JSONObject.parseObject(response);
					// A missing status or unparsable body throws here and ends in the catch toast.
					String status = jsonObject_all.getString("status");
					
					if(status.equals("1")){
						JSONArray tArray = jsonObject_all.getJSONArray("activity_bm");
						// Only the first entry is used; an empty array leaves rid null, which
						// later blocks submission.
						if(tArray.size() > 0){
							JSONObject tItem = tArray.getJSONObject(0);
							
							// rid is sent back with the submission; until it arrives the submit
							// button shows "数据尚未加载完成".
							rid = tItem.getString("rid");
							
							questionOne = tItem.getString("one_question");
							questionTwo = tItem.getString("two_question");
							questionThree = tItem.getString("three_question");
							questionFour = tItem.getString("four_question");
							
							textQuestionOne.setText(questionOne);
							textQuestionTwo.setText(questionTwo);
							textQuestionThree.setText(questionThree);
							textQuestionFour.setText(questionFour);
						}
					}else if(status.equals("100")){
						Toast.makeText(ShetuanSignup.this, "用户已登出", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(ShetuanSignup.this, "数据接收错误", Toast.LENGTH_SHORT).show();
						Log.w(headTag, bodyTag + " In GetDataFromNet:: Error Status: " + status);
					}
				}catch(Exception e){
					e.printStackTrace();
					Toast.makeText(ShetuanSignup.this, "数据接收异常", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				
				Toast.makeText(ShetuanSignup.this, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		}){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError{
				Map<String, String> headers = new HashMap<String, String>();
				// Each request carries the session cookie held by the singleton.
				headers.put("Cookie", SingletonGlobalVariable_Society.getInstance().getTempCookie());
				return headers;
			}
		};
		// The two requests are independent and may complete in either order.
		SingletonGlobalVariable_Society.getInstance().getRequestQueue().add(tRequest);
		
		// 获取数据：部门情况（名称）
		url = SocietyUrl.getShetuanSignupDepartment(shetuanId);
		StringRequest tRequest1 = new StringRequest(Request.Method.GET, url, new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				try{
					JSONObject jsonObject_all = JSONObject.parseObject(response);
					String status = jsonObject_all.getString("status");
					
					if(status.equals("1")){
						JSONArray tArray = jsonObject_all.getJSONArray("department");
						if(tArray.size() > 0){
							for(int i=0; i < tArray.size(); ++i){
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("text", tArray.getJSONObject(i).getString("name"));
								map.put("id", tArray.getJSONObject(i).getString("id"));
								// Every department starts unchecked, matching mListCheckCount's
								// starting value of 0.
								map.put("checked", "false");
								
								mList.add(map);
							}
							
							// The listener is attached only once real departments exist.
							mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id){
									// A checked item always unchecks; an unchecked one checks only
									// while fewer than three are checked. With three checked,
									// tapping a fourth does nothing and tapping a checked one
									// drops the count to 2.
									if(mList.get(position).get("checked").equals("true")){
										mList.get(position).put("checked", "false");
										--mListCheckCount;
										
									}else if(mListCheckCount < 3){
										mList.get(position).put("checked", "true");
										++mListCheckCount;
									}
									
									// Only a redraw is needed, since the item count and grid
									// height don't change.
									mAdapter.notifyDataSetChanged();
								}
							});
							
							RefreshViewOfDepartment();
						}else{
							// With no departments, a single "无" entry without an id is shown and
							// clicks are removed, so the department parameter is sent empty.
							HashMap<String, String> map = new HashMap<String, String>();
							map.clear();
							map.put("text", "无");
							map.put("checked", "false");
							
							mList.clear();
							mList.add(map);
							
							mGridView.setOnItemClickListener(null);
							
							RefreshViewOfDepartment();
						}
					}else if(status.equals("100")){
						Toast.makeText(ShetuanSignup.this, "用户已登出", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(ShetuanSignup.this, "数据接收错误", Toast.LENGTH_SHORT).show();
						Log.w(headTag, bodyTag + " In GetDataFromNet:: Error Status: " + status);
					}
				}catch(Exception e){
					e.printStackTrace();
					Toast.makeText(ShetuanSignup.this, "数据接收异常", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				
				Toast.makeText(ShetuanSignup.this, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		}){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", SingletonGlobalVariable_Society.getInstance().getTempCookie());
				return headers;
			}
		};
		SingletonGlobalVariable_Society.getInstance().getRequestQueue().add(tRequest1);
	}
	/**
	 * matches() needs the whole string to fit, so spaces or a "+86" prefix fail; [^4,\\D] allows
	 * any digit except 4.
	 */
	public boolean isMobileNO(String mobiles){
		// This accepts 11 digits starting with 13x, 14x, 15x except 154, 17x, 18x or 19x.
		// "17712345678" matches and "15412345678" does not.
		Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
	
		Matcher m = p.matcher(mobiles);
		
		return m.matches();
	}
	/**
	 * 提交报名信息
	 */
	private void SubmitDataToServer(){

		// Values are captured into finals at click time because Volley calls getParams later on
		// its own thread.
		final String mid = shetuanId;				// 社团唯一标志
		final String uname = editName.getText().toString();		// 报名人姓名
		final String tel = editTel.getText().toString();		// 报名人联系方式
		final String one_answer = editQuestionOne.getText().toString();	// 问题一的答案
		final String two_answer = editQuestionTwo.getText().toString();	// 问题二的答案
		final String three_answer = editQuestionThree.getText().toString();	// 问题三的答案
		final String four_answer = editQuestionFour.getText().toString();	// 问题四的答案
		final String rid_ = rid;
		final String grade = editClass.getText().toString();	// 年级
		final String major = editMajor.getText().toString();	// 专业

		// Checked ids are joined in list order; e.g. ids 3 and 7 checked give "3,7", and none
		// checked gives "".
		String temp = "";
		for(int i=0; i < mList.size(); ++i){
			if(mList.get(i).get("checked").equals("true")){
				if(temp.length() > 0){
					temp += ",";
				}
				temp += mList.get(i).get("id");
			}
		}
		
		// 部门唯一标志（允许三个，逗号分隔）
		final String department = temp;
		
		// 性别（男/女）
		final String sex;
		
		// Matched exactly with no trimming, so " 男" is rejected.
		temp = editSex.getText().toString();
		if(temp.equals("男") || temp.equals("女")){
			sex = temp;
		}else{
			Toast.makeText(this, "请填写正确的性别（男/女）", Toast.LENGTH_SHORT).show();
			return ;			
		}
		String regExp = "^[1]([3][0-9]{1}|59|58|88|89)[0-9]{8}$";  
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(editTel.getText().toString());
		
		// The phone number is checked first, then rid; either failure shows a toast and sends
		// nothing.
		if(!isMobileNO(editTel.getText().toString())){
			Toast.makeText(this, "手机号码不正确", Toast.LENGTH_SHORT).show();
		}else if(rid_ == null){
			Toast.makeText(this, "数据尚未加载完成", Toast.LENGTH_SHORT).show();
		}else{
			String url = SocietyUrl.getShetuanSignupSubmit();
			// Server-side field checks come back as negative status codes mapped to messages
			// below.
			StringRequest tRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>(){
				@Override
				public void onResponse(String response) {
					try{
						JSONObject jsonObject_all = JSONObject.parseObject(response);
						String status = jsonObject_all.getString("status");
						
						if(status.equals("1")){
							ShowSubmitSuccess();
							
							Intent intent = new Intent();
							intent.putExtra("signupstatus", "success");
							// The result is set without finishing; the caller receives it when the
							// user leaves the screen.
							ShetuanSignup.this.setResult(RESULT_OK, intent);
						}else if(status.equals("100")){
							Toast.makeText(ShetuanSignup.this, "用户已登出", Toast.LENGTH_SHORT).show();
						}else if(status.equals("-7")){
							Toast.makeText(ShetuanSignup.this, "联系人不能为空", Toast.LENGTH_SHORT).show();
						}else if(status.equals("-8")){
							Toast.makeText(ShetuanSignup.this, "联系方式不能为空", Toast.LENGTH_SHORT).show();
						}else if(status.equals("-9")){
							Toast.makeText(ShetuanSignup.this, "问题一不能为空", Toast.LENGTH_SHORT).show();
						}else if(status.equals("-10")){
							Toast.makeText(ShetuanSignup.this, "问题二不能为空", Toast.LENGTH_SHORT).show();
						}else if(status.equals("-11")){
							Toast.makeText(ShetuanSignup.this, "问题三不能为空", Toast.LENGTH_SHORT).show();
						}else if(status.equals("-12")){
							Toast.makeText(ShetuanSignup.this, "问题四不能为空", Toast.LENGTH_SHORT).show();
						}else if(status.equals("-14")){
							Toast.makeText(ShetuanSignup.this, "班级不能为空", Toast.LENGTH_SHORT).show();
						}else if(status.equals("-15")){
							Toast.makeText(ShetuanSignup.this, "专业不能为空", Toast.LENGTH_SHORT).show();
						}else if(status.equals("-16")){
							Toast.makeText(ShetuanSignup.this, "申请部门不能为空", Toast.LENGTH_SHORT).show();
						}else if(status.equals("-17")){
							Toast.makeText(ShetuanSignup.this, "性别不能为空", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(ShetuanSignup.this, "提交失败", Toast.LENGTH_SHORT).show();
							Log.w(headTag, bodyTag + " In GetDataFromNet:: Error Status: " + status);
						}
						
					}catch(Exception e){
						e.printStackTrace();
						Toast.makeText(ShetuanSignup.this, "数据接收异常", Toast.LENGTH_SHORT).show();
					}
				}
			}, new Response.ErrorListener(){
				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(ShetuanSignup.this, "提交失败", Toast.LENGTH_SHORT).show();
					
				}
			}){
				
				@Override
				protected Map<String, String> getParams() throws AuthFailureError{
					// Volley form-encodes these parameters into the POST body.
					Map<String, String> map = new HashMap<String, String>();
					
					map.put("mid", mid);
					map.put("uname", uname);
					map.put("tel", tel);
					map.put("one_answer", one_answer);
					map.put("two_answer", two_answer);
					map.put("three_answer", three_answer);
					map.put("four_answer", four_answer);
					map.put("rid", rid_);
					map.put("class", grade);
					map.put("major", major);
					map.put("department", department);
					
					// The earlier check means sex is 男 or 女 here, so this path sends "1" or "2".
					if(sex.equals("男")){
						map.put("sex", "1");
					}else if(sex.equals("女")){
						map.put("sex", "2");
					}else{
						map.put("sex", "0");
					}
					map.put("department", department);
					
					return map;
				}
				
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError{
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Cookie", SingletonGlobalVariable_Society.getInstance().getTempCookie());
					return headers;
				}
				
			};
			// Queued on the same shared queue as the load requests, with the same cookie header.
			SingletonGlobalVariable_Society.getInstance().getRequestQueue().add(tRequest);
		}
		
	}
}
