/*
 * Shows a paged list of news items for one organization, whose id and name come from the launching
 * intent. Each page is either read back from ACache, under a key built from the id and page
 * number, or downloaded by the getData task. It is then parsed into two index-aligned lists: mData
 * feeds InfoListAdapter, and mDetails holds the ids used when an item is tapped. Scrolling to the
 * footer loads the next page, and pull-to-refresh clears both lists and starts again at page 1.
 * The static pageIndex and hasMorePages fields carry paging state between these paths.
 */
package com.bridaren;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.adapters.InfoListAdapter;
import com.bridaren.common.ACache;
import com.bridaren.common.JsonData;
import com.bridaren.common.Utils;
import com.bridaren.view.MyListView;
import com.bridaren.view.MyListView.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrganizationInfoActivity extends ParentActivity{
	/**
	 * Static, so it is shared by every instance of the activity. onCreate and onRefresh reset it
	 * to 1, each successful page increments it, and a page that yields no rows resets it to 1
	 * again.
	 */
	private static int pageIndex = 1;
	/**
	 * Cleared when a downloaded page has fewer than 10 items or a page parses to no rows;
	 * scrolling fetches another page only while this is true.
	 */
	private static boolean hasMorePages = true;
	private Context context;
	private LinearLayout orgnization_info_progress_layout;
	private MyListView organization_info_list;
	private InfoListAdapter mAdapter;
	/**
	 * Display rows for the adapter. mDetails holds the id, publisher and collection flag for the
	 * same item at the same index, so both lists are appended and cleared together.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> mDetails = new ArrayList<Map<String, Object>>();
	private String path,json, json_internet,id;
	private View mainView, getMoreView;
	private TextView getMoreText, title_text;
	private ProgressBar getMoreProgressBar;
	/**
	 * Set in onScroll and compared with mData.size() to detect that the footer has been reached;
	 * also used to restore the scroll position after the adapter is replaced.
	 */
	private int lastItemIndex;
	/**
	 * Guards the scroll-triggered fetch so another page is not requested while one is running;
	 * onPostExecute clears it.
	 */
	private boolean isLoading = false;
	private ACache mACache;
	private ImageView title_return, title_function;
	/**
	 * doInBackground returns SUCCESS or FAIL, or -1 when no response arrives; onPostExecute
	 * matches these by their literal values.
	 */
	final private int SUCCESS = 1, NO_MORE_PAGE = 2, FAIL = 0;
	private JsonData jsonData;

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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.organizationinfo);
		
		context = this;
		mACache = ACache.get(context);
		
		// Organization id from the intent; it goes into the download URL and into the cache key.
		id = getIntent().getStringExtra("orgId");
		
		organization_info_list = (MyListView)findViewById(R.id.organization_info_list);
		
		title_return = (ImageView)findViewById(R.id.title_return);
		title_text = (TextView)findViewById(R.id.title_text);
		title_function = (ImageView)findViewById(R.id.title_function);
		initTitle();
		
		orgnization_info_progress_layout = (LinearLayout)findViewById(R.id.orgnization_info_progress_layout);
		getMoreView = LayoutInflater.from(context).inflate(R.layout.list_get_more, null);
		getMoreText = (TextView)getMoreView.findViewById(R.id.getMoreText);
		getMoreText.setText("加载更多...");
		getMoreProgressBar = (ProgressBar)getMoreView.findViewById(R.id.getMoreProgressBar);
		getMoreProgressBar.setVisibility(View.VISIBLE);
		// Resets the static paging state, which may still hold values left by an earlier instance.
		hasMorePages = true;
		pageIndex = 1;
		
		getMoreView.setVisibility(View.VISIBLE);
		organization_info_list.addFooterView(getMoreView);
		organization_info_list.setSelected(true);
		organization_info_list.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				// Load the next page once scrolling stops at the footer
				if (arg1 == OnScrollListener.SCROLL_STATE_IDLE&&lastItemIndex == mData.size()&&hasMorePages&&!isLoading) {
					ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo network = connManager.getActiveNetworkInfo();
					// With a network the next page is downloaded; without one, loadData tries the
					// cached copy of the same page instead.
					if(network != null && network.isAvailable()){
						getData task = new getData(context);
						// doInBackground rebuilds the URL itself from id and pageIndex, so the
						// string passed to execute does not decide what is fetched.
						path = Utils.UrlPrefix+"/index.php/?g=mobile&m=index&a=news&type=0&managerid="+id+"&curPage="+pageIndex;
						isLoading = true;
						task.execute(path);
					}else
						loadData();
					
				}
			}
			
			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount,
					int arg3) {
				// Worked example: firstVisibleItem 5 with 7 visible rows gives 10, which equals a
				// 10-item mData and lets the idle-scroll check start the next page.
				lastItemIndex = firstVisibleItem+visibleItemCount-2;
				organization_info_list.setFirstItemIndex(firstVisibleItem);
			}
		});
		organization_info_list.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				getMoreText.setText("加载更多...");
				getMoreProgressBar.setVisibility(View.VISIBLE);
				hasMorePages = true;
				pageIndex = 1;
				getMoreView.setVisibility(View.VISIBLE);
				
				// Both lists are emptied together to keep them index-aligned, and the adapter is
				// notified so the old rows disappear before the new page arrives.
				mData.clear();
				mDetails.clear();
				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();
				
				ConnectivityManager connManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo network = connManager.getActiveNetworkInfo();
				if (network != null && network.isAvailable()) {

					getData task = new getData(context);
					path = Utils.UrlPrefix
							+ "/index.php/?g=mobile&m=index&a=news&type=0"
							+ "&curPage=" + pageIndex;
					task.execute(path);

				} else
					loadData();
			}
		});
		mData.clear();
		mDetails.clear();
		
		// Initial load of page 1, from the cache if present, otherwise from the network.
		loadData();
	}
	/** 初始化标题栏 */
	private void initTitle() {

		title_return.setImageResource(R.drawable.return_button);
		title_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});

		title_text.setText(getIntent().getStringExtra("orgName"));
		title_function.setVisibility(View.VISIBLE);
	}
	/**
	 * Reads the cached JSON for the current page. If it exists, it is parsed into rows and shown
	 * through handle_Success; if not, a getData download starts for the same page. A cached page
	 * that yields no rows ends paging and shows the footer's end text, for example when the news
	 * array is missing and the caught exception leaves moreData empty.
	 */
	private void loadData() {
		json = mACache.getAsString("OrganizationInfo"+id+"_"+pageIndex);
		ArrayList<Map<String, Object>> moreDetails = new ArrayList<Map<String, Object>>();
		ArrayList<Map<String, Object>> moreData = new ArrayList<Map<String, Object>>();
		if (json != null) {
			Log.i("yxh", "组织资讯：" + json);

			try {
				JSONObject jo = new JSONObject(json);
				JSONArray jaNews = jo.getJSONArray("news");
				for (int i = 0; i < jaNews.length(); i++) {
					JSONObject joItem = jaNews.getJSONObject(i);
					Map<String, Object> temp = new HashMap<String, Object>();
					// Items without thumbImage get an empty image string; the rest get the server
					// prefix joined to the relative path.
					if (joItem.has("thumbImage"))
						temp.put("info_image", Utils.UrlPrefix
								+ '/' + joItem.getString("thumbImage"));
					else
						temp.put("info_image", "");
					temp.put("info_title", joItem.getString("title"));
					temp.put("info_abstract", joItem.getString("summary"));
					temp.put("info_author", joItem.getString("publishPerson"));
					temp.put("info_date", joItem.getString("publishDate"));
					temp.put("info_read_number", joItem.getString("readTimes"));
					temp.put("info_comment_number",
							joItem.getString("reviewNum"));
					moreData.add(temp);
					// Detail fields go in a separate map at the same index as the display row.
					Map<String, Object> tempDetail = new HashMap<String, Object>();
					tempDetail.put("id", joItem.getString("id"));
					tempDetail
							.put("publishPerson", joItem.getString("publishPerson"));
					tempDetail.put("publishId", joItem.getString("publishId"));
					tempDetail.put("isCollected", joItem.getString("isCollected"));
					moreDetails.add(tempDetail);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			if (!moreData.isEmpty()) {
				for (int i = 0; i < moreData.size(); i++) {

					mData.add(moreData.get(i));
					mDetails.add(moreDetails.get(i));
				}

				handle_Success();
			} else {
				pageIndex = 1;
				hasMorePages = false;
				orgnization_info_progress_layout.setVisibility(View.GONE);
				getMoreText.setText("没有更多了");
				getMoreProgressBar.setVisibility(View.GONE);
			}
		} else {

			getData task = new getData(context);
			path = Utils.UrlPrefix+"/index.php/?g=mobile&m=index&a=news&type=0"+
			"&curPage="+pageIndex;
			task.execute(path);
		}
	}
	/**
	 * Shows the rows now in mData: it builds a new adapter over the whole list, restores the
	 * scroll position to lastItemIndex+1, wires item clicks to InfoDetailActivity, and advances
	 * pageIndex so the next load asks for the following page. It takes the same steps as the
	 * success branch of onPostExecute, and serves pages read from the cache.
	 */
	private void handle_Success() {

		orgnization_info_progress_layout.setVisibility(View.GONE);
		mAdapter = new InfoListAdapter(context,
				mData);
		organization_info_list.setAdapter(mAdapter);

		if (!hasMorePages) {
			getMoreText.setText("没有更多了");
			getMoreProgressBar.setVisibility(View.GONE);
		}
		organization_info_list.onRefreshComplete();
		organization_info_list.setVisibility(View.VISIBLE);
		organization_info_list.setSelection(lastItemIndex+1);
		organization_info_list.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				// List positions are one ahead of mDetails indices, so position 1 opens the first
				// item; positions past mData.size() are ignored.
				if (position <= mData.size()) {
					Intent intent = new Intent(context,
							InfoDetailActivity.class);
					intent.putExtra("id",
							mDetails.get(position - 1).get("id").toString());
					context.startActivity(intent);
				}
			}
		});
		// The footer stays hidden until the next scroll-triggered load.
		getMoreView.setVisibility(View.GONE);
		getMoreText.setText("加载更多...");
		
		getMoreProgressBar.setVisibility(View.VISIBLE);
		pageIndex++;

	}
	/**
	 * Downloads one page of news on a background thread and parses it into its own moreData and
	 * moreDetails lists; onPostExecute hands them to the activity's lists on the UI thread. A new
	 * instance is created for each request, since an AsyncTask can be executed only once.
	 */
	class getData extends AsyncTask<String, Integer, Integer> {
		int result;
		Context context;
		ArrayList<Map<String, Object>> moreData = new ArrayList<Map<String, Object>>();
		ArrayList<Map<String, Object>> moreDetails = new ArrayList<Map<String, Object>>();

		public getData(Context C) {
			context = C;
		}

		@Override
		protected Integer doInBackground(String... arg0) {
			// Built from the activity's id and current pageIndex; the argument passed to execute
			// is not read.
			path = Utils.UrlPrefix+"/index.php/?g=mobile&m=index&a=news&type=0&managerid="+id+
					"&curPage="+pageIndex;
			jsonData = new JsonData(path);
			json_internet = jsonData.getJson();
			Log.i("qqqq", "json_internet = " + json_internet);
			// The raw response is cached under the same key loadData reads, before it is checked
			// for null.
			mACache.put("OrganizationInfo"+id+"_"+pageIndex, json_internet);

			if (json_internet != null) {
				try {
					JSONObject jo = new JSONObject(json_internet);
					JSONArray jaNews = jo.getJSONArray("news");
					// Fewer than 10 items marks the last page. For example, 7 items clear
					// hasMorePages, and the footer then shows its end text.
					if (jaNews.length() < 10)
						hasMorePages = false;
					for (int i = 0; i < jaNews.length(); i++) {
						JSONObject joItem = jaNews.getJSONObject(i);
						Map<String, Object> temp = new HashMap<String, Object>();
						if (joItem.has("thumbImage"))
							temp.put("info_image", Utils.UrlPrefix
									+ '/' + joItem.getString("thumbImage"));
						else
							temp.put("info_image", "");
						temp.put("info_title", joItem.getString("title"));
						temp.put("info_abstract", joItem.getString("summary"));
						temp.put("info_author", joItem.getString("publishPerson"));
						temp.put("info_date", joItem.getString("publishDate"));
						temp.put("info_read_number",
								joItem.getString("readTimes"));
						temp.put("info_comment_number",
								joItem.getString("reviewNum"));
						moreData.add(temp);
						Map<String, Object> tempDetail = new HashMap<String, Object>();
						tempDetail.put("id", joItem.getString("id"));
						tempDetail
								.put("publishPerson", joItem.getString("publishPerson"));
						tempDetail.put("publishId", joItem.getString("publishId"));
						tempDetail.put("isCollected", joItem.getString("isCollected"));
						moreDetails.add(tempDetail);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				// A page with no parsed items, whether empty or malformed, returns FAIL and resets
				// paging to page 1.
				if (!moreData.isEmpty()) {
					result = SUCCESS;
				} else {
					pageIndex = 1;
					hasMorePages = false;
					result = FAIL;
				}
			} else {
				// no response from the server
				result = -1;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Cleared first so every outcome, failures included, allows the next scroll-triggered
			// fetch.
			isLoading = false;

			switch (result) {

			case 1:
				// Rows are copied into the shared lists here, not in doInBackground, so the lists
				// the adapter reads change only on the UI thread.
				for (int i = 0; i < moreData.size(); i++) {

					mData.add(moreData.get(i));
					mDetails.add(moreDetails.get(i));
				}
				orgnization_info_progress_layout.setVisibility(View.GONE);
				mAdapter = new InfoListAdapter(context,
						mData);
				organization_info_list.setAdapter(mAdapter);

				if (!hasMorePages) {
					getMoreText.setText("没有更多了");
					getMoreProgressBar.setVisibility(View.GONE);
				}
				organization_info_list.onRefreshComplete();
				organization_info_list.setVisibility(View.VISIBLE);
				organization_info_list.setSelection(lastItemIndex+1);
				organization_info_list
						.setOnItemClickListener(new OnItemClickListener() {

							public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

								if (position <= mData.size()) {
									Intent intent = new Intent(context,
											InfoDetailActivity.class);
									intent.putExtra("id",
											mDetails.get(position - 1).get("id").toString());
									context.startActivity(intent);
								}
							}
						});
				getMoreView.setVisibility(View.GONE);
				getMoreText.setText("加载更多...");
				Log.i("yxh", "InfoFragment getMoreText:show");
				getMoreProgressBar.setVisibility(View.VISIBLE);
				// Advanced only after a successful page, so a failed request retries the same page
				// number.
				pageIndex++;

				break;

			// No response: stops the refresh indicator and shows a toast, leaving paging state
			// unchanged so the same page can be tried again.
			case -1:
				organization_info_list.onRefreshComplete();
				orgnization_info_progress_layout.setVisibility(View.GONE);
				Toast.makeText(context, "请检查网络连接是否正确",
						Toast.LENGTH_SHORT).show();
				break;

			// An empty or unparsable page is treated as the end of the list.
			case 0:
				organization_info_list.onRefreshComplete();
				pageIndex = 1;
				hasMorePages = false;
				orgnization_info_progress_layout.setVisibility(View.GONE);
				getMoreText.setText("没有更多了");
				getMoreProgressBar.setVisibility(View.GONE);
				break;
			}

		}

	}
	/**
	 * Updates the list for the SUCCESS, FAIL and NO_MORE_PAGE message codes. The SUCCESS branch
	 * follows handle_Success but also puts the publisher and collection fields into the detail
	 * intent.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case SUCCESS:
				orgnization_info_progress_layout.setVisibility(View.GONE);
				InfoListAdapter mAdapter = new InfoListAdapter(context,
						mData);
				organization_info_list.setAdapter(mAdapter);
				organization_info_list.onRefreshComplete();
				organization_info_list.setVisibility(View.VISIBLE);
				organization_info_list.setSelection(lastItemIndex+1);
				organization_info_list
						.setOnItemClickListener(new OnItemClickListener() {

							public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

								// Taps beyond the last item, such as on the footer, are ignored.
								if (position > mData.size()) return;
								Intent intent = new Intent(context,
										InfoDetailActivity.class);
								intent.putExtra("id",
										(String) mDetails.get(position - 1).get("id"));
								intent.putExtra("publishPerson",
										(String) mDetails.get(position-1).get("publishPerson"));
								intent.putExtra("publishId",
										(Integer)mDetails.get(position-1).get("publishId"));
								intent.putExtra("isCollected",(Boolean)mDetails.get(position-1).get("isCollected"));
								context.startActivity(intent);
							}
						});
				getMoreText.setText("加载更多...");
				getMoreProgressBar.setVisibility(View.VISIBLE);
				pageIndex++;
				break;

			case FAIL:
				orgnization_info_progress_layout.setVisibility(View.GONE);
				Toast.makeText(context, "请检查网络连接是否正确",
						Toast.LENGTH_LONG).show();
				break;

			case NO_MORE_PAGE:
				orgnization_info_progress_layout.setVisibility(View.GONE);
				getMoreText.setText("没有更多了");
				getMoreProgressBar.setVisibility(View.GONE);
				break;
			}

		}
	};
}
