/*
 * Shows one topic's news list under a header image, with the topic id and title taken from the
 * launching intent. refresh() loads rows only while the lists are empty. Online, it fetches JSON
 * on a worker thread and caches the raw text in shared preferences. Offline, it parses that cached
 * text on the main thread. Both paths send SUCCESS to the handler with an Object[] of display rows
 * and detail rows. The handler appends them to mData and mDetails, rebuilds the adapter, loads the
 * header image and wires item clicks, which read both lists at the same index.
 */
package com.bridaren;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialActivity extends ParentActivity {

	private MyListView info_list;

	/**
	 * Set by onScroll and compared with mData.size() to detect that the list was scrolled to its
	 * end; also used to restore the scroll position after a reload.
	 */
	private int lastItemIndex;
	private Context context;
	/**
	 * mData and mDetails are parallel lists: index i in each describes the same news item, because
	 * every parse loop adds one entry to each per array element.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> mDetails = new ArrayList<Map<String, Object>>();

	private InfoListAdapter mAdapter;
	private LinearLayout info_progress_layout;
	private int id;
	private String json = null;
	private View listViewHeaderView;
	private ACache mCache;
	/**
	 * Built from the response's "img" field on whichever thread parses the JSON, and read by the
	 * handler when it shows the header image.
	 */
	private String imagePath;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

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
		setContentView(R.layout.activity_special);

		// The "topicId" extra must be a decimal integer string, or Integer.parseInt throws; the id
		// forms both the request URL and the cache key.
		id = Integer.parseInt(getIntent().getStringExtra("topicId"));
		context = this;

		title_return = (ImageView) findViewById(R.id.title_return);
		title_text = (TextView) findViewById(R.id.title_text);
		title_function = (ImageView) findViewById(R.id.title_function);

		title_return.setImageResource(R.drawable.return_button);
		title_return.setVisibility(View.VISIBLE);
		title_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		title_text.setText(getIntent().getStringExtra("title"));
		title_function.setVisibility(View.GONE);
		info_list = (MyListView) findViewById(R.id.info_list);

		listViewHeaderView = LayoutInflater.from(context).inflate(
				R.layout.info_list_head, null);
		ViewGroup.LayoutParams params = listViewHeaderView.findViewById(
				R.id.info_list_head_img).getLayoutParams();
		// The header image height comes from SplashActivity, which sets it to a third of the
		// screen height minus 40 dp.
		params.height = Utils.defaultAdImageheight;
		listViewHeaderView.findViewById(R.id.info_list_head_img)
				.setLayoutParams(params);

		info_list.addHeaderView(listViewHeaderView);
		info_progress_layout = (LinearLayout) findViewById(R.id.info_progress_layout);
		info_list.setSelected(true);

		info_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// After onScroll sets lastItemIndex = 10, an idle stop with 10 loaded rows calls
				// refresh(). That call loads nothing while mData still holds rows.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastItemIndex == mData.size()) {

					refresh();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Subtracts 2 from the end of the visible range to match the two leading rows that
				// the click handler also skips. For example, first visible 0 and 12 visible gives
				// 10.
				lastItemIndex = firstVisibleItem + visibleItemCount - 2;
				info_list.setFirstItemIndex(firstVisibleItem);
			}
		});

		info_list.setonRefreshListener(new MyListView.OnRefreshListener() {


			@Override
			public void onRefresh() {
				// Both lists are cleared first because refresh() returns without loading while
				// mData is non-empty; clearing only one would also break the index pairing.
				mData.clear();
				mDetails.clear();
				refresh();

			}
		});

		mData.clear();
		mDetails.clear();
		refresh();

	}

	private void refresh() {
		// An empty branch: while rows are already loaded, refresh() does nothing.
		if (mData.size() > 0) {

		} else {

			preferences = context.getSharedPreferences(
					getString(R.string.preference_file_key), Context.MODE_PRIVATE);
			editor = preferences.edit();

			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkinfo = manager.getActiveNetworkInfo();
			// With no active or available network, the list falls back to the last JSON cached for
			// this topic id.
			if (networkinfo == null || !networkinfo.isAvailable()) {

				// Same key as the online path writes, so each topic has its own cached response;
				// with nothing cached, no message is sent and the progress layout stays visible.
				json = preferences.getString("SpecialActivity" + id, null);

				final ArrayList<Map<String, Object>> moreData = new ArrayList<Map<String, Object>>();
				final ArrayList<Map<String, Object>> moreDetails = new ArrayList<Map<String, Object>>();
				if (json != null) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						JSONArray jsonArray = jsonObject.getJSONArray("news");

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject curObj = jsonArray.getJSONObject(i);
							Map<String, Object> temp = new HashMap<String, Object>();
							// Items without "thumbImage" get an empty image string rather than a
							// missing key.
							if (curObj.has("thumbImage"))
								temp.put("info_image", Utils.UrlPrefix + '/'
										+ curObj.getString("thumbImage"));
							else {
								temp.put("info_image", "");
							}
							temp.put("info_title", curObj.getString("title"));
							temp.put("info_abstract", curObj.getString("summary"));
							temp.put("info_author",
									curObj.getString("publishPerson"));
							temp.put("info_date",
									curObj.getString("publishDate"));
							temp.put("info_read_number",
									curObj.getString("readTimes"));
							temp.put("info_comment_number",
									curObj.getString("reviewNum"));
							moreData.add(temp);

							Map<String, Object> tempDetail = new HashMap<String, Object>();
							tempDetail.put("id", curObj.getString("id"));
							tempDetail.put("publishPerson",
									curObj.getString("publishPerson"));
							tempDetail.put("publishId",
									curObj.getString("publishId"));
							tempDetail.put("isCollected",
									curObj.getString("isCollected"));
							moreDetails.add(tempDetail);

						}

						// Read after the loop, so a JSONException inside the loop leaves imagePath
						// with its earlier value while keeping the rows parsed so far.
						imagePath = Utils.UrlPrefix + "/"
								+ jsonObject.getString("img");

					} catch (JSONException e) {
						e.printStackTrace();
					}

					catch (NullPointerException e) {
						e.printStackTrace();
					}
					// Only a non-empty parse reaches the handler; an empty cached list leaves the
					// screen unchanged.
					if (!moreData.isEmpty()) {

						Log.i("yxh: send handler", String.valueOf(imagePath));
						handler.obtainMessage(SUCCESS, new Object[] { moreData, moreDetails }).sendToTarget();
					}
				}

			} else {

				// Network I/O runs off the main thread; results reach the UI only through handler
				// messages.
				new Thread() {
					public void run() {
						ArrayList<Map<String, Object>> moreData = new ArrayList<Map<String, Object>>();
						ArrayList<Map<String, Object>> moreDetails = new ArrayList<Map<String, Object>>();

						String path = Utils.UrlPrefix
								+ "/index.php?g=mobile&m=index&a=special";
						path += "&id=" + id;

						JsonData jsonData = new JsonData(path);
						String json = jsonData.getJson();
						Log.i("qqqq", "specialActivity json: " + json);

						// The raw response is cached before parsing, so the offline path later
						// sees exactly what was received, even if it fails to parse.
						if (json != null) {
							editor.putString("SpecialActivity" + id, json);
							editor.commit();
						}

						if (json != null) {
							try {
								JSONObject jsonObject = new JSONObject(json);

								// A response without "news" yields no rows but still reads "img"
								// for the header.
								if (jsonObject.has("news")) {

									JSONArray jsonArray = jsonObject
											.getJSONArray("news");

									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject curObj = jsonArray
												.getJSONObject(i);
										Map<String, Object> temp = new HashMap<String, Object>();
										if (curObj.has("thumbImage"))
											temp.put("info_image", Utils.UrlPrefix
													+ '/'
													+ curObj.getString("thumbImage"));
										else {
											temp.put("info_image", "");
										}
										temp.put("info_title",
												curObj.getString("title"));
										temp.put("info_abstract",
												curObj.getString("summary"));
										temp.put("info_author",
												curObj.getString("publishPerson"));
										temp.put("info_date",
												curObj.getString("publishDate"));
										temp.put("info_read_number",
												curObj.getString("readTimes"));
										temp.put("info_comment_number",
												curObj.getString("reviewNum"));
										moreData.add(temp);

										Map<String, Object> tempDetail = new HashMap<String, Object>();
										tempDetail.put("id",
												curObj.getString("id"));
										tempDetail.put("publishPerson",
												curObj.getString("publishPerson"));
										tempDetail.put("publishId",
												curObj.getString("publishId"));
										tempDetail.put("isCollected",
												curObj.getString("isCollected"));
										moreDetails.add(tempDetail);
									}

								}

								imagePath = Utils.UrlPrefix
										+ "/"
										+ jsonObject.getString("img");
								Log.v("@@@@@@", "imagePath is " + imagePath);
							} catch (JSONException e) {
								e.printStackTrace();
								Log.i("yxh", "e1 = " + e.toString());
							}

							catch (NullPointerException e) {
								e.printStackTrace();
								Log.i("yxh", "e2 = " + e.toString());
							}
							if (!moreData.isEmpty()) {

								handler.obtainMessage(SUCCESS, new Object[] { moreData, moreDetails }).sendToTarget();
							} else {
								// A successful fetch with no rows still sends SUCCESS with no
								// payload, so the handler rebuilds the adapter over the existing
								// rows and hides the progress layout.
								handler.sendEmptyMessage(SUCCESS);
							}
						} else {
							// Only a null response counts as a failure and shows the error toast.
							handler.sendEmptyMessage(FAIL);
						}

					};
				}.start();

			}

		}

	}

	private final int SUCCESS = 1;
	private final int NO_MORE_PAGE = 2;
	private final int FAIL = 0;
	private final int LOAD_PIC_SUCCESS = -1;

	/**
	 * Runs on the main thread and is the single place where loaded rows enter mData and mDetails
	 * and the list view is updated.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAIL:
				info_progress_layout.setVisibility(LinearLayout.GONE);
				Toast.makeText(context, "网络有问题哦，请稍后再试╮(╯﹏╰）╭",
						Toast.LENGTH_LONG).show();
				break;
			case LOAD_PIC_SUCCESS:

				break;
			case SUCCESS:
				if (msg.obj != null) {
					// Slot 0 holds the display rows and slot 1 the detail rows, matching the array
					// built in refresh().
					Object[] pageRows = (Object[]) msg.obj;
					mData.addAll((List<Map<String, Object>>) pageRows[0]);
					mDetails.addAll((List<Map<String, Object>>) pageRows[1]);
				}
				info_progress_layout.setVisibility(LinearLayout.GONE);
				// A new adapter is created over the same mData list on every SUCCESS rather than
				// notifying the old one.
				mAdapter = new InfoListAdapter(context, mData);

				ImageLoader.getInstance().displayImage(
						imagePath,
						(ImageView) listViewHeaderView
								.findViewById(R.id.info_list_head_img));

				info_list.setAdapter(mAdapter);
				info_list.onRefreshComplete();
				info_list.setVisibility(View.VISIBLE);
				// Returns the list to about where it was before the reload, using the last index
				// recorded by onScroll.
				info_list.setSelection(lastItemIndex + 1);

				info_list
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int pos, long id) {


								// Positions 0 and 1 are not data rows, so position 2 maps to index
								// 0 in both mData and mDetails.
								if (pos >= 2) {
									Intent it = new Intent(context,
											InfoDetailActivity.class);
									it.putExtra("id", mDetails.get(pos - 2)
											.get("id").toString());
									it.putExtra(
											"publishPerson",
											(String) mDetails.get(pos - 2).get(
													"publishPerson"));
									it.putExtra(
											"publishId",
											mDetails.get(pos - 2)
													.get("publishId")
													.toString());
									it.putExtra(
											"isCollected",
											mDetails.get(pos - 2)
													.get("isCollected")
													.toString());
									it.putExtra("title", mData.get(pos - 2)
											.get("info_title").toString());
									it.putExtra("publishDate", mData
											.get(pos - 2).get("info_date")
											.toString());
									it.putExtra("info_comment_cnt", mData
											.get(pos - 2)
											.get("info_comment_number")
											.toString());
									Log.i("qqqq", "info-commnet_cnt is : "
											+ mData.get(pos - 2)
													.get("info_comment_number")
													.toString());
									context.startActivity(it);
								}

							}
						});
				break;

			case NO_MORE_PAGE:
				info_progress_layout.setVisibility(LinearLayout.GONE);
				getMoreText.setText("没有更多了");
				getMoreProgressBar.setVisibility(View.GONE);

			default:
				break;

			}
		};
	};

	private ImageView title_return;
	private TextView title_text;
	private ImageView title_function;
	private TextView getMoreText;
	private View getMoreView;
	private ProgressBar getMoreProgressBar;

}
