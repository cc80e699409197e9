/*
 * Shows the user's lost-and-found posts as a paged list and opens the add, detail and modify
 * screens from it. getLostFound fetches one page on a background thread and sends SUCCESS or FAIL
 * to the handler. On the main thread, the handler parses the JSON array into maps, appends them to
 * mDataList and passes a copy to the adapter. Scrolling to the footer requests the next page.
 * onRestart clears the list and starts again from page 1. curPage and loading are shared between
 * the scroll listener, the fetch thread and the handler.
 */
package com.bridaren;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.common.JsonData;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LostFoundMyInfoListActivity extends ParentActivity {
	
	/**
	 * These are the message codes the fetch thread puts in msg.what. Any other value falls to the
	 * handler's default branch and does nothing.
	 */
	private final static int SUCCESS = 1000;
	private final static int FAIL = 1001;
	
	private ImageView title_return;
	private TextView title_text;
	private TextView title_option;
	private ImageView title_function;
	
	private LinearLayout progress_layout;
	/**
	 * Holds the rows fetched so far, across pages, in server order. Rows are appended only in the
	 * handler and cleared only in onRestart. The adapter shows a copy of this list, not the list
	 * itself.
	 */
	private List<Map<String, Object>> mDataList = new ArrayList<Map<String,Object>>();
	private Myadapter adapter;
	private ListView listview;
	private View getMoreView;
	/**
	 * The page number sent with the next request. It starts at 1 and advances only after a
	 * successful reply, so a failed page is requested again on the next trigger.
	 */
	int curPage = 1;
	/**
	 * Set from getLostFound until the handler runs, so the scroll listener cannot start a second
	 * request while one is in flight.
	 */
	private boolean loading = false;
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The footer is added without data, so tapping it gives null here and nothing opens.
			if (parent.getItemAtPosition(position) == null) {
				return;
			}
			Intent intent = new Intent(LostFoundMyInfoListActivity.this, LostFoundDetailActivity.class);
			// The row is the one the list shows, which stays until a reload replaces it.
			// Each entry holds all seven keys, as the handler only adds fully parsed entries.
			intent.putExtra("id", ((Map<?, ?>) parent.getItemAtPosition(position)).get("id").toString());
			intent.putExtra("name", ((Map<?, ?>) parent.getItemAtPosition(position)).get("name").toString());
			intent.putExtra("gettime", ((Map<?, ?>) parent.getItemAtPosition(position)).get("gettime").toString());
			intent.putExtra("place", ((Map<?, ?>) parent.getItemAtPosition(position)).get("place").toString());
			intent.putExtra("description", ((Map<?, ?>) parent.getItemAtPosition(position)).get("description").toString());
			intent.putExtra("tel", ((Map<?, ?>) parent.getItemAtPosition(position)).get("tel").toString());
			intent.putExtra("pickupname", ((Map<?, ?>) parent.getItemAtPosition(position)).get("pickupname").toString());
			startActivity(intent);
		}
	};
	
	AbsListView.OnScrollListener onScrolllistener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads more only when scrolling stops with the footer on screen. The footer sits
			// right after the data rows. With 10 rows at positions 0 to 9, the footer is position
			// 10, which equals mDataList.size(). With 9 rows or fewer, the first page was short
			// and nothing more is requested.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& (mDataList.size() > 9) && view.getLastVisiblePosition() == mDataList.size()
					&& !loading) {
				getLostFound();
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Both indicators are hidden and loading is cleared before the switch, so a failed
			// request still lets the next scroll retry.
			progress_layout.setVisibility(View.GONE);
			getMoreView.setVisibility(View.GONE);
			loading = false;
			
			switch (msg.what) {	
			case SUCCESS:
				
				// The page advances before parsing, so the next request asks for the following
				// page even if some entries below fail.
				curPage++;
				JSONArray jsonarray = (JSONArray) msg.obj;	
				for (int i = 0; i < jsonarray.length(); i++) {
					// An entry missing any of the seven keys throws and is skipped on its own. The
					// rest of the page is still added, so a page can add fewer rows than the array
					// holds.
					try {
						Map<String, Object> data = new HashMap<String, Object>();
						data.put("id", jsonarray.getJSONObject(i).getString("id"));
						data.put("name", jsonarray.getJSONObject(i).getString("name"));
						data.put("gettime", jsonarray.getJSONObject(i).getString("gettime"));
						data.put("place", jsonarray.getJSONObject(i).getString("place"));
						data.put("description", jsonarray.getJSONObject(i).getString("description"));
						data.put("tel", jsonarray.getJSONObject(i).getString("tel"));
						data.put("pickupname", jsonarray.getJSONObject(i).getString("pickupname"));
						mDataList.add(data);
		       		} 
					catch (Exception e) {
						e.printStackTrace();
		       		}
				}
				
				// The adapter copies the list, so new rows appear only after this call.
				// notifyDataSetChanged then redraws the list.
				adapter.setData(mDataList);
				adapter.notifyDataSetChanged();
				
				break;
			case FAIL:
				// On failure, the list and curPage stay as they were.
				Toast.makeText(LostFoundMyInfoListActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
			default:
				break;
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lostfound_myinfolist);
		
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
		title_text.setText("消息管理");
		title_option = (TextView) findViewById(R.id.title_option);
		title_option.setVisibility(View.INVISIBLE);
		title_function = (ImageView) findViewById(R.id.title_function);
		title_function.setVisibility(View.INVISIBLE);
		
		// The footer is inflated without a parent and starts hidden. getLostFound shows it only
		// for pages after the first.
		getMoreView = LayoutInflater.from(this).inflate(R.layout.list_get_more, null);
		getMoreView.setVisibility(View.GONE);
		
		progress_layout = (LinearLayout) findViewById(R.id.lostfound_manage_progress_layout);
		progress_layout.setVisibility(View.VISIBLE);
		
		listview = (ListView) findViewById(R.id.lostfound_manage_list);
		listview.addFooterView(getMoreView);
		adapter = new Myadapter(this);
		listview.setAdapter(adapter);
		listview.setOnScrollListener(onScrolllistener);
		listview.setOnItemClickListener(onItemClickListener);
		
		Button publish_btn = (Button) findViewById(R.id.lostfound_manage_publish_btn);
		publish_btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LostFoundMyInfoListActivity.this, LostFoundAddActivity.class);
				startActivity(intent);
			}
		});
		
		// Loads the first page. progress_layout was made visible above, and the handler hides it.
		getLostFound();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Coming back to this screen, for example from the add or modify screens, reloads from
		// page 1. The adapter keeps its old copy until the handler's setData replaces it.
		curPage = 1;
		mDataList.clear();
		getLostFound();
	}
	
	private void getLostFound() {
		
		loading = true;
		
		// More than 9 rows means this is a follow-up page, so the footer shows progress. The first
		// load uses progress_layout instead.
		if (mDataList.size() > 9) {
			getMoreView.setVisibility(View.VISIBLE);
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The network call runs off the main thread. The result returns through handler
				// because views may only be changed on the main thread.
				String path = "http://api.campus.example/index.php?g=mobile&m=shop&a=myShop";
				// curPage is read when the thread runs, not when getLostFound was called.
				path = path + "&curPage=" + curPage;
		
				JsonData jsonData = new JsonData(path);
				String json = jsonData.getJson();

				Message msg = handler.obtainMessage();
				// No reply, a status other than 1, or JSON that fails to parse all give FAIL.
				// Status 1 gives SUCCESS, with the "list" array in msg.obj for the handler to
				// parse.
				if (json != null) {
					try {
						JSONObject jsonobj = new JSONObject(json);
						int type = jsonobj.getInt("status");
						if (type != 1) {
							msg.what = FAIL;
						} else {
							msg.what = SUCCESS;
							msg.obj = jsonobj.getJSONArray("list");
						}
					} 
					catch (JSONException e) {
						e.printStackTrace();
						msg.what = FAIL;
					}
				} 
				else {
					msg.what = FAIL;
				}
				
				handler.sendMessage(msg);
			}
		}).start();
		
	}
	
	// Adapter
	public class Myadapter extends BaseAdapter {
		
		private Context context;
		private LayoutInflater inflater;
		/**
		 * The adapter's own snapshot, separate from the activity's list. It starts empty, so
		 * getCount is 0 until the first setData.
		 */
		private List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();
		
		public Myadapter(Context c) {
			context = c;
			inflater = LayoutInflater.from(c);
		}
		
		public void setData(List<Map<String, Object>> data) {
			mDataList = new ArrayList<Map<String, Object>>(data);
		}
		
		public int getCount() {
			return mDataList.size();
		}

		public Object getItem(int position) {
			return mDataList.get(position);
		}

		public long getItemId(int position) {
			// The position doubles as the id. It matches a row only until the snapshot is
			// replaced.
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			// A recycled row already has its holder in the tag, so the findViewById lookups run
			// once per row view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_lostfound_listview_item, null);
				holder.nameTV = (TextView) convertView.findViewById(R.id.lost_found_item_name);
				holder.timeTV = (TextView) convertView.findViewById(R.id.lost_found_item_time);
				holder.addressTV = (TextView) convertView.findViewById(R.id.lost_found_item_address);
				holder.descriptionTV = (TextView) convertView.findViewById(R.id.lost_found_item_description);
				holder.editlayout = (RelativeLayout) convertView.findViewById(R.id.lost_found_item_modify_layout);
				holder.editBtn = (Button) convertView.findViewById(R.id.lost_found_item_modify_btn);
				
				convertView.setTag(holder);
			} 
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.nameTV.setText(mDataList.get(position).get("name").toString());
			holder.timeTV.setText(mDataList.get(position).get("gettime").toString());
			holder.addressTV.setText(mDataList.get(position).get("place").toString());
			holder.descriptionTV.setText(mDataList.get(position).get("description").toString());
			holder.editlayout.setVisibility(View.VISIBLE);
			
			// The listener is set again on every bind; otherwise a recycled row would keep the
			// listener of the position it showed before. It reads this adapter's snapshot, so it
			// opens the modify screen for the row as displayed.
			holder.editBtn.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(LostFoundMyInfoListActivity.this, LostFoundModifyActivity.class);
					intent.putExtra("id", mDataList.get(position).get("id").toString());
					intent.putExtra("name", mDataList.get(position).get("name").toString());
					intent.putExtra("gettime", mDataList.get(position).get("gettime").toString());
					intent.putExtra("place", mDataList.get(position).get("place").toString());
					intent.putExtra("description", mDataList.get(position).get("description").toString());
					intent.putExtra("tel", mDataList.get(position).get("tel").toString());
					intent.putExtra("pickupname", mDataList.get(position).get("pickupname").toString());
					startActivity(intent);
					
				}
			});
			
			return convertView;
		}// end getView
		
		/**
		 * Caches a row's child views so getView can rebind them without searching again.
		 */
		private class ViewHolder {
			TextView nameTV;
			TextView timeTV;
			TextView addressTV;
			TextView descriptionTV;
			RelativeLayout editlayout;
			Button editBtn;
		}

	}// end adapter
	
}// end class
