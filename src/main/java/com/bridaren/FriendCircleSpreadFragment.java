/*
 * Shows a paged feed of posts in a pull-to-refresh list and lets the user vote up or down on one
 * of them. refresh fetches page pageIndex on a background thread when a network is available and
 * caches each raw reply per page in SharedPreferences; with no network it replays that cache on
 * the calling thread. Both paths parse the talkList array into a row map for the adapter and a
 * parallel map holding talkId and userId. Results reach handler as messages, which appends to
 * mData and mDetails, rebuilds the adapter and advances pageIndex. Tapping a row's up image
 * records its position and shows the vote options, whose clicks call spread; on success the
 * handler bumps that row's visible count.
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
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bridaren.adapters.FriendCircleListAdapter;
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

public class FriendCircleSpreadFragment extends ParentFragment {
	private View mainView;
	/**
	 * Rows handed to FriendCircleListAdapter; mDetails below is kept in the same order, so index i
	 * in both lists is the same post, which the item click and spread rely on.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>(); 
	private List<Map<String, Object>> mDetails = new ArrayList<Map<String, Object>>(); 
	private PullToRefreshListView friend_circle_spread_list;
	private LinearLayout friend_circle_spread_option_layout;
	private LinearLayout friend_circle_spread_up_option_layout;
	private LinearLayout friend_circle_spread_down_option_layout;
	private LinearLayout friend_circle_spread_progress_layout;
	private Context context;
	/**
	 * Static, so shared by every instance of this fragment; it is the 1-based page the next
	 * refresh requests and is advanced only by a SUCCESS message.
	 */
	private static int pageIndex = 1;
	/**
	 * Cleared once a page parses to no rows; while false a pull-up only ends the pull, and a
	 * pull-down or onActivityCreated sets it back.
	 */
	private static boolean hasMorePages = true;
	/**
	 * Raw reply of the latest refresh, written on the fetch thread or while reading the offline
	 * cache.
	 */
	private String json;
	/**
	 * Message codes for handler; FAIL is sent both by refresh and by spread when a reply is null.
	 */
	private final int SUCCESS = 1;
	private final int NO_MORE_PAGE = 2;
	private final int FAIL = 0;
	private final int UP_DOWN_SUCCESS = 3;
	private final int UP_DOWN_FAIL = 4;
	private final int UP_DOWN_AGAIN = 6;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Number of rows held before the current fetch; the SUCCESS handler scrolls to the first row
	 * after it.
	 */
	private int lastItemIndex;
	// Set while a page is fetched; a pull in that time only ends the pull, so rows of the old fetch
	// are not mixed into a list that a pull-down has emptied.
	private boolean loading;
	/**
	 * Data index of the row whose up image was last tapped; spread reads its talkId from mDetails
	 * and UP_DOWN_SUCCESS uses it to find the row's view.
	 */
	private int curUpPos;
	private int imagePosition;
	private ArrayList<String> curImageList;
	private TextView curUpCount;
	private ImageView curUpImage;

	@Override 
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FriendCircleSpreadFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FriendCircleSpreadFragment");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		friend_circle_spread_list = (PullToRefreshListView) mainView.findViewById(R.id.friend_circle_college_list);
		friend_circle_spread_progress_layout = (LinearLayout) mainView.findViewById(R.id.friend_circle_college_progress_layout);

		// The static paging state outlives a previous instance, so it is reset before the first
		// load.
		hasMorePages = true;
		pageIndex = 1;
		
		friend_circle_spread_list.setSelected(true);
		// BOTH enables the pull-down reload and the pull-up next-page handlers below.
		friend_circle_spread_list.setMode(PullToRefreshBase.Mode.BOTH);
		friend_circle_spread_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (loading) {
					friend_circle_spread_list.onRefreshComplete();
					return;
				}
				// Restarts from page 1 and empties both lists together so they stay index-aligned
				// when the first page is appended again.
				hasMorePages = true;
				pageIndex = 1;
				mData.clear();
				mDetails.clear();
				ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				connectivityManager.getActiveNetworkInfo();
				// With zero, the SUCCESS handler scrolls back to the top of the fresh list.
				lastItemIndex = 0;
				refresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (loading) {
					friend_circle_spread_list.onRefreshComplete();
					return;
				}
				if (hasMorePages) {
					ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					connectivityManager.getActiveNetworkInfo();
					// For example, with 10 rows shown, lastItemIndex becomes 10 and the handler
					// later selects list position 11, the first row of the new page.
					lastItemIndex = mData.size();
					refresh();
				}
				else {
					friend_circle_spread_list.onRefreshComplete();
					Toast.makeText(context, "没有更多了", Toast.LENGTH_LONG).show();
				}
			}
		});

		friend_circle_spread_option_layout = (LinearLayout) mainView.findViewById(R.id.friend_circle_college_option_layout);
		friend_circle_spread_option_layout.setVisibility(View.GONE);
		friend_circle_spread_up_option_layout = (LinearLayout) mainView.findViewById(R.id.friend_circle_college_up_option_layout);
		// Up sends typeExp 1 and down sends typeExp 2; the option layout is hidden at once, before
		// the server answers.
		friend_circle_spread_up_option_layout.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						spread(1);
						friend_circle_spread_option_layout.setVisibility(View.GONE);
					}
				}
				);
		friend_circle_spread_down_option_layout = (LinearLayout) mainView.findViewById(R.id.friend_circle_college_down_option_layout);
		friend_circle_spread_down_option_layout.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						spread(2);
						friend_circle_spread_option_layout.setVisibility(View.GONE);
					}
				}
				);

		// The list stays hidden behind a placeholder adapter, a loading row plus nine blank rows,
		// until the first SUCCESS, NO_MORE_PAGE or FAIL makes it visible.
		friend_circle_spread_list.setVisibility(View.INVISIBLE);
		LinkedList<String> mListItems = new LinkedList<String>();
		String[] mStrings = {"加载中...", 
				"", "", "", "", "", "", "", "", ""};
		mListItems.addAll(Arrays.asList(mStrings));

		friend_circle_spread_list.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, mListItems));
		// First load of page 1; onCreateView has already run, so mainView and context are set.
		lastItemIndex = 0;
		mData.clear();
		mDetails.clear();
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState, this.getActivity());
		// onActivityCreated depends on mainView and context being assigned here, since it runs
		// after this method.
		mainView = inflater.inflate(R.layout.fragment_friend_circle_college, null);
		context = this.getActivity();
		return mainView;
	}

	/**
	 * Loads page pageIndex from the server or from its cached reply and reports the outcome to
	 * handler as SUCCESS, NO_MORE_PAGE or FAIL.
	 */
	private void refresh() {
		preferences = context.getSharedPreferences(getString(R.string.preference_file_key), context.MODE_PRIVATE);
		editor = preferences.edit();
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = connectivityManager.getActiveNetworkInfo();
		// No active network, or one that is not available, takes the offline cache branch below.
		if (active != null && active.isAvailable()) {
			// Set only on this networked path, where the reply arrives later; the handler clears
			// it on every page outcome.
			loading = true;
			new Thread() {
				public void run() {
					// Parsed rows go into local lists and reach mData and mDetails only when
					// handler runs on its own thread.
					ArrayList<Map<String, Object>> moreData = new ArrayList<Map<String, Object>>();
					ArrayList<Map<String, Object>> moreDetails = new ArrayList<Map<String, Object>>();
					// pageIndex is read when the thread runs, and is only advanced after the
					// SUCCESS message is handled.
					String path = Utils.UrlPrefix + "/index.php?g=mobile&m=gossip&a=dynamicState" +
							"&typeId=" + "3" + "&curPage=" + pageIndex;
					Log.v("@@@@@@", "path: " + path);
					JsonData jsonData = new JsonData(path);
					json = jsonData.getJson();
					// Each page's raw reply is cached under its own page number so the offline
					// branch can replay it. A failed fetch (null) keeps that page's cache.
					if (json != null) {
						editor.putString("FriendCircleSpread" + pageIndex, json);
						editor.commit();
					}
					Log.v("@@@@@@", "json: " + json);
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
									imageList.add(Utils.UrlPrefix + "/" + curImageObject.getString("imgUrl"));
								}
								temp.put("friend_circle_list_image_list", imageList);
								temp.put("friend_circle_list_avatar", Utils.UrlPrefix + "/" + curObject.getString("headUrl"));
								temp.put("friend_circle_list_name", curObject.getString("userName"));
								SpannableString talkcontent = new SpannableString(curObject.getString("talkcontent"));
								SmileUtils.addSmiles(context, talkcontent);
								temp.put("friend_circle_list_content", talkcontent);
								temp.put("type", "3");
								temp.put("friend_circle_list_school", curObject.getString("school"));
								temp.put("friend_circle_list_gender", curObject.getString("sex"));
								temp.put("friend_circle_list_time", curObject.getString("talkTime"));
								temp.put("friend_circle_list_comment_count", String.valueOf(curObject.getInt("commentCnt")));
								temp.put("friend_circle_list_up_count", String.valueOf(curObject.getInt("commentUp")));
								temp.put("friend_circle_list_down_count", String.valueOf(curObject.getInt("commentDown")));
								// The total adds the size of commentDown whatever its sign:
								// commentUp 5 with commentDown -3 gives 5 - (-3) = 8, and with
								// commentDown 2 gives 7.
								if (curObject.getInt("commentDown") >= 0) {
									temp.put("friend_circle_list_up_and_down", String.valueOf(
											curObject.getInt("commentUp")+curObject.getInt("commentDown")));
								}
								else {
									temp.put("friend_circle_list_up_and_down", String.valueOf(
											curObject.getInt("commentUp")-curObject.getInt("commentDown")));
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
						} catch(NullPointerException e) {
							e.printStackTrace();
						}
						// An empty talkList, or a failure on the very first post, counts as the
						// end of the feed.
						if (!moreData.isEmpty()) {
							Log.v("@@@@@@", "SUCCESS");
							handler.obtainMessage(SUCCESS, new Object[] { moreData, moreDetails }).sendToTarget();
						}
						else {
							Log.v("&&&&&&", "no more.");
							// Resets paging so a later pull-down starts clean; pull-ups now stop
							// before fetching.
							pageIndex = 1;
							hasMorePages = false;
							Log.v("@@@@@@", "NO_MORE_PAGE");
							handler.sendEmptyMessage(NO_MORE_PAGE);
						}
					}
					else {
						Log.v("@@@@@@", "FAIL");
						handler.sendEmptyMessage(FAIL);
					}
				}
			}.start();
		}
		else {
			// Runs on the calling thread, so its message is handled only after refresh returns.
			ArrayList<Map<String, Object>> moreData = new ArrayList<Map<String, Object>>();
			ArrayList<Map<String, Object>> moreDetails = new ArrayList<Map<String, Object>>();
			json = preferences.getString("FriendCircleSpread" + pageIndex, null);
			// When nothing is cached for this page, FAIL ends the pull and shows the list.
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
							imageList.add(Utils.UrlPrefix + "/" + curImageObject.getString("imgUrl"));
						}
						temp.put("friend_circle_list_image_list", imageList);
						temp.put("friend_circle_list_avatar", Utils.UrlPrefix + "/" + curObject.getString("headUrl"));
						temp.put("friend_circle_list_name", curObject.getString("userName"));
						temp.put("friend_circle_list_school", curObject.getString("school"));
						temp.put("friend_circle_list_gender", curObject.getString("sex"));
						SpannableString talkcontent = new SpannableString(curObject.getString("talkcontent"));
						SmileUtils.addSmiles(context, talkcontent);
						temp.put("friend_circle_list_content", talkcontent);
						temp.put("friend_circle_list_time", curObject.getString("talkTime"));
						temp.put("friend_circle_list_comment_count", String.valueOf(curObject.getInt("commentCnt")));
						temp.put("friend_circle_list_up_count", String.valueOf(curObject.getInt("commentUp")));
						temp.put("friend_circle_list_down_count", String.valueOf(curObject.getInt("commentDown")));
						if (curObject.getInt("commentDown") >= 0) {
							temp.put("friend_circle_list_up_and_down", String.valueOf(
									curObject.getInt("commentUp")+curObject.getInt("commentDown")));
						}
						else {
							temp.put("friend_circle_list_up_and_down", String.valueOf(
									curObject.getInt("commentUp")-curObject.getInt("commentDown")));
						}
						temp.put("type", "3");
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
				} catch(NullPointerException e) {
					e.printStackTrace();
				}
				if (!moreData.isEmpty()) {
					Log.v("@@@@@@", "SUCCESS");
					handler.obtainMessage(SUCCESS, new Object[] { moreData, moreDetails }).sendToTarget();
				}
				else {
					Log.v("&&&&&&", "no more.");
					pageIndex = 1;
					hasMorePages = false;
					Log.v("@@@@@@", "NO_MORE_PAGE");
					handler.sendEmptyMessage(NO_MORE_PAGE);
				}
			}
			else {
				handler.sendEmptyMessage(FAIL);
			}
		}
	}

	/**
	 * Created with no Looper argument, so it is bound to the thread that constructs the fragment;
	 * every change to mData, mDetails and the views happens here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case SUCCESS:
				loading = false;
				// SUCCESS carries an array whose slot 0 is the row list and slot 1 the parallel
				// detail list.
				Object[] pageRows = (Object[]) msg.obj;
				mData.addAll((List<Map<String, Object>>) pageRows[0]);
				mDetails.addAll((List<Map<String, Object>>) pageRows[1]);
				friend_circle_spread_progress_layout.setVisibility(View.GONE);
				// A new adapter over the whole of mData is set for every page, and the up-image
				// listener is attached again.
				FriendCircleListAdapter mAdapter = new FriendCircleListAdapter(context, mData);
				mAdapter.setOnUpImageClickListener(
						new FriendCircleListAdapter.OnUpImageClickListener() {
							@Override
							public void OnUpImageClick(ImageView friend_circle_list_up_image, int pos) {
								curUpImage = friend_circle_list_up_image;
								curUpPos = pos;
								friend_circle_spread_option_layout.setVisibility(View.VISIBLE);
							}
						}
						);
				friend_circle_spread_list.setAdapter(mAdapter);
				friend_circle_spread_list.onRefreshComplete();
				friend_circle_spread_list.setVisibility(View.VISIBLE);
				// The +1 skips the one list position ahead of the data rows, the same offset the
				// item click removes with pos - 1.
				friend_circle_spread_list.getRefreshableView().setSelection(lastItemIndex + 1);
				friend_circle_spread_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
						// Positions 1 to mData.size() map to data index pos - 1.
						if (pos <= mData.size()) {
							Intent intent = new Intent(context, FriendCircleDetailActivity.class);
							intent.putExtra("talkId", (int) (mDetails.get(pos - 1).get("talkId")));
							context.startActivity(intent);
						}
					}
				});
				// Only a successful page moves the cursor on, so after FAIL or no network the same
				// page is tried again.
				pageIndex++;
				break;
			// Also reached from a failed vote, which likewise ends any pull and shows the list.
			case FAIL:
				loading = false;
				friend_circle_spread_list.onRefreshComplete();
				friend_circle_spread_list.setVisibility(View.VISIBLE);
				friend_circle_spread_progress_layout.setVisibility(View.GONE);
				Toast.makeText(context, "网络有问题哦，请稍后再试╮(╯﹏╰）╭", Toast.LENGTH_LONG).show();
				break;
			case NO_MORE_PAGE:
				loading = false;
				friend_circle_spread_progress_layout.setVisibility(View.GONE);
				friend_circle_spread_list.setVisibility(View.VISIBLE);
				friend_circle_spread_list.onRefreshComplete();
				Toast.makeText(context, "没有更多了", Toast.LENGTH_LONG).show();
				break;
			case UP_DOWN_SUCCESS:
				// Converts the data index to a child of the visible rows: curUpPos 4 with first
				// visible position 2 gives child 3; a row scrolled off screen returns null and is
				// left unchanged.
				RelativeLayout item = (RelativeLayout) friend_circle_spread_list.getRefreshableView().getChildAt(curUpPos - 
						friend_circle_spread_list.getRefreshableView().getFirstVisiblePosition() + 1);
				if (item == null)
					break;
				curUpCount = (TextView) item.findViewById(R.id.friend_circle_list_up_count);
				// The count is read back from the row's text, so only the displayed number
				// changes, not mData.
				int upCount = Integer.parseInt(curUpCount.getText().toString());
				upCount++;
				curUpCount.setText(upCount+"");
				// Both up and down votes end here, so either one raises the up count and sets the
				// up image.
				curUpImage.setImageResource(R.drawable.already_up_friend_circle_list);
				break;
			case UP_DOWN_FAIL:
				Toast.makeText(context, "点赞失败", Toast.LENGTH_LONG).show();
				break;
			case UP_DOWN_AGAIN:
				Toast.makeText(context, "您已经点过赞啦", Toast.LENGTH_LONG).show();
				break;
			}
		};
	};

	/**
	 * Sends a vote of the given type for the post at curUpPos on a background thread and reports
	 * the server status to handler.
	 */
	private void spread(final int type) {
		new Thread() {
			public void run() {
				// curUpPos is read when the thread runs, not when the option was clicked.
				int talkId = (int) (mDetails.get(curUpPos).get("talkId"));
				String path = Utils.UrlPrefix + "/index.php?g=mobile&m=gossip&a=spread" +
						"&talkId=" + talkId + "&typeExp=" + type;
				JsonData jsonData = new JsonData(path);
				String json = jsonData.getJson();
				Log.v("@@@@@@", "json is " + json);
				if (json != null) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						int status = jsonObject.getInt("status");
						// status 1, 0 and -1 map to success, failure and already-voted; any other
						// value sends no message.
						if (status == 1) {
							handler.sendEmptyMessage(UP_DOWN_SUCCESS);
						}
						else if (status == 0) {
							handler.sendEmptyMessage(UP_DOWN_FAIL);
						}
						else if (status == -1) {
							handler.sendEmptyMessage(UP_DOWN_AGAIN);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else {
					// A null reply is reported as FAIL, the same message a failed page load uses.
					handler.sendEmptyMessage(FAIL);
				}
			}
		}.start();
	}
}
