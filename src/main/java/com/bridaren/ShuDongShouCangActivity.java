/*
 * Shows a paged list of the user's collected tree-hole posts. getShuDongShouCang fetches one page
 * on a worker thread and posts SUCCESS with the collect_list array, or FAIL, to handler. On the
 * main thread, handler appends the parsed rows to mDataList, advances curPage and gives the
 * adapter a fresh copy. Scrolling to the footer loads the next page, and onRestart reloads from
 * page 1. Tapping a row opens ShuDongDetailActivity with that row's fields, and the loading flag
 * keeps the scroll trigger from starting a second request while one is pending.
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

import com.bridaren.common.JsonData;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 树洞收藏夹
 */
public class ShuDongShouCangActivity extends ParentActivity {

	private ImageView title_return;
	private TextView title_text;
	private LinearLayout progress_layout;
	private ListView listview;
	/**
	 * Rows fetched so far, in page order; a tap reads the row the list shows instead, which stays
	 * until a reload replaces it.
	 */
	private List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();
	private Myadapter adapter;
	/**
	 * Footer row shown while a later page loads. As a footer it sits at position mDataList.size(),
	 * just after the last data row, and the scroll check depends on that.
	 */
	private View getMoreView;
	
	/**
	 * Next page to request, starting at 1. It is advanced only when a reply succeeds, so a page
	 * that failed is requested again on the next load.
	 */
	int curPage = 1;
	
	/** True while a request is in flight; set and cleared on the main thread. */
	private boolean loading = false;
	
	/**
	 * Message codes that the worker thread sends to handler; any other value is ignored there.
	 */
	private static final int SUCCESS = 1000;
	private static final int FAIL = 1001;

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
		setContentView(R.layout.activity_shudong_shoucang);
		
		// 标题栏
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
		title_text.setText("收藏夹");
		
		// Inflated without a parent and hidden, so it takes no space during the first load, which
		// uses progress_layout instead.
		getMoreView = LayoutInflater.from(this).inflate(R.layout.list_get_more, null);
		getMoreView.setVisibility(View.GONE);
		
		progress_layout = (LinearLayout) findViewById(R.id.shudong_shoucang_progress_layout);
		progress_layout.setVisibility(View.VISIBLE);
		listview = (ListView) findViewById(R.id.shudong_shoucang_list);
		listview.addFooterView(getMoreView);
		
		adapter = new Myadapter(this);
		listview.setAdapter(adapter);
		listview.setOnScrollListener(onScrolllistener);
		listview.setOnItemClickListener(onItemClickListener);
		
		getShuDongShouCang();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		//刷新数据
		curPage = 1;
		mDataList.clear();
		getShuDongShouCang();
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The footer has no data item, so getItemAtPosition returns null for it, and a tap on
			// the "more" row does nothing.
			if (parent.getItemAtPosition(position) == null) {
				return;
			}
			Intent intent = new Intent(ShuDongShouCangActivity.this, ShuDongDetailActivity.class);
			// The handler stores all five keys for every row it keeps, so these lookups find a
			// value. top_id is always sent empty from this screen.
			intent.putExtra("contid", ((Map<?, ?>) parent.getItemAtPosition(position)).get("contid").toString());
			intent.putExtra("userid", ((Map<?, ?>) parent.getItemAtPosition(position)).get("userid").toString());
			intent.putExtra("top_id", "");
			intent.putExtra("content", ((Map<?, ?>) parent.getItemAtPosition(position)).get("content").toString());
			intent.putExtra("Tsum", ((Map<?, ?>) parent.getItemAtPosition(position)).get("Tsum").toString());
			intent.putExtra("addtime", ((Map<?, ?>) parent.getItemAtPosition(position)).get("addtime").toString());
			startActivity(intent);
		}
	};
	
	AbsListView.OnScrollListener onScrolllistener = new AbsListView.OnScrollListener() {
	    @Override 
	    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	    	
	    }

	    @Override 
	    public void onScrollStateChanged(AbsListView view, int scrollState) {
	    	// Loads the next page when scrolling stops (state 0 is idle), at least 10 rows are
	    	// loaded and the footer is the last visible row. For example, with 10 rows the footer
	    	// is position 10, so the load starts when getLastVisiblePosition() returns 10.
	    	if (!loading && scrollState == 0 && mDataList.size() > 9 && view.getLastVisiblePosition() == mDataList.size()){
	    		getShuDongShouCang();
	    	}
	    }
	}; 
	
	
	private void getShuDongShouCang() {
		loading = true;
		// The footer appears only when more rows are being added to a list that already holds at
		// least 10. The first load shows progress_layout instead.
		if(mDataList.size() > 9) {
			getMoreView.setVisibility(View.VISIBLE);
		}
		new Thread(new Runnable() {
			public void run() {
				String path = "http://api.example/index.php?g=mobile&m=hole&a=collect_list";
				// curPage is read on the worker thread when the request is built and is only
				// changed later by handler, so one request uses one page number.
				path = path + "&curPage=" + curPage;
				JsonData jsonData = new JsonData(path);
				String json = jsonData.getJson();
				Message msg = handler.obtainMessage();
				// A null response, a status other than 1, or any JSON error all end as FAIL, with
				// no further detail passed on.
				if(json != null) {
					JSONObject jobj;
					try {
						jobj = new JSONObject(json);
						if(jobj.getInt("status") != 1) {
							msg.what = FAIL;
						}
						else {
							msg.what = SUCCESS;
							msg.obj = jobj.getJSONArray("collect_list");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what = FAIL;
					}
				}
				else {
					msg.what = FAIL;
				}
				// Sends the result to the main thread, which is where loading, the views and
				// mDataList are changed.
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Created in a field initializer while the activity is built on the main thread, so it is
	 * bound to the main looper and handleMessage may touch views.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Cleared before the switch, so a failure also allows the scroll trigger to retry.
			loading = false;
			progress_layout.setVisibility(View.GONE);
			getMoreView.setVisibility(View.GONE);
			switch(msg.what) {
			case SUCCESS:
				// Advanced even when the array is empty, so each successful reply moves on one
				// page.
				curPage ++;
				JSONArray jsonarray = (JSONArray) msg.obj;
				for(int i = 0; i < jsonarray.length(); i++) {
					try {
						Map<String, Object> data = new HashMap<String, Object>();
						data.put("contid", jsonarray.getJSONObject(i).getString("contid"));
						data.put("userid", jsonarray.getJSONObject(i).getString("userid"));
						data.put("content", jsonarray.getJSONObject(i).getString("content"));
						data.put("Tsum", jsonarray.getJSONObject(i).getString("Tsum"));
						data.put("addtime", jsonarray.getJSONObject(i).getString("addtime"));
						mDataList.add(data);
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
				// Hands over a copy, so the adapter shows exactly the rows fetched so far, in
				// order.
				adapter.setData(mDataList);
				adapter.notifyDataSetChanged();
				break;
			case FAIL:
				Toast.makeText(ShuDongShouCangActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	public class Myadapter extends BaseAdapter{
		private List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();
		private LayoutInflater inflater = null;
		private Context context = null;
		public Myadapter(Context c) {
			context = c;
			inflater = LayoutInflater.from(context);
		}
		
		@SuppressWarnings("unchecked")
		public void setData(List<Map<String, Object>> mData) {
			// Copies the list, so later changes to the activity's mDataList are not shown until
			// setData is called again.
			this.mDataList = new ArrayList<Map<String, Object>>(mData);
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
			// The row position doubles as the id; this adapter exposes no other stable id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when there is no recycled view. Its three TextViews are
			// cached in a ViewHolder tag, so reused rows skip findViewById.
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.shudong_list_item, null);
				holder.timeTV = (TextView) convertView.findViewById(R.id.shudong_item_time);
				holder.contentTV = (TextView) convertView.findViewById(R.id.shudong_item_content);
				holder.tsumTV = (TextView) convertView.findViewById(R.id.shudong_item_tsum);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			// addtime must be a numeric string of epoch seconds, as in the tree-hole list. Anything
			// else makes parseLong throw while the row is drawn.
			long time = Long.parseLong(mDataList.get(position).get("addtime").toString());
			// Converts seconds to milliseconds. For example, addtime "90" becomes 90000 ms, which
			// is 1970-01-01 00:01 UTC, then shown in the device's default time zone.
			Date d = new Date(time * 1000L);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			holder.timeTV.setText(sdf.format(d));
			holder.contentTV.setText(mDataList.get(position).get("content").toString());
			// For example, Tsum "3" is shown as "3条回复".
			holder.tsumTV.setText(mDataList.get(position).get("Tsum").toString() + "条回复");
			return convertView;
		}
		
		private class ViewHolder {
			TextView timeTV;
			TextView contentTV;
			TextView tsumTV;
		}
	}
}
