/*
 * Shows two tabs of job listings in one shared ListView: the left tab lists recruitment news, and
 * the right tab lists job posts with a search box and a filter dialog. Selecting a tab fetches
 * JSON on a background thread when a network is active and caches it in shared preferences; with
 * no network it reads the cached copy instead. Either way it then posts a message to the handler.
 * The handler uses the filter view's visibility to tell which tab is current, parses the JSON into
 * row maps and swaps in the matching adapter and click listener. The text watcher filters the
 * loaded post rows locally, and the dialog records the checked cities or time ranges when
 * confirmed.
 */
package com.bridaren;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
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

public class JobcyActivity extends ParentActivity {
	/**
	 * Message codes posted once the news or post JSON is ready; the handler's switch dispatches on
	 * them.
	 */
	private static final int GET_INFO_DATA = -1;
	private static final int GET_APPLY_DATA = -2;
	private Context context;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private ImageView job_title_return;
	private ImageView job_title_function;
	private Button job_title_left_button;
	private Button job_title_right_button;
	private ClearEditText job_edit;
	private ListView job_list;
	private TextView job_filter;
	/**
	 * Raw JSON replies, written by the fetch threads or read from the cache, then parsed on the
	 * main thread by setInfoData and setApplyData.
	 */
	private String jsonInfoData;
	private String jsonApplyData;
	/**
	 * Both lists are cleared and refilled in place. The news click listener indexes mInfoData by
	 * position; the post click listener reads the row the list shows, which may be filtered.
	 */
	private List<Map<String, Object>> mInfoData = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> mApplyData = new ArrayList<Map<String, Object>>();
	private JobInfoListAdapter mInfoAdapter;
	private JobApplyListAdapter mApplyAdapter;
	private JobFilterListAdapter mDialogAdapter;
	private AlertDialog.Builder builder;
	private LinearLayout dialog_job_location;
	private TextView dialog_job_location_text;
	private View dialog_job_location_divider;
	private LinearLayout dialog_job_category;
	private TextView dialog_job_category_text;
	private View dialog_job_category_divider;
	private ListView dialog_job_list;
	/**
	 * Labels of the filter list now shown in the dialog; the confirm handler maps the adapter's
	 * checked flags back to these by index, so both must come from the same list.
	 */
	private List<String> mDialogData = new ArrayList<String>();
    /**
     * Tells the confirm handler whether the checked rows are cities or time ranges; once the
     * dialog has been opened, exactly one of the two is true.
     */
    private boolean locationSelected;
    private boolean categorySelected;
    /**
     * Filled only when the dialog is confirmed and cleared whenever a filter tab is built, so they
     * hold only the selection of the tab shown at confirm time.
     */
    private List<String> checkedLocations = new ArrayList<String>();
    private List<String> checkedCategories = new ArrayList<String>();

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
		setContentView(R.layout.activity_jobcy);
		context = this;
		job_title_return = (ImageView) findViewById(R.id.jobcy_title_return);
		job_title_function = (ImageView) findViewById(R.id.jobcy_title_function);
		job_title_left_button = (Button) findViewById(R.id.jobcy_title_left_button);
		job_title_right_button = (Button) findViewById(R.id.jobcy_title_right_button);
		job_edit = (ClearEditText) findViewById(R.id.jobcy_edit);
		job_list = (ListView) findViewById(R.id.jobcy_list);
		job_filter = (TextView) findViewById(R.id.jobcy_filter);

		// initTitle selects the left tab, which starts the news fetch, so all views must be bound
		// before it runs.
		initTitle();
		initView();
	}

	private void initTitle() {
		job_title_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JobcyActivity.this.finish();
			}
		});

		job_title_function.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		// The activity starts on the news tab; rightSelected later replaces the empty listener set
		// on the function icon above.
		leftSelected();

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

	private void initView() {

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
				// Filtering always starts from the full mApplyData, so deleting characters widens
				// the result again.
				String editString = job_edit.getText().toString();// 获取editView中的字符
				String editStringPinyin = PinyinUtil.getPingYin(editString);
				if (!editString.equals("")) {// 判断输入框是否为空，如果不为空，则过滤，否则为全部列表
					List<Map<String, Object>> filterData = new ArrayList<Map<String, Object>>();
					for (Map<String, Object> cur : mApplyData) {
						String name = (String) cur.get("name");
						String content = (String) cur.get("content");
						String company = (String) cur.get("company");
						String namePinyin = PinyinUtil.getPingYin(name);
						String contentPinyin = PinyinUtil.getPingYin(content);
						String companyPinyin = PinyinUtil.getPingYin(company);
						// A row is kept if any field matches; for example, text that appears only
						// in a row's company name still keeps that row. Content is an empty string
						// for every row built by setApplyData.
						if (name.contains(editString)
								|| content.contains(editString)
								|| company.contains(editString)
								|| namePinyin.startsWith(editStringPinyin)
								|| contentPinyin.startsWith(editStringPinyin)
								|| companyPinyin.startsWith(editStringPinyin)) {
							filterData.add(cur); // 如果名称、内容、公司名包含过滤字或其拼音以过滤字拼音开头，则加入过滤列表
						}
					}
					// A new adapter is set instead of changing mApplyData, so the full list stays
					// intact for the next edit and for the post click listener, which reads rows
					// through the adapter.
					mApplyAdapter = new JobApplyListAdapter(JobcyActivity.this,
							filterData);// 创建新的适配器
				} else {
					mApplyAdapter = new JobApplyListAdapter(JobcyActivity.this,
							mApplyData);
				}
				job_list.setAdapter(mApplyAdapter);
			}
		});

		// One builder is reused; each filter click gives it a freshly inflated view and buttons
		// before show creates a new dialog.
		builder = new AlertDialog.Builder(this);

		job_filter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Order matters: initDialog binds the dialog views that filterByLocation colours
				// and fills, so the dialog always opens on the city tab with nothing recorded.
				initDialog();
				filterByLocation();
				builder.show();// 创建对话框
			}
		});
	}

	private void initDialog() {
		View dialogView = getLayoutInflater()
				.inflate(R.layout.dialog_job_filter, null);

		builder.setView(dialogView);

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

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
                // Only the tab shown when confirm is pressed is read; switching tabs before
                // confirming rebuilt the adapter and dropped the other tab's checks.
                if (locationSelected == true) {
                    checkedLocations.clear();
                	// Index j of the adapter's checked flags names the same row as
                	// mDialogData.get(j), since the adapter was built from that list; the
                	// select-all row at index 0 is copied like any other row when checked.
                	for (int j = 0; j < mDialogAdapter.getCheckedList().size(); j++) {
                		if (mDialogAdapter.getCheckedList().get(j)) {
                			checkedLocations.add(mDialogData.get(j));
                		}
	                }
                	if (!checkedLocations.isEmpty()) {
                		Log.v("@@@@@@", "checkedLocations: " + checkedLocations.toString());
                	}
                }	

                if (categorySelected == true) {
                	checkedCategories.clear();
                	for (int j=0; j<mDialogAdapter.getCheckedList().size(); j++) {
                		if (mDialogAdapter.getCheckedList().get(j)) {
                			checkedCategories.add(mDialogData.get(j));
                		}
                	}
                	
                	if (!checkedCategories.isEmpty()) {
                		Log.v("@@@@@@", "checkedCategories: " + checkedCategories.toString());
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

	private void filterByLocation() {
		// Marks the city tab active for the confirm handler, then turns its header green and shows
		// its divider while greying the other header.
		locationSelected = true;
		categorySelected = false;
		
		dialog_job_location_text.setTextColor(0xff55BB22);
		dialog_job_location_divider.setVisibility(View.VISIBLE);
		dialog_job_category_text.setTextColor(0xff333333);
		dialog_job_category_divider.setVisibility(View.GONE);

		// 添加列表到对话框ListView
		mDialogData.clear();
		// Row 0 is the select-all entry handled by the item click listener below; the last row is
		// a catch-all.
		mDialogData.add("全部城市");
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
		// A new adapter is made on each tab switch, so earlier checks are lost; both recorded
		// lists are cleared to match.
		mDialogAdapter = new JobFilterListAdapter(this, mDialogData);
		checkedCategories.clear();
		checkedLocations.clear();
		dialog_job_list.setAdapter(mDialogAdapter);

		dialog_job_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CheckBox checkBox = (CheckBox) view
						.findViewById(R.id.job_filter_item_check);
				// The row's checkbox is toggled first and its new state drives the adapter.
				// Tapping row 0 checks or unchecks every row, while unchecking any other row
				// clears row 0 so select-all no longer shows as chosen.
				checkBox.setChecked(!checkBox.isChecked());
				if (position == 0) {
					mDialogAdapter.notifyDataSetChanged();
					mDialogAdapter.setAllChecked(checkBox.isChecked());// listView全选或全不选
				} else if (!checkBox.isChecked()) {
					mDialogAdapter.setFirstItemChecked(false);
					mDialogAdapter.notifyDataSetChanged();
				}
			}
		});

	}

	private void filterByCategory() {
		// Mirrors filterByLocation with time-range rows; row 0, the no-limit entry, acts as
		// select-all.
		categorySelected = true;
		locationSelected = false;
		
		dialog_job_location_text.setTextColor(0xff333333);
		dialog_job_location_divider.setVisibility(View.GONE);
		dialog_job_category_text.setTextColor(0xff55BB22);
		dialog_job_category_divider.setVisibility(View.VISIBLE);

		// 添加列表到对话框ListView
		mDialogData.clear();
		mDialogData.add("时间不限");
		mDialogData.add("一月以内");
		mDialogData.add("两周以内");
		mDialogData.add("一周以内");
		mDialogData.add("三天以内");
		mDialogData.add("今天");
		mDialogAdapter = new JobFilterListAdapter(this, mDialogData);
		checkedLocations.clear();
		checkedCategories.clear();
		dialog_job_list.setAdapter(mDialogAdapter);

		dialog_job_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CheckBox checkBox = (CheckBox) view
						.findViewById(R.id.job_filter_item_check);
				checkBox.setChecked(!checkBox.isChecked());
				// Same select-all rule as the city list.
				if (position == 0) {
					mDialogAdapter.notifyDataSetChanged();
					mDialogAdapter.setAllChecked(checkBox.isChecked());
				} else if (!checkBox.isChecked()) {
					mDialogAdapter.setFirstItemChecked(false);
					mDialogAdapter.notifyDataSetChanged();
				}
			}
		});

	}

	private void getInfoDataFromUrl() {
		// The editor is kept in a field so the fetch thread can write the reply to the cache.
		preferences = context.getSharedPreferences(
				getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		editor = preferences.edit();
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Online path: the fetch runs on a new thread so the main thread is not blocked, then
		// caches the reply and posts GET_INFO_DATA so that parsing and adapter changes happen on
		// the main thread through the handler.
		if (info != null && info.isAvailable()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					JsonData jsonData = new JsonData(Utils.UrlPrefix
							+ "/index.php/?g=mobile&m=cyjobnews&a=jobnewlist");
					jsonInfoData = jsonData.getJson();
					editor.putString("JobActivity_info", jsonInfoData);
					editor.commit();
					handler.sendEmptyMessage(GET_INFO_DATA);
				}
			}).start();

		} else {
			// Offline path: falls back to the last cached reply; if none was ever stored this is
			// null and setInfoData shows an empty list.
			jsonInfoData = preferences.getString("JobActivity_info", null);
			handler.sendEmptyMessage(GET_INFO_DATA);
		}

	}

	private void setInfoData() {
		// The list is cleared first, so a null reply, a status other than 1 or a parse error
		// leaves no stale rows; a JSONException midway keeps the rows added before it.
		mInfoData.clear();
		if (jsonInfoData != null) {
			try {
				JSONObject jsonObject = new JSONObject(jsonInfoData);
				int status = jsonObject.getInt("status");
				if (status == 1) {
					JSONArray jsonArray = jsonObject.getJSONArray("recruitList");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
						Map<String, Object> temp = new HashMap<String, Object>();
						temp.put("title", jsonObject2.getString("recruitName"));
						// The news JSON has no source field, so the adapter gets an empty one.
						temp.put("source", "");
						temp.put("date", jsonObject2.getString("recruitTime"));
						temp.put("read_number", jsonObject2.getString("seeNum"));
						temp.put("recruitId", jsonObject2.getString("recruitId"));
						mInfoData.add(temp);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The adapter and click listener are replaced each time because the ListView is shared
		// with the post tab, which sets its own.
		mInfoAdapter = new JobInfoListAdapter(this, mInfoData);
		job_list.setAdapter(mInfoAdapter);
		job_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(JobcyActivity.this,
						JobcyDetailsActivity.class);
				// Values are passed as strings; JobcyDetailsActivity parses recruitId with
				// Integer.parseInt and reads the title under the same recruitTltie key.
				intent.putExtra("recruitId", mInfoData.get(position)
						.get("recruitId") + "");
				intent.putExtra("recruitTltie", mInfoData.get(position)
						.get("title") + "");
				startActivity(intent);
			}
		});
	}

	private void getApplyDataFromUrl() {
		preferences = context.getSharedPreferences(
				getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		editor = preferences.edit();
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					JsonData jsonData = null;
					// A non-blank search box adds its trimmed, URL-encoded text as the key
					// parameter; only page 1 is requested either way.
					if (!job_edit.getText().toString().trim().equals("")) {
						jsonData = new JsonData(
								"http://h.jobportal.example/index.php/?g=mobile&m=cyjobnews&a=job&key="
										+ Uri.encode(job_edit.getText().toString().trim())
										+ "&curPage=1");
					} else {
						jsonData = new JsonData(
								"http://h.jobportal.example/index.php/?g=mobile&m=cyjobnews&a=job&curPage=1");
					}
					jsonApplyData = jsonData.getJson();
					editor.putString("JobActivity_apply", jsonApplyData);
					editor.commit();
					handler.sendEmptyMessage(GET_APPLY_DATA);
				}
			}).start();

		} else {
			// The post reply is cached under its own key, so the two tabs keep separate cached
			// copies.
			jsonApplyData = preferences.getString("JobActivity_apply", null);
			handler.sendEmptyMessage(GET_APPLY_DATA);
		}
	}

	private void setApplyData() {
		mApplyData.clear();
		if (jsonApplyData != null) {
			try {
				JSONObject jsonObject = new JSONObject(jsonApplyData);
				int status = jsonObject.getInt("status");
				if (status == 1) {
					JSONArray jsonArray = jsonObject.getJSONArray("postList");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
						Map<String, Object> temp = new HashMap<String, Object>();
						temp.put("name", jsonObject2.getString("postName"));
						// The post reply carries no content or read count, so both are empty
						// strings, though the search still tests content.
						temp.put("content", "");
						temp.put("company", jsonObject2.getString("companyName"));
						temp.put("date", jsonObject2.getString("postTime"));
						temp.put("read_number", "");
						temp.put("postId", jsonObject2.getString("postId"));
						mApplyData.add(temp);
                    }
                }
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Rebuilding from the full mApplyData drops any search filter applied before the reload.
		mApplyAdapter = new JobApplyListAdapter(this, mApplyData);
		job_list.setAdapter(mApplyAdapter);

		job_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(JobcyActivity.this,
						PostcyDetailsActivity.class);
				// The row is read through the adapter instead of mApplyData, so the right post
				// opens while search has filtered the list.
				intent.putExtra("postId", ((Map<?, ?>) parent.getItemAtPosition(position)).get("postId")
						+ "");
				intent.putExtra("recruitTltie", ((Map<?, ?>) parent.getItemAtPosition(position))
						.get("name") + "");
				startActivity(intent);
			}
		});
	}

	/**
	 * The handler is created with the activity on the main thread, so messages from the fetch
	 * threads are handled there. The filter view is visible only on the post tab, so a reply for a
	 * tab no longer shown is dropped. For example, tapping the right tab before the news reply
	 * arrives makes the filter visible, and the later GET_INFO_DATA is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_INFO_DATA:
				if (job_filter.getVisibility() == View.GONE) {
					setInfoData();
				}
				break;
			case GET_APPLY_DATA:
				if (job_filter.getVisibility() == View.VISIBLE) {
					setApplyData();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The left tab hides the search toggle, the search box and the filter, then loads recruitment
	 * news.
	 */
	private void leftSelected() {
		job_title_left_button
				.setBackgroundResource(R.drawable.button_job_title_left_white);
		job_title_left_button.setTextColor(0xff55BB22);
		job_title_right_button
				.setBackgroundResource(R.drawable.button_job_title_right_green);
		job_title_right_button.setTextColor(0xffffffff);

		job_title_function.setVisibility(View.GONE);
		job_filter.setVisibility(View.GONE);
		job_edit.setVisibility(View.GONE);

		getInfoDataFromUrl();

	}

	/**
	 * Highlights the right tab, shows the search toggle and the filter, then fetches job posts;
	 * the search box keeps the hidden state leftSelected gave it until the toggle is tapped.
	 */
	private void rightSelected() {
		job_title_right_button
				.setBackgroundResource(R.drawable.button_job_title_right_white);
		job_title_right_button.setTextColor(0xff55BB22);
		job_title_left_button
				.setBackgroundResource(R.drawable.button_job_title_left_green);
		job_title_left_button.setTextColor(0xffffffff);

		job_title_function.setVisibility(View.VISIBLE);
		// Replaces the empty listener from initTitle; each tap flips the search box between
		// visible and gone.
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

		// The handler reads this visibility as the current tab, so it must be set before the fetch
		// can post GET_APPLY_DATA.
		job_filter.setVisibility(View.VISIBLE);

		getApplyDataFromUrl();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back first closes an open search box and consumes the key; only a second press reaches
		// the default handling.
		if (job_edit.getVisibility() == View.VISIBLE && keyCode == KeyEvent.KEYCODE_BACK) {
			job_edit.setVisibility(View.GONE);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
