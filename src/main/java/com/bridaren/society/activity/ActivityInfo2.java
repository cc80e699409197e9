/*
 * Shows one activity's details, fetched by the "hid" intent extra, and lets the user enter its
 * ticket raffle. onCreate reads the extra, the session cookie and the shared Volley queue, binds
 * the views, then posts a detail request. That request's listener fills the text fields, formats
 * the activity and raffle time ranges, and uses the current time to decide whether the raffle
 * button can be pressed. Pressing the button posts a raffle request and opens GetTicket or
 * LoseTicket depending on the returned status. Both requests send the cookie captured once at
 * start.
 */
package com.bridaren.society.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
 * 未进行抽签时获取的详细信息
 *
 */
public class ActivityInfo2 extends Activity implements View.OnClickListener{
	private ImageButton mGoback;
	private TextView mTitle, name, addtime, type, activity_time,
			raffle_time, place, club_name, details, ballot;
	private ImageView img;
	private DemoApplication mApplication;
	private Button action;
	private RequestQueue mRequestQueue;
	/**
	 * mUrl is the detail endpoint, and json keeps the raw body of the last detail response.
	 */
	private String mUrl = "https://h.society.example/index.php?g=mobile&m=club&a=activity_view",
			json = "", mCookie;
	ImageViewUtils imageViewUtls = new ImageViewUtils();
	UnixTimeUtils unixtimeUtils = new UnixTimeUtils();
	private LinearLayout mHeadBar;
	/**
	 * Activity id from the "hid" extra, or 0 when the extra is missing. It is posted as "hid" for
	 * details and as "activety_id" for the raffle.
	 */
	private int hid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.society_activity_info2);
		// iniData must run before getData, because the request needs hid, mCookie and
		// mRequestQueue. initView runs before the response arrives, so the listener finds its
		// views bound.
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
		raffle_time = (TextView) findViewById(R.id.raffle_time);
		place = (TextView) findViewById(R.id.place);
		club_name = (TextView) findViewById(R.id.club_name);
		details = (TextView) findViewById(R.id.details);
		ballot = (TextView) findViewById(R.id.ballot);
		img = (ImageView) findViewById(R.id.img);
		action = (Button) findViewById(R.id.action);
		action.setOnClickListener(this);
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
	 * The cookie is read from the singleton only here, so later changes to it do not reach this
	 * screen's requests.
	 */
	private void iniData() {
		hid = getIntent().getIntExtra("hid", 0);
		mApplication = (DemoApplication) getApplication();
		mCookie = SingletonGlobalVariable_Society.getInstance().getTempCookie();
		mRequestQueue = mApplication.getRequestQueue();
	}

	/**
	 * Builds and enqueues the detail POST. Its listener is the only code that fills the screen and
	 * sets the raffle button's state.
	 */
	private void getData() {
		StringRequest mStringRequest = new StringRequest(Request.Method.POST,
				mUrl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("home", "OnResponse :" + response);
						json = response;

						try {

							// An empty body is skipped silently, and the screen keeps its layout
							// defaults.
							if (!"".equals(json)) {
								JSONObject jsonObject = new JSONObject(json);
								Integer status = jsonObject.getInt("status");
								// The fields are filled only when status is 1. Any other status
								// leaves the screen unchanged and shows no message.
								if (status == 1) {
									// Details come from the first element of the "view" array. An
									// empty array throws JSONException and ends in the catch
									// block's toast.
									JSONObject infoObject = jsonObject
											.getJSONArray("view")
											.getJSONObject(0);
									// isNull is true for both a missing key and a JSON null, so
									// either case shows an empty string instead of throwing.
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
									// Type codes "1" to "5" map to category labels. Any other
									// value, or a missing one, leaves the type view's text as the
									// layout set it.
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
									// "0" marks an unset bound. If only the end is set, only the
									// end is shown. If only the start is set, only the start is
									// shown. If both are "0" the text is blank. Otherwise it shows
									// "start~" and the end on a new line.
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
									// Current time in whole seconds: the long division truncates
									// first, and only then is the result widened to double for
									// comparison with the raffle bounds.
									double tsLong = System.currentTimeMillis() / 1000;
									// The raffle window is displayed by the same four cases as the
									// activity time.
									if (infoObject.getString(
											"raffle_starttime").equals("0")
											&& !infoObject.getString(
													"raffle_endtime").equals(
													"0")) {
										raffle_time
												.setText(unixtimeUtils
														.TimeStamp2Date(
																infoObject
																		.getString("raffle_endtime"),
																"yyyy-MM-dd HH:mm:ss"));
									} else if (!infoObject.getString(
											"raffle_starttime").equals("0")
											&& infoObject.getString(
													"raffle_endtime").equals("0")) {
										raffle_time
												.setText(unixtimeUtils
														.TimeStamp2Date(
																infoObject
																		.getString("raffle_starttime"),
																"yyyy-MM-dd HH:mm:ss"));
									} else if (infoObject.getString(
											"raffle_starttime").equals("0")
											&& infoObject.getString(
													"raffle_endtime").equals("0")) {
										raffle_time.setText("");
									} else {
										raffle_time
												.setText(unixtimeUtils
														.TimeStamp2Date(
																infoObject
																		.getString("raffle_starttime"),
																"yyyy-MM-dd HH:mm:ss")
														+ "~\n"
														+ unixtimeUtils
																.TimeStamp2Date(
																		infoObject
																				.getString("raffle_endtime"),
																		"yyyy-MM-dd HH:mm:ss"));
									}
									// The value is discarded. But getString throws JSONException
									// when "is_raffle" is absent, which skips every field set
									// below.
									infoObject.getString("is_raffle");
									// 当前时间不在抢票时间段内时禁用按钮（只有开始时间时不设截止）
									if ((tsLong < Double
											.parseDouble(infoObject
													.getString("raffle_starttime")))
											|| ((!infoObject.getString("raffle_endtime").equals("0") || infoObject.getString("raffle_starttime").equals("0")) && tsLong > Double
													.parseDouble(infoObject
															.getString("raffle_endtime")))) {
										action.setText("不在抢票时间");
										action.setBackgroundColor(Color.parseColor("#bbbbbb"));
										action.setClickable(false);
									}
									// The button is shown only on the status-1 path, after its
									// enabled state has been settled.
									action.setVisibility(View.VISIBLE);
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
									ballot.setText(infoObject.isNull("ballot") ? ""
											: infoObject.getString("ballot"));
									// The server returns a relative image path, which is appended
									// to the host prefix here.
									imageViewUtls
											.displayImage(
													ActivityInfo2.this,
													"http://h.society.example/"
															+ infoObject
																	.getString("img"),
													img);

								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(ActivityInfo2.this, "请求失败",
									Toast.LENGTH_SHORT).show();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(ActivityInfo2.this, "Error Response ",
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

		// Volley delivers the callbacks on the main thread, so the listeners may touch views
		// directly.
		mRequestQueue.add(mStringRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.action:
			StringRequest mStringRequest = new StringRequest(
					Request.Method.POST,
					"https://h.society.example/index.php?g=mobile&m=club&a=raffle",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.d("home", "OnResponse :" + response);
							try {

								// An empty raffle response does nothing: no screen opens and no
								// toast appears.
								if (!"".equals(response)) {
									JSONObject jsonObject = new JSONObject(
											response);
									String status = jsonObject.getString("status");
									// Status is compared as a string. "6" or "7" opens GetTicket
									// with the returned "stub". Any other status opens LoseTicket.
									// A missing "stub" throws and ends in the toast.
									if (status.equals("6") || status.equals("7")) {
										String stub = jsonObject.getString("stub");
										Intent intent = new Intent(
												ActivityInfo2.this, GetTicket.class);
										intent.putExtra("stub", stub);
										startActivity(intent);
									} else {
										Intent intent = new Intent(
												ActivityInfo2.this, LoseTicket.class);
										startActivity(intent);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(ActivityInfo2.this, "请求失败",
										Toast.LENGTH_SHORT).show();
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(ActivityInfo2.this, "Error Response ",
									Toast.LENGTH_SHORT).show();
							Log.d("home",
									"OnErrorResponse" + error.getMessage(), error);
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					// The raffle endpoint receives the same hid under the key "activety_id".
					map.put("activety_id", "" + hid);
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
			break;
		default:
			break;
		}

	}
}
