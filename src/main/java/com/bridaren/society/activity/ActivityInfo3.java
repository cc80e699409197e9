/*
 * Shows one activity's details, fetched by the "hid" intent extra, with no raffle section and no
 * action button. onCreate reads the extra, the session cookie and the shared Volley queue, binds
 * the views, then posts one detail request. That request's listener fills the name, date, type,
 * time range, place, club, description and image from the first element of the "view" array.
 */
package com.bridaren.society.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
 * 详情页面信息，用于没有抢票按钮的情况
 *
 */
public class ActivityInfo3 extends Activity implements View.OnClickListener {
	private ImageButton mGoback;
	private TextView mTitle, name, addtime, type, activity_time,
			 place, club_name, details;
	private ImageView img;
	private DemoApplication mApplication;
	private RequestQueue mRequestQueue;
	private int hid;
	private LinearLayout mHeadBar;
	/**
	 * mUrl is the detail endpoint, and json keeps the raw body of the last response.
	 */
	private String mUrl = "http://h.society.example/index.php?g=mobile&m=club&a=activity_view",
			json = "", mCookie;
	ImageViewUtils imageViewUtls = new ImageViewUtils();
	UnixTimeUtils unixtimeUtils = new UnixTimeUtils();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.society_activity_info3);
		// iniData supplies hid, mCookie and mRequestQueue to getData, so it must run first.
		iniData();
		initView();
		getData();
	}

	private void initView() {
		mHeadBar = (LinearLayout) findViewById(R.id.linearlayout_headbar);
		name = (TextView) findViewById(R.id.name);
		addtime = (TextView) findViewById(R.id.addtime);
		type = (TextView) findViewById(R.id.type);
		activity_time = (TextView) findViewById(R.id.activity_time);
		place = (TextView) findViewById(R.id.place);
		club_name = (TextView) findViewById(R.id.club_name);
		details = (TextView) findViewById(R.id.details);
		img = (ImageView) findViewById(R.id.img);

		mTitle = (TextView) mHeadBar.findViewById(R.id.text_title);
		mGoback = (ImageButton) mHeadBar.findViewById(R.id.button_goback);
		mTitle.setText("活动详情");
		mGoback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * hid falls back to 0 without the extra. The cookie is read once, so later changes to it are
	 * not sent.
	 */
	private void iniData() {
		hid = getIntent().getIntExtra("hid", 0);
		mApplication = (DemoApplication) getApplication();
		mCookie = SingletonGlobalVariable_Society.getInstance().getTempCookie();
		mRequestQueue = mApplication.getRequestQueue();
	}

	/**
	 * Builds and enqueues the only request of this screen. Its listener is the only place the
	 * views get data.
	 */
	private void getData() {
		StringRequest mStringRequest = new StringRequest(Request.Method.POST,
				mUrl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("home", "OnResponse :" + response);
						json = response;

						try {

							// An empty body is skipped silently, and the layout defaults remain.
							if (!"".equals(json)) {
								JSONObject jsonObject = new JSONObject(json);
								Integer status = jsonObject.getInt("status");
								// The views are filled only when status is 1. Any other status
								// leaves the screen unchanged without a message.
								if (status == 1) {
									JSONObject infoObject = jsonObject
											.getJSONArray("view")
											.getJSONObject(0);
									// isNull covers both a missing key and a JSON null, so either
									// shows an empty string.
									name.setText(infoObject.isNull("name") ? ""
											: infoObject.getString("name"));
									addtime.setText(infoObject
											.isNull("addtime") ? ""
											: unixtimeUtils
													.TimeStamp2Date(
															infoObject
																	.getString("addtime"),
															"yyyy-MM-dd"));
									String typeS = infoObject.isNull("type") ? "" : infoObject.getString("type");
									// Codes "1" to "5" map to category labels. Other values leave
									// the type view's text unchanged.
									if(typeS.equals("1")){
										type.setText("比赛类");
									} else if(typeS.equals("2")){
										type.setText("游戏类");
									} else if(typeS.equals("3")){
										type.setText("讲座类");
									} else if(typeS.equals("4")){
										type.setText("宣讲类");
									} else if(typeS.equals("5")){
										type.setText("其他类");
									}
									// "0" marks an unset bound. If only one bound is set, that
									// bound is shown alone. If both are "0" the text is blank.
									// Otherwise it shows "start~" with the end on the next line.
									if (infoObject.getString("starttime")
											.equals("0")
											&& !infoObject
													.getString("endtime")
													.equals("0")) {
										activity_time
												.setText(unixtimeUtils
														.TimeStamp2Date(
																infoObject
																		.getString("endtime"),
																"yyyy-MM-dd HH:mm:ss"));
									} else if (!infoObject
											.getString("starttime").equals("0")
											&& infoObject.getString("endtime")
													.equals("0")) {
										activity_time
												.setText(unixtimeUtils
														.TimeStamp2Date(
																infoObject
																		.getString("starttime"),
																"yyyy-MM-dd HH:mm:ss"));
									} else if (infoObject
											.getString("starttime").equals("0")
											&& infoObject.getString("endtime")
													.equals("0")) {
										activity_time.setText("");
									} else {
										activity_time
												.setText(unixtimeUtils
														.TimeStamp2Date(
																infoObject
																		.getString("starttime"),
																"yyyy-MM-dd HH:mm:ss")
														+ "~\n"
														+ unixtimeUtils
																.TimeStamp2Date(
																		infoObject
																				.getString("endtime"),
																		"yyyy-MM-dd HH:mm:ss"));
									}
									place.setText(infoObject.isNull("place") ? ""
											: infoObject.getString("place"));
									club_name
											.setText(infoObject
													.isNull("club_name") ? ""
													: infoObject
															.getString("club_name"));
									details.setText(infoObject
											.isNull("details") ? "" : infoObject
											.getString("details"));

									// The returned relative image path is appended to the host
									// prefix.
									imageViewUtls
									.displayImage(
											ActivityInfo3.this,
											"http://h.society.example/"								
													+ infoObject
													.getString("img"),
											img);

								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(ActivityInfo3.this, "Error Response ", Toast.LENGTH_SHORT).show();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(ActivityInfo3.this, "Error Response ",
								Toast.LENGTH_SHORT).show();
						Log.d("home", "OnErrorResponse" + error.getMessage(),
								error);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("hid", "" + hid);
				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", mCookie);
				return headers;
			}

		};
		
		// Volley runs the callbacks on the main thread, which lets the listener update views
		// directly.
		mRequestQueue.add(mStringRequest);
	}

	@Override
	public void onClick(View v) {
	}
}
