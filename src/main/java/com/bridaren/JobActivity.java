/*
 * Shows two job lists under one title bar: recruitment notices on the left button and part-time
 * posts on the right. Selecting a tab restyles the buttons and shows or hides the search icon,
 * filter label and search box. It then fetches that tab's JSON on a worker thread, or reads the
 * last cached copy when offline, and posts a message to the handler, which parses the JSON into
 * maps and rebuilds the shared job_list adapter. The filter label's visibility doubles as the
 * marker of which tab is showing. The search box filters the post list in place, and the filter
 * dialog records checked locations or time ranges.
 */
package com.bridaren;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridaren.adapters.JobApplyListAdapter;
import com.bridaren.adapters.JobFilterListAdapter;
import com.bridaren.adapters.JobInfoListAdapter;
import com.bridaren.common.JsonData;
import com.bridaren.common.PinyinUtil;
import com.bridaren.common.Utils;
import com.bridaren.view.ClearEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobActivity extends ParentActivity {

	private Context context;

	/**
	 * Message codes for the handler, meaning a load of the recruitment list or of the post list
	 * has finished and its JSON string now sits in jsonInfoData or jsonApplyData.
	 */
	private static final int GET_INFO_DATA = -1;
	private static final int GET_APPLY_DATA = -2;

	private List<Map<String, Object>> mInfoData = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> mApplyData = new ArrayList<Map<String, Object>>();
	/**
	 * Labels of the dialog list now shown; each filterBy call rebuilds it, and index i must line
	 * up with flag i of mDialogAdapter's checked list when the positive button reads both.
	 */
	private List<String> mDialogData = new ArrayList<String>();
	private List<String> checkedLocations = new ArrayList<String>(); // 已选择的地点
	private List<String> checkedCategories = new ArrayList<String>(); // 已选择的类别

	private ImageView job_title_return;
	private ImageView job_title_function;
	private Button job_title_left_button;
	private TextView job_filter;
	private Button job_title_right_button;
	private ClearEditText job_edit;
	private ListView job_list;
	private ListView dialog_job_list;

	private LinearLayout dialog_job_location;
	private TextView dialog_job_location_text;
	private View dialog_job_location_divider;
	private LinearLayout dialog_job_category;
	private TextView dialog_job_category_text;
	private View dialog_job_category_divider;

	private JobInfoListAdapter mInfoAdapter;
	private JobApplyListAdapter mApplyAdapter;
	private JobFilterListAdapter mDialogAdapter;
	/**
	 * After filterByLocation or filterByCategory runs, exactly one of these is true; it tells the
	 * positive button which of the two checked lists to overwrite.
	 */
	private boolean locationSelected;
	private boolean categorySelected;
	private AlertDialog.Builder builder;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Raw JSON last downloaded or read from preferences; null when offline with nothing cached,
	 * which the set methods turn into an empty list.
	 */
	private String jsonInfoData;
	private String jsonApplyData;

	/**
	 * The handler is created with the activity on the main thread, so handleMessage runs there and
	 * may touch views even when the message was sent from a fetch thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_INFO_DATA:
				// The visibility test drops results for a tab that is no longer shown: if the user
				// taps the right button before the recruitment fetch returns, job_filter is
				// VISIBLE and GET_INFO_DATA is ignored.
				if (job_filter.getVisibility() == View.GONE) {
					setInfoData();
				}
				break;
			case GET_APPLY_DATA:
				if (job_filter.getVisibility() == View.VISIBLE) {
					setApplyData();
				}
				break;
			}
		}
	};
	
	// 运用友盟分析
		@Override
		public void onResume() {
			super.onResume();
			// Paired with the onPause call below so the analytics agent can time each visit to
			// this screen.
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
		setContentView(R.layout.activity_job);
		// 遍历控件
		context = this;
		// All title views must be looked up before initTitle, because its call to leftSelected
		// restyles them and starts the first fetch.
		job_title_return = (ImageView) this.findViewById(R.id.job_title_return);
		job_title_function = (ImageView) this
				.findViewById(R.id.job_title_function);
		job_title_left_button = (Button) this
				.findViewById(R.id.job_title_left_button);
		job_title_right_button = (Button) this
				.findViewById(R.id.job_title_right_button);
		job_edit = (ClearEditText) this.findViewById(R.id.job_edit);
		job_list = (ListView) this.findViewById(R.id.job_list);
		job_filter = (TextView) this.findViewById(R.id.job_filter);
		// 初始化
		initTitle();
		initView();
	}

	// 标题栏
	private void initTitle() {
		// 返回键
		job_title_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JobActivity.this.finish();
			}
		});
		// 右上角搜索键
		job_title_function.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// 默认选择左按钮，即查看招聘按钮
		leftSelected();
		// The recruitment tab is already selected by the call above; each later tap reselects a
		// tab and fetches its data again, even if that tab was already showing.
		job_title_left_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leftSelected();
			}
		});
		job_title_right_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rightSelected();
			}
		});
	}

	// 分组内容
	private void initView() {
		// 通过输入文字筛选列表项
		job_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps an entry when its name, content or company contains the query as typed, or
				// when the getPingYin form of the query is a prefix of the getPingYin form of that
				// field. For example, a query matching part of only one company name leaves just
				// that post in filterData. An empty query restores the full mApplyData. The fields
				// are cast straight from the maps, so every entry needs non-null name, content and
				// company, which setApplyData provides.
				String editString = job_edit.getText().toString();
				String editStringPinyin = PinyinUtil.getPingYin(editString);
				if (!editString.equals("")) {
					List<Map<String, Object>> filterData = new ArrayList<Map<String, Object>>();
					for (Map<String, Object> cur : mApplyData) {
						String name = (String) (cur.get("name"));
						String content = (String) (cur.get("content"));
						String company = (String) (cur.get("company"));
						String namePinyin = PinyinUtil.getPingYin(name);
						String contentPinyin = PinyinUtil.getPingYin(content);
						String companyPinyin = PinyinUtil.getPingYin(company);
						if (name.contains(editString)
								|| content.contains(editString)
								|| company.contains(editString)
								|| namePinyin.startsWith(editStringPinyin)
								|| contentPinyin.startsWith(editStringPinyin)
								|| companyPinyin.startsWith(editStringPinyin)) {
							filterData.add(cur);
						}
					}
					// A fresh adapter replaces mApplyAdapter; the click listener from setApplyData
					// reads rows through the adapter, so a tap opens the filtered post rather than
					// the one at the same index in mApplyData.
					mApplyAdapter = new JobApplyListAdapter(JobActivity.this,
							filterData);
				} else {
					mApplyAdapter = new JobApplyListAdapter(JobActivity.this,
							mApplyData);
				}
				job_list.setAdapter(mApplyAdapter);
			}
		});

		// Dialog for filter
		builder = new AlertDialog.Builder(this);
		// 筛选条件
		job_filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each open inflates a new dialog view onto the single builder, then switches it
				// to the location list. filterByLocation must come after initDialog because it
				// writes to the dialog views just found. Earlier ticks are not restored, since the
				// adapter is rebuilt.
				initDialog();
				filterByLocation();
				builder.show();
			}
		});

	}

	// Dialog控件
	private void initDialog() {
		View dialogView = getLayoutInflater().inflate(
				R.layout.dialog_job_filter, null);
		builder.setView(dialogView);
		// 定义Dialog的控件
		dialog_job_location = (LinearLayout) dialogView
				.findViewById(R.id.dialog_job_location);
		dialog_job_location_text = (TextView) dialogView
				.findViewById(R.id.dialog_job_location_text);
		dialog_job_location_divider = dialogView
				.findViewById(R.id.dialog_job_location_divider);
		dialog_job_category = (LinearLayout) dialogView
				.findViewById(R.id.dialog_job_category);
		dialog_job_category_text = (TextView) dialogView
				.findViewById(R.id.dialog_job_category_text);
		dialog_job_category_divider = dialogView
				.findViewById(R.id.dialog_job_category_divider);
		dialog_job_list = (ListView) dialogView
				.findViewById(R.id.dialog_job_list);
		// Dialog的筛选属性切换
		dialog_job_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				filterByLocation();
			}
		});
		dialog_job_category.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				filterByCategory();
			}
		});
		// On confirm, only the tab showing at that moment is saved: its list is cleared and
		// refilled with the labels whose flag is true, so flags [true, false, true] over labels
		// [A, B, C] give [A, C]. The other tab's list keeps whatever an earlier confirm stored.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (locationSelected) {
					checkedLocations.clear();
					for (int i = 0; i < mDialogAdapter.getCheckedList().size(); i++) {
						if (mDialogAdapter.getCheckedList().get(i)) {
							checkedLocations.add(mDialogData.get(i));
						}
					}
					if (!checkedLocations.isEmpty()) {
						Log.v("@@@@@@", "checkedLocations: "
								+ checkedLocations.toString());
					}
				}
				if (categorySelected) {
					checkedCategories.clear();
					for (int i = 0; i < mDialogAdapter.getCheckedList().size(); i++) {
						if (mDialogAdapter.getCheckedList().get(i)) {
							checkedCategories.add(mDialogData.get(i));
						}
					}
					if (!checkedCategories.isEmpty()) {
						Log.v("@@@@@@", "checkedCategories: "
								+ checkedCategories.toString());
					}
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	// 属性：地点
	private void filterByLocation() {
		// Switches the dialog to the location tab by highlighting its label and divider and
		// dimming the other. It replaces the list with a new adapter, so ticks made on the other
		// tab are dropped.
		locationSelected = true;
		categorySelected = false;
		dialog_job_location_text.setTextColor(0xFF55BB22);
		dialog_job_location_divider.setVisibility(View.VISIBLE);
		dialog_job_category_text.setTextColor(0xFF333333);
		dialog_job_category_divider.setVisibility(View.GONE);
		mDialogData.clear();
		mDialogData.add("全部城市");// 全部城市选项单独考虑
		mDialogData.add("杭州市");
		mDialogData.add("宁波市");
		mDialogData.add("温州市");
		mDialogData.add("嘉兴市");
		mDialogData.add("台州市");
		mDialogData.add("湖州市");
		mDialogData.add("绍兴市");
		mDialogData.add("金华市");
		mDialogData.add("衢州市");
		mDialogData.add("舟山市");
		mDialogData.add("丽水市");
		mDialogData.add("无锡市");
		mDialogData.add("苏州市");
		mDialogData.add("南京市");
		mDialogData.add("北京市");
		mDialogData.add("上海市");
		mDialogData.add("广州市");
		mDialogData.add("深圳市");
		mDialogData.add("天津市");
		mDialogData.add("其他");
		mDialogAdapter = new JobFilterListAdapter(this, mDialogData);
		dialog_job_list.setAdapter(mDialogAdapter);
		// 点击ListView切换CheckBox的状态
		dialog_job_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Toggles the tapped row's checkbox view directly. Row 0 is the all-cities row,
				// and ticking or clearing it sets every flag the same way. Clearing any other row
				// also clears the row 0 flag, so all-cities never stays ticked beside an unticked
				// city. Ticking a row never re-ticks row 0, even when it completes the set.
				CheckBox checkBox = (CheckBox) view
						.findViewById(R.id.job_filter_item_check);
				checkBox.setChecked(!checkBox.isChecked());
				// 单独考虑全部城市选项
				if (position == 0) {
					// 刷新ListView
					mDialogAdapter.notifyDataSetChanged();
					// 全部城市CheckBox状态
					mDialogAdapter.setAllChecked(checkBox.isChecked());
				} else {
					// 其他城市被取消选中时，全部城市也取消选中
					if (!checkBox.isChecked()) {
						mDialogAdapter.setFirstItemChecked(false);
						mDialogAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	// 属性：类型
	private void filterByCategory() {
		// Works like filterByLocation, but for six time-range rows, where row 0 is the no-limit
		// entry.
		categorySelected = true;
		locationSelected = false;
		dialog_job_location_text.setTextColor(0xFF333333);
		dialog_job_location_divider.setVisibility(View.GONE);
		dialog_job_category_text.setTextColor(0xFF55BB22);
		dialog_job_category_divider.setVisibility(View.VISIBLE);
		mDialogData.clear();
		mDialogData.add("时间不限");// 时间不限选项单独考虑
		mDialogData.add("一月以内");
		mDialogData.add("两周以内");
		mDialogData.add("一周以内");
		mDialogData.add("三天以内");
		mDialogData.add("今天");
		mDialogAdapter = new JobFilterListAdapter(this, mDialogData);
		dialog_job_list.setAdapter(mDialogAdapter);
		// 点击ListView切换CheckBox的状态
		dialog_job_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Uses the same toggle rules as the location list, with the no-limit row in place
				// of all-cities.
				CheckBox checkBox = (CheckBox) view
						.findViewById(R.id.job_filter_item_check);
				checkBox.setChecked(!checkBox.isChecked());
				// 单独考虑时间不限选项
				if (position == 0) {
					// 先刷新ListView
					mDialogAdapter.notifyDataSetChanged();
					// 再设置所有CheckBox状态
					mDialogAdapter.setAllChecked(checkBox.isChecked());
				} else {
					// 其他选项被取消选中时，时间不限也取消选中
					if (!checkBox.isChecked()) {
						mDialogAdapter.setFirstItemChecked(false);
						mDialogAdapter.notifyDataSetChanged();
					}
				}
			}
		});

	}

	/**
	 * Loads the recruitment JSON. With an active network, a new thread downloads it, stores the
	 * raw string under JobActivity_info and posts GET_INFO_DATA. Otherwise it reads the cached
	 * string, which is null before any successful download. Both paths end in the same handler
	 * message, so setInfoData runs on the main thread either way.
	 */
	private void getInfoDataFromUrl() {
		// 获取app首选项
		preferences = context.getSharedPreferences(
				getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		editor = preferences.edit();
		// 判断是否联网
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isAvailable()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					JsonData jsonData = new JsonData(Utils.UrlPrefix
							+ "/index.php/?g=mobile&m=user&a=newsJob");
					// Written off the main thread; setInfoData reads it only once the message sent
					// below is handled.
					jsonInfoData = jsonData.getJson();
					// 保存本次获取的数据到首选项
					editor.putString("JobActivity_info", jsonInfoData);
					editor.commit();
					handler.sendEmptyMessage(GET_INFO_DATA);
				}
			}).start();
		} else {
			jsonInfoData = preferences.getString("JobActivity_info", null);
			handler.sendEmptyMessage(GET_INFO_DATA);
		}
	}

	// 查看招聘列表填充
	private void setInfoData() {
		// Parses jsonInfoData into one map per notice and only when status is 1. A missing key
		// throws JSONException and ends the loop, so if the third entry lacks seeNum, the first
		// two stay listed. The adapter and click listener are set whatever the outcome, so a null
		// or failed parse shows an empty list.
		mInfoData.clear();
		if (jsonInfoData != null) {
			try {
				// 创建json对象
				JSONObject jsonObject = new JSONObject(jsonInfoData);
				if (jsonObject.getInt("status") == 1) {
					JSONArray jsonArray = jsonObject.getJSONArray("recruitList");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = (JSONObject) jsonArray
								.opt(i);
						Map<String, Object> temp = new HashMap<String, Object>();
						temp.put("title", jsonObject2.getString("recruitName"));
						temp.put("source", jsonObject2.getString("userName"));
						temp.put("date", jsonObject2.getString("recruitTime"));
						temp.put("read_number", jsonObject2.getString("seeNum"));
						// recruitId is kept so the click handler below can pass it on to the
						// detail screen.
						temp.put("recruitId", jsonObject2.getString("recruitId"));
						mInfoData.add(temp);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			mInfoAdapter = new JobInfoListAdapter(this,
					mInfoData);
			job_list.setAdapter(mInfoAdapter);
			job_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					Intent intent = new Intent(JobActivity.this,
							JobDetailsActivity.class);
					 // Indexing mInfoData directly matches the adapter because the recruitment
					 // list is never filtered. Both extras are sent as strings; JobDetailsActivity
					 // parses recruitId as an int and reads the title from the recruitTltie key.
					 intent.putExtra("recruitId", mInfoData.get(position)
							 .get("recruitId")+"");
					 intent.putExtra("recruitTltie", mInfoData.get(position)
							 .get("title")+"");
					startActivity(intent);
					}
			});
	}

	/**
	 * Same flow as getInfoDataFromUrl, but for the post list, cached under JobActivity_apply and
	 * announced with GET_APPLY_DATA.
	 */
	private void getApplyDataFromUrl() {
		// 获取app首选项
		preferences = context.getSharedPreferences(
				getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		editor = preferences.edit();
		// 判断是否联网
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isAvailable()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					JsonData jsonData = new JsonData(Utils.UrlPrefix
							+ "/index.php/?g=mobile&m=index&a=job");
					jsonApplyData = jsonData.getJson();
					// 保存本次获取的数据到首选项
					editor.putString("JobActivity_apply", jsonApplyData);
					editor.commit();
					handler.sendEmptyMessage(GET_APPLY_DATA);
				}
			}).start();
		} else {
			jsonApplyData = preferences.getString("JobActivity_apply", null);
			handler.sendEmptyMessage(GET_APPLY_DATA);
		}
	}

	// 申请兼职列表填充
	private void setApplyData() {
		// Builds one map per post with the same status check and the same partial result on a
		// JSONException as setInfoData. Rebuilding the adapter here also drops any search filter,
		// though the text stays in job_edit.
		mApplyData.clear();
		if (jsonApplyData != null) {
			try {
				// 创建json对象
				JSONObject jsonObject = new JSONObject(jsonApplyData);
				if (jsonObject.getInt("status") == 1) {
					JSONArray jsonArray = jsonObject.getJSONArray("postList");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = (JSONObject) jsonArray
								.opt(i);
						Map<String, Object> temp = new HashMap<String, Object>();
						temp.put("name", jsonObject2.getString("postName"));
						// content is always stored empty, so the substring test in the search box
						// can only match on name or company.
						temp.put("content", "");
						temp.put("company", jsonObject2.getString("companyName"));
						temp.put("date", jsonObject2.getString("postTime"));
						temp.put("read_number", jsonObject2.getString("seeNum"));
						temp.put("postId", jsonObject2.getString("postId"));
						mApplyData.add(temp);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			mApplyAdapter = new JobApplyListAdapter(this,
					mApplyData);
			job_list.setAdapter(mApplyAdapter);
			job_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					Intent intent = new Intent(JobActivity.this,
							PostDetailsActivity.class);
					 // Reads the row through the adapter, so the right post opens after a search
					 // has shrunk the list; the post name travels under the recruitTltie key.
					 intent.putExtra("postId", ((Map<?, ?>) parent.getItemAtPosition(position))
							 .get("postId")+"");
					 intent.putExtra("recruitTltie", ((Map<?, ?>) parent.getItemAtPosition(position))
							 .get("name")+"");
					startActivity(intent);
					}
			});
	}

	// 选择查看招聘
	private void leftSelected() {
		// Shows the recruitment tab. Hiding job_filter marks this tab as active for the handler,
		// and hiding job_edit keeps the post search out of view here.
		job_title_left_button
				.setBackgroundResource(R.drawable.button_job_title_left_white);
		job_title_left_button.setTextColor(0xFF55BB22);
		job_title_right_button
				.setBackgroundResource(R.drawable.button_job_title_right_green);
		job_title_right_button.setTextColor(0xFFFFFFFF);
		job_title_function.setVisibility(View.GONE);
		job_filter.setVisibility(View.GONE);
		job_edit.setVisibility(View.GONE);
		getInfoDataFromUrl();
		
	}

	// 选择申请兼职
	private void rightSelected() {
		// Shows the post tab. The search icon's listener is replaced here with one that toggles
		// the search box, overriding the one set in initTitle; this method does not show the box
		// itself.
		job_title_right_button
				.setBackgroundResource(R.drawable.button_job_title_right_white);
		job_title_right_button.setTextColor(0xFF55BB22);
		job_title_left_button
				.setBackgroundResource(R.drawable.button_job_title_left_green);
		job_title_left_button.setTextColor(0xFFFFFFFF);
		job_title_function.setVisibility(View.VISIBLE);
		job_title_function.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (job_edit.getVisibility() == View.GONE) {
					job_edit.setVisibility(View.VISIBLE);
				} else {
					job_edit.setVisibility(View.GONE);
				}
			}
		});
		job_filter.setVisibility(View.VISIBLE);
		getApplyDataFromUrl();

	}

	// 搜索框可见时按后退键先隐藏搜索框
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first hides a visible search box and consumes the key. Otherwise, or for any other
		// key, the default handling runs, so a second Back leaves the screen.
		boolean isConsumed = false;
		if (job_edit.getVisibility() == View.VISIBLE && keyCode == KeyEvent.KEYCODE_BACK) {
			isConsumed = true;
			job_edit.setVisibility(View.GONE);
		}else{
			isConsumed = super.onKeyDown(keyCode, event) ;
		}
		return isConsumed;
	}

}
