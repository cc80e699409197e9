/*
 * Lists entries of type "3" page by page from a JSON endpoint and starts a details screen for the
 * tapped row. A fetch runs on a background thread, leaves the reply's list text in newsJSON and
 * signals the main-thread handler with a success or fail code. The handler appends the parsed
 * items to mDataList, bumps curPage and refreshes the adapter from a copy. The loading flag blocks
 * a second fetch until the handler clears it, and the views it touches exist only after
 * onActivityCreated has run.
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

public class LSFragmentTheer extends Fragment {
	/**
	 * Codes carried in Message.what from the fetch thread to the handler.
	 */
	private static final int GET_MESSAGE_SUCCESS = 1000;
	private static final int GET_MESSAGE_FAIL = 1001;
	private ListView listview;
	private LinearLayout progress_layout;
	private View mainView;
	private Context context;

	MainActivity mainactivity;
	private InfoListAdapter myAdapter;

	/**
	 * All items loaded so far, in page order; each map holds title, thumbImage, cyid and abstract.
	 */
	private List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();
	private View getMoreView;
	/**
	 * Handoff slot for the list text, set on the fetch thread and read by the handler after the
	 * message arrives.
	 */
	String newsJSON = "";

	String typeid = "3";
	int curPage = 1;// 分页
	/**
	 * Guards against overlapping requests; set in getMessageList and cleared in the handler.
	 */
	private boolean loading = false;
	
	/**
	 * A fetch on every resume means returning to this screen appends the next page.
	 */
	public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MainScreen"); //统计页面
		getMessageList();
    }
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen"); //统计页面结束
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getMoreView = LayoutInflater.from(context).inflate(
				R.layout.list_get_more, null);
		getMoreView.setVisibility(View.GONE);

		progress_layout = (LinearLayout) mainView
				.findViewById(R.id.cyinfo_progress_layout);
		// Stays visible until the first reply of either kind reaches the handler.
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
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Item index is position minus one; position 0 and positions past the item count do
			// nothing.
			if(position>0 && position<=mDataList.size())
			{
				Intent intent = new Intent(context, CYDetailsActivity.class);
				intent.putExtra("cyid", mDataList.get(position-1).get("cyid").toString());
				intent.putExtra("recruitTltie", mDataList.get(position-1).get("title").toString());
				startActivity(intent);
			}
		}
	};

	AbsListView.OnScrollListener onScrolllistener = new AbsListView.OnScrollListener() {

		// Requires an idle scroll, at least 10 items and the last visible position at item count
		// plus one; with 20 items that is position 21.
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 滚动停止且到达列表底部时加载下一页
			if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& mDataList.size() > 9 && view.getLastVisiblePosition() == mDataList
					.size() + 1)) {
				getMessageList();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Cleared before parsing, so a parse error still frees the next fetch.
			loading = false;
			progress_layout.setVisibility(View.GONE);
			getMoreView.setVisibility(View.GONE);
			switch (msg.what) {
			case GET_MESSAGE_SUCCESS:
				// Advancing first means a page that fails to parse is skipped rather than retried.
				curPage++;
				if (!"".equals(newsJSON)) {
					try {

						JSONArray jsonarray = new JSONArray(newsJSON);
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject js = jsonarray.getJSONObject(i);
							Map<String, Object> data = new HashMap<String, Object>();
							data.put("title", js.getString("title"));
							// The icon path is made absolute by prefixing the site root.
							data.put("thumbImage", "http://campus.example/"
									+ js.getString("icon"));
							data.put("cyid", js.getString("cyid"));
							data.put("abstract", js.getString("abstract"));
							mDataList.add(data);
						}
					} catch (JSONException e) {
						// A bad entry stops parsing, but entries already appended are kept and
						// still shown.
						e.printStackTrace();
					}
				}
				myAdapter.setData(mDataList);
				myAdapter.notifyDataSetChanged();
				break;
			case GET_MESSAGE_FAIL:
				// Failures leave curPage alone, so the next fetch retries this page.
				Toast.makeText(context, "获取信息失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	private void getMessageList() {
		if (loading) {
			return;
		}
		// Set here on the main thread; a request still running makes every further call return at
		// once.
		loading = true;
		// 已有数据时显示“加载更多”
		if (mDataList.size() > 9) {
			getMoreView.setVisibility(View.VISIBLE);
		}
		new Thread(new Runnable() {
			public void run() {
				// 获得项目信息的url
				String path = "http://campus.example/index.php/"
						+ "?g=mobile&m=cynews&a=index" + "&typeid="
						+ typeid;
				// With curPage 3 the query ends in &typeid=3&curPage=3.
				path = path + "&curPage=" + curPage;
				JsonData jsonData = new JsonData(path);
				// 通过HTTP请求获得Json数据
				String json = jsonData.getJson();
				Message msg = handler.obtainMessage();
				// A null reply from JsonData counts as a failure.
				if (json != null) {
					try {
						JSONObject object = new JSONObject(json);
						// Any status other than 1, or JSON without status or list, posts the fail
						// code.
						if (object.getInt("status") == 1) {// 获取成功
							msg.what = GET_MESSAGE_SUCCESS;
							newsJSON = object.getString("list");
						} else {
							msg.what = GET_MESSAGE_FAIL;
						}

					} catch (JSONException e) {
						e.printStackTrace();
						msg.what = GET_MESSAGE_FAIL;
					}
				} else {
					msg.what = GET_MESSAGE_FAIL;
				}
				handler.sendMessage(msg);
			}
		}).start();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The activity context is saved for later use by onActivityCreated, the adapter and the
		// toast.
		context = getActivity();
		mainView = inflater.inflate(R.layout.activity_cykfbug, null);
		return mainView;
	}

	// 项目信息列表adapter
	class InfoListAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		/**
		 * Separate copy from the fragment's list, replaced on every setData call.
		 */
		private List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();

		private class ViewHolder {
			TextView abstractCY, titleCY;
			ImageView iconCY;
		}

		public InfoListAdapter(Context c) {
			context = c;
			inflater = LayoutInflater.from(context);
		}

		public void setData(List<Map<String, Object>> data) {
			// Copying means later appends to the fragment's list show only after the next setData.
			mDataList = new ArrayList<Map<String, Object>>(data);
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
			// The row position is used as its id.
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ViewHolder holder;

			// New rows are inflated and tagged with their holder; recycled rows reuse the tag.
			if (arg1 == null) {
				holder = new ViewHolder();
				arg1 = inflater.inflate(R.layout.lcy_shoolnews_item, null);
				holder.titleCY = (TextView) arg1
						.findViewById(R.id.cyinfo_list_item_title);
				holder.abstractCY = (TextView) arg1
						.findViewById(R.id.cyinfo_list_item_abstract);
				holder.iconCY = (ImageView) arg1
						.findViewById(R.id.cyinfo_list_item_image);
				arg1.setTag(holder);
			} else {
				holder = (ViewHolder) arg1.getTag();
			}
			// Images are cached in memory and on disk, with a placeholder while loading or for an
			// empty URI.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.banner)
					.showImageForEmptyUri(R.drawable.banner).cacheInMemory(true)
					.cacheOnDisc(true).considerExifParams(true)
					.resetViewBeforeLoading(true)
					.displayer(new RoundedBitmapDisplayer(20))
					.displayer(new FadeInBitmapDisplayer(100)).build();
			// Each item must hold thumbImage, title and abstract, because toString is called on
			// every value.
			ImageLoader.getInstance().displayImage(
					mDataList.get(arg0).get("thumbImage").toString(),
					holder.iconCY, options);
			holder.titleCY.setText(mDataList.get(arg0).get("title").toString());
			holder.abstractCY.setText(mDataList.get(arg0).get("abstract")
					.toString());

			return arg1;
		}

	}
}
