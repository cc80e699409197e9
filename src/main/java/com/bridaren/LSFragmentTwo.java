/*
 * Shows one page of news-style entries in a list and adds the next page each time a request
 * completes. getMessageList starts a worker thread that requests the current page for a fixed type
 * id and posts a success or failure message to the handler. The handler appends the parsed rows to
 * mDataList, advances curPage and hands a copy of the list to InfoListAdapter for display. The
 * isLoading flag, set before each request and cleared in the handler, lets only one request run at
 * a time; loads are started on each resume and when scrolling stops near the end of a list of 10
 * or more rows.
 */
package com.bridaren;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LSFragmentTwo extends Fragment {

	/**
	 * Codes for Message.what, sent from the worker thread to the handler.
	 */
	private static final int GET_MESSAGE_SUCCESS = 1000;
	private static final int GET_MESSAGE_FAIL = 1001;

	private ListView listview;

	/**
	 * Footer row that shows while a further page loads; it is made visible only once the list has
	 * more than 9 rows.
	 */
	private View getMoreView;

	private LinearLayout progress_layout;

	/**
	 * Every row fetched so far, in arrival order; the handler appends to it and the adapter
	 * receives a copy after each success.
	 */
	private List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();
	private InfoListAdapter myAdapter;
	/**
	 * Raw "list" array text of the last successful response; written on the worker thread just
	 * before the success message is sent and parsed in the handler.
	 */
	String newsJSON = "";
	private Context context;
	String typeid = "2";
	/**
	 * Page number for the next request; it grows by one after each success, so the first call
	 * fetches page 1 and the next fetches page 2.
	 */
	int curPage = 1;
	private boolean isLoading = false;

	private View mainView;
	MainActivity mainactivity;

	@Override
	public void onResume() {
		super.onResume();
		// Each resume also calls getMessageList, which requests the page in curPage unless a
		// request is already running.
		MobclickAgent.onPageStart("MainScreen"); // 统计页面

		getMessageList();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getMoreView = LayoutInflater.from(context).inflate(R.layout.list_get_more, null);
		getMoreView.setVisibility(View.GONE);

		progress_layout = (LinearLayout) mainView.findViewById(R.id.cyinfo_progress_layout);
		progress_layout.setVisibility(View.VISIBLE);

		listview = (ListView) mainView.findViewById(R.id.cyinfo_list);
		listview.addFooterView(getMoreView);
		myAdapter = new InfoListAdapter(context);
		listview.setAdapter(myAdapter);
		listview.setOnScrollListener(onScrolllistener);
		listview.setOnItemClickListener(onItemClickListener);
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// Row p opens the entry stored at index p - 1; position 0 and positions past the data
			// open nothing.
			if(position>0 && position<=mDataList.size()){
				Intent intent = new Intent(context, CYDetailsActivity.class);
				intent.putExtra("cyid", mDataList.get(position - 1).get("cyid").toString());
				intent.putExtra("recruitTltie", mDataList.get(position - 1).get("title").toString());
				startActivity(intent);
			}
		}
	};

	AbsListView.OnScrollListener onScrolllistener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads are checked only when scrolling stops, not on every scroll step, so one fling
			// starts at most one request.
			if (scrollState == SCROLL_STATE_IDLE) {
				if (mDataList.size() > 9 && view.getLastVisiblePosition() == mDataList.size() + 1) {
					getMessageList();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			isLoading = false;
			progress_layout.setVisibility(View.GONE);
			getMoreView.setVisibility(View.GONE);
			switch (msg.what) {
			case GET_MESSAGE_SUCCESS:
				// The page counter advances on any success, even when the returned array is empty.
				curPage++;
				if (!"".equals(newsJSON)) {
					// If an entry lacks one of the keys, parsing stops there; rows already added
					// from earlier entries stay in the list.
					try {
						JSONArray jsonarray = new JSONArray(newsJSON);
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject js = jsonarray.getJSONObject(i);
							Map<String, Object> data = new HashMap<String, Object>();
							data.put("title", js.getString("title"));
							// The icon value is stored as a relative path and turned into a full
							// address on the image server here.
							data.put("thumbImage", "http://h.campus.example/" + js.getString("icon"));
							data.put("cyid", js.getString("cyid"));
							data.put("abstract", js.getString("abstract"));
							mDataList.add(data);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The adapter keeps its own copy, so it must receive the list again and be
				// notified after each change.
				myAdapter.setData(mDataList);
				myAdapter.notifyDataSetChanged();
				break;
			case GET_MESSAGE_FAIL:
				Toast.makeText(context, "获取信息失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	private void getMessageList() {
		// Skips the call while a request is in flight; only the handler resets the flag, for
		// success and failure alike.
		if (isLoading) {
			return;
		}
		isLoading = true;
		if (mDataList.size() > 9) {
			getMoreView.setVisibility(View.VISIBLE);
		}
		new Thread(new Runnable() {
			public void run() {
				String path = "http://h.campus.example/index.php/?g=mobile&m=cynews&a=index&typeid=" + typeid;
				path += "&curPage=" + curPage;
				JsonData jsonData = new JsonData(path);
				String json = jsonData.getJson();
				Message msg = handler.obtainMessage();
				// A null body, a status other than 1 and a malformed body all end as
				// GET_MESSAGE_FAIL; the user then sees a toast and mDataList stays as it was.
				if (json != null) {
					try {
						JSONObject object = new JSONObject(json);
						if (object.getInt("status") != 1) {
							msg.what = GET_MESSAGE_FAIL;
						} else {
							msg.what = GET_MESSAGE_SUCCESS;
							// Stored in a field rather than in the message; the handler reads it
							// after receiving GET_MESSAGE_SUCCESS.
							newsJSON = object.getString("list");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what = GET_MESSAGE_FAIL;
					}
				} else {
					msg.what = GET_MESSAGE_FAIL;
				}
				handler.sendMessage(msg);
			};
		}).start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Keeps the hosting activity as the context for the inflater, toasts and intents used
		// later.
		context = getActivity();
		mainView = inflater.inflate(R.layout.activity_cykfbug, null);
		return mainView;
	}

	/**
	 * Binds each row to the title, abstract and thumbnail keys set by the handler.
	 */
	class InfoListAdapter extends BaseAdapter {

		private List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();

		private LayoutInflater inflater;
		private Context context;

		public InfoListAdapter(Context c) {
			this.context = c;
			inflater = LayoutInflater.from(c);
		}

		public void setData(List<Map<String, Object>> dataList) {
			// Copies the list, so rows appended to the fragment's list afterwards are not shown
			// until setData is called again.
			this.mDataList = new ArrayList<Map<String, Object>>(dataList);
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
			// Row ids are plain positions, so they are not stable when the data changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are reused; the holder caches the three child lookups so a reused view
			// needs no findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.lcy_shoolnews_item, null);
				holder.titleCY = (TextView) convertView.findViewById(R.id.cyinfo_list_item_title);
				holder.abstractCY = (TextView) convertView.findViewById(R.id.cyinfo_list_item_abstract);
				holder.iconCY = (ImageView) convertView.findViewById(R.id.cyinfo_list_item_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A banner drawable shows while an image loads and when its address is empty; loaded
			// images are cached in memory and on disk.
			DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.banner)
					.showImageForEmptyUri(R.drawable.banner).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
					.resetViewBeforeLoading(true).displayer(new RoundedBitmapDisplayer(20))
					.displayer(new FadeInBitmapDisplayer(100)).build();

			ImageLoader.getInstance().displayImage(mDataList.get(position).get("thumbImage").toString(), holder.iconCY, options);
			holder.titleCY.setText(mDataList.get(position).get("title").toString());
			holder.abstractCY.setText(mDataList.get(position).get("abstract").toString());
			return convertView;
		}

		private class ViewHolder {
			TextView titleCY, abstractCY;
			ImageView iconCY;
		}

	}

}
