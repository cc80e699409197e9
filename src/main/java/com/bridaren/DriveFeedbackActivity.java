/*
 * Shows a paged feedback list with pull-to-refresh and load-more-on-scroll, plus a button that
 * opens DriveReplyActivity. refresh starts a worker thread that fetches page pageIndex and passes
 * the reply to intList. intList parses the reply and posts SUCCESS with the new rows, NO_MORE_PAGE
 * or FAIL to handler. handler appends the rows to mData, rebuilds the adapter and advances
 * pageIndex. The loading and reloadPending flags keep one request in flight at a time: a
 * pull-to-refresh during a load waits for that load's reply, which is then dropped in favour of a
 * fresh first-page request.
 */
package com.bridaren;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.bridaren.common.JsonData;
import com.bridaren.common.Utils;
import com.bridaren.view.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriveFeedbackActivity extends ParentActivity {
	private ImageView title_return;
	private ImageView title_function;
	private TextView title_text;
	private TextView title_option;
	private TextView drive_feedback_commit;
	private LinearLayout drive_feedback_progress_layout;
	private String ID = "id";
	private String IMG = "img" ;
	private String THUMB_IMG = "thumb_img" ;
	private String CAMP_NAME = "camp_name" ;
	private String FOUNDER_NAME = "founder_name" ;
	private String TEL = "tel" ;
	private String CAMP_CONTENT = "camp_content" ;
	private String ADDTIME = "addtime" ;
	private String TSUM = "Tsum" ;
	private String JOINSTATUS = "JoinStatus" ; 
	private String TSTATUS = "Tstatus" ; 
	private String path;
	private String campus_id;
	private JsonData jsonData;
	private Context context;
	private SharedPreferences preferences;
	/**
	 * Rows shown by the list, each holding addtime as formatted text, content and name; pages are
	 * appended in the order they arrive.
	 */
	private List<HashMap<String, Object>> mData = new ArrayList<HashMap<String,Object>>();
	private CampusMessageListAdapter mAdapter;
	/**
	 * Static, so these values are shared by every instance of the activity; onCreate resets them
	 * to page 1 with more pages expected before its first load.
	 */
	private static int pageIndex = 1;
	private static boolean hasMorePages = true;
	private View getMoreView;
	private TextView getMoreText;
	private ProgressBar getMoreProgressBar;
	private MyListView drive_feedback_list;
	private int lastItemIndex;
	/**
	 * loading is true from refresh until handler receives the reply; reloadPending records a
	 * pull-to-refresh that arrived while loading was true.
	 */
	private boolean loading = false;
	private boolean reloadPending = false;
	
	private final int SUCCESS = 1;
	private final int NO_MORE_PAGE = 2;
	private final int FAIL = 0;
	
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
		setContentView(R.layout.activity_drive_feedback);
		this.context = this;
		campus_id = getIntent().getStringExtra(ID);
		
		title_return = (ImageView) findViewById(R.id.title_return); 
		title_return.setVisibility(View.VISIBLE);
		title_return.setImageResource(R.drawable.return_button);
		title_return.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View arg0) {
				DriveFeedbackActivity.this.finish();
			}
		});
		
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("问题反馈");
		
		title_option = (TextView) findViewById(R.id.title_option);
		title_option.setVisibility(View.INVISIBLE);
		
		title_function = (ImageView) findViewById(R.id.title_function);
		title_function.setVisibility(View.INVISIBLE);
		
		drive_feedback_list = (MyListView) findViewById(R.id.drive_feedback_list);
		drive_feedback_progress_layout = (LinearLayout) findViewById(R.id.drive_feedback_progress_layout);
		drive_feedback_commit = (TextView) findViewById(R.id.drive_feedback_commit);
		drive_feedback_commit.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View arg0) {
				Intent intent = new Intent(DriveFeedbackActivity.this, DriveReplyActivity.class);
				startActivity(intent);
			}
		});
		
		getMoreView = LayoutInflater.from(context).inflate(R.layout.list_get_more, null);
		getMoreText = (TextView) getMoreView.findViewById(R.id.getMoreText);
		getMoreText.setText("加载更多...");
		getMoreProgressBar = (ProgressBar) getMoreView
				.findViewById(R.id.getMoreProgressBar);
		getMoreProgressBar.setVisibility(View.VISIBLE);

		hasMorePages = true;
		pageIndex = 1;
		getMoreView.setVisibility(View.VISIBLE);
		drive_feedback_list.addFooterView(getMoreView);
		drive_feedback_list.setSelected(true);
		drive_feedback_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Used to detect that the user has scrolled to the bottom. With 10 rows loaded,
				// firstVisibleItem 3 and 9 visible items give 3 + 9 - 2 = 10, which equals
				// mData.size(), so the next idle scroll state loads another page.
				lastItemIndex = firstVisibleItem + visibleItemCount - 2;
				drive_feedback_list.setFirstItemIndex(firstVisibleItem);
			}
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A page is loaded only when scrolling stops at the end, more pages remain and no
				// request is running.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastItemIndex == mData.size() && hasMorePages && !loading) {
					refresh();
				}
			}
		});
		// Pull-to-refresh clears the rows and restarts at page 1. If a load is already running it
		// only sets reloadPending, and handler starts the new load when the running one reports
		// back.
		drive_feedback_list.setonRefreshListener(new MyListView.OnRefreshListener() {
			public void onRefresh() {
				getMoreText.setText("加载更多...");
				getMoreProgressBar.setVisibility(View.VISIBLE);
				hasMorePages = true;
				pageIndex = 1;
				getMoreView.setVisibility(View.VISIBLE);
				mData.clear();
				if (mAdapter != null) mAdapter.notifyDataSetChanged();
				if (loading) {
					reloadPending = true;
				} else {
					refresh();
				}
			}
		});

		mData.clear();
		refresh();
	}
	
	private void refresh() {
		loading = true;
		getMoreView.setVisibility(View.VISIBLE);
		preferences = context.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		ConnectivityManager connectivityManager = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		connectivityManager.getActiveNetworkInfo();
		new Thread(){
			public void run () {
				// pageIndex is read when the thread runs, so it must already hold the page to
				// fetch; handler increments it only after a page succeeds.
				String path = Utils.UrlPrefix + "/index.php?g=mobile&m=car&a=qlist&curPage="+ pageIndex;
				Log.v("@@@@@@", "path: " +path);
				jsonData = new JsonData(path);
				json = jsonData.getJson();
				intList(json);
			}
		}.start();
	}
	
	private String json = null;

	private void intList(String json) {
		ArrayList<HashMap<String, Object>> moreData = new ArrayList<HashMap<String, Object>>();
		if (json != null) {
			Log.v("Kite", "drive_feedback json is " + json);
			try {
				JSONObject jsonObject = new JSONObject(json);
				int status = jsonObject.getInt("status");
				if (status == 1) {
					JSONArray qrolist = jsonObject.getJSONArray("qrolist");
					// Full pages are taken to hold 10 rows, so a shorter page marks the end: for
					// example, 7 rows are still shown, but paging then stops.
					if (qrolist.length() < 10) {
						hasMorePages = false;
					}
					for (int i = 0; i < qrolist.length(); i++) {
						JSONObject curObject = qrolist.getJSONObject(i);
						HashMap<String, Object> temp = new HashMap<String, Object>();
						// addtime is read as whole seconds and stored as the display text produced
						// by getTime.
						temp.put(ADDTIME, getTime(curObject.getInt("addtime")));
						temp.put("content", curObject.getString("content"));
						temp.put("name", curObject.getString("username"));
						moreData.add(temp);
					}
					if (!moreData.isEmpty()) {
						handler.obtainMessage(SUCCESS, moreData).sendToTarget();
					} else {
						// An empty page means the previous page was the last one; paging is reset
						// to 1, and handler only changes the footer text.
						pageIndex = 1;
						hasMorePages = false;
						handler.sendEmptyMessage(NO_MORE_PAGE);
					}
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
			} catch (NullPointerException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
			}
		} else {
			handler.sendEmptyMessage(FAIL);
		}
	}	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Cleared first so that any branch below may start another load.
			loading = false;
			// A pull-to-refresh arrived during this load, so its reply is ignored. hasMorePages is
			// restored because intList may have set it to false for the discarded page before page
			// 1 is fetched again.
			if (reloadPending) {
				reloadPending = false;
				hasMorePages = true;
				refresh();
				return;
			}
			switch (msg.what) {
			case FAIL:
				drive_feedback_progress_layout.setVisibility(View.GONE);
				drive_feedback_list.onRefreshComplete();
				Toast.makeText(DriveFeedbackActivity.this.context, "网络有问题哦，请稍后再试╮(╯﹏╰）╭",
						Toast.LENGTH_LONG).show();
				break;
			case SUCCESS:
				
				drive_feedback_progress_layout.setVisibility(View.GONE);
				// msg.obj is the moreData list built by intList. A new adapter over the whole of
				// mData is set each time, and setSelection(lastItemIndex + 1) scrolls back near
				// the user's last position.
				mData.addAll((List<HashMap<String, Object>>) msg.obj);
				mAdapter = new CampusMessageListAdapter(context, mData, false);
				drive_feedback_list.setAdapter(mAdapter);
				mAdapter.setDriveFeedback(true);
				drive_feedback_list.onRefreshComplete();
				drive_feedback_list.setVisibility(View.VISIBLE);
				drive_feedback_list.setSelection(lastItemIndex + 1);
				drive_feedback_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int pos, long arg3) {
						if (pos > mData.size()) {
						}
					}
				});
				
				getMoreView.setVisibility(View.GONE);	
				getMoreText.setText("加载更多...");
				getMoreProgressBar.setVisibility(View.VISIBLE);
				// The page index advances only after a page is shown; on the last page the footer
				// is removed from the list.
				pageIndex++;
				if (!hasMorePages) {
					getMoreText.setText("没有更多了");
					getMoreProgressBar.setVisibility(View.GONE);
					drive_feedback_list.removeFooterView(getMoreView);
				}
				
				break;
			// An empty page keeps the footer but shows the no-more text and hides the footer's
			// progress spinner.
			case NO_MORE_PAGE:
				drive_feedback_progress_layout.setVisibility(View.GONE);
				drive_feedback_list.onRefreshComplete();
				getMoreText.setText("没有更多了");
				getMoreProgressBar.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Converts a Unix time in seconds to a Date; for example, 1.5 seconds becomes 1500
	 * milliseconds.
	 */
	private Date getDateFromSeconds(double timestamp) {
		long millisecond = (long) (timestamp * 1000);
		Date date = new Date(millisecond);
		return date;
	}
	
	/**
	 * Formats a time in seconds relative to now. On the same local calendar day it gives minutes
	 * ago, with 0 or fewer shown as the just-now text, or whole hours from 60 minutes on, so 150
	 * minutes gives 2 hours. Any other day is printed as yyyy-MM-dd. The deprecated Date getters
	 * it uses read the device's default time zone.
	 */
	private String getTime (double second) {
		Date curDate = getDateFromSeconds(System.currentTimeMillis() / 1000.0);
		int curYear = curDate.getYear();
		int curMonth = curDate.getMonth();
		int curDay = curDate.getDate();
		curDate.getSeconds();
		
		Date date = getDateFromSeconds(second);
		int year = date.getYear();
		int month = date.getMonth();
		int day = date.getDate();
		date.getSeconds();
		String  s;
		if (curYear == year && curMonth == month && curDay == day) {
			// Integer division truncates, so 59.9 minutes counts as 59, and a time slightly in the
			// future gives 0 or less.
			long minutes = (curDate.getTime() - date.getTime()) / 60000;
			if (minutes < 60) {
				if (minutes <= 0)
					s = "刚刚";
				else 
					s = minutes + "分钟前";
			} else {
				s = (minutes / 60) + "小时前";
			}
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
			s = sdf.format(date);
		}
		return s;
	}
}
