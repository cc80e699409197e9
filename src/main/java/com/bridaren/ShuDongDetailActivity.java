/*
 * Shows a hole post and its replies in a paged list, and lets the user switch whether the post is
 * collected. onCreate and onRestart seed mDataList with a header row built from intent extras.
 * getShudongDetail then fetches one page of replies on a worker thread and posts the result to
 * handler, which appends rows, advances curPage, copies the list into Myadapter and picks which
 * collect button is visible. Scrolling onto the footer loads the next page, and tapping the header
 * row opens ShuDongReplyActivity. loading keeps one page load in flight, and requestSeq lets
 * results of a load started before onRestart be ignored.
 */
package com.bridaren;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

public class ShuDongDetailActivity extends ParentActivity {
	private ImageView title_return; // 定义标题栏左侧的返回箭头
	private TextView title_right_text; // 定义标题栏右侧的文字按钮
	private TextView title_text; // 定义标题栏文字
	private List<Map<String, Object>> mDataList; // listview的数据集
	/**
	 * Next page to request, starting at 1; handler advances it only after a successful page, so a
	 * failed load asks for the same page again.
	 */
	int curPage; // 当前页数
	ListView listview;
	Myadapter adapter;
	private View getMoreView; // listview底部加载更多的view
	private LinearLayout progress_layout; // 进度条view
	private static final int SUCCESS = 1000;
	private static final int FAIL = 1001;
	private static final int SHOUCANG_SUCCESS = 1002;
	private static final int SHOUCANG_FAIL = 1003;
	/**
	 * Sent as the collect request's type; handler reads it again when the reply arrives to choose
	 * the button state and the toast.
	 */
	String type = "add"; // 收藏或取消收藏type
	String hole_newsreply = ""; // 树洞回复数据
	String collect = ""; // 是否已收藏
	/**
	 * True from the start of getShudongDetail until handler sees a current SUCCESS or FAIL, which
	 * blocks overlapping page loads.
	 */
	boolean loading; // 是否正在加载回复数据
	/**
	 * Each load captures this value, and handler drops results whose arg1 differs; onRestart bumps
	 * it so loads from before the restart are ignored.
	 */
	int requestSeq; // 当前有效的加载请求序号
	LinearLayout shouCangBtn; // 收藏按钮
	LinearLayout cancelShouCangBtn; // 取消收藏按钮
	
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
		setContentView(R.layout.activity_shudong_detail);
		mDataList = new ArrayList<Map<String, Object>>();
		curPage = 1;

		title_return = (ImageView) findViewById(R.id.title_return); // 标题栏左侧的返回箭头
		title_return.setVisibility(View.VISIBLE);
		title_return.setImageResource(R.drawable.return_button);
		title_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_text = (TextView) findViewById(R.id.title_text); // 标题栏文字
		title_text.setText("回复详情");

		getMoreView = LayoutInflater.from(this).inflate(R.layout.list_get_more,
				null);
		// Kept GONE until a load starts with more than nine rows, and hidden again by handler on
		// every message.
		getMoreView.setVisibility(View.GONE);
		progress_layout = (LinearLayout) findViewById(R.id.shudong_detail_progress_layout); // 进度条view
		progress_layout.setVisibility(View.VISIBLE);
		listview = (ListView) findViewById(R.id.shudong_detail_list);
		// Added before setAdapter so ListView wraps the adapter with it; the footer then sits at
		// the position equal to the adapter count, which the scroll listener tests.
		listview.addFooterView(getMoreView);
		adapter = new Myadapter(ShuDongDetailActivity.this);
		listview.setAdapter(adapter);
		listview.setOnScrollListener(onScrolllistener);
		listview.setOnItemClickListener(onItemClickListener);
		
		shouCangBtn = (LinearLayout) findViewById(R.id.shudong_detail_shoucang_btn);
		shouCangBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// handler shows this button when the server reports collect as 1, so clicking it
				// sends del to remove the collection.
				type = "del";
				shouCangShuDong();	
			}
		});
		cancelShouCangBtn = (LinearLayout) findViewById(R.id.shudong_detail_unshoucang_btn);
		cancelShouCangBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shown when collect is anything but 1; clicking it sends add.
				type = "add";
				shouCangShuDong();	
			}
		});

		// Row 0 of mDataList is the post itself, built from the launching intent's extras, and
		// reply rows follow it; getView and the item click listener both rely on position 0 being
		// this row.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("contid", getIntent().getStringExtra("contid"));
		map.put("userid", getIntent().getStringExtra("userid"));
		map.put("content", getIntent().getStringExtra("content"));
		map.put("Tsum", getIntent().getStringExtra("Tsum"));
		map.put("addtime", getIntent().getStringExtra("addtime"));
		map.put("top_id", getIntent().getStringExtra("top_id"));
		mDataList.add(map);

		getShudongDetail();
	}

	/**
	 * Runs when returning to this screen, for example after posting a reply, and reloads from page
	 * 1. Bumping requestSeq and clearing loading lets the new load start at once while the reply
	 * of any older load is discarded.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		mDataList.clear();
		curPage = 1;
		requestSeq++;
		loading = false;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("contid", getIntent().getStringExtra("contid"));
		map.put("userid", getIntent().getStringExtra("userid"));
		map.put("content", getIntent().getStringExtra("content"));
		map.put("Tsum", getIntent().getStringExtra("Tsum"));
		map.put("addtime", getIntent().getStringExtra("addtime"));
		map.put("top_id", getIntent().getStringExtra("top_id"));
		mDataList.add(map);

		getShudongDetail();
	}

	/**
	 * Starts one page load unless one is already running. seq captures requestSeq at this moment,
	 * so the reply is matched to the state it was issued in. The footer shows only once at least
	 * ten rows exist, for example the header plus nine replies.
	 */
	private void getShudongDetail() {
		if (loading) {
			return;
		}
		loading = true;
		final int seq = requestSeq;
		if(mDataList.size() > 9){
			getMoreView.setVisibility(View.VISIBLE);
		}
		// The network call runs off the UI thread. The result travels back through handler with
		// seq in arg1 and, on success, the raw reply array text and the collect flag in obj.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				String path = "http://h.campus.example/index.php?g=mobile&m=hole&a=hole_newsview";
				path += "&curPage=" + curPage;
				path += "&contid=" + encodeParam(getIntent().getStringExtra("contid"));
				JsonData jsonData = new JsonData(path);
				String json = jsonData.getJson();
				Message msg = handler.obtainMessage();
				msg.arg1 = seq;
				if (json != null) {
					try {
						JSONObject jsonobject = new JSONObject(json);
						// A status other than 1, a missing key or unparsable text all end as FAIL,
						// because getInt and getString throw JSONException on a missing key.
						if (jsonobject.getInt("status") != 1) {
							 msg.what = FAIL;
						} else {
							msg.what = SUCCESS;
							msg.obj = new String[] { jsonobject.getString("hole_newsreply"),
									jsonobject.getString("collect") };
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
		});
		thread.start();
	}
	
	/**
	 * Sends add or del for the current contid and reports SHOUCANG_SUCCESS or SHOUCANG_FAIL. These
	 * messages carry no seq, so handler acts on them whatever onRestart did.
	 */
	private void shouCangShuDong() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				String path = "http://h.campus.example/index.php?g=mobile&m=hole&a=collect";
				path += "&type=" + encodeParam(type);
				path += "&contid=" + encodeParam(getIntent().getStringExtra("contid"));
				JsonData jsonData = new JsonData(path);
				String json = jsonData.getJson();
				Message msg = handler.obtainMessage();
				if (json != null) {
					try {
						JSONObject jsonobject = new JSONObject(json);
						if (jsonobject.getInt("status") != 1) {
							 msg.what = SHOUCANG_FAIL;
						} else {
							msg.what = SHOUCANG_SUCCESS;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what = SHOUCANG_FAIL;
					}
				} else {
					msg.what = SHOUCANG_FAIL;
				}
				handler.sendMessage(msg);

			}
		});
		thread.start();
	}

	/**
	 * String.valueOf turns a null extra into the text null before encoding, so a missing contid is
	 * sent as that word. Empty text is returned only if UTF-8 is reported unsupported.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Created on the main thread, so all message handling, list changes and view updates run
	 * there. Progress and footer are hidden for every message, collect results included.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progress_layout.setVisibility(View.GONE); // 隐藏进度的view
			getMoreView.setVisibility(View.GONE);
			switch (msg.what) {
			case SUCCESS:
				// A stale reply from a load issued before onRestart; loading is left alone because
				// onRestart already reset it for the newer load.
				if (msg.arg1 != requestSeq) {
					break;
				}
				loading = false;
				hole_newsreply = ((String[]) msg.obj)[0];
				collect = ((String[]) msg.obj)[1];
				// Advanced even when the reply array is empty, so the next scroll asks for the
				// page after this one.
				curPage++;
				if (!"".equals(hole_newsreply)) {
					JSONArray jsonarray;
					try {
						jsonarray = new JSONArray(hole_newsreply);
						for (int i = 0; i < jsonarray.length(); i++) {
							// Per-item try: a reply missing any of these keys is skipped, and the
							// rest of the page is still added.
							try {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("replyId", jsonarray.getJSONObject(i)
										.getString("replyId"));
								map.put("b_uid", jsonarray.getJSONObject(i)
										.getString("b_uid"));
								map.put("h_uid", jsonarray.getJSONObject(i)
										.getString("h_uid"));
								map.put("contid", jsonarray.getJSONObject(i)
										.getString("contid"));
								map.put("top_id", jsonarray.getJSONObject(i)
										.getString("top_id"));
								map.put("reply_cont",
										jsonarray.getJSONObject(i).getString(
												"reply_cont"));
								map.put("addtime", jsonarray.getJSONObject(i)
										.getString("addtime"));
								mDataList.add(map);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// The adapter keeps its own copy, so appended rows appear only after this
						// setData call.
						adapter.setData(mDataList);
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				// collect 1 shows shouCangBtn, whose click sends del; any other value shows
				// cancelShouCangBtn, which sends add.
				if("1".equals(collect)){
					shouCangBtn.setVisibility(View.VISIBLE);
					cancelShouCangBtn.setVisibility(View.GONE);
				} else {
					shouCangBtn.setVisibility(View.GONE);
					cancelShouCangBtn.setVisibility(View.VISIBLE);
				}
				break;
			case SHOUCANG_SUCCESS:
				// type still holds the value that was sent. After add, shouCangBtn is shown; after
				// del, cancelShouCangBtn is shown. This matches the mapping used for collect in
				// the SUCCESS case.
				if("add".equals(type)){
					shouCangBtn.setVisibility(View.VISIBLE);
					cancelShouCangBtn.setVisibility(View.GONE);
					Toast.makeText(ShuDongDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
				} else {
					shouCangBtn.setVisibility(View.GONE);
					cancelShouCangBtn.setVisibility(View.VISIBLE);
					Toast.makeText(ShuDongDetailActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
				}
				break;
			case SHOUCANG_FAIL:
				if("add".equals(type)){
					Toast.makeText(ShuDongDetailActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ShuDongDetailActivity.this, "取消收藏失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case FAIL:
				// Only a current failure clears loading and shows a toast; curPage is unchanged,
				// so the next scroll retries the same page.
				if (msg.arg1 != requestSeq) {
					break;
				}
				loading = false;
				Toast.makeText(ShuDongDetailActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};

	AbsListView.OnScrollListener onScrolllistener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// scrollState 0 is SCROLL_STATE_IDLE. The footer sits at position mDataList.size(), so
			// the header plus 10 replies puts it at 11, and the last visible position equals that
			// index only when the footer is on screen.
			if (scrollState == 0 && mDataList.size() > 9) {
				// 滚动到底部时加载下一页
				if (view.getLastVisiblePosition() == mDataList.size()) {
					getShudongDetail();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Only the header row reacts: it opens the reply screen with the post's top_id, its
			// userid as b_uid, and contid. Reply rows and the footer do nothing.
			if (position == 0) {
				Intent intent = new Intent(ShuDongDetailActivity.this,
						ShuDongReplyActivity.class);
				intent.putExtra("top_id", mDataList.get(position).get("top_id")
						.toString());
				intent.putExtra("b_uid", mDataList.get(position).get("userid")
						.toString());
				intent.putExtra("contid", mDataList.get(position).get("contid")
						.toString());
				ShuDongDetailActivity.this.startActivity(intent);
			}
		}
	};

	/**
	 * Holds a snapshot copy of the rows and renders each one with the shudong_list_item layout,
	 * reusing views through ViewHolder.
	 */
	public class Myadapter extends BaseAdapter {
		private List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();
		private LayoutInflater inflater;
		private Context context;

		public Myadapter(Context c) {
			context = c;
			inflater = LayoutInflater.from(c);
		}

		/**
		 * Copies the list, so later changes to the activity's mDataList, such as the clear in
		 * onRestart, do not reach the adapter until the next call.
		 */
		public void setData(List<Map<String, Object>> list) {
			mDataList = new ArrayList<Map<String, Object>>(list);
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mDataList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater
						.inflate(R.layout.shudong_list_item, null);

				viewHolder.timeTV = (TextView) convertView
						.findViewById(R.id.shudong_item_time);
				viewHolder.contentTV = (TextView) convertView
						.findViewById(R.id.shudong_item_content);
				viewHolder.tsumTV = (TextView) convertView
						.findViewById(R.id.shudong_item_tsum);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Row 0 shows the post's content and its reply count; other rows show reply_cont and
			// leave the count empty.
			if (position == 0) {
				// addtime is whole seconds since the epoch, and times 1000 gives milliseconds, so
				// 1500000000 becomes 1500000000000. That value is formatted in the device time
				// zone, then passed to IntervalUtil.getInterval, whose result is shown.
				long time = Long.parseLong(mDataList.get(position)
						.get("addtime").toString());
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String date = sdf.format(new Date(time * 1000L));
				viewHolder.timeTV.setText(IntervalUtil.getInterval(date));

				viewHolder.contentTV.setText(mDataList.get(position)
						.get("content").toString());

				viewHolder.tsumTV.setText(mDataList.get(position).get("Tsum")
						.toString() + "条回复");
			} else {
				long time = Long.parseLong(mDataList.get(position)
						.get("addtime").toString());
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String date = sdf.format(new Date(time * 1000L));
				viewHolder.timeTV.setText(IntervalUtil.getInterval(date));

				viewHolder.contentTV.setText(mDataList.get(position)
						.get("reply_cont").toString());
				viewHolder.tsumTV.setText("");
			}

			return convertView;
		}

		private class ViewHolder {
			/** listitem的信息内容 */
			TextView timeTV;
			TextView contentTV;
			TextView tsumTV;
		}
	}

}
