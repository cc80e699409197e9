/*
 * Shows a searchable, paged list of clubs and opens a club's detail screen when a row is tapped.
 * getSheTuanList fetches one page on a background thread and tags the request with the current
 * search counter. The handler drops any reply whose tag no longer matches, then appends the rows
 * to mDataList and hands a copy to the adapter. curPage, search and mDataList are shared by the
 * text watcher, the scroll listener and the handler. Each edit of the search box resets them to
 * page 1 before fetching again.
 */
package com.bridaren;

import android.annotation.SuppressLint;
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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.utils.RoundImageView;
import com.bridaren.common.JsonData;
import com.nostra13.universalimageloader.core.ImageLoader;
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

// 社团列表页面
public class SheTuanActivity extends ParentActivity {
	private TextView title_text, title_option;
	private ImageView title_return, title_function;
	private ListView listview;
	private EditText searchEdit;
	private Myadapter adapter;
	/**
	 * Rows from every page loaded so far for the current search. Each row is a map with keys id,
	 * name, img (a full image URL) and content.
	 */
	private List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();
	private final static int SUCCESS = 1000;
	private final static int FAIL = 1001;
	/**
	 * The next page to request. It is reset to 1 by a new search and advanced only by a successful
	 * reply.
	 */
	int curPage = 1;
	/** Bumped by every change of the search text; replies to an older search are dropped. */
	private int search;
	/**
	 * List footer with a loading indicator. While it is visible a page load is in flight, and the
	 * scroll listener uses that to avoid starting a second load.
	 */
	private View getMoreView;
	private LinearLayout progress_layout;

	/*
	 * 友盟页面统计
	 */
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

	/*
	 * 监听器,检测EditText内容是否变化,如果有变化则从第一页重新加载列表
	 */
	TextWatcher textWatcherListener = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The counter is bumped before getSheTuanList runs, so the new request carries the new
			// tag and any older request still running is ignored when it answers.
			curPage = 1;
			search++;
			mDataList.clear();
			getSheTuanList();
		}
	};

	/*
	 * OnItemClickListener,监听listview点击事件
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The footer sits at position getCount(), one past the last data row, so a tap on it
			// is ignored here.
			if (position >= adapter.getCount()) {
				return;
			}
			Intent sgIntent = new Intent(SheTuanActivity.this,
					SheTuanDetailActivity.class);
			sgIntent.putExtra("id",((Map<?, ?>) adapter.getItem(position)).get("id").toString());
			startActivity(sgIntent);
		}
	};

	/*
	 * OnScrollListener,拖动Listview时执行,
	 * 当滑动到Listview底部时,自动加载更多社团信息
	 */
	AbsListView.OnScrollListener onScrolllistener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 自动获取新数据
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// A load starts only when the list has at least ten rows, no load is running, and
				// the footer is the last visible item. For example, with 10 rows the footer is at
				// position 10, so scrolling until it shows fetches page curPage.
				if (mDataList.size() > 9
						&& getMoreView.getVisibility() != View.VISIBLE
						&& view.getLastVisiblePosition() == mDataList.size()) {
					getSheTuanList();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 holds the search counter captured when the request began. For example, typing
			// "a" then "ab" moves search 0→1→2, so a late reply tagged 1 is discarded.
			if (msg.arg1 != search) {
				return;
			}
			// Both indicators are hidden for any current reply, success or failure, which also
			// lets the scroll listener trigger the next load.
			progress_layout.setVisibility(View.GONE);
			getMoreView.setVisibility(View.GONE);
			// Because curPage only advances on success, after a failure the next scroll or edit
			// requests the same page again.
			switch (msg.what) {
			case SUCCESS:
				// 如果成功获取到社团信息,将获取到的社团放入mDataList,并用Myadapter显示在UI界面
				curPage++;
				JSONArray jsonarray = (JSONArray) msg.obj;
				for (int i = 0; i < jsonarray.length(); i++) {
					try {
						// All fields are read before the row is added, so a club missing any of
						// them is skipped instead of half-filled.
						Map<String, Object> data = new HashMap<String, Object>();
						data.put("id", jsonarray.getJSONObject(i).getString("mid"));
						data.put("name", jsonarray.getJSONObject(i).getString("name"));
						data.put("img","http://h.campus.example/"+jsonarray.getJSONObject(i).getString("img"));
						data.put("content", jsonarray.getJSONObject(i).getString("content"));
						mDataList.add(data);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				// The adapter keeps its own copy. After a search is cleared, the old rows stay on
				// screen until a success reaches this line.
				adapter.setData(mDataList);
				adapter.notifyDataSetChanged();
				break;
			case FAIL:
				Toast.makeText(SheTuanActivity.this, "获取信息失败", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_she_tuan);

		// 初始化标题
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
		title_text.setText("社团列表");
		title_option = (TextView) findViewById(R.id.title_option);
		title_option.setVisibility(View.INVISIBLE);
		title_function = (ImageView) findViewById(R.id.title_function);
		title_function.setVisibility(View.INVISIBLE);

		// 初始化Loading显示View
		getMoreView = LayoutInflater.from(this).inflate(
				R.layout.list_get_more, null);
		getMoreView.setVisibility(View.GONE);

		// 初始化进度条
		progress_layout = (LinearLayout) findViewById(R.id.shetuan_progress_layout);
		progress_layout.setVisibility(View.VISIBLE);

		// 初始化listview
		listview = (ListView) findViewById(R.id.shetuan_list);
		listview.addFooterView(getMoreView);
		adapter = new Myadapter(this);
		listview.setAdapter(adapter);
		listview.setOnScrollListener(onScrolllistener);
		listview.setOnItemClickListener(onItemClickListener);

		// 初始化搜索框
		searchEdit = (EditText) findViewById(R.id.shetuan_search_edit);
		searchEdit.addTextChangedListener(textWatcherListener);

		// 获取网络数据
		getSheTuanList();
	}

	// 从网络上获取社团列表信息
	private void getSheTuanList() {
		// The footer is shown only for loads after the list already holds ten or more rows. The
		// first page relies on progress_layout instead.
		if (mDataList.size() > 9) {
			getMoreView.setVisibility(View.VISIBLE);
		}
		// The counter is read on the UI thread before the thread starts. The worker reports it
		// back in arg1 so the handler can compare it with the latest value.
		final int tag = search;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = "http://h.campus.example/index.php?g=mobile&m=community&a=community_list";
				try {
					// The query carries the page number and, only when the search box is
					// non-empty, the UTF-8 URL-encoded keyword.
					path += "&curPage=" + curPage;
					if (searchEdit.getText().toString().length() != 0) {
						path += "&keyword="
								+ URLEncoder.encode(searchEdit.getText()
										.toString(), "utf-8");
					}
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				JsonData jsonData = new JsonData(path);
				String json = jsonData.getJson();
				// A null reply, a status other than 1, or unparsable JSON all become FAIL. Only
				// status 1 passes the community_list array to the handler.
				Message msg = handler.obtainMessage();
				msg.arg1 = tag;
				if (json != null) {
					try {
						JSONObject object = new JSONObject(json);
						if (object.getInt("status") != 1) {
							msg.what = FAIL;
						} else {
							msg.what = SUCCESS;
							msg.obj = object.getJSONArray("community_list");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what = FAIL;
					}
				} else {
					msg.what = FAIL;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Binds each row map to a list item that shows the round icon, the name and the content.
	 */
	public class Myadapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;
		private List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();

		public Myadapter(Context c) {
			context = c;
			inflater = LayoutInflater.from(c);
		}

		/**
		 * A copy is made so that later changes to the activity's list do not affect the adapter
		 * until setData is called again.
		 */
		public void setData(List<Map<String, Object>> mDataList) {
			this.mDataList = new ArrayList<Map<String, Object>>(mDataList);
		}

		public int getCount() {
			return mDataList.size();
		}

		public Object getItem(int arg0) {
			return mDataList.get(arg0);
		}

		/**
		 * The row position doubles as the id. The click listener reads the club id from the row
		 * map instead.
		 */
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder holder;
			// A recycled view keeps its child views in a ViewHolder tag, so findViewById runs only
			// when a row is first inflated.
			if (view == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.shetuan_list_item, null);
				holder.iconRV = (RoundImageView) view
						.findViewById(R.id.shetuan_list_item_icon);
				holder.nameTV = (TextView) view
						.findViewById(R.id.shetuan_list_item_name);
				holder.descriptionTV = (TextView) view
						.findViewById(R.id.shetuan_list_item_description);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			ImageLoader
					.getInstance()
					.displayImage(mDataList.get(position).get("img").toString(),
							holder.iconRV);
			holder.nameTV.setText(mDataList.get(position).get("name").toString());
			holder.descriptionTV.setText(mDataList.get(position).get("content").toString());
			return view;
		}

		private class ViewHolder {
			RoundImageView iconRV;
			TextView nameTV, descriptionTV;
		}
	}
}
