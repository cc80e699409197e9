/*
 * Shows a campus phone directory: a category list beside the entries of the selected category,
 * plus a search box that filters entries from every category by name or by pinyin. The directory
 * JSON is cached in ACache under a key that includes CollegeFragment.schoolName. onCreate draws
 * any cached copy at once and always starts a network fetch. A successful fetch is cached, then
 * re-parsed through handler on the main thread. getTotalContent parses the JSON into categoryData
 * and totalContentData, which share indexes, and getContent picks one category's entries into
 * contentData.
 */
package com.bridaren;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridaren.adapters.SelectableListAdapter;
import com.bridaren.adapters.YellowPageListAdapter;
import com.bridaren.common.ACache;
import com.bridaren.common.JsonData;
import com.bridaren.common.PinyinUtil;
import com.bridaren.view.ClearEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YellowPageActivity extends ParentActivity {
	private ImageView title_return;
	private TextView title_text;
	private ClearEditText yellow_page_edit;
	private ListView yellow_page_category_list;
	private ListView yellow_page_content_list;

	private SelectableListAdapter categoryAdapter;
	private YellowPageListAdapter contentAdaper;
	private List<String> categoryData = new ArrayList<String>();
	private List<Map<String, Object>> contentData = new ArrayList<Map<String, Object>>();
	/**
	 * One list of entries per category, in the same order as categoryData; each entry map holds
	 * "name" and "tel".
	 */
	private List<List<Map<String, Object>>> totalContentData = new ArrayList<List<Map<String, Object>>>();

	/**
	 * Written by the fetch thread and read on the main thread in getTotalContent.
	 */
	private String jsonString;

	private final static int GET_DATA = -1;

	private Context context;

	private ACache mCache;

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
		setContentView(R.layout.activity_yellow_page);

		context = this;
		mCache = ACache.get(context);

		title_return = (ImageView) findViewById(R.id.title_return);
		title_text = (TextView) findViewById(R.id.title_text);
		yellow_page_edit = (ClearEditText) findViewById(R.id.yellow_page_edit);
		yellow_page_category_list = (ListView) findViewById(R.id.yellow_page_category_list);
		yellow_page_content_list = (ListView) findViewById(R.id.yellow_page_content_list);
		yellow_page_content_list.setDividerHeight(0);

		initTitle();

		jsonString = mCache.getAsString("YellowPageActivity"
				+ CollegeFragment.schoolName);
		// With a cached copy, the page is drawn before the fetch finishes. Without one, the lists
		// stay empty until handler gets GET_DATA.
		if (jsonString != null) {
			getTotalContent();
			initView();
			getData();
		} else {
			getData();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_DATA: {
				// Re-parses the fresh JSON and builds new adapters, so the category selection
				// starts again at position 0.
				if (jsonString != null) {
					getTotalContent();
					initView();
				}
				break;
			}
			}
		}
	};

	private void initTitle() {
		title_return.setVisibility(View.VISIBLE);
		title_return.setImageResource(R.drawable.return_button);
		title_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		title_text.setText("校园黄页");
	}

	/**
	 * Get data from network
	 */
	private void getData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				JsonData jsonData = new JsonData("http://api.campus.example/index.php/?g=mobile&m=index&a=yellowPages");
				jsonString = jsonData.getJson();
				// Only readable responses with status 1 are cached and posted. A failed fetch
				// leaves the cached view untouched.
				try {
					if (!TextUtils.isEmpty(jsonString) && new JSONObject(jsonString).getInt("status") == 1) {
						mCache.put("YellowPageActivity"
								+ CollegeFragment.schoolName, jsonString);
						handler.sendEmptyMessage(GET_DATA);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Initialize Views
	 */
	private void initView() {
		categoryAdapter = new SelectableListAdapter(this, categoryData);
		yellow_page_category_list.setAdapter(categoryAdapter);
		yellow_page_category_list
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int pos, long id) {
						// Closes the keyboard, marks the tapped category and swaps contentData to
						// its entries before refreshing the list.
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								yellow_page_edit.getWindowToken(), 0);
						categoryAdapter.setSelectedIndex(pos);
						getContent(pos);
						contentAdaper.updateListAdapter(contentData);
					}
				});

		// getContent must run before the adapter is created, so the adapter starts with category
		// 0's entries.
		getContent(0);
		contentAdaper = new YellowPageListAdapter(this, contentData);
		yellow_page_content_list.setAdapter(contentAdaper);

		yellow_page_edit.addTextChangedListener(new TextWatcher() {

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
				List<Map<String, Object>> filtedData = new ArrayList<Map<String, Object>>();
				String editString = yellow_page_edit.getText().toString();
				// Empty text restores the selected category's entries and shows the category list
				// again.
				if (editString.equals("")) {
					yellow_page_category_list.setVisibility(View.VISIBLE);
					filtedData = contentData;
				} else {
					yellow_page_category_list.setVisibility(View.GONE);
					// Otherwise every entry in every category is checked. An entry matches when
					// its name contains the typed text, or the pinyin of its name contains the
					// pinyin of the typed text. For example, two categories with 3 and 4 entries
					// mean 7 checks.
					String editPinyin = PinyinUtil.getPingYin(editString);
					for (int i = 0; i < totalContentData.size(); i++) {
						List<Map<String, Object>> tempList = totalContentData
								.get(i);
						for (int j = 0; j < tempList.size(); j++) {
							String curName = (String) tempList.get(j).get(
									"name");
							String curPinyin = PinyinUtil.getPingYin(curName);
							if (curName.contains(editString)
									|| curPinyin.contains(editPinyin)) {
								filtedData.add(tempList.get(j));
							}
						}
					}
				}
				contentAdaper.updateListAdapter(filtedData);
			}
		});
	}

	/**
	 * Processing the total json string
	 */
	private void getTotalContent() {
		// Clearing first means a second parse replaces the categories and entries rather than
		// appending to them.
		categoryData.clear();
		totalContentData.clear();

		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// A status other than 1 leaves both lists empty. A JSONException partway through keeps
			// whatever was added before the error.
			if (jsonObject.getInt("status") == 1) {
				JSONArray jsonArray = jsonObject.getJSONArray("yellowList");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
					categoryData.add(jsonObject2.getString("typeName"));
					JSONArray jsonArray2 = jsonObject2.getJSONArray("yellows");
					List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
					for (int j = 0; j < jsonArray2.length(); j++) {
						JSONObject jsonObject3 = (JSONObject) jsonArray2
								.opt(j);
						Map<String, Object> temp = new HashMap<String, Object>();
						temp.put("tel", jsonObject3.getString("phone"));
						temp.put("name",
								jsonObject3.getString("departmentName"));
						tempList.add(temp);
					}
					totalContentData.add(tempList);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Get the right content(in the form of list of Map) by the given category
	 * position
	 * 
	 * @param index
	 *            position of the category
	 */
	private void getContent(int index) {
		// With no parsed data, contentData keeps its current list; otherwise index must be a valid
		// category position.
		if (totalContentData.size() > 0) {
			List<Map<String, Object>> tempList = totalContentData.get(index);
			contentData = tempList;
		}
	}
}
