/*
 * Shows one campus message as a list header and pages its replies below it from the server,
 * treating fewer than ten replies as the last page. refresh() starts a thread that builds the
 * request URL from campus_id, message_id and the static pageIndex. intList() then parses the JSON
 * into maps and posts SUCCESS, NO_MORE_PAGE or FAIL to handler. handler runs on the main thread,
 * appends to mData, rebuilds the adapter, refills the header from Utils.messageData and
 * Utils.imagesData and advances pageIndex. Loads start from onCreate, pull-to-refresh, the scroll
 * listener reaching the footer, and onResume after the reply screen returns with a result that
 * onActivityResult stored in request.
 */
package com.bridaren;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.adapters.CampusMessageListAdapter;
import com.bridaren.campus.activity.CampusImgView;
import com.bridaren.common.JsonData;
import com.bridaren.common.Utils;
import com.bridaren.view.MyListView;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampusMessageDetailActivity extends ParentActivity {

	private Context context;
	private TextView title_text, title_option;
	private ImageView title_return, title_function;

	private MyListView campus_message_detail_list;
	private LinearLayout campus_message_detail_progress_layout;
	/**
	 * Header row holding the original message; handleMessage fills its texts and images again on
	 * every SUCCESS, not only for the first page.
	 */
	private View listViewHeaderView;
	private CampusMessageListAdapter mAdapter;
	/**
	 * Replies collected across all loaded pages, in server order; cleared before each reload from
	 * page 1, appended only in the SUCCESS case, and indexed by sendJoinRequest.
	 */
	private List<HashMap<String, Object>> mData;

	/**
	 * Set in onScroll to firstVisibleItem + visibleItemCount - 2, one less than the last visible
	 * position. Example: with 10 replies loaded, first visible 3 and 9 visible, it is 10, equal to
	 * mData.size(), which lets the next page load.
	 */
	private int lastItemIndex;

	/**
	 * Set true by refresh() and cleared at the start of every handler message, so the scroll
	 * listener cannot start a second load while one is pending; pull-to-refresh and onResume do
	 * not check it.
	 */
	private boolean isLoading = false;


	private SharedPreferences preferences;

	/**
	 * Request object for the latest load, written from the background thread in refresh().
	 */
	private JsonData jsonData;

	/**
	 * Static, so it is shared by every instance of this activity and outlives it; onCreate resets
	 * it to 1 so a new screen starts from the first page.
	 */
	private static int pageIndex = 1;
	/**
	 * Cleared when a page has fewer than 10 replies or when an empty page arrives after earlier
	 * ones; while false the scroll listener requests nothing more.
	 */
	private static boolean hasMorePages = true;

	/**
	 * Footer row that shows the load-more text and spinner; refresh() makes it visible and the
	 * SUCCESS and FAIL cases hide it again.
	 */
	private View getMoreView;
	private TextView getMoreText;
	private ProgressBar getMoreProgressBar;

	/**
	 * Read from the starting intent; both go into every request URL and into each intent for the
	 * reply screen.
	 */
	private String campus_id, message_id;
	
	private String path;
	/**
	 * Request code used for every launch of the reply screen; onActivityResult ignores results
	 * with any other code.
	 */
	private final int REQUESTCODE = 1;
	
	/**
	 * Reload flag read by onResume: "no" means nothing to do, while "ok" and "nos" are the values
	 * onResume acts on. If the returned intent lacks the extra, this becomes null and neither
	 * branch runs.
	 */
	private String request = "no";

	@Override
	public void onResume() {
		super.onResume();
		// Reports the session resume to Umeng analytics; paired with the onPause call below.
		MobclickAgent.onResume(this);

		// request holds the extra set in onActivityResult, which Android delivers before this
		// method on return. "ok" restarts paging from page 1 with the footer shown. "nos" restarts
		// from page 1 but keeps hasMorePages. Either reloads once.
		if("ok".equals(request)){
			request = "no";

			hasMorePages = true;
			pageIndex = 1;

			// The footer may have been hidden by a previous SUCCESS or FAIL, so it is shown again
			// before the list is emptied.
			getMoreView.setVisibility(View.VISIBLE);
			mData.clear();
			// The adapter is null until the first SUCCESS, so the empty list is only announced
			// once one exists.
			if (mAdapter != null) mAdapter.notifyDataSetChanged();

			refresh();

		}else if("nos".equals(request)){
			request = "no";

			pageIndex = 1;
			mData.clear();
			if (mAdapter != null) mAdapter.notifyDataSetChanged();

			refresh();

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics session started in onResume.
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campus_message_detail);

		context = this;
		campus_id = getIntent().getStringExtra("campus_id");
		message_id = getIntent().getStringExtra("message_id");
		mData = new ArrayList<HashMap<String, Object>>();


		/**
		 * title
		 */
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
		title_text.setText("回复详情");

		title_option = (TextView) findViewById(R.id.title_option);
		title_option.setVisibility(View.INVISIBLE);
		title_function = (ImageView) findViewById(R.id.title_function);
		title_function.setVisibility(View.INVISIBLE);

		campus_message_detail_list = (MyListView) findViewById(R.id.campus_message_detail_list);
		campus_message_detail_progress_layout = (LinearLayout) findViewById(R.id.campus_message_detail_progress_layout);

		LayoutInflater flater = LayoutInflater.from(context);
		// Header and footer are added before any adapter is set, because the list gets its adapter
		// only later, in handleMessage.
		listViewHeaderView = flater.inflate(R.layout.adapter_campus_detail_list, null);
		campus_message_detail_list.addHeaderView(listViewHeaderView);

		getMoreView = flater.inflate(R.layout.list_get_more, null);
		getMoreText = (TextView) getMoreView.findViewById(R.id.getMoreText);
		getMoreProgressBar = (ProgressBar) getMoreView.findViewById(R.id.getMoreProgressBar);
		// The spinner is visible from the start because the first load begins at the end of
		// onCreate.
		getMoreProgressBar.setVisibility(View.VISIBLE);

		// pageIndex and hasMorePages are static, so values left by an earlier instance are reset
		// here.
		hasMorePages = true;
		pageIndex = 1;
		getMoreView.setVisibility(View.VISIBLE);
		campus_message_detail_list.addFooterView(getMoreView);
		campus_message_detail_list.setSelected(true);
		campus_message_detail_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Subtracting 2 rather than 1 makes the value line up with mData.size() when the
				// footer is the last visible row; see the field's example.
				lastItemIndex = firstVisibleItem + visibleItemCount - 2;

				campus_message_detail_list.setFirstItemIndex(firstVisibleItem);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The next page is requested only once scrolling has stopped with the footer in
				// view, the last reply count was a full page and no load is in progress.
				if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && (lastItemIndex == mData.size()) && hasMorePages && !isLoading) {

					refresh();
				}
			}
		});
		// Pull-to-refresh restores the footer text and spinner that a NO_MORE_PAGE result changed,
		// resets paging to page 1, empties the list and reloads.
		campus_message_detail_list.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getMoreText.setText("加载更多...");
				getMoreProgressBar.setVisibility(View.VISIBLE);

				hasMorePages = true;
				pageIndex = 1;
				getMoreView.setVisibility(View.VISIBLE);
				mData.clear();
				if (mAdapter != null) mAdapter.notifyDataSetChanged();
				refresh();
			}
		});
		// Initial load of page 1; onResume, which runs next, does nothing because request is still
		// "no".
		refresh();
	}

	/**
	 * Called on create, on return from the reply screen, on scroll reaching the footer and on
	 * pull-to-refresh; each call starts a
	 * new network thread.
	 */
	private void refresh() {
		/**
		 * 刷新之前将加载更多状态复原
		 */
		getMoreView.setVisibility(View.VISIBLE);
		// Set before the thread starts so a scroll stop during the request cannot queue another
		// one.
		isLoading = true;
		preferences = context.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		cm.getActiveNetworkInfo();

		// Network access and parsing run off the main thread; results reach the views only through
		// handler messages.
		new Thread() {

			@Override
			public void run() {
				// pageIndex is read when this thread builds the URL and advances only after
				// SUCCESS is handled, so the scroll listener waits for the handler before
				// starting another load.
				String path = Utils.UrlPrefix + "/index.php?g=mobile&m=camp&a=camp_newsview" + "&campid=" + campus_id + "&campnewsid=" + message_id + "&type=reply" + "&curPage=" + pageIndex ;
				Log.v("@@@@@@", "path: " + path);
				jsonData = new JsonData(path);
				// The response string goes into the field and then to intList; a null response
				// there becomes FAIL.
				json = jsonData.getJson();
				intList(json);
			};
		}.start();
	}

	/**
	 * handler
	 */
	private final int SUCCESS = 0x01;
	/**
	 * Message codes sent by intList and switched on in handleMessage; FAIL covers a null response,
	 * a status other than 1 and parse errors.
	 */
	private final int NO_MORE_PAGE = 0x02;
	private final int FAIL = 0x00;
	private String json = null;
	/**
	 * Runs on the background thread. Every path that completes sends one message: FAIL,
	 * NO_MORE_PAGE or SUCCESS with the parsed page as its object.
	 */
	private void intList(String json) {
		ArrayList<HashMap<String, Object>> moreData = new ArrayList<HashMap<String, Object>>();
		if (json != null) {;
		Log.v("Kite", "campusMessageDetail json is " + json);


		try {
			JSONObject obj = new JSONObject(json);

			// A status of 1 means the page was returned; any other value is reported as FAIL.
			int status = obj.getInt("status");
			
			if(status == 1){
				JSONArray campusArray = obj.getJSONArray("camp_newsreply");

				// A short page is taken as the last one. Example: 7 replies sets hasMorePages
				// false, while a full page of 10 leaves it true and the next page is requested on
				// scroll.
				if (campusArray.length() < 10) {
					hasMorePages = false;
				}

				for (int i = 0; i < campusArray.length(); i++) {
					JSONObject curObject = campusArray.getJSONObject(i);
					HashMap<String, Object> temp = new HashMap<String, Object>();

					// Each reply becomes one map. A missing or non-numeric field makes getInt or
					// getString throw JSONException, which fails the whole page.
					temp.put("id", curObject.getString("id"));
					temp.put("campid", curObject.getInt("camp_id"));
					temp.put("content", curObject.getString("content"));
					temp.put("con_id", curObject.getInt("con_id"));
					temp.put("b_uid", curObject.getInt("b_uid"));
					temp.put("h_uid", curObject.getInt("h_uid"));
					temp.put("top_id", curObject.getInt("top_id"));
					// The relative time text is computed once, at parse time, so a label such as
					// "5分钟前" does not change while the list is shown.
					temp.put("addtime", getTime(curObject.getInt("addtime")));
					temp.put("h_name", curObject.getString("h_name"));
					temp.put("b_name", curObject.getString("b_name"));
					temp.put("img", curObject.getString("img"));

					moreData.add(temp);

				}
				/**
				 * 如果当前下载的数据是空而且不是第一页，说明已经加载到最后一页了
				 */
				if(!mData.isEmpty()){

					if (moreData.isEmpty()) {

						pageIndex = 1;
						hasMorePages = false;
						handler.sendEmptyMessage(NO_MORE_PAGE);
						return;
					}
				}
				// The parsed page travels as the message object and is cast back to the same list
				// type in handleMessage.
				handler.obtainMessage(SUCCESS, moreData).sendToTarget();



			}else{
				handler.sendEmptyMessage(FAIL);
			}


		} catch (JSONException e) {
			// A parse error is reported like a failed request.
			e.printStackTrace();
			handler.sendEmptyMessage(FAIL);
		}catch(NullPointerException e){
			// A NullPointerException during parsing is reported as FAIL, like a JSON error.
			e.printStackTrace();
			handler.sendEmptyMessage(FAIL);
		}

		} else{
			// A null response, for example when the request returned nothing, is reported as FAIL.
			handler.sendEmptyMessage(FAIL);
		}

	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may change views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Cleared for every outcome, including FAIL, so a later scroll stop can try the load
			// again.
			isLoading = false;
			switch (msg.what) {
			case NO_MORE_PAGE:

				// Reached only when earlier pages are already shown, so the footer stays visible
				// with the no-more text and the list keeps its rows.
				campus_message_detail_progress_layout.setVisibility(View.GONE);
				getMoreText.setText("没有更多了");
				getMoreProgressBar.setVisibility(View.GONE);
				break;
			case FAIL:

				// On failure the pull-to-refresh indicator is ended and the footer hidden;
				// pageIndex stays the same, so the next load asks for the same page again.
				campus_message_detail_progress_layout.setVisibility(View.GONE);
				campus_message_detail_list.onRefreshComplete();
				getMoreView.setVisibility(View.GONE);
				Toast.makeText(context, "网络有问题哦，请稍后再试╮(╯﹏╰）╭", Toast.LENGTH_LONG).show();
				break;
			case SUCCESS:
				// The first page of data has arrived, so the full-screen progress layout is no
				// longer needed.
				campus_message_detail_progress_layout.setVisibility(View.GONE);
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, Object>> moreData = (ArrayList<HashMap<String, Object>>) msg.obj;
				for(int i=0;i<moreData.size();i++){
					mData.add(moreData.get(i));
				}
				// A new adapter is built over mData on every page and set on the list again; the
				// scroll position is restored by the setSelection call below.
				mAdapter = new CampusMessageListAdapter(context, mData, true);
				// sendJoinRequest reads mData.get(pos), so the adapter must report an index into
				// mData, not a list position that counts the header.
				mAdapter.SOnJoinClickListener(new CampusMessageListAdapter.OnJoinClickListener() {

					@Override
					public void onJoinClick(final int pos) {
						sendJoinRequest(pos);

					}
				});
				
				//人名
				((TextView) listViewHeaderView.findViewById(R.id.campus_list_usesname))
						.setText(Utils.messageData.get("name").toString());
				((TextView) listViewHeaderView.findViewById(R.id.campus_list_day))
						.setText(Utils.messageData.get("addtime").toString());
				((TextView) listViewHeaderView.findViewById(R.id.campus_list_comments))
						.setText(Utils.messageData.get("Tsum").toString());
				((TextView) listViewHeaderView.findViewById(R.id.campus_list_content))
						.setText(Utils.messageData.get("content").toString());
				
				/**
				 * 照片
				 */
				Putimage();

				// Universal Image Loader must have been initialised before getInstance is used
				// here; the message image URL is the server prefix plus the stored relative path.
				ImageLoader.getInstance().displayImage(Utils.UrlPrefix + "/" + Utils.messageData.get("img").toString(),
						(ImageView) listViewHeaderView.findViewById(R.id.campus_list_image),
						getWholeOptions());
				
				// Setting the adapter moves the list back to its start, so the position is set
				// again a few lines below.
				campus_message_detail_list.setAdapter(mAdapter);

				if (!hasMorePages) {

					getMoreText.setText("没有更多了");
					getMoreProgressBar.setVisibility(View.GONE);
				}

				// 隐藏刷新
				campus_message_detail_list.onRefreshComplete();
				campus_message_detail_list.setVisibility(View.VISIBLE);

				// After a footer load, lastItemIndex still holds the value from the last scroll.
				// Example: with 10, position 11 is selected, keeping the view where the new rows
				// begin.
				campus_message_detail_list.setSelection(lastItemIndex + 1); // 选中位置是加载更多的View的item

				// Set again on every SUCCESS; each call replaces the previous listener.
				campus_message_detail_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

						// Only list position 1, the message itself, opens the reply screen, as a
						// reply to the message (top_id "0").
						if ((position - 1) == 0) {
							Intent intent = new Intent(context, CampusReplyActivity.class);

							intent.putExtra("campid", campus_id);
							intent.putExtra("con_id", message_id);
							intent.putExtra("b_uid", Utils.messageData.get("userid").toString());
							intent.putExtra("top_id", "0");
							startActivityForResult(intent, REQUESTCODE);
						}
					}
				});
				// The footer stays hidden until the next refresh() shows it. Its text and spinner
				// are reset so that load starts in the loading state.
				getMoreView.setVisibility(View.GONE);
				getMoreText.setText("加载更多...");
				getMoreProgressBar.setVisibility(View.VISIBLE);
				// pageIndex advances only after a page has been shown. Example: after page 1
				// succeeds it becomes 2, and the next scroll load requests curPage=2.
				pageIndex += 1;					
				break;				
			}
		};
	};



	/**
	 * 获取日期，转为精确时间
	 * 
	 * @param mySeconds
	 * @return
	 */
	private Date getDateFromSeconds(double mySeconds) {
		@SuppressWarnings("deprecation")
		long millis = (long) (mySeconds * 1000);
		Date date = new Date(millis);
		return date;
	}

	/**
	 * 将时间转换成刚刚、几分钟前、几小时前或日期
	 * 
	 * @param mySecond
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private String getTime(double mySecond) {
		String strTime_fater = "";

		// The current time goes through the same seconds conversion, so both dates are built the
		// same way.
		Date dateNow = getDateFromSeconds(System.currentTimeMillis() / 1000.0);

		// The deprecated Date getters use the default time zone, so "same day" means the same
		// calendar day on the device.
		int nowYear = dateNow.getYear();
		int nowMonth = dateNow.getMonth();
		int nowDay = dateNow.getDate();
		int nowSecond = dateNow.getSeconds();

		Date dateChat = getDateFromSeconds(mySecond);
		int chatYear = dateChat.getYear();
		int chatMonth = dateChat.getMonth();
		int chatDay = dateChat.getDate();
		int chatSecond = dateChat.getSeconds();

		// Any other calendar day shows a full date. Example: a reply at 23:50 viewed at 00:10 the
		// next day shows "yyyy-MM-dd" rather than "20分钟前".
		if (nowYear != chatYear || nowMonth != chatMonth || nowDay != chatDay) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			strTime_fater = format.format(dateChat);
		} else {
			// The elapsed time is counted from the two instants. Example: now 14:05 and a reply
			// at 13:59 gives "6分钟前". A timestamp later today gives "刚刚".
			long elapsedMinutes = (dateNow.getTime() - dateChat.getTime()) / 60000;
			// Hours use integer division. Example: 135 elapsed minutes gives 135 / 60 = 2, shown
			// as "2小时前".
			if (elapsedMinutes >= 60) {
				strTime_fater = (elapsedMinutes / 60) + "小时前";
			} else {
				if (elapsedMinutes > 0) {
					strTime_fater = elapsedMinutes + "分钟前";
				} else {
					strTime_fater = "刚刚";
				}
			}
		}
		return strTime_fater;
	}




	/*
	 * This is used to set up for a display image
	 */
	private DisplayImageOptions getWholeOptions() {
		// Options are built anew on each call. An empty URI shows ic_launcher, a failed load shows
		// banner, and RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.banner).cacheInMemory(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(0).resetViewBeforeLoading(true)
				.displayer(new RoundedBitmapDisplayer(20)) // rounded corner bitmap
				.displayer(new FadeInBitmapDisplayer(100))
				.build();
		return options;
	}




	/**
	 * 照片
	 */

	public void Putimage() {


		// The layout is chosen by the size of Utils.imagesData: none hides every image area, 1
		// uses campus_list_one, 2 to 3 use campus_list_theer and 4 to 6 use campus_list_sxs. For 7
		// or more no branch matches, so only campus_list_bigimagelayout is made visible.
		if (Utils.imagesData == null || Utils.imagesData.isEmpty()) {

			listViewHeaderView.findViewById(R.id.campus_list_bigimagelayout).setVisibility(View.GONE);
			listViewHeaderView.findViewById(R.id.campus_list_one).setVisibility(View.GONE);
			listViewHeaderView.findViewById(R.id.campus_list_theer).setVisibility(View.GONE);
			listViewHeaderView.findViewById(R.id.campus_list_sxs).setVisibility(View.GONE);

		} else {
			listViewHeaderView.findViewById(R.id.campus_list_bigimagelayout).setVisibility(View.VISIBLE);
			// Only image entries whose gid equals this message's id are shown.
			String compid = Utils.messageData.get("id").toString();

			if (Utils.imagesData.size() == 1) {

				listViewHeaderView.findViewById(R.id.campus_list_one).setVisibility(View.VISIBLE);
				listViewHeaderView.findViewById(R.id.campus_list_theer).setVisibility(View.GONE);
				listViewHeaderView.findViewById(R.id.campus_list_sxs).setVisibility(View.GONE);

				for (int i = 0; i < Utils.imagesData.size(); i++) {

					String imagscopid = Utils.imagesData.get(i).get("gid").toString();

					if (imagscopid == compid || compid.equals(imagscopid)) {
						// The thumbnail URL is loaded into the slot, while the full image URL is
						// kept for the viewer opened on tap.
						final String image = Utils.UrlPrefix + "/" + Utils.imagesData.get(i).get("ThumbImgUrl");
						final String imagek = Utils.UrlPrefix + "/" + Utils.imagesData.get(i).get("imgUrl");


						// A slot is filled only while it is still GONE. Putimage runs on every
						// SUCCESS, and an image already shown keeps its view and is not loaded
						// again.
						if (i == 0 && listViewHeaderView.findViewById(R.id.campus_image_one).getVisibility() == View.GONE
								&& listViewHeaderView.findViewById(R.id.campus_image_one).getVisibility() == View.GONE) {
							listViewHeaderView.findViewById(R.id.campus_image_one).setVisibility(View.VISIBLE);
							// Ion loads the thumbnail asynchronously and shows banner until it
							// arrives.
							Ion.with((ImageView) listViewHeaderView.findViewById(R.id.campus_image_one)).placeholder(R.drawable.banner).load(image);
							
							listViewHeaderView.findViewById(R.id.campus_image_one).setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									// Opens the full image in the viewer with key 1.
									imageBrower(1, imagek);

								}
							});
						}
					}
				}
			} else if (Utils.imagesData.size() > 1 && Utils.imagesData.size() < 4) {
				// Three-slot layout. Slot i follows the entry's position in Utils.imagesData, and
				// each slot needs the previous one to be visible, so images fill yi, er, san in
				// order.
				listViewHeaderView.findViewById(R.id.campus_list_one).setVisibility(View.GONE);
				listViewHeaderView.findViewById(R.id.campus_list_theer).setVisibility(View.VISIBLE);
				listViewHeaderView.findViewById(R.id.campus_list_sxs).setVisibility(View.GONE);

				for (int i = 0; i < Utils.imagesData.size(); i++) {

					String imagscopid = Utils.imagesData.get(i).get("gid").toString();

					if (imagscopid == compid || compid.equals(imagscopid)) {
						final String image = Utils.UrlPrefix + "/" + Utils.imagesData.get(i).get("ThumbImgUrl");
						final String imagek = Utils.UrlPrefix + "/" + Utils.imagesData.get(i).get("imgUrl");

						// First slot: taken only while both the first and second views are still
						// GONE.
						if (i == 0 && listViewHeaderView.findViewById(R.id.campus_image_yi).getVisibility() == View.GONE
								&& listViewHeaderView.findViewById(R.id.campus_image_er).getVisibility() == View.GONE) {
							listViewHeaderView.findViewById(R.id.campus_image_yi).setVisibility(View.VISIBLE);

							Ion.with((ImageView) listViewHeaderView.findViewById(R.id.campus_image_yi)).placeholder(R.drawable.banner).load(image);
							
							listViewHeaderView.findViewById(R.id.campus_image_yi).setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									imageBrower(1, imagek);

								}
							});
						} else if (i == 1 && listViewHeaderView.findViewById(R.id.campus_image_yi).getVisibility() == View.VISIBLE
								&& listViewHeaderView.findViewById(R.id.campus_image_er).getVisibility() == View.GONE) {
							listViewHeaderView.findViewById(R.id.campus_image_er).setVisibility(View.VISIBLE);
							Ion.with((ImageView) listViewHeaderView.findViewById(R.id.campus_image_er)).placeholder(R.drawable.banner).load(image);
							
							listViewHeaderView.findViewById(R.id.campus_image_er).setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									imageBrower(1, imagek);

								}
							});
						} else if (i == 2 && listViewHeaderView.findViewById(R.id.campus_image_er).getVisibility() == View.VISIBLE
								&& listViewHeaderView.findViewById(R.id.campus_image_san).getVisibility() == View.GONE) {
							listViewHeaderView.findViewById(R.id.campus_image_san).setVisibility(View.VISIBLE);
							Ion.with((ImageView) listViewHeaderView.findViewById(R.id.campus_image_san)).placeholder(R.drawable.banner).load(image);
							
							listViewHeaderView.findViewById(R.id.campus_image_san).setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									imageBrower(1, imagek);

								}
							});
						}
					}
				}
			} else if (Utils.imagesData.size() > 3 && Utils.imagesData.size() < 7) {
				// Six-slot layout, filled in the same chained order from imageone to imagesex,
				// each slot requiring the one before it to be visible.
				listViewHeaderView.findViewById(R.id.campus_list_one).setVisibility(View.GONE);
				listViewHeaderView.findViewById(R.id.campus_list_theer).setVisibility(View.GONE);
				listViewHeaderView.findViewById(R.id.campus_list_sxs).setVisibility(View.VISIBLE);

				for (int i = 0; i < Utils.imagesData.size(); i++) {

					String imagscopid = Utils.imagesData.get(i).get("gid").toString();

					if (imagscopid == compid || compid.equals(imagscopid)) {
						final String image = Utils.UrlPrefix + "/" + Utils.imagesData.get(i).get("ThumbImgUrl");
						final String imagek = Utils.UrlPrefix + "/" + Utils.imagesData.get(i).get("imgUrl");

						// First of six slots: taken only while imageone and imagetwo are both
						// still GONE.
						if (i == 0 && listViewHeaderView.findViewById(R.id.campus_image_imageone).getVisibility() == View.GONE
								&& listViewHeaderView.findViewById(R.id.campus_image_imagetwo).getVisibility() == View.GONE) {
							listViewHeaderView.findViewById(R.id.campus_image_imageone).setVisibility(View.VISIBLE);

							Ion.with((ImageView) listViewHeaderView.findViewById(R.id.campus_image_imageone)).placeholder(R.drawable.banner).load(image);	

							listViewHeaderView.findViewById(R.id.campus_image_imageone).setOnClickListener(
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {

											imageBrower(1, imagek);

										}

									});
						} else if (i == 1
								&& listViewHeaderView.findViewById(R.id.campus_image_imageone).getVisibility() == View.VISIBLE
								&& listViewHeaderView.findViewById(R.id.campus_image_imagetwo).getVisibility() == View.GONE) {
							listViewHeaderView.findViewById(R.id.campus_image_imagetwo).setVisibility(View.VISIBLE);

							Ion.with((ImageView) listViewHeaderView.findViewById(R.id.campus_image_imagetwo)).placeholder(R.drawable.banner).load(image);

							listViewHeaderView.findViewById(R.id.campus_image_imagetwo).setOnClickListener(
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {

											imageBrower(1, imagek);

										}

									});
						} else if (i == 2
								&& listViewHeaderView.findViewById(R.id.campus_image_imagetwo).getVisibility() == View.VISIBLE
								&& listViewHeaderView.findViewById(R.id.campus_image_imagethree).getVisibility() == View.GONE) {
							listViewHeaderView.findViewById(R.id.campus_image_imagethree).setVisibility(View.VISIBLE);

							Ion.with((ImageView) listViewHeaderView.findViewById(R.id.campus_image_imagethree)).placeholder(R.drawable.banner).load(image);

							listViewHeaderView.findViewById(R.id.campus_image_imagethree).setOnClickListener(
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {

											imageBrower(1, imagek);

										}

									});
						} else if (i == 3
								&& listViewHeaderView.findViewById(R.id.campus_image_imagethree).getVisibility() == View.VISIBLE
								&& listViewHeaderView.findViewById(R.id.campus_image_imagefour).getVisibility() == View.GONE) {
							listViewHeaderView.findViewById(R.id.campus_image_imagefour).setVisibility(View.VISIBLE);

							Ion.with((ImageView) listViewHeaderView.findViewById(R.id.campus_image_imagefour)).placeholder(R.drawable.banner).load(image);

							listViewHeaderView.findViewById(R.id.campus_image_imagefour).setOnClickListener(
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {

											imageBrower(1, imagek);

										}

									});
						} else if (i == 4
								&& listViewHeaderView.findViewById(R.id.campus_image_imagefour).getVisibility() == View.VISIBLE
								&& listViewHeaderView.findViewById(R.id.campus_image_imagefive).getVisibility() == View.GONE) {
							listViewHeaderView.findViewById(R.id.campus_image_imagefive).setVisibility(View.VISIBLE);

							Ion.with((ImageView) listViewHeaderView.findViewById(R.id.campus_image_imagefive)).placeholder(R.drawable.banner).load(image);

							listViewHeaderView.findViewById(R.id.campus_image_imagefive).setOnClickListener(
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {

											imageBrower(1, imagek);

										}

									});
						} else if (i == 5
								&& listViewHeaderView.findViewById(R.id.campus_image_imagefive).getVisibility() == View.VISIBLE
								&& listViewHeaderView.findViewById(R.id.campus_image_imagesex).getVisibility() == View.GONE) {
							listViewHeaderView.findViewById(R.id.campus_image_imagesex).setVisibility(View.VISIBLE);

							Ion.with((ImageView) listViewHeaderView.findViewById(R.id.campus_image_imagesex)).placeholder(R.drawable.banner).load(image);

							listViewHeaderView.findViewById(R.id.campus_image_imagesex).setOnClickListener(
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {

											imageBrower(1, imagek);

										}

									});
						}

					}
				}
			}
		}

	}
	/**
	 * 跳转回复
	 */

	public void sendJoinRequest(final int pos) {

		// Replies to one reply rather than to the message: b_uid is that reply's h_uid and top_id
		// its id, while a tap on the header sends top_id "0" and the message's userid.
		Intent intent = new Intent(context, CampusReplyActivity.class);

		intent.putExtra("campid", campus_id);
		intent.putExtra("con_id", message_id);
		// String.valueOf turns the stored Integer, or a missing value, into the string extra that
		// the reply screen receives.
		intent.putExtra("b_uid", String.valueOf(mData.get(pos).get("h_uid")));
		intent.putExtra("top_id", String.valueOf(mData.get(pos).get("id")));
		// Uses the same request code as a tap on the header, so onActivityResult handles both in
		// the same way.
		startActivityForResult(intent, REQUESTCODE);

	}
	/**
	 * 传值
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);



		// Only result code 2 for REQUESTCODE is acted on. The returned "ok" extra is stored in
		// request, and onResume, which Android calls after this, uses it to reload.
		if(resultCode == 2){
			if (requestCode == REQUESTCODE) {

				request = data.getStringExtra("ok");


			}
		}

	}
	
	/**
	 * Opens CampusImgView with the full image URL and the given key; context is this activity, so
	 * the viewer starts from it.
	 */
	private void imageBrower(int key, String kImage) {
		Intent intent = new Intent(context, CampusImgView.class);
		intent.putExtra("url", kImage);
		intent.putExtra("key", key);
		context.startActivity(intent);
	}
}
