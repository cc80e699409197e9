/*
 * Shows one club's detail screen: it reads the club id and name from the launching intent, fetches
 * the club's details with an authenticated GET request, and fills the views once the response
 * arrives. The response handler copies the "view" object into a BodyData holder and keeps the
 * signup flag and activity fields, then RefreshView draws text, images and the signup button.
 * InitView must run before the response can arrive, because RefreshView writes into the views it
 * finds. The signup button opens a signup screen for a result, and a successful result switches
 * the button to its greyed, already-signed-up state.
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

import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bridaren.R;
import com.bridaren.society.SingletonGlobalVariable_Society;
import com.bridaren.society.data.SocietyUrl;
import com.bridaren.society.utils.ImageViewUtils;
import com.bridaren.society.utils.UnixTimeUtils;

import java.util.HashMap;
import java.util.Map;

public class ShetuanDetail extends Activity {
	// TAG
	private static final String headTag = "Activity";
	private static final String bodyTag = "<ShetuanDetail>";

	// Data
	private String mid; // 社团Id
	private String shetuanName;
	/**
	 * Copied from "applicants" in the response; per the comments below, "1" means signup is open
	 * and "2" means already signed up. RefreshView reads it only after the response handler has
	 * set it.
	 */
	private String signupFlag;
	@SuppressWarnings("unused")
	private String ActivityHid;
	/**
	 * Stays null when the response has no "activity" object.
	 */
	private String ActivityTypeId;

	/**
	 * Request code passed to startActivityForResult, so onActivityResult can match the signup
	 * screen's reply.
	 */
	private static final int SignupResult = 1;

	/**
	 * Filled by the response listener and read by RefreshView.
	 */
	private BodyData mBodyData;

	// View
	private LinearLayout mHeadBar;
	private TextView mTitle;
	private ImageButton mGoback;
	private LinearLayout mShetuanActivity;// 社团活动
	private LinearLayout mShetuanAlbum;// 社团相册
	private ImageView imageActivity;// 活动图
	private ImageView imageAlbum;// 相册图
	private Button mSignup;
	private TextView textChief;
	private TextView textNumber;
	private TextView textEstablish;
	private TextView textSlogan;
	private TextView textContent;
	private ImageView imageImg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.society_layout_shetuan_detail);

		Intent intent = getIntent();
		this.mid = intent.getStringExtra("mid"); // 传入的是社团Id
		this.shetuanName = intent.getStringExtra("name");

		InitView();
		InitData();
	}

	private void InitView() {
		mHeadBar = (LinearLayout) findViewById(R.id.linearlayout_headbar);
		mTitle = (TextView) mHeadBar.findViewById(R.id.text_title);
		mGoback = (ImageButton) mHeadBar.findViewById(R.id.button_goback);
		mTitle.setText("社团详情");

		mGoback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mShetuanActivity = (LinearLayout) findViewById(R.id.linearlayout_shetuan_activity);
		mShetuanAlbum = (LinearLayout) findViewById(R.id.linearlayout_shetuan_album);
		imageActivity = (ImageView) findViewById(R.id.image_activity);
		imageAlbum = (ImageView) findViewById(R.id.image_album);

		// The club id is passed as "mid" here but as "id" to the album list and the signup screen,
		// so each target reads a different key.
		mShetuanActivity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShetuanDetail.this, SocietyActivity.class);
				// 将社团Id传递给社团活动
				intent.putExtra("mid", mid);
				startActivity(intent);
			}

		});

		mShetuanAlbum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShetuanDetail.this, ShetuanAlbumList.class);
				// 将社团Id传递给社团相册列表，并显示出来
				intent.putExtra("id", mid);
				startActivity(intent);
			}

		});

		mSignup = (Button) findViewById(R.id.button_shetuandetail_signup);
		textChief = (TextView) findViewById(R.id.text_chief);
		textNumber = (TextView) findViewById(R.id.text_number);
		textEstablish = (TextView) findViewById(R.id.text_establish);
		textSlogan = (TextView) findViewById(R.id.text_slogan);
		textContent = (TextView) findViewById(R.id.text_content);
		imageImg = (ImageView) findViewById(R.id.image_logo);
	}

	private void InitData() {
		mBodyData = new BodyData();
		GetDataFromNet(mBodyData);
	}

	/**
	 * The request's cookie header carries the session. The listener runs later, after this method
	 * has returned, and writes its results into mBodyData.
	 */
	private void GetDataFromNet(final BodyData bodyData) {
		String url = SocietyUrl.getShetuanDetail(mid);

		StringRequest tRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// If parsing fails, a toast is shown and the null check below ends handling.
				JSONObject jsonObject_all = null;
				try {
					jsonObject_all = JSONObject.parseObject(response);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ShetuanDetail.this, "数据接收异常", Toast.LENGTH_SHORT).show();
				}
				if (jsonObject_all == null) {
					return;
				}
				// "1" is success and "100" means logged out; any other status is logged with the
				// tags.
				String status = jsonObject_all.getString("status");

				if (status.equals("1")) {
					try {
						// A missing key gives null. Photo and activity are null-checked later, but
						// a missing "view" throws inside this try and ends in the same toast.
						JSONObject jsonObject_photo = jsonObject_all.getJSONObject("photo");
						JSONObject jsonObject_activity = jsonObject_all.getJSONObject("activity");
						JSONObject jsonObject_view = jsonObject_all.getJSONObject("view");

						// Each absent key falls back to "", so RefreshView can call setText and
						// equals on these fields without null checks.
						mBodyData.name = jsonObject_view.containsKey("name") ? jsonObject_view.getString("name") : "";
						mBodyData.content = jsonObject_view.containsKey("content") ? jsonObject_view.getString("content") : "";
						mBodyData.img = jsonObject_view.containsKey("img") ? jsonObject_view.getString("img") : "";
						mBodyData.chief = jsonObject_view.containsKey("chief") ? jsonObject_view.getString("chief") : "";
						mBodyData.number = jsonObject_view.containsKey("number") ? jsonObject_view.getString("number") : "";
						mBodyData.establish = jsonObject_view.containsKey("establish") ? jsonObject_view.getString("establish") : "";
						mBodyData.slogan = jsonObject_view.containsKey("slogan") ? jsonObject_view.getString("slogan") : "";
						mBodyData.stutas = jsonObject_view.containsKey("stutas") ? jsonObject_view.getString("stutas") : "";
						mBodyData.rid = jsonObject_view.containsKey("rid") ? jsonObject_view.getString("rid") : "";

						signupFlag = jsonObject_all.getString("applicants");
						// 1：可报名
						// 2：已报名

						if (jsonObject_activity != null) {
							ActivityHid = jsonObject_activity.getString("id");
							// getIntValue yields 0 for a missing type, so ActivityTypeId becomes
							// "0".
							ActivityTypeId = jsonObject_activity.getIntValue("type") + "";
						}
	
						RefreshView(jsonObject_photo, jsonObject_activity, jsonObject_view);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(ShetuanDetail.this, "数据接收异常", Toast.LENGTH_SHORT).show();
					}
				} else if (status.equals("100")) {
					Toast.makeText(ShetuanDetail.this, "用户已登出", Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(ShetuanDetail.this, "数据接收错误", Toast.LENGTH_SHORT).show();
					Log.w(headTag, bodyTag + " In GetDataFromNet:: Error Status: " + status);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(ShetuanDetail.this, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", SingletonGlobalVariable_Society.getInstance().getTempCookie());
				return headers;
			}
		};
		// Volley delivers the listener callbacks on the main thread, so they may touch views
		// directly.
		SingletonGlobalVariable_Society.getInstance().getRequestQueue().add(tRequest);

	}

	/**
	 * Image URLs are the host URL followed by the relative path from the response; for example,
	 * "/a.jpg" becomes the host plus "/a.jpg".
	 */
	private void RefreshView(JSONObject jsonObject_photo, JSONObject jsonObject_activity, JSONObject jsonObject_view) {

		ImageViewUtils imageViewUtils = new ImageViewUtils();
		if (jsonObject_photo != null) {
			String album_imgUrl = SocietyUrl.getHostUrl() + jsonObject_photo.getString("img");
			imageViewUtils.displayImage(ShetuanDetail.this, album_imgUrl, imageAlbum);
		}

		if (jsonObject_activity != null) {
			String activity_imgUrl = SocietyUrl.getHostUrl() + jsonObject_activity.getString("img");
			imageViewUtils.displayImage(ShetuanDetail.this, activity_imgUrl, imageActivity);
		}

		textChief.setText(mBodyData.chief);
		textNumber.setText(mBodyData.number);
		// "establish" is treated as a Unix timestamp and shown as a year-month-day date.
		textEstablish.setText(new UnixTimeUtils().TimeStamp2Date(mBodyData.establish, "yyyy-MM-dd"));
		textSlogan.setText(mBodyData.slogan);
		textContent.setText(mBodyData.content);

		ImageViewUtils imageUtils = new ImageViewUtils();
		imageUtils.displayImage(ShetuanDetail.this, SocietyUrl.getHostUrl() + mBodyData.img, imageImg);

		// The button is hidden unless stutas is "1". When it is shown, a flag other than "1" or
		// "2" leaves the button as the layout defines it.
		if (!mBodyData.stutas.equals("1")) {
			mSignup.setVisibility(View.GONE);
		} else {
			if (signupFlag.equals("1")) {
				ChangeSignupButtonToNormal();
			} else if (signupFlag.equals("2")) {
				ChangeSignupButtonColorToGrey();
			}
		}
	}

	/**
	 * In this state a click only shows a toast; no further signup is started.
	 */
	public void ChangeSignupButtonColorToGrey() {
		mSignup.setBackgroundResource(R.color.btn_gray_normal);// 生硬转换
		mSignup.setTextColor(Color.parseColor("#ffffff"));
		mSignup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(ShetuanDetail.this, "您已经报名", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Clicking here opens the signup screen with the club id under "id", and its reply comes back
	 * through onActivityResult.
	 */
	private void ChangeSignupButtonToNormal() {
		mSignup.setBackgroundColor(Color.parseColor("#FA9926"));
		mSignup.setTextColor(Color.parseColor("#ffffff"));
		mSignup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShetuanDetail.this, ShetuanSignup.class);
				intent.putExtra("id", mid);
				startActivityForResult(intent, SignupResult);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SignupResult:
			if (resultCode == RESULT_OK) {
				String returnedData = data.getStringExtra("signupstatus");
				if (returnedData.equals("success")) {
					ChangeSignupButtonColorToGrey();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Holder for the parsed "view" fields. The response handler fills only name, content, img,
	 * chief, number, establish, slogan, stutas and rid.
	 */
	class BodyData {
		String activity_img;
		String album_img;
		String club_id;// 社团ID
		String album_id;// 相册 ID
		String name;
		String content;// 社团简介
		String activity_name;
		String img;
		String chief;
		String number;
		String establish;
		String slogan;
		String stutas;
		String rid;// 社团职务

		BodyData() {

		}
	}
}
