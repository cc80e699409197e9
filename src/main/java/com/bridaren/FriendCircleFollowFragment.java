/*
 * Shows a pull-to-refresh feed of friend-circle posts (typeId 2), loaded one page at a time from
 * the server. `refresh` fetches a page on a background thread and saves the raw JSON in `ACache`
 * under "FriendCircleFollow" plus the page number. It then posts the parsed rows to `handler`,
 * which rebuilds the adapter on the UI thread. `loadData` replays a cached page synchronously and
 * falls back to `refresh` when nothing is cached. The two lists `mData` and `mDetails` grow in
 * step, and the shared `pageIndex`, `hasMorePages` and `lastItemIndex` decide which page comes
 * next. Tapping a row's up image opens the up/down option layout, and `spread` sends the chosen
 * vote.
 */
package com.bridaren;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

/**
 * The handler is an anonymous inner class that holds a reference to the fragment; the annotation
 * only silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class FriendCircleFollowFragment extends ParentFragment {
	private View mainView;
	/**
	 * Static, so every instance of this fragment shares it; `onActivityCreated` and pull-down
	 * reset it to 1, and it advances by one after each load that adds rows.
	 */
	private static int pageIndex = 1;
	/**
	 * Also static. It is cleared when a page comes back empty, which makes later pull-ups stop at
	 * a toast without sending a request.
	 */
	private static boolean hasMorePages = true;
	private Context context;
	/**
	 * Row maps for `FriendCircleListAdapter`; index i here and in `mDetails` describe the same
	 * post, so both lists must always be appended and cleared together.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> mDetails = new ArrayList<Map<String, Object>>();
	private PullToRefreshListView friend_circle_follow_list;
	private LinearLayout friend_circle_follow_progress_layout;
	/**
	 * Number of rows held before the latest load. The handler compares it with `mData.size()` to
	 * tell whether anything new arrived, and scrolls to the row just after it.
	 */
	private int lastItemIndex;
	private LinearLayout friend_circle_follow_option_layout;
	private LinearLayout friend_circle_follow_up_option_layout;
	private LinearLayout friend_circle_follow_down_option_layout;
	/**
	 * Set by the adapter's up-image callback; `spread` and the `UP_DOWN_SUCCESS` branch read these
	 * later to know which post and row the vote targets.
	 */
	private ImageView curUpImage;
	private TextView curUpCount;
	private int curUpPos;
	private String json;
	private ACache mCache;
	/**
	 * Message codes for `handler.what`, sent from the background threads in `refresh` and
	 * `spread`.
	 */
	private final int SUCCESS = 1;
	private final int NO_MORE_PAGE = 2;
	private final int FAIL = 0;
	private final int UP_DOWN_SUCCESS = 3;
	private final int UP_DOWN_FAIL = 4;
	private final int UP_DOWN_AGAIN = 6;
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				Object[] pageRows = (Object[]) msg.obj;
				// `arg1` carries the page number that was requested. A first-page result replaces
				// the list instead of extending it, so a pull-down refresh or the network reload
				// after a cached display does not duplicate rows.
				if (msg.arg1 == 1) {
					mData.clear();
					mDetails.clear();
					lastItemIndex = 0;
				}
				mData.addAll((List<Map<String, Object>>) pageRows[0]);
				mDetails.addAll((List<Map<String, Object>>) pageRows[1]);
				friend_circle_follow_progress_layout.setVisibility(View.GONE);
				FriendCircleListAdapter mAdapter = new FriendCircleListAdapter(
						context, mData);
				mAdapter.setOnUpImageClickListener(new OnUpImageClickListener() {

					@Override
					public void OnUpImageClick(ImageView friend_circle_list_up_image, int pos) {
						curUpImage = friend_circle_list_up_image;
						curUpPos = pos;
						friend_circle_follow_option_layout.setVisibility(View.VISIBLE);
					}
				});
				friend_circle_follow_list.setAdapter(mAdapter);
				friend_circle_follow_list.onRefreshComplete();
				friend_circle_follow_list.setVisibility(View.VISIBLE);
				// Scrolls to the first row of the newly loaded page. With 10 rows before a
				// pull-up, `lastItemIndex` is 10 and the selection becomes 11, because list
				// positions sit one above `mData` indexes.
				friend_circle_follow_list.getRefreshableView()
						.setSelection(lastItemIndex + 1);
				friend_circle_follow_list
						.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int pos, long arg3) {
								// Click positions are one greater than the index in `mDetails`,
								// hence `pos - 1`; the bound keeps `pos - 1` at most `mData.size()
								// - 1`.
								if (pos <= mData.size()) {
									Intent intent = new Intent(context, FriendCircleDetailActivity.class);
									intent.putExtra("talkId", (int) mDetails.get(pos - 1).get("talkId"));
									context.startActivity(intent);
								}
							}
						});

				// No rows were added since the snapshot, so the page number is left alone;
				// otherwise the next pull-up asks for the following page.
				if (lastItemIndex == mData.size()) {
					Toast.makeText(context, "没有更多了", Toast.LENGTH_LONG).show();
				} else {
					pageIndex++;
				}
				break;
			case NO_MORE_PAGE:
				friend_circle_follow_progress_layout.setVisibility(View.GONE);
				friend_circle_follow_list.setVisibility(View.VISIBLE);
				friend_circle_follow_list.onRefreshComplete();
				Toast.makeText(context, "没有更多了", Toast.LENGTH_LONG).show();
				break;
			case FAIL:
				friend_circle_follow_progress_layout.setVisibility(View.GONE);
				friend_circle_follow_list.setVisibility(View.VISIBLE);
				friend_circle_follow_list.onRefreshComplete();
				Toast.makeText(context, "网络有问题哦，请稍后再试╮(╯﹏╰）╭",
						Toast.LENGTH_LONG).show();
				break;
				
			case UP_DOWN_SUCCESS:
				// Converts the adapter position into an index among the currently visible
				// children, with the same +1 offset. For example, `curUpPos` 5 with first visible
				// position 3 gives child 3.
				RelativeLayout item = (RelativeLayout) friend_circle_follow_list
				.getRefreshableView().getChildAt(curUpPos
						- friend_circle_follow_list
								.getRefreshableView()
								.getFirstVisiblePosition() + 1);
				// The row has scrolled off screen, so there is no view to update.
				if (item == null)
					break;
				curUpCount = (TextView) item
						.findViewById(R.id.friend_circle_list_up_count);
				// The count is updated in the view only, by parsing the text currently shown and
				// adding one; `mData` keeps its old value.
				int upCount = Integer.parseInt(curUpCount.getText()
						.toString()) + 1;
				curUpCount.setText(upCount + "");
				curUpImage
						.setImageResource(R.drawable.already_up_friend_circle_list);
				break;
			case UP_DOWN_FAIL:
				Toast.makeText(context, "点赞失败", Toast.LENGTH_LONG).show();
				break;
			case UP_DOWN_AGAIN:
				Toast.makeText(context, "您已经点过赞啦", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FriendCircleFollowFragment"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FriendCircleFollowFragment");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		friend_circle_follow_list = (PullToRefreshListView) mainView
				.findViewById(R.id.friend_circle_college_list);
		friend_circle_follow_progress_layout = (LinearLayout) mainView
				.findViewById(R.id.friend_circle_college_progress_layout);
		LayoutInflater.from(context);

		// These are static, so a previous instance may have left them at a later page or with no
		// more pages; they are reset before anything loads.
		hasMorePages = true;
		pageIndex = 1;

		friend_circle_follow_list.setSelected(true);

		friend_circle_follow_list.setSelected(true);

		friend_circle_follow_list.setMode(Mode.BOTH);

		friend_circle_follow_list
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						hasMorePages = true;
						pageIndex = 1;
						mData.clear();
						mDetails.clear();
						ConnectivityManager cwjManager = (ConnectivityManager) context
								.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo info = cwjManager.getActiveNetworkInfo();
						// Zero here, combined with cleared lists, means the handler sees every row
						// as new and scrolls to the top.
						lastItemIndex = 0;
						if (info != null && info.isAvailable()) {
							refresh();
						} else {
							// With no active network the cached first page is replayed; if none is
							// cached, `loadData` calls `refresh` anyway, and that ends in the
							// `FAIL` toast.
							loadData();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉加载更多
						Log.v("@@@@@@", "hasMorePages: " + hasMorePages);
						if (hasMorePages) {
							ConnectivityManager cwjManager = (ConnectivityManager) context
									.getSystemService(Context.CONNECTIVITY_SERVICE);
							NetworkInfo info = cwjManager.getActiveNetworkInfo();

							// Snapshot taken before loading so the result can be compared against
							// it and the list can scroll to the first new row.
							lastItemIndex = mData.size();
							if (info != null && info.isAvailable()) {
								refresh();
							} else {
								loadData();
							}
						} else {
							friend_circle_follow_list.onRefreshComplete();
							Toast.makeText(context, "没有更多了", Toast.LENGTH_LONG)
									.show();
						}
					}
				});

		friend_circle_follow_option_layout = (LinearLayout) mainView
				.findViewById(R.id.friend_circle_college_option_layout);
		friend_circle_follow_option_layout.setVisibility(View.GONE);
		friend_circle_follow_up_option_layout = (LinearLayout) mainView
				.findViewById(R.id.friend_circle_college_up_option_layout);
		// Up sends vote type 1 and down sends type 2; the option panel is hidden right away,
		// before the server replies.
		friend_circle_follow_up_option_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				spread(1);
				friend_circle_follow_option_layout.setVisibility(View.GONE);
			}
		});
		
		friend_circle_follow_down_option_layout = (LinearLayout) mainView
				.findViewById(R.id.friend_circle_college_down_option_layout);
		friend_circle_follow_down_option_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				spread(2);
				friend_circle_follow_option_layout.setVisibility(View.GONE);
			}
		});

		// The list stays invisible until a result branch of the handler, `handler_success` or
		// `loadData`'s empty case makes it visible again.
		friend_circle_follow_list.setVisibility(View.INVISIBLE);
		LinkedList<String> mListItems = new LinkedList<String>();

		String[] mStrings = { "加载中...", "", "", "", "", "", "", "", "", "" };
		mListItems.addAll(Arrays.asList(mStrings));
		friend_circle_follow_list.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, mListItems));

		mData.clear();
		mDetails.clear();

		// The cached page is shown first, then a network request follows; without a cached page
		// loadData would request page 1 itself, so it runs only when one is cached.
		if (mCache.getAsString("FriendCircleFollow" + pageIndex) != null) {
			loadData();
			// `handler_success` has just advanced `pageIndex` past the cached page; setting it
			// back to 1 makes the following `refresh` fetch page 1 from the network, and its
			// `arg1` of 1 then replaces the cached rows.
			pageIndex = 1;
		}
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState,
				getActivity());
		mainView = inflater.inflate(R.layout.fragment_friend_circle_college,
				null);
		// `context` and `mCache` are set here and used by `onActivityCreated`, which the fragment
		// lifecycle calls after this method.
		context = getActivity();
		mCache = ACache.get(context);
		return mainView;
	}

	private void loadData() {
		
		// Reads the page currently named by `pageIndex`; this runs on the calling thread, unlike
		// `refresh`.
		json = mCache.getAsString("FriendCircleFollow" + pageIndex);

		ArrayList<Map<String, Object>> moreData = new ArrayList<Map<String, Object>>();
		ArrayList<Map<String, Object>> moreDetails = new ArrayList<Map<String, Object>>();
		if (json != null) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				JSONArray newsArray = jsonObject.getJSONArray("talkList");
				for (int i = 0; i < newsArray.length(); i++) {
					JSONObject curObject = newsArray.getJSONObject(i);
					Map<String, Object> temp = new HashMap<String, Object>();
					
					JSONArray imgList = curObject.getJSONArray("imgList");
					List<String> imageList = new ArrayList<String>();
					for (int j = 0; j < imgList.length(); j++) {
						JSONObject curImageObject = imgList.getJSONObject(j);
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
					SmileUtils.addSmiles(context, talkcontent);
					temp.put("friend_circle_list_content", talkcontent);
					temp.put("type", "2");
					temp.put("friend_circle_list_school",
							curObject.getString("school"));
					temp.put("friend_circle_list_gender",
							curObject.getString("sex"));
					temp.put("friend_circle_list_time",
							curObject.getString("talkTime"));
					temp.put("friend_circle_list_comment_count", String.valueOf(curObject
							.getInt("commentCnt")));
					temp.put("friend_circle_list_up_count", String.valueOf(curObject
							.getInt("commentUp")));
					temp.put("friend_circle_list_down_count", String.valueOf(curObject
							.getInt("commentDown")));
					// Stores up plus the absolute value of down: up 5 with down 3 gives 8, and up
					// 5 with down -3 also gives 8.
					if (curObject.getInt("commentDown") >= 0) {
						temp.put("friend_circle_list_up_and_down", String.valueOf(curObject
								.getInt("commentUp") + curObject.getInt("commentDown")));
					} else {
						temp.put("friend_circle_list_up_and_down", String.valueOf(curObject
								.getInt("commentUp") - curObject.getInt("commentDown")));
					}
					
					temp.put("friend_circle_list_userId", curObject.getInt("userId"));
					
					temp.put("talkId", curObject.getInt("talkId"));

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

			// Rows are appended here directly rather than through the handler, and then
			// `handler_success` redraws from the full lists.
			if (!moreData.isEmpty()) {
				for (int i = 0; i < moreData.size(); i++) {
					mData.add(moreData.get(i));
					mDetails.add(moreDetails.get(i));
				}
				handler_success();
			} else {
				// An empty or unreadable cached page is treated as the end of the feed, and the
				// page counter is reset.
				pageIndex = 1;
				hasMorePages = false;
				friend_circle_follow_progress_layout.setVisibility(View.GONE);
				friend_circle_follow_list.setVisibility(View.VISIBLE);
				friend_circle_follow_list.onRefreshComplete();
				Toast.makeText(context, "没有更多了", Toast.LENGTH_LONG).show();
			}
		} else {
			// Nothing is cached for this page, so the network is asked instead.
			refresh();
		}
	}

	/**
	 * Does the same redraw as the handler's `SUCCESS` branch, but for rows that the caller has
	 * already appended to `mData` and `mDetails`.
	 */
	private void handler_success() {
		friend_circle_follow_progress_layout.setVisibility(View.GONE);
		FriendCircleListAdapter mAdapter = new FriendCircleListAdapter(
				context, mData);
		mAdapter.setOnUpImageClickListener(new OnUpImageClickListener() {

			@Override
			public void OnUpImageClick(ImageView friend_circle_list_up_image, int pos) {
				curUpImage = friend_circle_list_up_image;
				curUpPos = pos;
				friend_circle_follow_option_layout.setVisibility(View.VISIBLE);
			}
		});
		friend_circle_follow_list.setAdapter(mAdapter);
		friend_circle_follow_list.onRefreshComplete();
		friend_circle_follow_list.setVisibility(View.VISIBLE);
		// Same scrolling rule as in the handler: the position after the old row count.
		friend_circle_follow_list.getRefreshableView().setSelection(
				lastItemIndex + 1);
		friend_circle_follow_list
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int pos, long arg3) {
						if (pos <= mData.size()) {
							Intent intent = new Intent(context, FriendCircleDetailActivity.class);
							intent.putExtra("talkId", (int) mDetails.get(pos - 1).get("talkId"));
							context.startActivity(intent);
						}
					}
				});

		if (lastItemIndex == mData.size()) {
			Toast.makeText(context, "没有更多了", Toast.LENGTH_LONG).show();
		} else {
			pageIndex++;
		}

	}

	/**
	 * Does its network work and parsing on a new thread and touches views only through messages to
	 * `handler`. Each call starts its own thread, so overlapping pulls can run at the same time.
	 */
	private void refresh() {
		new Thread() {
			public void run() {
				ArrayList<Map<String, Object>> moreData = new ArrayList<Map<String, Object>>();
				ArrayList<Map<String, Object>> moreDetails = new ArrayList<Map<String, Object>>();
				// The page is captured once, so the request URL and the message's `arg1` agree
				// even if `pageIndex` changes during the request.
				int curPage = pageIndex;
				String path = Utils.UrlPrefix
						+ "/index.php?g=mobile&m=gossip&a=dynamicState"
						+ "&typeId=" + "2" + "&curPage=" + curPage;
				Log.v("@@@@@@", "path: " + path);
				JsonData jsonData = new JsonData(path);

				json = jsonData.getJson();
				// Guards against the cache being unset when the thread runs.
				if (mCache == null) {
					mCache = ACache.get(context);
				}
				if (json != null) {
					// Only non-null responses are cached, so an offline `loadData` can replay the
					// last page that was successfully fetched.
					mCache.put("FriendCircleFollow" + pageIndex, json);
				}
				Log.v("@@@@@@", "json: " + json);
				if (json != null) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(json);
						JSONArray newsArray = jsonObject.getJSONArray("talkList");
						for (int i = 0; i < newsArray.length(); i++) {
							JSONObject curObject = newsArray.getJSONObject(i);
							Map<String, Object> temp = new HashMap<String, Object>();
							JSONArray imgList = curObject.getJSONArray("imgList");
							List<String> imageList = new ArrayList<String>();
							for (int j = 0; j < imgList.length(); j++) {
								JSONObject curImageObject = imgList.getJSONObject(j);
								imageList.add(Utils.UrlPrefix + "/"
										+ curImageObject.getString("imgUrl"));
							}
							temp.put("friend_circle_list_image_list", imageList);
							temp.put("friend_circle_list_avatar", Utils.UrlPrefix + "/"
									+ curObject.getString("headUrl"));
							temp.put("friend_circle_list_name",
									curObject.getString("userName"));
							temp.put("friend_circle_list_school",
									curObject.getString("school"));
							temp.put("friend_circle_list_gender",
									curObject.getString("sex"));
							SpannableString talkcontent = new SpannableString(
									curObject.getString("talkcontent"));
							SmileUtils.addSmiles(context, talkcontent);
							temp.put("friend_circle_list_content", talkcontent);
							temp.put("friend_circle_list_time",
									curObject.getString("talkTime"));
							temp.put("friend_circle_list_comment_count", String.valueOf(curObject
									.getInt("commentCnt")));
							temp.put("friend_circle_list_up_count", String.valueOf(curObject
									.getInt("commentUp")));
							temp.put("friend_circle_list_down_count", String.valueOf(curObject
									.getInt("commentDown")));
							if (curObject.getInt("commentDown") >= 0) {
								temp.put("friend_circle_list_up_and_down", String.valueOf(curObject
										.getInt("commentUp") + curObject.getInt("commentDown")));
							} else {
								temp.put("friend_circle_list_up_and_down", String.valueOf(curObject
										.getInt("commentUp") - curObject.getInt("commentDown")));
							}							
							temp.put("friend_circle_list_userId", curObject.getInt("userId"));
							temp.put("talkId", curObject.getInt("talkId"));
							temp.put("type", "2");
							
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

					// The lists and a page marker travel together in `msg.obj`, and the handler
					// appends them on the UI thread.
					if (!moreData.isEmpty()) {
						handler.obtainMessage(SUCCESS, curPage, 0,
								new Object[] { moreData, moreDetails }).sendToTarget();
					} else {
						// An empty `talkList`, or one that failed to parse, is treated as no more
						// pages.
						pageIndex = 1;
						hasMorePages = false;
						handler.sendEmptyMessage(NO_MORE_PAGE);
					}
				} else {
					// A null response counts as a network failure: the progress view is hidden,
					// the refresh ends and an error toast is shown.
					handler.sendEmptyMessage(FAIL);
				}
			};
		}.start();
	}
	
	/**
	 * `type` is passed to the server as `typeExp`: 1 from the up option, 2 from the down option.
	 */
	private void spread(final int type){
		new Thread() {
			public void run() {
				// `curUpPos` is used as given by the adapter callback to index `mDetails`.
				int talkId = (int) mDetails.get(curUpPos).get("talkId");
				String path = Utils.UrlPrefix
						+ "/index.php?g=mobile&m=gossip&a=spread&talkId=" + talkId + "&typeExp=" + type;
				JsonData jsonData = new JsonData(path);

				String json = jsonData.getJson();
				
				Log.v("@@@@@@", "json is " + json);
				if (json != null) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						int status = jsonObject.getInt("status");
						// Status 1 updates the row, 0 reports failure and -1 reports an earlier
						// vote; any other status sends no message.
						if (status == 1) {
							handler.sendEmptyMessage(UP_DOWN_SUCCESS);
						} else if (status == 0) {
							handler.sendEmptyMessage(UP_DOWN_FAIL);
						} else if (status == -1) {
							handler.sendEmptyMessage(UP_DOWN_AGAIN);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// No response reuses the general `FAIL` message, which also ends any refresh
					// in progress and shows the network toast.
					handler.sendEmptyMessage(FAIL);
				}
			};
		}.start();
	}
}
