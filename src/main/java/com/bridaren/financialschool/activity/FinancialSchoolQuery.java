/*
 * Loads and shows a student's credit summary, with three expandable sections that list the
 * individual credit items. On creation the activity wires its views, works out a session cookie
 * and posts a summary request; its answer fills three totals and stores the student id. Tapping a
 * section's expand row fetches that section's item list only the first time, using the stored id,
 * and builds one row per item. Later taps just toggle visibility. Each section has a flag that is
 * set before its request and cleared on any failure, so a failed load is retried on the next tap.
 * Every request carries the same cookie header and a "tel" body parameter read from shared
 * preferences.
 */
package com.bridaren.financialschool.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学分查询
 */
public class FinancialSchoolQuery extends Activity implements
		View.OnClickListener {
	/**
	 * Summary endpoint; GetData adds the phone number from shared preferences to it as a "tel"
	 * query parameter.
	 */
	private String mUrl = "https://m.campus.example/index.php?r=Applyproject/statistics";
	/**
	 * The three detail endpoints share one route and differ only in the type parameter (1, 2 or
	 * 3); each fetch method adds "&studentid=" plus the stored id.
	 */
	private String ObtainUrl = "https://m.campus.example/index.php?r=Applyproject/details&type=1";
	private String AuditUrl = "https://m.campus.example/index.php?r=Applyproject/details&type=2";
	private String RefuseUrl = "https://m.campus.example/index.php?r=Applyproject/details&type=3";
	private TextView mTitle;
	private LinearLayout mHeadBar;
	private ImageButton mGoback;
	/**
	 * Per the response handler, tv_score shows the "audit" value, tv_score_approval shows "obtain"
	 * and tv_score_fail shows "refuse".
	 */
	private TextView tv_score;
	private TextView tv_score_approval;
	private TextView tv_score_fail;
	/**
	 * lv1–lv3 are the expand rows and lv4–lv6 the collapse rows, paired 1↔4, 2↔5 and 3↔6 with
	 * tab1, tab2 and tab3 in onClick and the fetch callbacks.
	 */
	private LinearLayout lv1_tap;
	private LinearLayout lv2_tap;
	private LinearLayout lv3_tap;
	private LinearLayout lv4_tap;
	private LinearLayout lv5_tap;
	private LinearLayout lv6_tap;
	private LinearLayout tab1;
	private LinearLayout tab2;
	private LinearLayout tab3;
	/**
	 * 0 means the section has not been loaded, or its last load failed; 1 means a load was sent or
	 * succeeded. onClick sets 1 before sending, so a second tap while a request is in flight takes
	 * the show branch and sends nothing new.
	 */
	private int flag_tab1 = 0;
	private int flag_tab2 = 0;
	private int flag_tab3 = 0;
	/**
	 * Sent as the Cookie header on every request; it may still be null if neither source in
	 * initData has a value.
	 */
	private String mCookie;
	private DemoApplication mApplication;
	private RequestQueue mRequestQueue;
	private SharedPreferences sharedPref;
	/**
	 * Empty until a successful summary response fills it. Until then, the detail URLs end in
	 * "studentid=" with nothing after it.
	 */
	private String studentId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before initViews, because every findViewById call there
		// searches it.
		setContentView(R.layout.financial_activity_credit);
		initViews();
		// initData runs after initViews because the summary response writes into the text views
		// that initViews looks up.
		initData();
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		mHeadBar = (LinearLayout) findViewById(R.id.linearlayout_headbar);
		/*
		 * 初始化头部栏
		 */
		mTitle = (TextView) mHeadBar.findViewById(R.id.text_title);
		tv_score = (TextView) findViewById(R.id.tv_score);
		tv_score_approval = (TextView) findViewById(R.id.tv_score_approval);
		tv_score_fail = (TextView) findViewById(R.id.tv_score_fail);
		mGoback = (ImageButton) mHeadBar.findViewById(R.id.button_goback);
		lv1_tap = (LinearLayout) findViewById(R.id.lv1_tap);
		lv2_tap = (LinearLayout) findViewById(R.id.lv2_tap);
		lv3_tap = (LinearLayout) findViewById(R.id.lv3_tap);
		lv4_tap = (LinearLayout) findViewById(R.id.lv4_tap);
		lv5_tap = (LinearLayout) findViewById(R.id.lv5_tap);
		lv6_tap = (LinearLayout) findViewById(R.id.lv6_tap);
		tab1 = (LinearLayout) findViewById(R.id.tab1);
		tab2 = (LinearLayout) findViewById(R.id.tab2);
		tab3 = (LinearLayout) findViewById(R.id.tab3);
		// All six tap rows share this activity's onClick, which tells them apart by view id.
		lv1_tap.setOnClickListener(this);
		lv2_tap.setOnClickListener(this);
		lv3_tap.setOnClickListener(this);
		lv4_tap.setOnClickListener(this);
		lv5_tap.setOnClickListener(this);
		lv6_tap.setOnClickListener(this);

		mTitle.setText("学分查询");
		mGoback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mApplication = (DemoApplication) getApplication();
		// The in-memory cookie from the singleton takes priority; the stored preference is only a
		// fallback.
		mCookie = SingletonGlobalVariable_Society.getInstance()
				.getTempCookie();
		mRequestQueue = mApplication.getRequestQueue();
		sharedPref = getSharedPreferences(
				getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		// Reached only when the singleton has no cookie; the fallback default of null keeps
		// mCookie null if nothing was stored either.
		if (mCookie == null)
			mCookie = sharedPref.getString("cookie", null);
		// The summary request starts only after the queue, preferences and cookie are ready,
		// because its URL, body and headers read them.
		GetData();
	}

	/**
	 * Posts the summary request. On status 1 it fills the three totals and saves the student id
	 * that the detail fetches need; any other status shows a message and leaves studentId empty.
	 */
	private void GetData() {
		// The phone number goes both into the URL here and into the POST body through getParams; a
		// missing preference yields an empty value in both.
		StringRequest mStringRequest = new StringRequest(Request.Method.POST,
				mUrl + "&tel=" + sharedPref.getString("teleNumber", ""),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							Log.i("response", response);
							// An empty body is skipped silently: no totals, no message.
							if (!"".equals(response)) {
								ArrayList<HashMap<String, Object>> datalist = new ArrayList<HashMap<String, Object>>();
								JSONObject jsonObject = new JSONObject(response);
								Integer status = jsonObject.getInt("status");
								// Status 1 is the only success code. Codes 100, -5, -4 and -7 each
								// show a specific message (not logged in, wrong request method, no
								// permission, phone not bound to a student number).
								if (status == 1) {
									JSONObject creditObject = jsonObject
											.getJSONObject("credit");
									String audit = creditObject
											.getString("audit");// 已申请待审核学分
									String obtain = creditObject
											.getString("obtain");// 已获取学分
									String refuse = creditObject
											.getString("refuse");// 申请失败学分
									// The totals are shown as the server's strings without
									// parsing, so any format the server sends appears as is.
									tv_score.setText(audit);
									tv_score_approval.setText(obtain);
									tv_score_fail.setText(refuse);
									// This is read last, so if "studentid" is missing the totals
									// are already shown, but getString throws and the catch below
									// shows the unknown-error message.
									studentId = creditObject
											.getString("studentid");

								} else if (status == 100) {
									Toast.makeText(FinancialSchoolQuery.this,
											"未登陆", Toast.LENGTH_SHORT).show();
								} else if (status == -5) {
									Toast.makeText(FinancialSchoolQuery.this,
											"请求方式不对", Toast.LENGTH_SHORT)
											.show();
								} else if (status == -4) {
									Toast.makeText(FinancialSchoolQuery.this,
											"没有权限", Toast.LENGTH_SHORT).show();
								} else if (status == -7) {
									Toast.makeText(FinancialSchoolQuery.this,
											"手机未绑定对应学号", Toast.LENGTH_SHORT)
											.show();
								} else {
									// Any status not matched above, including the -6 that the
									// detail fetches handle, ends up here.
									Toast.makeText(FinancialSchoolQuery.this,
											"未知错误", Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							// Covers malformed JSON and missing keys alike. Unlike the detail
							// fetches, the summary also tells the user.
							e.printStackTrace();
							Toast.makeText(FinancialSchoolQuery.this, "未知错误",
									Toast.LENGTH_SHORT).show();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network failures and error HTTP responses come here; nothing is retried
						// automatically.
						Toast.makeText(FinancialSchoolQuery.this, "连接服务器失败",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			// Volley encodes this map as the form body of the POST.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("tel", sharedPref.getString("teleNumber", ""));
				return map;
			}

			// Puts the session cookie on the request by hand.
			@Override
			public java.util.Map<String, String> getHeaders()
					throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", mCookie);
				return headers;
			}
		};
		// Volley delivers both listeners on the main thread, which is why they can update views
		// and show toasts directly.
		mRequestQueue.add(mStringRequest);
	}

	// 获取学分
	private void GetObtain() {
		// Fetches the obtained-credit items (type=1) into tab1. Call it only after the summary has
		// set studentId, or the id sent is empty.
		StringRequest mStringRequest = new StringRequest(Request.Method.POST,
				ObtainUrl + "&studentid=" + studentId,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							Log.i("response", response);
							if ("" != response) {
								ArrayList<HashMap<String, Object>> datalist = new ArrayList<HashMap<String, Object>>();
								JSONObject jsonObject = new JSONObject(response);
								Integer status = jsonObject.getInt("status");
								if (status == 1) {
									JSONArray jsonArray = jsonObject
											.getJSONArray("credit");
									// Builds one horizontal row per array element: the project
									// name on the left and its credit on the right. An empty array
									// adds no rows but still swaps the tap rows.
									for (int i = 0; i < jsonArray.length(); i++) {
										LinearLayout ll = new LinearLayout(
												FinancialSchoolQuery.this);
										// The margins below are set on this same params object
										// after it is attached. They still take effect because the
										// row is not laid out until it is added to tab1.
										LayoutParams lp = new LinearLayout.LayoutParams(
												LayoutParams.MATCH_PARENT,
												LayoutParams.WRAP_CONTENT);
										ll.setLayoutParams(lp);
										// Gives 50 dp of side margin in pixels; at a density of
										// 2.0 that is (int)(50 * 2.0 + 0.5) = 100 px on each side.
										lp.leftMargin = dip2px(
												FinancialSchoolQuery.this, 50);
										lp.rightMargin = dip2px(
												FinancialSchoolQuery.this, 50);
										ll.setOrientation(LinearLayout.HORIZONTAL);
										TextView tv_project_name = new TextView(
												FinancialSchoolQuery.this);
										LayoutParams textparam = new LinearLayout.LayoutParams(
												LayoutParams.WRAP_CONTENT,
												LayoutParams.WRAP_CONTENT);
										tv_project_name
												.setLayoutParams(textparam);
										tv_project_name
												.setText(jsonArray
														.getJSONObject(i)
														.getString(
																"project_name"));
										tv_project_name.setTextSize(14);
										TextView tv_project_score = new TextView(
												FinancialSchoolQuery.this);
										// The score view fills the rest of the row, and gravity 5
										// (right) pushes its text to the row's right edge.
										LayoutParams textparam1 = new LinearLayout.LayoutParams(
												LayoutParams.MATCH_PARENT,
												LayoutParams.WRAP_CONTENT);
										tv_project_score
												.setLayoutParams(textparam1);
										tv_project_score.setGravity(5);
										tv_project_score.setText(jsonArray
												.getJSONObject(i).getString(
														"credit"));
										tv_project_score.setTextSize(14);
										ll.addView(tv_project_name);
										ll.addView(tv_project_score);
										// Rows are appended and never cleared, so they accumulate
										// if this fetch succeeds more than once.
										tab1.addView(ll);
									}
									// Only the tap rows are swapped here. tab1 itself is made
									// visible by onClick's show branch, not by this callback.
									lv1_tap.setVisibility(View.GONE);
									lv4_tap.setVisibility(View.VISIBLE);
								} else if (status == 100) {
									// Every failure branch resets the flag so the next tap on
									// lv1_tap fetches again instead of just showing the section.
									flag_tab1 = 0;
									Toast.makeText(FinancialSchoolQuery.this,
											"未登陆", Toast.LENGTH_SHORT).show();
								} else if (status == -5) {
									flag_tab1 = 0;
									Toast.makeText(FinancialSchoolQuery.this,
											"请求方式不对", Toast.LENGTH_SHORT)
											.show();
								} else if (status == -4) {
									flag_tab1 = 0;
									Toast.makeText(FinancialSchoolQuery.this,
											"没有权限", Toast.LENGTH_SHORT).show();
								} else if (status == -6) {
									flag_tab1 = 0;
									Toast.makeText(FinancialSchoolQuery.this,
											"类型为空", Toast.LENGTH_SHORT).show();
								} else if (status == -7) {
									flag_tab1 = 0;
									Toast.makeText(FinancialSchoolQuery.this,
											"学号为空", Toast.LENGTH_SHORT).show();
								} else {
									flag_tab1 = 0;
									Toast.makeText(FinancialSchoolQuery.this,
											"未知错误", Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							// The flag is reset so a retry is possible, but unlike the summary, no
							// message is shown.
							flag_tab1 = 0;
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure also resets the flag, allowing a retry on the next
						// tap.
						flag_tab1 = 0;
						Toast.makeText(FinancialSchoolQuery.this, "连接服务器失败",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			// The detail requests send "tel" only in the body; the student id travels in the URL.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("tel", sharedPref.getString("teleNumber", ""));
				return map;
			}

			@Override
			public java.util.Map<String, String> getHeaders()
					throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", mCookie);
				return headers;
			}
		};
		mRequestQueue.add(mStringRequest);
	}

	// 获取审核学分
	private void GetAudit() {
		// Same as GetObtain, but requests type=2 (credits awaiting review) and fills tab2,
		// swapping lv2_tap for lv5_tap and resetting flag_tab2 on failure.
		StringRequest mStringRequest = new StringRequest(Request.Method.POST,
				AuditUrl + "&studentid=" + studentId,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							Log.i("response", response);
							if ("" != response) {
								ArrayList<HashMap<String, Object>> datalist = new ArrayList<HashMap<String, Object>>();
								JSONObject jsonObject = new JSONObject(response);
								Integer status = jsonObject.getInt("status");
								if (status == 1) {
									JSONArray jsonArray = jsonObject
											.getJSONArray("credit");
									for (int i = 0; i < jsonArray.length(); i++) {
										LinearLayout ll = new LinearLayout(
												FinancialSchoolQuery.this);
										LayoutParams lp = new LinearLayout.LayoutParams(
												LayoutParams.MATCH_PARENT,
												LayoutParams.WRAP_CONTENT);
										lp.leftMargin = dip2px(
												FinancialSchoolQuery.this, 50);
										lp.rightMargin = dip2px(
												FinancialSchoolQuery.this, 50);
										ll.setLayoutParams(lp);
										ll.setOrientation(LinearLayout.HORIZONTAL);
										TextView tv_project_name = new TextView(
												FinancialSchoolQuery.this);
										LayoutParams textparam = new LinearLayout.LayoutParams(
												LayoutParams.WRAP_CONTENT,
												LayoutParams.WRAP_CONTENT);
										tv_project_name
												.setLayoutParams(textparam);
										tv_project_name
												.setText(jsonArray
														.getJSONObject(i)
														.getString(
																"project_name"));
										tv_project_name.setTextSize(14);
										TextView tv_project_score = new TextView(
												FinancialSchoolQuery.this);
										LayoutParams textparam1 = new LinearLayout.LayoutParams(
												LayoutParams.MATCH_PARENT,
												LayoutParams.WRAP_CONTENT);
										// The order of setGravity and setLayoutParams does not
										// matter; they set independent properties.
										tv_project_score.setGravity(5);
										tv_project_score
												.setLayoutParams(textparam1);
										tv_project_score.setText(jsonArray
												.getJSONObject(i).getString(
														"credit"));
										tv_project_score.setTextSize(14);
										ll.addView(tv_project_name);
										ll.addView(tv_project_score);
										tab2.addView(ll);
									}
									lv2_tap.setVisibility(View.GONE);
									lv5_tap.setVisibility(View.VISIBLE);
								} else if (status == 100) {
									flag_tab2 = 0;
									Toast.makeText(FinancialSchoolQuery.this,
											"未登陆", Toast.LENGTH_SHORT).show();
								} else if (status == -5) {
									flag_tab2 = 0;
									Toast.makeText(FinancialSchoolQuery.this,
											"请求方式不对", Toast.LENGTH_SHORT)
											.show();
								} else if (status == -4) {
									flag_tab2 = 0;
									Toast.makeText(FinancialSchoolQuery.this,
											"没有权限", Toast.LENGTH_SHORT).show();
								} else if (status == -6) {
									flag_tab2 = 0;
									Toast.makeText(FinancialSchoolQuery.this,
											"类型为空", Toast.LENGTH_SHORT).show();
								} else if (status == -7) {
									flag_tab2 = 0;
									Toast.makeText(FinancialSchoolQuery.this,
											"学号为空", Toast.LENGTH_SHORT).show();
								} else {
									flag_tab2 = 0;
									Toast.makeText(FinancialSchoolQuery.this,
											"未知错误", Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							flag_tab2 = 0;
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						flag_tab2 = 0;
						Toast.makeText(FinancialSchoolQuery.this, "连接服务器失败",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("tel", sharedPref.getString("teleNumber", ""));
				return map;
			}

			@Override
			public java.util.Map<String, String> getHeaders()
					throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", mCookie);
				return headers;
			}
		};
		mRequestQueue.add(mStringRequest);
	}

	// 获取已拒绝学分
	private void GetRefuse() {
		// Same as GetObtain, but requests type=3 (refused credits) and fills tab3, swapping
		// lv3_tap for lv6_tap and resetting flag_tab3 on failure.
		StringRequest mStringRequest = new StringRequest(Request.Method.POST,
				RefuseUrl + "&studentid=" + studentId,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							Log.i("response", response);
							if ("" != response) {
								ArrayList<HashMap<String, Object>> datalist = new ArrayList<HashMap<String, Object>>();
								JSONObject jsonObject = new JSONObject(response);
								Integer status = jsonObject.getInt("status");
								if (status == 1) {
									JSONArray jsonArray = jsonObject
											.getJSONArray("credit");
									for (int i = 0; i < jsonArray.length(); i++) {
										LinearLayout ll = new LinearLayout(
												FinancialSchoolQuery.this);
										LayoutParams lp = new LinearLayout.LayoutParams(
												LayoutParams.MATCH_PARENT,
												LayoutParams.WRAP_CONTENT);
										ll.setLayoutParams(lp);
										lp.leftMargin = dip2px(
												FinancialSchoolQuery.this, 50);
										lp.rightMargin = dip2px(
												FinancialSchoolQuery.this, 50);
										ll.setOrientation(LinearLayout.HORIZONTAL);
										TextView tv_project_name = new TextView(
												FinancialSchoolQuery.this);
										LayoutParams textparam = new LinearLayout.LayoutParams(
												LayoutParams.WRAP_CONTENT,
												LayoutParams.WRAP_CONTENT);
										tv_project_name
												.setLayoutParams(textparam);
										tv_project_name
												.setText(jsonArray
														.getJSONObject(i)
														.getString(
																"project_name"));
										tv_project_name.setTextSize(14);
										TextView tv_project_score = new TextView(
												FinancialSchoolQuery.this);
										LayoutParams textparam1 = new LinearLayout.LayoutParams(
												LayoutParams.MATCH_PARENT,
												LayoutParams.WRAP_CONTENT);
										tv_project_score.setGravity(5);// 显示右端
										tv_project_score
												.setLayoutParams(textparam1);
										tv_project_score.setText(jsonArray
												.getJSONObject(i).getString(
														"credit"));
										tv_project_score.setTextSize(14);
										ll.addView(tv_project_name);
										ll.addView(tv_project_score);
										tab3.addView(ll);
									}
									lv3_tap.setVisibility(View.GONE);
									lv6_tap.setVisibility(View.VISIBLE);
								} else if (status == 100) {
									flag_tab3 = 0;
									Toast.makeText(FinancialSchoolQuery.this,
											"未登陆", Toast.LENGTH_SHORT).show();
								} else if (status == -5) {
									flag_tab3 = 0;
									Toast.makeText(FinancialSchoolQuery.this,
											"请求方式不对", Toast.LENGTH_SHORT)
											.show();
								} else if (status == -4) {
									flag_tab3 = 0;
									Toast.makeText(FinancialSchoolQuery.this,
											"没有权限", Toast.LENGTH_SHORT).show();
								} else if (status == -6) {
									flag_tab3 = 0;
									Toast.makeText(FinancialSchoolQuery.this,
											"类型为空", Toast.LENGTH_SHORT).show();
								} else if (status == -7) {
									flag_tab3 = 0;
									Toast.makeText(FinancialSchoolQuery.this,
											"学号为空", Toast.LENGTH_SHORT).show();
								} else {
									flag_tab3 = 0;
									Toast.makeText(FinancialSchoolQuery.this,
											"未知错误", Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							flag_tab3 = 0;
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						flag_tab3 = 0;
						Toast.makeText(FinancialSchoolQuery.this, "连接服务器失败",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("tel", sharedPref.getString("teleNumber", ""));
				return map;
			}

			@Override
			public java.util.Map<String, String> getHeaders()
					throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", mCookie);
				return headers;
			}
		};
		mRequestQueue.add(mStringRequest);
	}

	/**
	 * Expand taps either trigger the one-time fetch or reveal already loaded content; collapse
	 * taps only hide. Example: tap lv1 (flag 0 → 1, fetch) → collapse with lv4 → tap lv1 again
	 * (flag 1, so it only shows tab1).
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv1_tap:
			// The flag is set before the request is sent, so repeated taps during the request do
			// not send duplicate fetches.
			if (flag_tab1 == 0) {
				flag_tab1 = 1;
				GetObtain();
			} else {
				tab1.setVisibility(View.VISIBLE);
				lv1_tap.setVisibility(View.GONE);
				lv4_tap.setVisibility(View.VISIBLE);
			}
			break;
		// Collapse never drops the built rows, so expanding again does not refetch.
		case R.id.lv4_tap:
			tab1.setVisibility(View.GONE);
			lv1_tap.setVisibility(View.VISIBLE);
			lv4_tap.setVisibility(View.GONE);
			break;
		case R.id.lv2_tap:
			if (flag_tab2 == 0) {
				flag_tab2 = 1;
				GetAudit();
			} else {
				tab2.setVisibility(View.VISIBLE);
				lv2_tap.setVisibility(View.GONE);
				lv5_tap.setVisibility(View.VISIBLE);
			}

			break;
		case R.id.lv5_tap:
			tab2.setVisibility(View.GONE);
			lv2_tap.setVisibility(View.VISIBLE);
			lv5_tap.setVisibility(View.GONE);
			break;
		case R.id.lv3_tap:
			if (flag_tab3 == 0) {
				flag_tab3 = 1;
				GetRefuse();
			} else {
				tab3.setVisibility(View.VISIBLE);
				lv3_tap.setVisibility(View.GONE);
				lv6_tap.setVisibility(View.VISIBLE);
			}

			break;
		case R.id.lv6_tap:
			tab3.setVisibility(View.GONE);
			lv3_tap.setVisibility(View.VISIBLE);
			lv6_tap.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param dpValue
	 *            尺寸
	 * @return 将dp的数值转换为像素的int值返回
	 */

	public int dip2px(Context context, float dpValue) {
		// density is the display's dp-to-pixel scale factor, for example 1.0, 1.5 or 3.0.
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 50 dp at
		// density 1.5 gives 75.5 → 75, and at density 2.75 gives 138.0 → 138.
		return (int) (dpValue * scale + 0.5f);
	}
}
