/*
 * Shows the details of one club activity. The activity id arrives as the "hid" intent extra and is
 * POSTed with the shared session cookie to the activity_view endpoint. The JSON reply fills the
 * text fields and the image, and it decides the sign-up button's text, colour and clickability.
 * Tapping the button opens ActivitySignUp with the same hid.
 */
package com.bridaren.society.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.bridaren.society.utils.ImageViewUtils;
import com.bridaren.society.utils.UnixTimeUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *   活动详情
 */
public class ActivityInfo1 extends Activity implements OnClickListener{
	private LinearLayout mHeadBar;
	private ImageButton mGoback;
	private java.lang.String mUrl="http://h.app.example/index.php?g=mobile&m=" +
			"club&a=activity_view"  ;

	private TextView name;
	private TextView addtime;
	private TextView type;
	private TextView activity_time;
	private TextView enroll_time;
	private TextView place;
	private TextView club_name;
	private TextView details;
	private ImageView img;
	private Button action;
	/**
	 * Activity id from the intent; it is 0 when the extra is absent, and that value is still sent
	 * to the server.
	 */
	private int hid;


	private String json="";     //服务端返回信息
	private DemoApplication mApplication;
	/**
	 * Read once in iniData, so a cookie stored in the singleton later is not seen by this screen.
	 */
	private String mCookie;                //表示Cookie对象

	private RequestQueue mRequestQueue;    //定义请求队列对象
	private TextView mTitle;
	ImageViewUtils imageViewUtls = new ImageViewUtils();
	UnixTimeUtils unixtimeUtils = new UnixTimeUtils();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.society_activity_info1);

		// iniData must run first because getData needs hid, the cookie and the queue, and initView
		// must run before the reply arrives so the views exist.
		iniData();
		initView();
		getData();
	}

	private void initView() {
		mHeadBar = (LinearLayout) findViewById(R.id.linearlayout_headbar);
		name=(TextView) findViewById(R.id.name);
		addtime=(TextView) findViewById(R.id.addtime);
		type=(TextView) findViewById(R.id.type);
		activity_time=(TextView) findViewById(R.id.activity_time);
		enroll_time=(TextView) findViewById(R.id.enroll_time);
		place=(TextView) findViewById(R.id.place);
		club_name=(TextView) findViewById(R.id.club_name);
		details=(TextView) findViewById(R.id.details);

		img=(ImageView) findViewById(R.id.img);
		action=(Button) findViewById(R.id.action);
		action.setOnClickListener(this);
		mTitle = (TextView) mHeadBar.findViewById(R.id.text_title);
		mGoback = (ImageButton) mHeadBar.findViewById(R.id.button_goback);


		mTitle.setText("活动详情");
		mGoback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void iniData() {
		hid = getIntent().getIntExtra("hid", 0);
		mApplication =(DemoApplication)getApplication();
		mCookie = SingletonGlobalVariable_Society.getInstance().getTempCookie();
		mRequestQueue = mApplication.getRequestQueue();
	}
	private void getData() {
		//请求方式、要访问的URL、正确的响应监听器、错误的响应监听器
		StringRequest mStringRequest = new StringRequest (Request.Method.POST,mUrl ,
				new Response.Listener<String> () {


					/*
					 * 正确的响应监听器
					 * */
					@Override
					public void onResponse(String response) {
						Log.d("home", "OnResponse :" + response);
						json=response;
						try {
							// An empty body is ignored and no message is shown.
							if(!"".equals(json)){
								JSONObject jsonObject=new JSONObject(json);
								// Only status 1 fills the screen; any other status leaves the
								// views as laid out, with no message.
								Integer status=(Integer) jsonObject.getInt("status");
								if(status==1){
									// Uses only the first element of the "view" array; an empty
									// array throws JSONException and ends in the error toast.
									JSONObject infoObject=jsonObject.getJSONArray("view").getJSONObject(0);


									// isNull is true for both missing and JSON-null fields, so
									// either case shows an empty string instead of throwing.
									name .setText(infoObject.isNull("name")?"":infoObject.getString("name"));
									addtime.setText(infoObject.isNull("addtime")?"":unixtimeUtils.TimeStamp2Date(infoObject.getString("addtime"),"yyyy-MM-dd"));
									

									//比赛类型（ 1 比赛 2 游戏 3 讲座 4 宣讲 5 其他）
									String typeS=infoObject.isNull("type")?"":infoObject.getString("type");
									int people_num=infoObject.isNull("people_num")?0:infoObject.getInt("people_num");
									// A type code outside 1–5 leaves the type text unchanged.
									if(typeS.equals("1")){
										type.setText("比赛类");
									}else if (typeS.equals("2")) {
										type.setText("游戏类");
									}else if (typeS.equals("3")) {
										type.setText("讲座类");
									}else if (typeS.equals("4")) {
										type.setText("宣讲类");
									}else if (typeS.equals("5")) {
										type.setText("其他类");
									}

									// "0" marks an unset time. Only end set shows the end, only
									// start set shows the start, both unset shows nothing, and
									// both set shows "start~" and the end on a new line. These
									// fields are read without isNull, so a missing one throws and
									// shows the error toast.
									if(infoObject.getString("starttime").equals("0")&&infoObject.getString("endtime").equals("0")==false){
										activity_time.setText(unixtimeUtils.TimeStamp2Date(infoObject.getString("endtime"),"yyyy-MM-dd HH:mm:ss"));
									}else if(infoObject.getString("starttime").equals("0")==false&&infoObject.getString("endtime").equals("0")){
										activity_time.setText(unixtimeUtils.TimeStamp2Date(infoObject.getString("starttime"),"yyyy-MM-dd HH:mm:ss"));
									}else if (infoObject.getString("starttime").equals("0")&&infoObject.getString("endtime").equals("0")) {
										activity_time.setText( "");
									}else{
										activity_time.setText(unixtimeUtils.TimeStamp2Date(infoObject.getString("starttime"),"yyyy-MM-dd HH:mm:ss")+"~\n"+
												unixtimeUtils.TimeStamp2Date(infoObject.getString("endtime"),"yyyy-MM-dd HH:mm:ss"));
									}
									
									// Same display rule as the activity time, applied to the
									// enrollment window.
									if(infoObject.getString("enroll_starttime").equals("0")&&infoObject.getString("enroll_endtime").equals("0")==false){
										enroll_time.setText(unixtimeUtils.TimeStamp2Date(infoObject.getString("enroll_endtime"),"yyyy-MM-dd HH:mm:ss"));
									}else if(infoObject.getString("enroll_starttime").equals("0")==false&&infoObject.getString("enroll_endtime").equals("0")){
										enroll_time.setText(unixtimeUtils.TimeStamp2Date(infoObject.getString("enroll_starttime"),"yyyy-MM-dd HH:mm:ss"));
									}else if (infoObject.getString("enroll_starttime").equals("0")&&infoObject.getString("enroll_endtime").equals("0")) {
										enroll_time.setText( "");
									}else{
										enroll_time.setText(unixtimeUtils.TimeStamp2Date(infoObject.getString("enroll_starttime"),"yyyy-MM-dd HH:mm:ss")+"~\n"
												+unixtimeUtils.TimeStamp2Date(infoObject.getString("enroll_endtime"),"yyyy-MM-dd HH:mm:ss"));
									}
									
									
									/* is_enroll 为 2 表示已报名 */
									if (infoObject.getString("is_enroll").equals("2")) {
										action.setText("已报名");
										action.setClickable(false);
									}else {
										// people_num defaults to 0 when null or missing, so such
										// an activity shows as full.
										if (people_num<=0) {
											action.setText("报名已满");
											action.setBackgroundColor(Color.parseColor("#bbbbbb"));
											action.setClickable(false);
										}else {
											// Current time in seconds, so it can be compared
											// directly with the enrollment timestamps.
											Double tsLong = (double) (System.currentTimeMillis()/1000);
											// The branches mirror the enroll_time display: end
											// only means closed after the end, start only means
											// closed before the start, neither means always
											// closed, and both means closed outside the window.
											// For example, a window of 1000–2000 with the time at
											// 2500 greys the button out. Inside the window the
											// button keeps its layout text and stays clickable.
											if(infoObject.getString("enroll_starttime").equals("0")&&infoObject.getString("enroll_endtime").equals("0")==false){
												if (tsLong>Double.parseDouble(infoObject.getString("enroll_endtime"))) {
													action.setText("不在报名时间");   //不在报名时间
													action.setBackgroundColor(Color.parseColor("#bbbbbb"));
													action.setClickable(false);

												}
											}else if(infoObject.getString("enroll_starttime").equals("0")==false&&infoObject.getString("enroll_endtime").equals("0")){
												if (tsLong<Double.parseDouble(infoObject.getString("enroll_starttime"))) {
													action.setText("不在报名时间");   //不在报名时间
													action.setBackgroundColor(Color.parseColor("#bbbbbb"));
													action.setClickable(false);
												}
											}else if (infoObject.getString("enroll_starttime").equals("0")&&infoObject.getString("enroll_endtime").equals("0")) {
												action.setText("不在报名时间");   //不在报名时间
												action.setBackgroundColor(Color.parseColor("#bbbbbb"));
												action.setClickable(false);
											}else {
												if ((tsLong<Double.parseDouble(infoObject.getString("enroll_starttime"))||tsLong>Double.parseDouble(infoObject.getString("enroll_endtime")))) {
													action.setText("不在报名时间");   //不在报名时间
													action.setBackgroundColor(Color.parseColor("#bbbbbb"));
													action.setClickable(false);
												}
											}
										}
									}
									// The button is made visible only here, after all of its state
									// has been set.
									action.setVisibility(View.VISIBLE);
									
									place.setText(infoObject.isNull("place")?"":infoObject.getString("place"));
									club_name.setText(infoObject.isNull("club_name")?"":infoObject.getString("club_name"));
									details.setText(infoObject.isNull("details")?"":infoObject.getString("details"));
									// The image URL is the host plus the "img" path; a missing
									// "img" throws and shows the error toast.
									imageViewUtls.displayImage(ActivityInfo1.this, "http://h.app.example/"+infoObject.getString("img"), img);

								}  //status结束
							}
						} catch (JSONException e) {
							// A parse failure shows the same toast as a network error.
							e.printStackTrace();
							Toast.makeText(ActivityInfo1.this, "Error Response ", Toast.LENGTH_SHORT).show();
						}
					}
				},

				/*
				 * 错误的响应监听器
				 * */
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError response) {
						// Runs on network or HTTP failure; no views are changed.
						Toast.makeText(ActivityInfo1.this, "Error Response ", Toast.LENGTH_SHORT).show();
						Log.d("home", "OnErrorResponse" + response.getMessage(), response);
					}
				}
		){

			/*
			 * POST提交时的请求参数
			 * */
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();

				// Sends hid as a decimal string, so 12 becomes "12".
				Integer i=hid;
				map.put("hid", i+"");
				return map;
			}

			/*
			 * 添加请求头
			 * */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// Attaches the session cookie read in iniData so the server can identify the user.
				headers.put("Cookie", mCookie);
				return headers;
			}
		};

		/*
		 * 将请求添加到请求队列
		 * */
		mRequestQueue.add(mStringRequest);


	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action:
			// Reachable only while the button is still clickable; each disabled state above turns
			// clicks off.
			Intent intent=new Intent(ActivityInfo1.this,ActivitySignUp.class);
			intent.putExtra("hid", hid);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
