/*
 * Shows a paged, pull-to-refresh feed of posts of type 1. Each page is loaded from a network
 * endpoint on a background thread or, when offline, from an ACache entry keyed by page number.
 * Each JSON page is parsed into two parallel lists: mData holds display rows for
 * FriendCircleListAdapter, and mDetails holds the talkId and userId at the same index. Worker
 * threads never touch views; they post message codes to a Handler, which appends rows, rebuilds
 * the adapter and updates the list. The static pageIndex and hasMorePages are reset on creation
 * and on pull-down, and pageIndex advances after each page is shown. Tapping a row opens the
 * detail screen, and the up/down option panel sends a vote request whose result the handler shows
 * on the visible row.
 */
package com.bridaren;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.utils.SmileUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bridaren.adapters.FriendCircleListAdapter;
import com.bridaren.adapters.FriendCircleListAdapter.OnUpImageClickListener;
import com.bridaren.common.ACache;
import com.bridaren.common.JsonData;
import com.bridaren.common.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendCircleCollegeFragment extends ParentFragment {
	private View mainView;
	private FriendCircleListAdapter mAdapter;
	/**
	 * Row position reported by the adapter's up-image callback. spread reads mDetails at this
	 * index, and the UP_DOWN_SUCCESS case uses it to find the visible child view.
	 */
	private int curUpPos;
	private TextView curUpCount;
	private ImageView curUpImage;
	private PullToRefreshListView friend_circle_college_list;
	/**
	 * One display map per post, in arrival order. Rows are added to mData and mDetails together
	 * and both are cleared together, so an index picks the same post in each.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> mDetails = new ArrayList<Map<String, Object>>();
	/**
	 * Static, so one counter is shared by every instance of this fragment. It names the next page
	 * to request or read from cache, and is reset to 1 on creation, on pull-down and when a page
	 * comes back empty.
	 */
	private static int pageIndex = 1;
	/**
	 * Cleared when a page yields no rows. While it is false, pull-up only ends the refresh gesture
	 * and shows a toast.
	 */
	private static boolean hasMorePages = true;
	private Context context;
	/**
	 * Row count before the current load. After it, the list selects lastItemIndex + 1, so a
	 * pull-up from 10 rows jumps to position 11.
	 */
	private int lastItemIndex;
	/**
	 * Set before the worker thread starts and cleared when it ends, so refresh() calls made
	 * meanwhile start no second request.
	 */
	private boolean isLoading = false;
	private LinearLayout friend_circle_college_progress_layout;
	private LinearLayout friend_circle_college_up_option_layout;
	private LinearLayout friend_circle_college_down_option_layout;
	private LinearLayout friend_circle_college_option_layout;
	/**
	 * Message codes that the worker threads in refresh and spread send to handler.
	 */
	private final int SUCCESS = 1;
	private final int NO_MORE_PAGE = 2;
	private final int FAIL = 0;
	private final int UP_DOWN_SUCCESS = 3;
	private final int UP_DOWN_FAIL = 4;
	private final int UP_DOWN_AGAIN = 6;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FriendCircleCollegeFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FriendCircleCollegeFragment");
	}

	private ACache mcache;
	/**
	 * Last raw JSON text, written by loadData from the cache and by the refresh thread from the
	 * network.
	 */
	private String json;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		friend_circle_college_list = (PullToRefreshListView) mainView
				.findViewById(R.id.friend_circle_college_list);
		friend_circle_college_progress_layout = (LinearLayout) mainView
				.findViewById(R.id.friend_circle_college_progress_layout);
		LayoutInflater.from(context);

		// Start again from page 1 each time the views are built, since the static counters may
		// still hold values from an earlier instance.
		hasMorePages = true;
		pageIndex = 1;

		friend_circle_college_list.setSelected(true);
		// BOTH enables pull-down, which reloads from page 1, and pull-up, which appends the next
		// page.
		friend_circle_college_list.setMode(Mode.BOTH);
		friend_circle_college_list
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// State is reset before loading so the reload replaces the rows instead of
						// appending, and lastItemIndex 0 makes the list select position 1
						// afterwards.
						hasMorePages = true;
						pageIndex = 1;
						mData.clear();
						mDetails.clear();
						ConnectivityManager connMgr = (ConnectivityManager) context
								.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
						lastItemIndex = 0;
						// Online it fetches page 1 from the network; offline it replays the cached
						// page 1 through loadData.
						if (netInfo != null && netInfo.isAvailable()) {
							refresh();
						} else {
							loadData();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (hasMorePages) {
							ConnectivityManager connMgr = (ConnectivityManager) context
									.getSystemService(Context.CONNECTIVITY_SERVICE);
							NetworkInfo netInfo = connMgr
									.getActiveNetworkInfo();
							// The current row count is saved so the list can be scrolled to the
							// first new row once the page is shown.
							lastItemIndex = mData.size();
							if (netInfo != null && netInfo.isAvailable()) {
								refresh();
							} else {
								loadData();
							}
						} else {
							// Ends the refreshing indicator even though nothing is loaded.
							friend_circle_college_list.onRefreshComplete();
							Toast.makeText(context, "没有更多了", Toast.LENGTH_LONG)
									.show();
						}
					}
				});
		friend_circle_college_option_layout = (LinearLayout) mainView
				.findViewById(R.id.friend_circle_college_option_layout);
		// The up/down option panel stays hidden until the adapter's up-image callback shows it.
		friend_circle_college_option_layout.setVisibility(View.GONE);

		friend_circle_college_up_option_layout = (LinearLayout) mainView
				.findViewById(R.id.friend_circle_college_up_option_layout);
		friend_circle_college_up_option_layout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// typeExp 1 is sent for the up option and 2 for the down option; the panel
						// is hidden as soon as the request thread starts.
						spread(1);
						friend_circle_college_option_layout
								.setVisibility(View.GONE);
					}
				});
		friend_circle_college_down_option_layout = (LinearLayout) mainView
				.findViewById(R.id.friend_circle_college_down_option_layout);
		friend_circle_college_down_option_layout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						spread(2);
						friend_circle_college_option_layout
								.setVisibility(View.GONE);
					}
				});

		// Until the first page arrives, the list is hidden and backed by a placeholder adapter of
		// ten rows: the first holds a loading text and the rest are empty.
		friend_circle_college_list.setVisibility(View.INVISIBLE);
		LinkedList<String> mListItems = new LinkedList<String>();
		String[] mStrings = {
				"加载中...",
				"",
				"",
				"",
				"",
				"",
				"",
				"" ,
				"",
				"" };
		mListItems.addAll(Arrays.asList(mStrings));

		friend_circle_college_list.setAdapter(new ArrayAdapter<String>(
				context, android.R.layout.simple_list_item_1, mListItems));

		lastItemIndex = 0;

		mData.clear();
		mDetails.clear();

		// When page 1 is cached and the first-load flag is false, loadData shows it at once and
		// advances pageIndex to 2, so this refresh requests page 2 and appends it. When loadData
		// has itself called refresh, this second call normally finds isLoading set and does
		// nothing.
		loadData();
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState,
				getActivity());
		// Inflated without a parent; onActivityCreated finds all of its child views in this tree.
		mainView = inflater.inflate(R.layout.fragment_friend_circle_college,
				null);

		// context and mcache must be set here because every later method uses them.
		context = getActivity();
		mcache = ACache.get(context);
		return mainView;
	}

	/**
	 * Runs on the main thread and fills the list from the cached copy of page pageIndex. It falls
	 * back to a network refresh when no cached copy exists or when the firsLoadFriendCircle
	 * preference is true.
	 */
	private void loadData() {
		// The key matches the one refresh writes; for example, page 3 reads FriendCircleCollege3.
		json = mcache.getAsString("FriendCircleCollege" + pageIndex);
		List<Map<String, Object>> moreDetails = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> moreData = new ArrayList<Map<String, Object>>();
		SharedPreferences sharedPref = context.getSharedPreferences(
				getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		boolean firsLoadFriendCircle = sharedPref.getBoolean(
				"firsLoadFriendCircle", false);

		// The flag defaults to false when absent, so in that case only a missing cache entry
		// forces a refresh.
		if (firsLoadFriendCircle || json == null) {
			refresh();
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray newsArray = jsonObject.getJSONArray("talkList");
			for (int i = 0; i < newsArray.length(); i++) {
				JSONObject curObject = newsArray.getJSONObject(i);
				Map<String, Object> temp = new HashMap<String, Object>();
				JSONArray imgList = curObject.getJSONArray("imgList");
				ArrayList<String> imageList = new ArrayList<String>();
				for (int j = 0; j < imgList.length(); j++) {
					JSONObject curImageObject = imgList.getJSONObject(j);
					// Image and avatar paths in the JSON are relative, so Utils.UrlPrefix and a
					// slash are prepended to each.
					imageList.add(Utils.UrlPrefix + "/"
							+ curImageObject.getString("imgUrl"));
				}
				temp.put("friend_circle_list_image_list", imageList);
				temp.put("friend_circle_list_avatar", Utils.UrlPrefix + "/"
						+ curObject.getString("headUrl"));
				temp.put("friend_circle_list_name",
						curObject.getString("userName"));
				SpannableString talkcontent = new SpannableString(
						curObject.getString("talkcontent"));
				// Emoticon codes in the text are turned into spans before the row is stored.
				SmileUtils.addSmiles(context, talkcontent);
				temp.put("friend_circle_list_content", talkcontent);
				temp.put("friend_circle_list_time",
						curObject.getString("talkTime"));
				temp.put("friend_circle_list_comment_count",
						String.valueOf(curObject.getInt("commentCnt")));
				temp.put("friend_circle_list_up_count",
						String.valueOf(curObject.getInt("commentUp")));
				temp.put("friend_circle_list_school",
						curObject.getString("school"));
				temp.put("friend_circle_list_gender",
						curObject.getString("sex"));

				temp.put("friend_circle_list_down_count",
						String.valueOf(curObject.getInt("commentDown")));
				// up_and_down is the up count plus the magnitude of the down count: up 5 with down
				// 3, or with down -3, both give 8.
				if (curObject.getInt("commentDown") >= 0) {
					temp.put("friend_circle_list_up_and_down",
							String.valueOf(curObject.getInt("commentUp")
									+ curObject.getInt("commentDown")));
				} else {
					temp.put("friend_circle_list_up_and_down",
							String.valueOf(curObject.getInt("commentUp")
									- curObject.getInt("commentDown")));
				}
				temp.put("friend_circle_list_userId",
						curObject.getInt("userId"));
				temp.put("talkId", curObject.getInt("talkId"));
				temp.put("type", "1");
				moreData.add(temp);

				Map<String, Object> tempDetail = new HashMap<String, Object>();
				tempDetail.put("talkId", curObject.getInt("talkId"));
				tempDetail.put("userId", curObject.getInt("userId"));
				moreDetails.add(tempDetail);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		// Rows are appended to both lists in step, so an index refers to the same post in each.
		if (!moreData.isEmpty()) {
			for (int i = 0; i < moreData.size(); i++) {
				mData.add(moreData.get(i));
				mDetails.add(moreDetails.get(i));
			}
			handle_success();
		} else {
			// An empty or unreadable cached page is treated as the end of the feed.
			pageIndex = 1;
			hasMorePages = false;
			friend_circle_college_progress_layout.setVisibility(View.GONE);
			friend_circle_college_list.onRefreshComplete();
			Toast.makeText(context, "没有更多了", Toast.LENGTH_LONG).show();

		}
	}

	/**
	 * Called after a cache load. It builds a new adapter over the whole mData list instead of
	 * notifying the old one, then advances pageIndex so the next load targets the following page.
	 */
	private void handle_success() {
		friend_circle_college_progress_layout.setVisibility(View.GONE);
		mAdapter = new FriendCircleListAdapter(context, mData);
		// The callback records which row and image were tapped, for use by spread and the
		// UP_DOWN_SUCCESS case, then shows the option panel.
		mAdapter.setOnUpImageClickListener(new OnUpImageClickListener() {

			@Override
			public void OnUpImageClick(ImageView friend_circle_list_up_image,
					int pos) {
				curUpImage = friend_circle_list_up_image;
				curUpPos = pos;
				friend_circle_college_option_layout.setVisibility(View.VISIBLE);
			}
		});
		friend_circle_college_list.setAdapter(mAdapter);
		friend_circle_college_list.onRefreshComplete();
		friend_circle_college_list.setVisibility(View.VISIBLE);
		friend_circle_college_list.getRefreshableView().setSelection(
				lastItemIndex + 1);
		friend_circle_college_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int pos, long arg3) {
						// Click positions are treated as one-based: position 1 opens the post at
						// mDetails index 0, and positions above the row count are ignored.
						if (pos <= mData.size()) {
							Intent intent = new Intent(context,
									FriendCircleDetailActivity.class);
							intent.putExtra("talkId",
									(Integer) mDetails.get(pos - 1).get(
											"talkId"));
							Log.i("yxh",
									"talkid is : "
											+ (Integer) mDetails.get(pos - 1)
													.get("talkId"));
							context.startActivity(intent);
						}
					}
				});
		pageIndex++;
	}

	/**
	 * Created without a Looper argument, so it runs messages on the thread that constructs the
	 * fragment. Every view update from the worker threads goes through here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the fragment is detached are dropped, since getString and
			// the views need it attached.
			if (isAdded()) {
				SharedPreferences sharedPref = context
						.getSharedPreferences(
								getString(R.string.preference_file_key),
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				// The first-load flag is cleared in the editor for every message, but it is
				// committed only in the SUCCESS and NO_MORE_PAGE cases.
				editor.putBoolean("firsLoadFriendCircle", false);
				// Removes the scroll block that refresh installed for the duration of the load.
				friend_circle_college_list.setOnTouchListener(null);
				switch (msg.what) {
				case SUCCESS:
					// obj carries the new rows and their details as the two-element array built by
					// the refresh thread.
					Object[] pageRows = (Object[]) msg.obj;
					mData.addAll((List<Map<String, Object>>) pageRows[0]);
					mDetails.addAll((List<Map<String, Object>>) pageRows[1]);
					editor.commit();
					friend_circle_college_progress_layout
							.setVisibility(View.GONE);
					mAdapter = new FriendCircleListAdapter(context, mData);
					mAdapter.setOnUpImageClickListener(new OnUpImageClickListener() {

						@Override
						public void OnUpImageClick(
								ImageView friend_circle_list_up_image, int pos) {
							curUpImage = friend_circle_list_up_image;
							curUpPos = pos;
							friend_circle_college_option_layout
									.setVisibility(View.VISIBLE);
						}
					});
					friend_circle_college_list.setAdapter(mAdapter);
					friend_circle_college_list.onRefreshComplete();
					friend_circle_college_list.setVisibility(View.VISIBLE);
					friend_circle_college_list.getRefreshableView()
							.setSelection(lastItemIndex + 1);
					friend_circle_college_list
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int pos, long arg3) {
									if (pos <= mData.size()) {
										Intent intent = new Intent(context,
												FriendCircleDetailActivity.class);
										intent.putExtra("talkId",
												(Integer) mDetails.get(pos - 1)
														.get("talkId"));
										Log.i("yxh",
												"talkid is : "
														+ (Integer) mDetails
																.get(pos - 1)
																.get("talkId"));
										context.startActivity(intent);
									}
								}
							});
					pageIndex++;
					// Checks the total row count, not the page size; a first page of 7 rows
					// triggers the toast.
					if (mData.size() < 10) {
						Toast.makeText(context, "没有更多了", Toast.LENGTH_LONG)
								.show();
					}
					break;

				case NO_MORE_PAGE:
					friend_circle_college_list.onRefreshComplete();
					editor.commit();
					friend_circle_college_list.setVisibility(View.VISIBLE);
					friend_circle_college_progress_layout
							.setVisibility(View.GONE);
					Toast.makeText(context, "没有更多了", Toast.LENGTH_LONG).show();
					break;

				// Used for network errors from both refresh and spread; unlike SUCCESS, it does
				// not commit the first-load flag.
				case FAIL:
					friend_circle_college_list.onRefreshComplete();
					friend_circle_college_list.setVisibility(View.VISIBLE);
					friend_circle_college_progress_layout
							.setVisibility(View.GONE);
					Toast.makeText(context, "网络有问题哦，请稍后再试╮(╯﹏╰）╭",
							Toast.LENGTH_LONG).show();
					break;

				case UP_DOWN_SUCCESS:
					// Maps the adapter position to a child of the visible list: curUpPos 12 with
					// first visible position 10 reads child 3. A row that is off screen gives
					// null, and the update is skipped.
					RelativeLayout item = (RelativeLayout) friend_circle_college_list
							.getRefreshableView().getChildAt(curUpPos
									- friend_circle_college_list
											.getRefreshableView()
											.getFirstVisiblePosition() + 1);
					if (item == null)
						break;
					curUpCount = (TextView) item
							.findViewById(R.id.friend_circle_list_up_count);
					// The shown count is raised by one and the image switched locally, without
					// reloading the page.
					int upCount = Integer.parseInt(curUpCount.getText()
							.toString()) + 1;
					curUpCount.setText("" + upCount);
					curUpImage
							.setImageResource(R.drawable.already_up_friend_circle_list);
					break;

				case UP_DOWN_FAIL:
					Toast.makeText(context, "点赞失败", Toast.LENGTH_LONG).show();
					break;
				case UP_DOWN_AGAIN:
					Toast.makeText(context, "您已经点过赞啦", Toast.LENGTH_LONG).show();
					break;

				default:
					break;
				}
			}
		}
	};

	/**
	 * Starts at most one background load at a time for pageIndex; its results reach the UI only
	 * through handler.
	 */
	private void refresh() {
		if (!isLoading) {
			// Block scrolling of the list while a page is being loaded
			friend_circle_college_list.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Log.v("Kite", "stop scrolling");

					// Consuming ACTION_MOVE keeps the list from scrolling while loading, while
					// other events still pass through.
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						return false;
					case MotionEvent.ACTION_MOVE:
						return true;
					default:
						return false;
					}
				}
			});
			isLoading = true;
			new Thread() {
				@Override
				public void run() {
					List<Map<String, Object>> moreData = new ArrayList<Map<String, Object>>();
					List<Map<String, Object>> moreDetails = new ArrayList<Map<String, Object>>();
					// typeId is fixed to 1, and curPage is the value of pageIndex at the time the
					// thread runs.
					String path = Utils.UrlPrefix
							+ "/index.php?g=mobile&m=gossip&a=dynamicState"
							+ "&typeId=" + "1" + "&curPage=" + pageIndex;
					Log.v("@@@@@@", "path: " + path);
					JsonData jsonData = new JsonData(path);
					try {
						json = jsonData.getJson();
					} catch (Exception e) {
						Log.v("@@@@@@", "FAIL");
						handler.sendEmptyMessage(FAIL);
					}
					Log.v("@@@@@@", "json: " + json);
					if (json != null) {
						// The raw response is cached under its page key before parsing, so
						// loadData can show it later when offline.
						mcache.put("FriendCircleCollege" + pageIndex, json);
						try {
							JSONObject jsonObject = new JSONObject(json);
							JSONArray newsArray = jsonObject
									.getJSONArray("talkList");
							for (int i = 0; i < newsArray.length(); i++) {
								JSONObject curObject = newsArray
										.getJSONObject(i);
								Map<String, Object> temp = new HashMap<String, Object>();
								JSONArray imgList = curObject
										.getJSONArray("imgList");
								ArrayList<String> imageList = new ArrayList<String>();
								for (int j = 0; j < imgList.length(); j++) {
									JSONObject curImageObject = imgList
											.getJSONObject(j);
									imageList.add(Utils.UrlPrefix
											+ "/"
											+ curImageObject
													.getString("imgUrl"));
								}

								temp.put("friend_circle_list_image_list",
										imageList);
								temp.put("friend_circle_list_avatar",
										Utils.UrlPrefix + "/"
												+ curObject.getString("headUrl"));
								temp.put("friend_circle_list_name",
										curObject.getString("userName"));
								SpannableString talkcontent = new SpannableString(
										curObject.getString("talkcontent"));
								SmileUtils.addSmiles(context, talkcontent);
								temp.put("friend_circle_list_content",
										talkcontent);
								temp.put("type", "1");
								temp.put("friend_circle_list_school",
										curObject.getString("school"));
								temp.put("friend_circle_list_gender",
										curObject.getString("sex"));
								temp.put("friend_circle_list_time",
										curObject.getString("talkTime"));
								temp.put("friend_circle_list_comment_count",
										String.valueOf(curObject
												.getInt("commentCnt")));
								temp.put("friend_circle_list_up_count",
										String.valueOf(curObject
												.getInt("commentUp")));
								temp.put("friend_circle_list_down_count",
										String.valueOf(curObject
												.getInt("commentDown")));
								if (curObject.getInt("commentDown") >= 0) {
									temp.put(
											"friend_circle_list_up_and_down",
											String.valueOf(curObject
													.getInt("commentUp")
													+ curObject
															.getInt("commentDown")));
								} else {
									temp.put(
											"friend_circle_list_up_and_down",
											String.valueOf(curObject
													.getInt("commentUp")
													- curObject
															.getInt("commentDown")));

								}
								temp.put("friend_circle_list_userId",
										curObject.getInt("userId"));
								temp.put("talkId", curObject.getInt("talkId"));
								moreData.add(temp);

								Map<String, Object> tempDetail = new HashMap<String, Object>();
								tempDetail.put("talkId",
										curObject.getInt("talkId"));
								tempDetail.put("userId",
										curObject.getInt("userId"));
								moreDetails.add(tempDetail);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
						// A page with no parsable rows ends paging: pageIndex goes back to 1 and
						// hasMorePages becomes false.
						if (!moreData.isEmpty()) {
							Log.v("@@@@@@", "SUCCESS");
							handler.obtainMessage(SUCCESS, new Object[] { moreData, moreDetails }).sendToTarget();
						} else {
							Log.v("&&&&&&", "no more.");
							pageIndex = 1;
							hasMorePages = false;
							Log.v("@@@@@@", "NO_MORE_PAGE");
							handler.sendEmptyMessage(NO_MORE_PAGE);
						}
					} else {
						Log.v("@@@@@@", "FAIL");
						handler.sendEmptyMessage(FAIL);
					}
					// Cleared only after the message is posted, so any refresh requested in the
					// meantime is ignored.
					isLoading = false;
				};
			}.start();
		}
	}

	/**
	 * Sends the chosen vote (typeExp 1 or 2) for the post at curUpPos on a worker thread and
	 * reports the outcome to handler.
	 */
	private void spread(int type) {
		new Thread() {
			@Override
			public void run() {
				// The talkId is looked up through mDetails, the list kept parallel to mData.
				int talkId = (Integer) mDetails.get(curUpPos).get("talkId");
				String path = Utils.UrlPrefix
						+ "/index.php?g=mobile&m=gossip&a=spread" + "&talkId="
						+ talkId + "&typeExp=" + type;
				JsonData jsonData = new JsonData(path);
				String json = jsonData.getJson();
				Log.v("@@@@@@", "json is " + json);
				if (json != null) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						// Status 1 maps to UP_DOWN_SUCCESS, 100 to UP_DOWN_FAIL and -1 to
						// UP_DOWN_AGAIN; any other status sends no message.
						int status = jsonObject.getInt("status");
						if(status == 1){
							
							handler.sendEmptyMessage(UP_DOWN_SUCCESS);
						}
						else if(status == 100){
							
							handler.sendEmptyMessage(UP_DOWN_FAIL);
							
						}else if(status == -1)
							handler.sendEmptyMessage(UP_DOWN_AGAIN);
							
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// A null response reuses the FAIL code from page loads, so the handler shows
					// its network error toast and hides the progress layout.
					handler.sendEmptyMessage(FAIL);
				}
			};
		}.start();
	}
}
