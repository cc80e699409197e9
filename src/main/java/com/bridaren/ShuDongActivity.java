/*
 * Shows a paged, searchable list of posts fetched as JSON from a remote endpoint, with links to a
 * detail screen, a compose screen and a saved-posts screen. Every load goes through getShudong,
 * which builds the URL from curPage and the search text on a worker thread and posts the outcome
 * to handler. On the main thread, handler appends the parsed rows to mDataList, advances curPage
 * and hands a copy to Myadapter. Search edits and onRestart reset curPage to 1 and clear mDataList
 * before reloading, and the loads counter lets only the newest request's reply take effect.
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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.common.IntervalUtil;
import com.bridaren.common.JsonData;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShuDongActivity extends ParentActivity {

	private ImageView title_return;

	private TextView title_text, title_right_text;

	private ListView listview;

	private LinearLayout progress_layout;
	
	private EditText searchEdit;

	private View getMoreView;

	/**
	 * Every row fetched so far, in page order, each map holding the string fields contid, userid,
	 * content, Tsum and addtime; the adapter renders its own copy of this list, refreshed after
	 * each successful load.
	 */
	private List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();

	/**
	 * Next page to request, starting at 1; it only advances when a page arrives, so a failed load
	 * asks for the same page again.
	 */
	int curPage = 1;
	private int loads; // the latest list load; replies to earlier ones are dropped

	/**
	 * Codes the worker thread puts in Message.what for handler to switch on.
	 */
	private static final int SUCCESS = 1000;

	private static final int FAIL = 1001;

	private Myadapter adapter;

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
		setContentView(R.layout.activity_shudong);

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
		title_text.setText("树洞");

		title_right_text = (TextView) findViewById(R.id.title_right_text);
		title_right_text.setVisibility(View.VISIBLE);
		title_right_text.setText("发布信息");
		title_right_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ShuDongActivity.this,
						ShuDongAddActivity.class));
			}
		});

		// Footer row shown while a further page loads; it starts hidden, and getShudong shows it
		// only once more than nine rows are listed.
		getMoreView = LayoutInflater.from(this).inflate(
				R.layout.list_get_more, null);
		getMoreView.setVisibility(View.GONE);

		progress_layout = (LinearLayout) findViewById(R.id.shudong_progress_layout);
		progress_layout.setVisibility(View.VISIBLE);

		listview = (ListView) findViewById(R.id.shudong_list);
		// The footer sits after the data rows, so its position equals the row count, which the
		// scroll listener relies on.
		listview.addFooterView(getMoreView);
		adapter = new Myadapter(ShuDongActivity.this);
		listview.setAdapter(adapter);
		listview.setOnScrollListener(onScrolllistener);
		listview.setOnItemClickListener(onItemClickListener);
		
		searchEdit = (EditText) findViewById(R.id.shudong_search_edit);
		searchEdit.addTextChangedListener(textWatcherListener);
		
		LinearLayout shoucang_btn = (LinearLayout) findViewById(R.id.shudong_shoucang_btn);
		shoucang_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ShuDongActivity.this, ShuDongShouCangActivity.class));
			}
		});

		getShudong();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back to this screen, for instance after posting from ShuDongAddActivity, reloads
		// from page 1 so newly added posts appear.
		curPage = 1;
		mDataList.clear();
		getShudong();
	}
	
	TextWatcher textWatcherListener = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Each edit restarts the search at page 1; requests for earlier text still in flight
			// carry older load numbers, so handler ignores their replies.
			curPage = 1;
			mDataList.clear();
			getShudong();
		}
	};

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// The footer's item is null rather than a Map, so taps on it return here.
			if (!(parent.getItemAtPosition(position) instanceof Map)) {
				return;
			}
			Intent intent = new Intent(ShuDongActivity.this, ShuDongDetailActivity.class);
			// The row is the one the list shows, which stays until a reload replaces it.
			intent.putExtra("contid", ((Map<?, ?>) parent.getItemAtPosition(position)).get("contid").toString());
			intent.putExtra("userid", ((Map<?, ?>) parent.getItemAtPosition(position)).get("userid").toString());
			// This screen always sends top_id as an empty string.
			intent.putExtra("top_id", "");
			intent.putExtra("content", ((Map<?, ?>) parent.getItemAtPosition(position)).get("content").toString());
			intent.putExtra("Tsum", ((Map<?, ?>) parent.getItemAtPosition(position)).get("Tsum").toString());
			intent.putExtra("addtime", ((Map<?, ?>) parent.getItemAtPosition(position)).get("addtime").toString());
			startActivity(intent);
		}
	};

	private void getShudong() {
		// The captured number travels back in msg.arg1, where handler compares it with loads.
		final int load = ++loads;
		// A first load or a fresh search starts with an empty list, so the footer stays hidden
		// then.
		if (mDataList.size() > 9) {
			getMoreView.setVisibility(View.VISIBLE);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = "http://api.campus.example/index.php?g=mobile&m=hole&a=hole_list";
				try {
					// curPage and the search box are read on the worker thread when it runs, not
					// when getShudong was called.
					path += "&curPage=" + curPage;
					// Empty search text leaves the content parameter off; if encoding throws, it
					// is also left off and the request still goes out.
					if (searchEdit.getText().toString().length() != 0) {
						path += "&content="
								+ URLEncoder.encode(searchEdit.getText()
										.toString(), "utf-8");
					}
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				// A null reply is reported as FAIL, the same as a status other than 1 or malformed
				// JSON.
				JsonData jsonData = new JsonData(path);
				String json = jsonData.getJson();
				Message msg = handler.obtainMessage();
				msg.arg1 = load;
				if (json != null) {
					try {
						JSONObject result = new JSONObject(json);
						int status = result.getInt("status");
						if (status != 1) {
							msg.what = FAIL;
						} else {
							msg.what = SUCCESS;
							// Only the holelist array is passed on; if it is missing, the
							// JSONException turns the result into FAIL.
							msg.obj = result.getJSONArray("holelist");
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

	AbsListView.OnScrollListener onScrolllistener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// load the next page once the footer row becomes visible
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& mDataList.size() > 9) {
				// With the footer at index mDataList.size(), this holds when the footer is the
				// last visible row; for example, 20 loaded rows put the footer at position 20.
				if ((view.getLastVisiblePosition() == mDataList.size())) {
					getShudong();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Stale replies return here before any view is touched, so an older search cannot
			// change what the newest one shows.
			if (msg.arg1 != loads) return;
			progress_layout.setVisibility(View.GONE);
			getMoreView.setVisibility(View.GONE);
			switch (msg.what) {
			case SUCCESS:
				// A successful reply advances the page even when its array is empty.
				curPage++;
				JSONArray jsonarray = (JSONArray) msg.obj;
				for (int i = 0; i < jsonarray.length(); i++) {
					try {
						// A row missing any field throws inside this try and is skipped on its
						// own; the rows before and after it are still added.
						Map<String, Object> data = new HashMap<String, Object>();
						data.put("contid", jsonarray.getJSONObject(i).getString("contid"));
						data.put("userid", jsonarray.getJSONObject(i).getString("userid"));
						data.put("content", jsonarray.getJSONObject(i).getString("content"));
						data.put("Tsum", jsonarray.getJSONObject(i).getString("Tsum"));
						data.put("addtime", jsonarray.getJSONObject(i).getString("addtime"));
						mDataList.add(data);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// setData copies the list, so clearing mDataList does not change the rows on
				// screen until the next successful load replaces them.
				adapter.setData(mDataList);
				adapter.notifyDataSetChanged();

				break;
			// On failure curPage and mDataList are left unchanged, so bringing the footer into
			// view again retries the same page.
			case FAIL:
				Toast.makeText(ShuDongActivity.this, "获取信息失败",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	public class Myadapter extends BaseAdapter {
		private LayoutInflater inflater;
		/**
		 * The adapter's own snapshot of the rows; it starts empty, so getCount returns 0 before
		 * the first load.
		 */
		private List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();
		private Context context;

		public Myadapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		public void setData(List<Map<String, Object>> data) {
			this.mDataList = new ArrayList<Map<String, Object>>(data);
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated once and then recycled; the holder kept in the view's tag avoids
			// repeated findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater
						.inflate(R.layout.shudong_list_item, null);
				holder.timeTV = (TextView) convertView.findViewById(R.id.shudong_item_time);
				holder.contentTV = (TextView) convertView.findViewById(R.id.shudong_item_content);
				holder.tsumTV = (TextView) convertView.findViewById(R.id.shudong_item_tsum);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// addtime is read as seconds since the epoch and multiplied by 1000 for Date, so a
			// value of 90 becomes 90000 milliseconds.
			long time = Long.parseLong(mDataList.get(position)
					.get("addtime").toString());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String date = sdf.format(new Date(time * 1000));
			// The formatted local time string goes to IntervalUtil.getInterval, and the row shows
			// whatever text that returns.
			holder.timeTV.setText(IntervalUtil.getInterval(date));
			holder.contentTV.setText(mDataList.get(position).get("content").toString());
			// The reply count is shown with a fixed suffix appended.
			holder.tsumTV.setText(mDataList.get(position).get("Tsum").toString()+"条回复");
			return convertView;
		}

		private class ViewHolder {
			TextView timeTV, contentTV, tsumTV;
		}
	}

}
