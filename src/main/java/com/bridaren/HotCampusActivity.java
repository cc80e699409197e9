/*
 * Lists hot camps page by page in a grid, with an optional camp-name search. refresh and search
 * each start a thread that requests page pageIndex. intList parses the reply into new rows and
 * hands them to handler, which appends them to mData on the UI thread, rebuilds the adapter and
 * advances pageIndex. When scrolling stops on the last loaded row, the next page loads, using
 * searchKeyWord when it is set. Submitting a search or clearing the box first resets the paging
 * state and mData.
 */
package com.bridaren;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.adapters.CampusListNewsAdapter;
import com.bridaren.common.JsonData;
import com.bridaren.common.Utils;
import com.bridaren.view.MyGridView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotCampusActivity extends ParentActivity {

	private TextView title_option;
	private ImageView title_return;
	private TextView title_text;
	private ImageView title_function;

	private EditText campus_search_edit;
	private MyGridView campus_list;
	private LinearLayout campus_progress_layout;

	private JsonData jsonData;
	private SharedPreferences preferences;

	private Context context;
	private View getMoreView;
	private TextView getMoreText;
	private ProgressBar getMoreProgressBar;

	/**
	 * Screen width in pixels, passed to each new CampusListNewsAdapter.
	 */
	int wh;
	
	/**
	 * These strings are both the JSON field names read in intList and the keys of each row map.
	 * The exception is IMG, whose value is stored under "cimg".
	 */
	private String ID = "id";
	private String IMG = "img";
	private String THUMB_IMG = "thumb_img";
	private String CAMP_NAME = "camp_name";
	private String FOUNDER_NAME = "founder_name";
	private String TEL = "tel";
	private String CAMP_CONTENT = "camp_content";
	private String ADDTIME = "addtime";
	private String TSUM = "Tsum";
	private String JOINSTATUS = "JoinStatus";
	private String TSTATUS = "Tstatus";


	/**
	 * Static, so the values are shared by every instance of this activity. onCreate, a new search
	 * and clearing the search box each reset them to page 1 with more pages expected.
	 */
	private static int pageIndex = 1;
	private static boolean hasMorePages = true;
	private int lastItemIndex; // 当前页的最后一条数据的索引
	/**
	 * Set before a request thread starts and cleared by handler on any reply, so the scroll
	 * listener does not start another load while one is pending.
	 */
	private boolean isLoading = false;
	/**
	 * Null means the unfiltered hot list; otherwise further pages come from search with this
	 * keyword.
	 */
	private String searchKeyWord = null;

	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private final int SUCCESS = 1;
	private final int NO_MORE_PAGE = 2;
	private final int FAIL = 0;
	/**
	 * Request code that onActivityResult checks before removing a row.
	 */
	private final int MESSAGE_DETAIL = 3;

	private String path;
	private CampusListNewsAdapter mAdapter;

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
		setContentView(R.layout.activity_hot_campus);
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		wh = display.getWidth();

		context = this;

		title_return = (ImageView) findViewById(R.id.title_return);
		title_return.setVisibility(View.VISIBLE);
		title_return.setImageResource(R.drawable.return_button);
		title_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("热门营地");
		title_option = (TextView) findViewById(R.id.title_option);
		title_option.setVisibility(View.INVISIBLE);
		title_function = (ImageView) findViewById(R.id.title_function);
		title_function.setVisibility(View.INVISIBLE);
		campus_search_edit = (EditText) findViewById(R.id.campus_hot_search_edit);
		campus_search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Both the send and the search keyboard actions restart paging for the typed
				// keyword. Returning false lets the editor also apply its default handling of the
				// action.
				if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_SEARCH) {
					String keyWord = campus_search_edit.getText().toString();
					searchKeyWord = keyWord;
					getMoreText.setText("加载更多...");
					getMoreProgressBar.setVisibility(View.VISIBLE);
					hasMorePages = true;
					pageIndex = 1;
					getMoreView.setVisibility(View.VISIBLE);
					mData.clear();
					search(keyWord);
				}
				return false;
			}
		});
		campus_list = (MyGridView) findViewById(R.id.campus_hot_list);
		campus_progress_layout = (LinearLayout) findViewById(R.id.campus_hot_progress_layout);

		// The footer holds the loading text and spinner; handler switches them to the no-more
		// state and back.
		getMoreView = LayoutInflater.from(context).inflate(R.layout.list_get_more, null);
		getMoreText = (TextView) getMoreView.findViewById(R.id.getMoreText);
		getMoreText.setText("加载更多...");
		getMoreProgressBar = (ProgressBar) getMoreView.findViewById(R.id.getMoreProgressBar);
		getMoreProgressBar.setVisibility(View.VISIBLE);
		hasMorePages = true;
		pageIndex = 1;
		getMoreView.setVisibility(View.VISIBLE);

		campus_list.setSelected(true);

		campus_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int arg3) {
				// For example, firstVisibleItem 5 with 7 visible items gives 12, which matches
				// mData.size() when 12 items are loaded.
				lastItemIndex = firstVisibleItem + visibleItemCount;

				campus_list.setFirstItemIndex(firstVisibleItem);
			}

			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				// 事先检查确认是否处于不忙状态
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// The next page loads only after scrolling stops with the last data row
					// reached, and only while hasMorePages is set and no page request is pending.
					if (lastItemIndex == mData.size() && hasMorePages && !isLoading) {
						// 开始读取数据
						if (searchKeyWord != null) {
							search(searchKeyWord);
						} else {
							refresh();
						}
					}
				}
			}
		});

		campus_search_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Emptying the box drops the keyword and reloads the unfiltered list from page 1.
				if (s.length() == 0) {
					searchKeyWord = null;
					getMoreText.setText("加载更多...");
					getMoreProgressBar.setVisibility(View.VISIBLE);
					hasMorePages = true;
					pageIndex = 1;
					getMoreView.setVisibility(View.VISIBLE);
					mData.clear();
					refresh();
				}
			}
		});
		// Loads the first page of the unfiltered list.
		mData.clear();
		refresh();
	}

	/**
	 * The keyword is URL-encoded as UTF-8 so names with spaces or non-ASCII characters fit in the
	 * query. The reply goes through the same intList path as refresh.
	 */
	private void search(final String keyWord) {
		isLoading = true;
		new Thread() {
			@Override
			public void run() {
				try {
					intList(new JsonData(Utils.UrlPrefix + "/index.php?g=mobile&m=camp&a=camp_list&hot=hot&curPage=" + pageIndex
							+ "&campname=" + URLEncoder.encode(keyWord, "utf-8")).getJson());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void refresh() {
		isLoading = true;
		getMoreView.setVisibility(View.VISIBLE);
		preferences = context.getSharedPreferences(getString(R.string.preference_file_key),
				context.MODE_PRIVATE);
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(context.CONNECTIVITY_SERVICE);
		connectivityManager.getActiveNetworkInfo();
		new Thread() {
			@Override
			public void run() {
				// pageIndex is read when the thread runs, so it holds the value handler left after
				// the last successful page.
				String path = Utils.UrlPrefix + "/index.php?g=mobile&m=camp&a=camp_list&hot=hot"
						+ "&curPage=" + pageIndex;
				Log.v("@@@@@@", "path: " + path);
				jsonData = new JsonData(path);
				json = jsonData.getJson();
				intList(json);
			}
		}.start();
	}

	private String json = null;

	/**
	 * Runs on the loading thread and only builds a new list and posts it, leaving handler to
	 * change mData on the UI thread. A null reply, a status other than 1, a JSONException or a
	 * NullPointerException each send FAIL.
	 */
	private void intList(String json) {
		ArrayList<Map<String, Object>> moreData = new ArrayList<Map<String, Object>>();

		if (json != null) {
			Log.v("Kite", "campus json is " + json);
			try {
				JSONObject jsonObject = new JSONObject(json);
				int status = jsonObject.getInt("status");
				if (status == 1) {
					JSONArray campusArray = jsonObject.getJSONArray("camplist");
					// Pages hold 10 camps, so a shorter page is the last. For example, 7 rows set
					// hasMorePages to false but are still delivered with SUCCESS, and handler then
					// shows the no-more text.
					if (campusArray.length() < 10) { // 少于10条表示没有更多数据了
						hasMorePages = false;
					}
					for (int i = 0; i < campusArray.length(); ++i) {
						JSONObject curObject = campusArray.getJSONObject(i);
						Map<String, Object> temp = new HashMap<String, Object>();
						temp.put(ID, curObject.getString(ID));
						temp.put("cimg", Utils.UrlPrefix + "/" + curObject.getString(IMG));
						temp.put(THUMB_IMG, Utils.UrlPrefix + "/" + curObject.getString(THUMB_IMG));
						temp.put(CAMP_NAME, curObject.getString(CAMP_NAME));
						temp.put(FOUNDER_NAME, curObject.getString(FOUNDER_NAME));
						temp.put(TEL, curObject.getString(TEL));
						temp.put(CAMP_CONTENT, curObject.getString(CAMP_CONTENT));
						temp.put(ADDTIME, curObject.getString(ADDTIME));
						temp.put(TSUM, curObject.getString(TSUM));
						temp.put(JOINSTATUS, curObject.getString(JOINSTATUS));
						moreData.add(temp);
					}
					// An empty camplist resets pageIndex to 1 and reports NO_MORE_PAGE instead of
					// SUCCESS.
					if (!moreData.isEmpty()) {
						// 将下一页数据存入集合
						handler.obtainMessage(SUCCESS, moreData).sendToTarget();
					} else {
						pageIndex = 1;
						hasMorePages = false;
						handler.sendEmptyMessage(NO_MORE_PAGE);
					}
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
			} catch (NullPointerException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
			}
		} else {
			handler.sendEmptyMessage(FAIL);
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Cleared first, so any outcome, FAIL included, lets the next scroll try again.
			isLoading = false;
			switch (msg.what) {
			case FAIL:
				campus_progress_layout.setVisibility(View.GONE);
				Toast.makeText(context, "网络有问题哦，请稍后再试╮(╯﹏╰）╭", Toast.LENGTH_LONG).show();
				break;
			case SUCCESS:
				// Rows are appended after those from earlier pages, and a new adapter over the
				// whole list replaces the old one.
				mData.addAll((List<Map<String, Object>>) msg.obj);
				campus_progress_layout.setVisibility(View.GONE);
				mAdapter = new CampusListNewsAdapter(context, mData, wh);
				campus_list.setAdapter(mAdapter);
				if (!hasMorePages) {
					getMoreText.setText("没有更多了");
					getMoreProgressBar.setVisibility(View.GONE);
				}
				campus_list.onRefreshComplete();
				campus_list.setVisibility(View.VISIBLE);
				// 使刷新完成之后处于最新的地方
				campus_list.setSelection(lastItemIndex + 1);

				campus_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
						// pos is used directly as an index into mData. The row's id, name, cimg,
						// content and JoinStatus are passed on as strings.
						if (pos <= mData.size()) {
							Intent intent = new Intent(context, CampusDetailActivity.class);
							intent.putExtra("id", mData.get(pos).get("id").toString());
							intent.putExtra("camp_name", mData.get(pos).get("camp_name").toString());
							intent.putExtra("cimg", mData.get(pos).get("cimg").toString());
							intent.putExtra("camp_content",
									mData.get(pos).get("camp_content").toString());
							intent.putExtra("JoinStatus", mData.get(pos).get("JoinStatus").toString());
							startActivity(intent);
						}
					}
				});

				getMoreView.setVisibility(View.GONE);
				getMoreText.setText("加载更多...");
				getMoreProgressBar.setVisibility(View.VISIBLE);

				// Advanced only on SUCCESS, so after a FAIL the same page is requested again on
				// the next load.
				pageIndex += 1;
				break;

			// Reached when a page came back empty; the footer switches to the no-more state and a
			// toast reports that there is no data.
			case NO_MORE_PAGE:
				campus_progress_layout.setVisibility(View.GONE);
				getMoreText.setText("没有更多了");
				getMoreProgressBar.setVisibility(View.GONE);
				Toast.makeText(context, "没有数据", Toast.LENGTH_LONG).show();
				break;
			}
		};
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == MESSAGE_DETAIL && resultCode == RESULT_OK) {
			// - 取出索引值 then set mData -
			int itemIndex = data.getIntExtra("itemIndex", -1);
			if (itemIndex != -1) {
				mData.remove(itemIndex - 1);
				// - notifyData Changed -
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
