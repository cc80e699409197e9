/*
 * Shows the users the current user follows as a list sorted by pinyin, with a letter side bar and
 * a text filter. Tapping an entry opens that user's page, and an adapter button slides up a
 * submenu whose confirm runs AddFollow on a worker and drops the chosen entry. On each resume,
 * JSON cached under "FollowActivity" is parsed and shown at once. A worker then fetches fresh
 * data, caches it and posts a new Myfollows to the handler, which rebuilds the list. The parallel
 * lists in Myfollows become SortModel entries in SourceDateList, and filterData pushes a filtered,
 * sorted view of that list to the adapter.
 */
package com.bridaren;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.adapters.FollowSortAdapter;
import com.bridaren.common.ACache;
import com.bridaren.common.CharacterParser;
import com.bridaren.common.PinyinComparator;
import com.bridaren.common.SocialImpletation;
import com.bridaren.common.SortModel;
import com.bridaren.common.Utils;
import com.bridaren.interfaces.SocialInterface;
import com.bridaren.view.ClearEditText;
import com.bridaren.view.SideBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowActivity extends ParentActivity {
	private SideBar sideBar;
	private TextView dialog;
	private FollowSortAdapter adapter;
	private ClearEditText mClearEditText;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;

	private RelativeLayout follow_relativelayout;
	private View follow_gray_layout;
	private LinearLayout follow_submenu_linearlayout;
	private FrameLayout follow_main_framelayout;
	private Button follow_confirm_button;
	private Button follow_cancel_button;

	// 确定子菜单的高?
	private int follow_submenu_layout_height;
	/**
	 * Pixel gap computed in hidePhotoLayout from the dp constant, e.g. 20dp at density 2.0 gives
	 * 40px.
	 */
	private int follow_submenu_layout_offset;
	private static final int FOLLOW_SUBMENU_LAYOUT_OFFSET_DP = 20;
	private boolean follow_submenu_layout_shown = false;

	private int index = -1;
	private ListView sortListView;
	private Context context;
	private SocialInterface socialManager = new SocialImpletation();
	private Myfollows myfollows = new Myfollows();
	private String jsonString;
	/**
	 * The full, unfiltered list of entries; initList replaces it, and handler case 11 removes from
	 * it.
	 */
	private List<SortModel> SourceDateList = new ArrayList<SortModel>();
	
	private ACache mCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow);
		context = FollowActivity.this;
		mCache = ACache.get(context);

		follow_relativelayout = (RelativeLayout) findViewById(R.id.follow_layout);
		follow_gray_layout = findViewById(R.id.follow_gray_layout);
		follow_submenu_linearlayout = (LinearLayout) findViewById(R.id.follow_submenu_layout);
		follow_main_framelayout = (FrameLayout) findViewById(R.id.follow_main_layout);
		follow_confirm_button = (Button) findViewById(R.id.follow_submenu_confirm_button);
		follow_cancel_button = (Button) findViewById(R.id.follow_submenu_cancel_button);
		sortListView = (ListView) findViewById(R.id.contacts_list_follow);

		/** 初始化title **/
		initTitle();

		/** 初始化选择事件 **/
		follow_confirm_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Read on the main thread before the worker starts. The worker uses this stored
				// index and handler case 11 removes the user it names.
				position = adapter.getChoosed_position();
				chosen = adapter.getItem(position);

				// Connectivity is checked on the main thread; when there is no active, available
				// network, no worker starts and only a toast is shown.
				ConnectivityManager manager = (ConnectivityManager) context
						.getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
				if (activeNetwork != null && activeNetwork.isAvailable()) {
					new Thread() {
						@Override
						public void run() {
							super.run();
							Message msg = new Message();
							// The int returned by AddFollow is offset by 10 before sending, so a
							// return of 1 becomes case 11 and removes the entry; any other value,
							// e.g. 0 becoming 10, falls to default and changes nothing.
							msg.what = socialManager.AddFollow(adapter.getItem(
									position).getId());
							handler.sendEmptyMessage(msg.what + 10);
						}
					}.start();
				} else {
					Toast.makeText(context, "网络状况不佳，请稍后再试", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		follow_cancel_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				hidePhotoLayout();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Created before loadData because filledData and the sorting both need them.
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		// Order matters: loadData shows cached data synchronously, getData refreshes in the
		// background, and initView binds the side bar and calls hidePhotoLayout, which computes
		// the sizes showPhotoLayout later uses.
		loadData();
		getData();
		initView();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Builds a new adapter on each call, so callers must attach the button listener again
	 * afterwards, as handler case 1 and loadData do.
	 */
	private void initList() {
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(FollowActivity.this,
						HomePageOfFriendActivity.class);
				i.putExtra("userId", adapter.getItem(position).getId());
				i.putExtra("userName", adapter.getItem(position).getName());
				startActivity(i);

			}
		});

		SourceDateList.clear();
		// filledData builds fresh entries from the current myfollows lists, one per userName.
		SourceDateList = filledData();
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new FollowSortAdapter(FollowActivity.this, SourceDateList);
		sortListView.setAdapter(adapter);

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit_follow);
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private int position;
	private SortModel chosen;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Swaps in the object the worker filled. The worker never touches it afterwards,
				// so the main thread reads lists that nothing else writes.
				myfollows = (Myfollows) msg.obj;
				initList();
				adapter.setOnAdapterButtonClickListener(new FollowSortAdapter.OnAdapterButtonClickListener() {

					@Override
					public void onAdapterButtonClick() {
						showPhotoLayout();
					}
				});

				break;
			case 11:
				// Removes the entry captured at confirm time, then filters again with the current
				// text so the visible list matches.
				SourceDateList.remove(chosen);
				filterData(mClearEditText.getText().toString());
				hidePhotoLayout();
				break;

			default:
				break;
			}
		};
	};

	// 初始化加载数?
	private void loadData() {
		jsonString = mCache.getAsString("FollowActivity");
		// "Internet Error" is treated as an error marker, the same as having no cached value.
		if (jsonString != null && !jsonString.equals("Internet Error")) {
			JSONArray array = new JSONArray();
			JSONObject originalObject = null;
			try {
				originalObject = new JSONObject(jsonString);
				array = originalObject.getJSONArray("recruitList");

				// Clearing all six lists first and adding one value to each per element keeps them
				// index-aligned for filledData. A missing required field throws JSONException,
				// which skips initList.
				myfollows.fo_headImage.clear();
				myfollows.fo_major.clear();
				myfollows.fo_school.clear();
				myfollows.fo_sex.clear();
				myfollows.fo_userId.clear();
				myfollows.fo_userName.clear();
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = (JSONObject) array.get(i);
					myfollows.fo_userName.add(jsonObject.getString("userName")
							.toString());
					// Image names are made absolute, e.g. "a.png" becomes Utils.UrlPrefix +
					// "/a.png".
					myfollows.fo_headImage.add(Utils.UrlPrefix + "/"
							+ jsonObject.getString("headImage").toString());
					myfollows.fo_userId.add(jsonObject.getString("userId"));
					if (jsonObject.has("sex"))
						myfollows.fo_sex.add(jsonObject.getString("sex"));
					else {
						// A missing sex defaults to "0", which filledData maps to 0.
						myfollows.fo_sex.add("0");
					}
					myfollows.fo_school.add(jsonObject.getString("school")
							.toString());
					myfollows.fo_major.add(jsonObject.getString("major")
							.toString());
				}

				initList();
				adapter.setOnAdapterButtonClickListener(new FollowSortAdapter.OnAdapterButtonClickListener() {

					@Override
					public void onAdapterButtonClick() {
						showPhotoLayout();
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
		}
	}

	// 初始化完成后加载数据
	private void getData() {
		// Runs the network call off the main thread; it shares the jsonString field with loadData.
		new Thread() {
			public void run() {
				super.run();
				jsonString = socialManager.MyFollow();
				// The response is stored only when it is not an error reply.
				if (mCache != null && jsonString != null
						&& !jsonString.equals("Internet Error")) {
					mCache.put("FollowActivity", jsonString);
				}
				if (jsonString != null) {
					if (!jsonString.equals("Internet Error")) {

						JSONArray array = new JSONArray();
						JSONObject originalObject = null;
						try {
							originalObject = new JSONObject(jsonString);

						} catch (JSONException e1) {
							e1.printStackTrace();
							return;
						}

						try {
							array = originalObject.getJSONArray("recruitList");
							final Myfollows fetched = new Myfollows();
							fetched.fo_headImage.clear();
							fetched.fo_major.clear();
							fetched.fo_school.clear();
							fetched.fo_sex.clear();
							fetched.fo_userId.clear();
							fetched.fo_userName.clear();
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObject = (JSONObject) array
										.get(i);
								fetched.fo_userName.add(jsonObject.getString(
										"userName").toString());
								fetched.fo_headImage.add(Utils.UrlPrefix
										+ "/"
										+ jsonObject.getString("headImage")
												.toString());
								fetched.fo_userId.add(jsonObject
										.getString("userId"));
								if (jsonObject.has("sex"))
									fetched.fo_sex.add(jsonObject
											.getString("sex"));
								else {
									fetched.fo_sex.add("0");
								}
								fetched.fo_school.add(jsonObject.getString(
										"school").toString());
								fetched.fo_major.add(jsonObject.getString(
										"major").toString());
							}
							// A fresh set of lists is filled on this worker thread. Case 1 swaps it
							// in and rebuilds the views on the main thread.
							handler.obtainMessage(1, fetched).sendToTarget();

						} catch (JSONException e) {
							e.printStackTrace();
							return;
						}
					} else {
						// An error reply sends what 0, which hits the handler's default case and
						// leaves the cached list shown; a null reply sends nothing.
						handler.sendEmptyMessage(0);
					}
				}
			}
		}.start();
	}

	private void initView() {
		sideBar = (SideBar) findViewById(R.id.sidrbar_follow);
		dialog = (TextView) findViewById(R.id.dialog_follow);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				if (adapter == null) {
					return;
				}
				// Finds the first entry whose section matches the touched letter; -1 means none,
				// and the list stays where it is.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});

		// Computes the submenu height and offset and parks it at its hidden top margin.
		hidePhotoLayout();
	}

	private List<SortModel> filledData() {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < myfollows.fo_userName.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(myfollows.fo_userName.get(i));
			sortModel.setImageResourcesPath(myfollows.fo_headImage.get(i));
			sortModel.setId(myfollows.fo_userId.get(i));
			sortModel.setSchool(myfollows.fo_school.get(i));
			// "0" maps to 0; any other string maps to 1.
			sortModel.setSex(myfollows.fo_sex.get(i).equals("0") ? 0 : 1);
			sortModel.setMajor(myfollows.fo_major.get(i));

			if (myfollows.fo_userName.get(i) == null
					|| myfollows.fo_userName.get(i).equals("")) {
				// Null or empty names are grouped under "#".
				sortModel.setSortLetters("#");
			} else {
				String pinyin = characterParser
						.getSelling(myfollows.fo_userName.get(i));
				sortModel.setPinyin(pinyin);
				// The first pinyin character, upper-cased, becomes the section letter; e.g. pinyin
				// "zhang" gives "Z", while a digit or symbol fails the A–Z test and gives "#".
				String sortString = pinyin.substring(0, 1).toUpperCase();

				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					sortModel.setSortLetters(sortString.toUpperCase());
				} else {
					sortModel.setSortLetters("#");
				}
			}

			mSortList.add(sortModel);
		}
		return mSortList;
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 *            String
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		if (TextUtils.isEmpty(filterStr)) {
			// An empty filter reuses SourceDateList itself, so the sort below reorders the full
			// list in place.
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				// An entry matches when its name contains the filter or its pinyin starts with it;
				// both tests are case-sensitive, e.g. "zh" matches pinyin "zhang" but "Zh" does
				// not.
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	private void initTitle() {
		TextView title_tv = (TextView) findViewById(R.id.title_text);
		title_tv.setText("我的关注");

		ImageView title_iv = (ImageView) findViewById(R.id.title_return);
		title_iv.setImageResource(R.drawable.return_button);
		title_iv.setVisibility(View.VISIBLE);
		title_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

	}

	private void hidePhotoLayout() {
		follow_submenu_layout_shown = false;
		sortListView.setEnabled(true);

		// 设置半透明的灰色遮罩隐藏
		follow_gray_layout.setVisibility(View.GONE);

		// 获取屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The metrics are replaced by the application resources' values, so the getMetrics result
		// above is overwritten.
		dm = getApplicationContext().getResources().getDisplayMetrics();

		/** 第一需要获取手机屏幕的高度，第二要获取提交按钮的高度 **/
		follow_submenu_layout_height = (int) (185 * dm.density);
		follow_submenu_layout_offset = (int) (FOLLOW_SUBMENU_LAYOUT_OFFSET_DP * dm.density);

		// 获取relamouLayout高度
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) follow_relativelayout
				.getLayoutParams();
		Log.v("@@@@@@", "hide LayoutParams is " + layoutParams.height);

		Log.v("@@@@@@", "screenHeight is " + Utils.screenHeight);

		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) follow_submenu_linearlayout
				.getLayoutParams();
		// A top margin of Utils.screenHeight places the submenu's top edge at that value.
		linearParams.topMargin = Utils.screenHeight;
		follow_submenu_linearlayout.setLayoutParams(linearParams);
	}

	private void showPhotoLayout() {
		follow_submenu_layout_shown = true;
		sortListView.setEnabled(false);

		// 设置半透明的灰色蒙版显示
		follow_gray_layout.setVisibility(View.VISIBLE);

		// Runs after the current message queue pass, logging the layout params once layout has had
		// a chance to run.
		follow_relativelayout.post(new Runnable() {

			@Override
			public void run() {
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) follow_relativelayout
						.getLayoutParams();
				Log.v("@@@@@@", "LayoutParams is " + layoutParams.height);
				Log.v("@@@@@@", "screenHeight is " + Utils.screenHeight);
			}
		});

		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) follow_relativelayout
				.getLayoutParams();
		Log.v("@@@@@@", "LayoutParams is " + layoutParams.height);

		Log.v("@@@@@@", "screenHeight is " + Utils.screenHeight);

		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) follow_submenu_linearlayout
				.getLayoutParams();
		// E.g. screenHeight 1920 with height 370 and offset 40 gives a top margin of 1510, leaving
		// the submenu 40px above that screen height.
		linearParams.topMargin = Utils.screenHeight - follow_submenu_layout_height
				- follow_submenu_layout_offset;

		// Starts drawn height + offset pixels lower and slides up to its layout position over
		// 500ms; with fillAfter false it is then drawn at its laid-out place.
		TranslateAnimation animation = new TranslateAnimation(0, 0,
				follow_submenu_layout_height + follow_submenu_layout_offset, 0);
		animation.setDuration(500);
		animation.setFillAfter(false);
		follow_submenu_linearlayout.startAnimation(animation);
	}
}
