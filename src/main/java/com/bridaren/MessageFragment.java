/*
 * Shows the school notice list inside MainActivity, fetching it from the notice endpoint on worker
 * threads. A category picked from the activity's popup menu sets typeid. Each fetch posts a
 * Message to a Handler, which turns the JSON array into row maps and gives them to
 * MessageListAdapter. The paged path appends to mDataMessageList, while the search path replaces
 * mQueryList, and the adapter shows whichever list was set last. onCreateView must run before
 * onActivityCreated, since the latter looks up views in mainView and inflates with context.
 */
package com.bridaren;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bridaren.adapters.MessageListAdapter;
import com.bridaren.common.JsonData;
import com.bridaren.contextmessage.TimeDate;
import com.bridaren.view.MyListView;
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

public class MessageFragment extends ParentFragment {

	private Context context;
	private View mainView;
	private final int REQUESTCODE = 1;

	private MyListView listview;
	private MessageListAdapter myAdapter;
	/**
	 * Rows gathered page by page; each map holds thumbImage, id, title, sendDate, inforUserName
	 * and isRead as strings.
	 */
	private List<Map<String, Object>> mDataMessageList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> mQueryList = new ArrayList<Map<String, Object>>(); // 搜索到的数组
	private static final int GET_NOTICE_SUCCESS = 1000;
	private static final int GET_NOTICE_FAIL = 1001;

	private View getMoreView;

	private int lastItemIndex;
	/**
	 * Raw notifications text handed from the worker thread in getNoticeList to handler; it is
	 * overwritten only on success, so handler reads it only for a success message.
	 */
	String NoticeJSON = "";
	/**
	 * Next page to request: reset to 1 on a new category or cleared search, raised by one after
	 * each successful paged load, and set to 0 when search text is present.
	 */
	int curPage = 1;
	/**
	 * True from the start of getNoticeList until handler receives its reply, so scrolling cannot
	 * start a second overlapping page load.
	 */
	boolean noticeLoading = false;
	MainActivity mainactivity;
	private EditText primaryKey;
	int typeid = 0;
	private LinearLayout progress_layout;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
		// Setting the text notifies textWatcherListener, whose empty-text branch resets to page 1
		// and reloads, so the list is fetched again each time the fragment resumes.
		primaryKey.setText("");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(context, MessageDetailActivity.class);
			// The row comes from the list the adapter shows: the paged list or the search results.
			Map<String, Object> row = (Map<String, Object>) parent.getItemAtPosition(position);
			// A row without data, such as the added footer, gives null and opens nothing.
			if (row == null) {
				return;
			}
			intent.putExtra("id", row.get("id").toString());
			intent.putExtra("title", row.get("title").toString());
			intent.putExtra("from", row.get("inforUserName").toString());

			// The raw sendDate string goes through TimeDate.friendly_time before it is passed as
			// the displayed time.
			intent.putExtra("time", new TimeDate().friendly_time(row.get("sendDate").toString()));
			// When the activity's request flag is 1, the tapped notice is dropped from the paged
			// list; position minus one counts the data from one row below the top, e.g. position 3
			// removes index 2.
			if(mainactivity.request == 1){
				mDataMessageList.remove(position -1); //去掉一个
			}
			startActivityForResult(intent, REQUESTCODE);

		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getMoreView = LayoutInflater.from(context).inflate(
				R.layout.list_get_more, null);
		getMoreView.setVisibility(View.GONE);

		progress_layout = (LinearLayout) mainView
				.findViewById(R.id.message_progress_layout);
		progress_layout.setVisibility(View.VISIBLE);

		primaryKey = (EditText) mainView.findViewById(R.id.message_search_edit);
		primaryKey.addTextChangedListener(textWatcherListener);

		listview = (MyListView) mainView.findViewById(R.id.message_list);
		listview.addFooterView(getMoreView);
		myAdapter = new MessageListAdapter(context);
		listview.setAdapter(myAdapter);
		listview.setSelected(true);

		listview.setOnScrollListener(onScrolllistener);
		listview.setOnItemClickListener(onItemClickListener);
	}

	AbsListView.OnScrollListener onScrolllistener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Paging starts only once at least 10 rows are loaded and scrolling has stopped.
			if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
					&& (mDataMessageList.size() > 9)) {
				// The last visible position equals size + 1 when the footer is on screen with one
				// row ahead of the data; with 10 rows that is position 11.
				if (!noticeLoading && view.getLastVisiblePosition() == mDataMessageList.size() + 1) {
					getNoticeList();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			lastItemIndex = firstVisibleItem + visibleItemCount - 2;
			listview.setFirstItemIndex(firstVisibleItem);
		}
	};

	// 获取可显示的消息列表
	private void getNoticeList() {

		noticeLoading = true;
		mQueryList.clear();
		// The footer spinner shows only for follow-up pages; with fewer than 10 rows it stays
		// hidden.
		if (mDataMessageList.size() > 9) {
			getMoreView.setVisibility(View.VISIBLE);
		}

		new Thread(new Runnable() {
			public void run() {
				String path = "http://app.school.example/"
						+ "index.php?g=mobile&m=notice&a=noticeList";

				path += "&typeid=" + typeid;

				// With search text present, the request asks for page 0 and carries the
				// URL-encoded keyword.
				if (primaryKey.getText().toString().trim().length() != 0) {
					try {
						curPage = 0;
						path += "&primaryKey="
								+ URLEncoder.encode(
										primaryKey.getText().toString(), "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				path += "&curPage=" + curPage;
				JsonData jsonData = new JsonData(path);
				String json = jsonData.getJson();
				Message msg = handler.obtainMessage();
				if (json != null) {
					JSONObject jsonobject;
					try {

						jsonobject = new JSONObject(json);

						// A status other than 1, a null body or unparseable JSON all end as
						// GET_NOTICE_FAIL, which only shows a toast.
						if (jsonobject.getInt("status") != 1) {
							msg.what = GET_NOTICE_FAIL;
						} else {
							msg.what = GET_NOTICE_SUCCESS;
							// getString returns the array's text, which handler parses back into a
							// JSONArray.
							NoticeJSON = jsonobject.getString("notifications");
						}

					} catch (JSONException e) {
						e.printStackTrace();
						msg.what = GET_NOTICE_FAIL;
					}
				} else {
					msg.what = GET_NOTICE_FAIL;
				}
				handler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * Created without a Looper argument, it is bound to the thread that constructs the fragment,
	 * so these UI updates run there and not on the worker.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			noticeLoading = false;
			progress_layout.setVisibility(View.GONE);
			getMoreView.setVisibility(View.GONE);
			switch (msg.what) {
			case GET_NOTICE_SUCCESS:
				// The page advances only on success, so a failed page is requested again on the
				// next scroll.
				curPage++;
				if (!"".equals(NoticeJSON)) {
					// The try surrounds the whole loop, so one malformed item stops parsing and
					// keeps only the rows added before it.
					try {

						JSONArray jsonarray = new JSONArray(NoticeJSON);
						for (int i = 0; i < jsonarray.length(); i++) {
							Map<String, Object> data = new HashMap<String, Object>();
							// thumbImage arrives as a relative path and is prefixed with the
							// server base.
							data.put("thumbImage", "http://app.school.example/"
									+ jsonarray.getJSONObject(i).getString(
											"thumbImage"));
							data.put("id", jsonarray.getJSONObject(i)
									.getString("id"));
							data.put("title", jsonarray.getJSONObject(i)
									.getString("title"));
							data.put("sendDate", jsonarray.getJSONObject(i)
									.getString("sendDate"));
							data.put("inforUserName", jsonarray
									.getJSONObject(i).getString("inforUserName"));
							data.put("isRead", jsonarray.getJSONObject(i)
									.getString("isRead"));
							mDataMessageList.add(data);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Pointing the adapter back at the paged list also replaces any search results on
				// screen.
				myAdapter.setData(mDataMessageList);
				myAdapter.notifyDataSetChanged();
				break;
			case GET_NOTICE_FAIL:
				// Duration 0 is Toast.LENGTH_SHORT.
				Toast.makeText(context, "获取信息失败", 0).show();

				break;

			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState, getActivity());
		context = getActivity();

		mainView = inflater.inflate(R.layout.fragment_message, null);
		// The cast requires MainActivity as host, whose title button and popup menu are wired
		// here.
		mainactivity = (MainActivity) context;

		mainactivity.title_function.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mainactivity.popMenu.showAsDropDown(v);
			}
		});

		// 设置弹出窗体中条目的点击事件
		mainactivity.popMenu.setOnItemClickListener(popmenuItemClickListener);

		return mainView;

	}

	AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mainactivity.popMenu.dismiss();
			// Choosing a category restarts paging from page 1 with empty lists, so rows of
			// different types are never mixed.
			curPage = 1;
			mDataMessageList.clear();
			mQueryList.clear();
			typeid = mainactivity.menuids[position];
			progress_layout.setVisibility(View.VISIBLE);
			getNoticeList();
		}
	};

	// 实现搜索框的 内容 改变的监听
	TextWatcher textWatcherListener = new TextWatcher() {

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
			// Non-empty text runs a one-shot search; emptying the box rebuilds the paged list from
			// page 1.
			if (!primaryKey.getText().toString().equals("")) {
				mQueryList.clear();
				getNoticeListsearch();
			}else if(primaryKey.getText().toString().equals("")){
				curPage = 1;
				mQueryList.clear();
				mDataMessageList.clear();
				getNoticeList();
			}
		}
	};

	// 获取查询结果消息列表
	private void getNoticeListsearch() {

		// Unlike getNoticeList, it sends no curPage and leaves noticeLoading untouched.
		new Thread(new Runnable() {
			public void run() {
				String path = "http://app.school.example/"
						+ "index.php?g=mobile&m=notice&a=noticeList";

				path += "&typeid=" + typeid;

					try {
						path += "&primaryKey="
								+ URLEncoder.encode(
										primaryKey.getText().toString(),
										"utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				JsonData jsonData = new JsonData(path);
				String json = jsonData.getJson();
				Message msg = handlersearch.obtainMessage();
				if (json != null) {
					JSONObject jsonobject;
					try {

						jsonobject = new JSONObject(json);

						if (jsonobject.getInt("status") != 1) {
							msg.what = GET_NOTICE_FAIL;
						} else {
							msg.what = GET_NOTICE_SUCCESS;
							// The array itself travels in msg.obj instead of through a shared
							// field.
							msg.obj = jsonobject.getJSONArray("notifications");
						}

					} catch (JSONException e) {
						e.printStackTrace();
						msg.what = GET_NOTICE_FAIL;
					}
				} else {
					msg.what = GET_NOTICE_FAIL;
				}
				handlersearch.sendMessage(msg);
			}
		}).start();

	}

	private Handler handlersearch = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			progress_layout.setVisibility(View.GONE);
			getMoreView.setVisibility(View.GONE);
			switch (msg.what) {
			case GET_NOTICE_SUCCESS:
				// Each reply replaces the previous results instead of appending to them.
				mQueryList.clear();
				JSONArray jsonarray = (JSONArray) msg.obj;
				for (int i = 0; i < jsonarray.length(); i++) {
					// The try is per item, so a malformed entry is skipped while the rest are
					// still listed.
					try {
						Map<String, Object> data = new HashMap<String, Object>();
						data.put("thumbImage", "http://app.school.example/"
								+ jsonarray.getJSONObject(i).getString(
										"thumbImage"));
						data.put("id", jsonarray.getJSONObject(i)
								.getString("id"));
						data.put("title", jsonarray.getJSONObject(i)
								.getString("title"));
						data.put("sendDate", jsonarray.getJSONObject(i)
								.getString("sendDate"));
						data.put("inforUserName", jsonarray.getJSONObject(i)
								.getString("inforUserName"));
						data.put("isRead", jsonarray.getJSONObject(i)
								.getString("isRead"));
						mQueryList.add(data);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			
				// The adapter now shows the search results in place of the paged list, until
				// handler sets the paged list again.
				myAdapter.setData(mQueryList);
				myAdapter.notifyDataSetChanged();
				break;
			case GET_NOTICE_FAIL:
				Toast.makeText(context, "获取信息失败", 0).show();

				break;

			}
		}
	};
}
