/*
 * Shows a friend's profile and posts. A background thread fetches one JSON reply for the userId
 * passed in the Intent and turns it into a header row followed by one row per post in mData,
 * recording each post's talkId in ids. It reports back through handler: the SUCCESS case builds
 * the list adapter on the UI thread and wires taps on post rows to the detail screen, while FAIL
 * hides the progress area and shows a toast. onCreate finds the views before initTitle, initView
 * and getData use them.
 */
package com.bridaren;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.adapters.HomePageOfFriendListAdapter;
import com.bridaren.common.JsonData;
import com.bridaren.common.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageOfFriendActivity extends ParentActivity {

	private ImageView title_return;
	private TextView title_text;
	private ImageView title_function;
	private ListView home_page_list;
	private LinearLayout home_page_of_friend_progress_layout;

	/**
	 * Row 0 is the profile header and every later row is one post, so list position n matches ids
	 * index n - 1.
	 */
	private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private HomePageOfFriendListAdapter mAdapter;
	
	private ArrayList<Integer> ids = new ArrayList<Integer>();
	
	private static final int SUCCESS = 1;
	private static final int FAIL = 0;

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
		setContentView(R.layout.activity_home_page_friend);

		title_return = (ImageView) findViewById(R.id.title_return);
		title_text = (TextView) findViewById(R.id.title_text);
		title_function = (ImageView) findViewById(R.id.title_function);
		home_page_list = (ListView) findViewById(R.id.home_page_of_friend_list);
		home_page_of_friend_progress_layout = (LinearLayout) findViewById(R.id.home_page_of_friend_progress_layout);

		initTitle();
		initView();
		getData();
	}

	/**
	 * Runs the request off the UI thread. It sends SUCCESS after all posts are parsed, or FAIL on
	 * a null reply or a JSONException.
	 */
	private void getData() {
		new Thread() {
			@Override
			public void run() {
				String userId = getIntent().getStringExtra("userId");
				String path = Utils.UrlPrefix + "/index.php?g=mobile&m=gossip&a=dynamicState&typeId=4" + "&userId="
						+ userId;
				Log.v("@@@@@@", "path: " + path);
				JsonData jsonData = new JsonData(path);
				String json = jsonData.getJson();
				Log.v("@@@@@@", "json: " + json);
				if (json != null) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						Map<String, Object> temp = new HashMap<String, Object>();
						// talkList is read before anything is added, so a reply without it adds no
						// rows. A JSONException later in the post loop sends FAIL but leaves the
						// header and any earlier posts in mData.
						JSONArray jsonArray = jsonObject.getJSONArray("talkList");
						// - friend info begin ---
						temp.put("home_page_friend_background_image",
								Utils.UrlPrefix + "/" + jsonObject.getString("photoUrl"));
						temp.put("home_page_friend_avatar_image",
								Utils.UrlPrefix + "/" + jsonObject.getString("headImage"));
						temp.put("home_page_friend_gender", jsonObject.getInt("sex"));
						temp.put("home_page_friend_university_text", jsonObject.getString("school"));
						temp.put("home_page_friend_class_text", jsonObject.getString("college"));
						temp.put("isMyAttention",jsonObject.getInt("isMyAttention"));
						// The name comes from the Intent extra userName, the same value initTitle
						// shows in the title bar, not from the reply.
						temp.put("home_page_friend_name_text", getIntent().getStringExtra("userName"));
						temp.put("userId", userId);
						mData.add(temp);
						// - friend info end ---
						// - feed list begin -
						for (int i = 0; i < jsonArray.length(); ++i) {
							JSONObject curObject = jsonArray.getJSONObject(i);
							Map<String, Object> temp1 = new HashMap<String, Object>();
							String talkTime = curObject.getString("talkTime");
							// talkTime is read as year-month-day, a space, then the time. The day
							// is the text between the last '-' and the first space; the month is
							// the text between the first and last '-'.
							String day = (String) talkTime.subSequence(talkTime.lastIndexOf("-") + 1,
									talkTime.indexOf(" "));
							temp1.put("day", day);
							String month = (String) talkTime.subSequence(talkTime.indexOf("-") + 1,
									talkTime.lastIndexOf("-"));
							// A month of "03" parses to 3, giving index 2, the third entry of
							// MONTH_CAST_TABLE.
							int monthIndex = Integer.parseInt(month) - 1;
							temp1.put("month", MONTH_CAST_TABLE[monthIndex]);
							temp1.put("content", curObject.getString("talkcontent"));
							JSONArray imgList = curObject.getJSONArray("imgList");
							// Only the first image of a post is shown; an empty string marks a
							// post without images.
							if (imgList.length() != 0) {
								JSONObject imgObject = imgList.getJSONObject(0);
								temp1.put("image", Utils.UrlPrefix + "/" + imgObject.getString("imgUrl"));
							} else {
								temp1.put("image", "");
							}
							mData.add(temp1);
							
							// Added in the same order as the post rows, so ids stays aligned with
							// mData after the header.
							ids.add(curObject.getInt("talkId"));
							
						}
						// - feed list end -
						handler.sendEmptyMessage(SUCCESS);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(FAIL);
					}
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			}
		}.start();
	}

	private void initTitle() {
		title_return.setImageResource(R.drawable.return_button);
		title_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_text.setText(getIntent().getStringExtra("userName"));
		title_function.setVisibility(View.VISIBLE);
	}

	private static final String[] MONTH_CAST_TABLE = { "一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月",
			"十一月", "十二月" };

	private void initView() {
		home_page_of_friend_progress_layout.setVisibility(View.VISIBLE);
		
	}

	/**
	 * Created on the UI thread along with the activity, so handleMessage runs there and can update
	 * views that the loading thread must not touch.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAIL:
				home_page_of_friend_progress_layout.setVisibility(View.GONE);
				Toast.makeText(HomePageOfFriendActivity.this, "网络有问题哦，请稍后再试╮(╯﹏╰）╭",
						Toast.LENGTH_LONG).show();
				break;
			case SUCCESS:
				home_page_of_friend_progress_layout.setVisibility(View.GONE);
				mAdapter = new HomePageOfFriendListAdapter(HomePageOfFriendActivity.this, mData);
				home_page_list.setAdapter(mAdapter);
				home_page_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (position != 0) { // 等于0表示是用户资料的项
							Intent intent = new Intent(HomePageOfFriendActivity.this, FriendCircleDetailActivity.class);
							// Tapping position 1, the first post, opens the detail for ids index
							// 0.
							intent.putExtra("talkId", ids.get(position - 1));
							startActivity(intent);
						}
					}
				});
				break;
			}
		}
	};
}
