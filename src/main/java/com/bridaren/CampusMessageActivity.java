/*
 * Shows a paged list of a campus group's posts and treats a page of fewer than ten rows as the
 * last one. refresh starts a worker thread that fetches the page named by pageIndex, and intList
 * turns the JSON into row maps. The handler then applies the result on the UI thread: it appends
 * the rows, rebuilds the adapter and advances pageIndex. The scroll listener calls refresh when
 * the list comes to rest on the footer, and pull-to-refresh resets paging and data before fetching
 * page 1 again. The loading flag stops a second fetch from starting while one is pending, and
 * tapping a row opens its detail screen.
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

public class CampusMessageActivity extends ParentActivity {
	private ImageView title_return;
	private TextView title_text;
	private TextView title_option;
	private ImageView title_function;
	private MyListView campus_message_list;
	private LinearLayout campus_message_progress_layout;
	private TextView campus_message_commit;
	private Context context;
	private TextView getMoreText;
	private ProgressBar getMoreProgressBar;
	private SharedPreferences preferences;
	
	private JsonData jsonData;
	/**
	 * Static, so every instance shares it. onCreate and onRefresh reset it to 1 before the first
	 * fetch, and each successful page advances it by one.
	 */
	private static int pageIndex = 1;
	/**
	 * Cleared when a page comes back with fewer than ten rows or empty, and set again on create
	 * and on pull-to-refresh. The scroll listener checks it before loading another page.
	 */
	private static boolean hasMorePages = true;
	/**
	 * Set by onScroll. It is read both by the load trigger and by the SUCCESS branch, which
	 * scrolls to the row just past it so the view stays near where the user was.
	 */
	private int lastItemIndex;
	private String path;
	private String ID = "id";
	private String IMG = "img";
	private String THUMB_IMG = "thumb_img";
	private String CAMP_NAME = "camp_name";
	private String FOUNDER_NAME = "founder_name";
	private String TEL = "tel";
	private String CAMP_CONTENT = "camp_content";
	private String ADDTIME = "addtime";
	private String TSUM = "Tsum";
	private String JOINSTATUS = "JoinStatus";
	private String TSTATUS = "Tstatus";
	private String campus_id;
	/**
	 * Rows loaded so far, one map per post with the keys intList builds. Pages are appended here,
	 * and the list is cleared only on create and on pull-to-refresh.
	 */
	private List<Map<String,Object>> mData = new ArrayList<Map<String,Object>>();
	private CampusMessageListAdapter mAdapter;
	/**
	 * True from refresh until the handler receives FAIL, NO_MORE_PAGE or SUCCESS.
	 */
	private boolean loading;
	private View getMoreView;
    private final int SUCCESS = 1;
    private final int NO_MORE_PAGE = 2;
    private final int FAIL = 0;
    private String json = null;
    
/********************更新UI******************/
    private Handler handler = new Handler(){
    	// Runs on the UI thread that built the activity, so the worker in refresh posts its
    	// results here instead of touching views. Each of the three outcomes clears loading, hides
    	// the progress layout and ends the pull-to-refresh state.
    	public void handleMessage(Message msg) {
    			switch (msg.what) {
    			case FAIL:
    				loading = false;
    		    	campus_message_progress_layout.setVisibility(View.GONE);
    		    	campus_message_list.onRefreshComplete();
	    			Toast.makeText(context, "网络有问题哦，请稍后再试╮(╯﹏╰）╭", Toast.LENGTH_LONG).show();
	    			break;
	    		case NO_MORE_PAGE:
	    			loading = false;
	    		    campus_message_progress_layout.setVisibility(View.GONE);
	    		    campus_message_list.onRefreshComplete();
	    			getMoreText.setText("没有更多了");
	    			getMoreProgressBar.setVisibility(View.GONE);
	    			break;
	    		case SUCCESS:
	    			loading = false;
	    			// msg.obj is the list intList built, and appending it keeps earlier pages in
	    			// place.
	    			mData.addAll((List<Map<String, Object>>) msg.obj);
	    			campus_message_progress_layout.setVisibility(View.GONE);
	    			// The rows carry name, addtime and content but no image, which is the adapter's
	    			// drive-feedback layout.
	    			mAdapter = new CampusMessageListAdapter(context, (List) mData, false);
	    			mAdapter.setDriveFeedback(true);
	    			campus_message_list.setAdapter(mAdapter);
	    			if(hasMorePages==false){
	    				getMoreText.setText("没有更多了");
		    			getMoreProgressBar.setVisibility(View.GONE);
	    			}
	    			campus_message_list.onRefreshComplete();
					campus_message_list.setVisibility(View.VISIBLE);
					campus_message_list.setSelection(lastItemIndex+1);
					campus_message_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
	        				// List positions are one ahead of mData indexes, so pos - 1 picks the
	        				// row. Positions beyond mData.size(), such as the footer, are ignored.
	        				if(pos<=mData.size()){
	        					Intent intent = new Intent(context,CampusMessageDetailActivity.class);
	        					intent.putExtra("message_id", mData.get(pos-1).get("id").toString());
	        					intent.putExtra("campus_id", mData.get(pos-1).get("campid").toString());
	        					// The whole row map is also left in Utils.messageData, alongside
	        					// the two ids passed in the intent.
	        					Utils.messageData = mData.get(pos-1);
	        					startActivity(intent);
	        				}
	        			}
	        		});
					// The footer is hidden once a page lands, and refresh shows it again when the
					// next page starts.
					getMoreView.setVisibility(View.GONE);
	    			getMoreText.setText("加载更多...");
	    			getMoreProgressBar.setVisibility(View.VISIBLE);
	    			// Advanced only on success, so after a failed fetch the next refresh asks for
	    			// the same page again.
	    			pageIndex++;
	    			break;
	    		default:
	    			break;
	    		}
    	};
    };

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campus_message);
		context = this;
		// The group id and name arrive as intent extras under the keys held in ID and CAMP_NAME.
		campus_id = getIntent().getStringExtra(ID);
		
		//设置title
		//左边
		title_return = (ImageView)findViewById(R.id.title_return); 
		title_return.setVisibility(android.view.View.VISIBLE);
		title_return.setImageResource(R.drawable.return_button);
		
		title_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//中间
		title_text = (TextView)findViewById(R.id.title_text); 
		title_text.setText(getIntent().getStringExtra(CAMP_NAME));
		//右边
		title_option = (TextView)findViewById(R.id.title_option); 
		title_option.setVisibility(android.view.View.INVISIBLE);
		title_function = (ImageView)findViewById(R.id.title_function); 
		title_function.setVisibility(android.view.View.INVISIBLE);
		
		campus_message_list = (MyListView) findViewById(R.id.campus_message_list);
		campus_message_progress_layout = (LinearLayout)findViewById(R.id.campus_message_progress_layout);
		campus_message_commit = (TextView)findViewById(R.id.campus_message_commit);
		// Opens the compose screen with new set to true, so it posts a new message to this group
		// instead of a reply.
		campus_message_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CampusMessageActivity.this,CampusReplyActivity.class);
				intent.putExtra("new", true);
				intent.putExtra("campus_id", campus_id);
				startActivity(intent);
			}
		});
		
		getMoreView = LayoutInflater.from(context).inflate(R.layout.list_get_more, null);
		getMoreText = (TextView)getMoreView.findViewById(R.id.getMoreText);
		getMoreText.setText("加载更多...");
		getMoreProgressBar = (ProgressBar)getMoreView.findViewById(R.id.getMoreProgressBar);
		getMoreProgressBar.setVisibility(View.VISIBLE);
		
		// Reset here because these two fields are static and may still hold values from an earlier
		// instance.
		hasMorePages = true;
		pageIndex = 1;
		getMoreView.setVisibility(View.VISIBLE);
		// The footer serves both as the load-more indicator and as the trigger position for the
		// scroll listener.
		campus_message_list.addFooterView(getMoreView);
		campus_message_list.setSelected(true);
		campus_message_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view,int scrollState) {
				// Loads the next page only once scrolling stops with the footer in view and no page
				// is loading. With 10 rows the footer sits at position 11, so when it is the last
				// visible row, lastItemIndex = 11 - 1 = 10 = mData.size().
				if(scrollState == SCROLL_STATE_IDLE && lastItemIndex==mData.size() && hasMorePages && !loading){
					refresh();
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Subtracting 2 rather than 1 turns the last visible position into an mData index
				// under the one-position offset. For example, a first visible position of 3 with 8
				// rows visible gives 3 + 8 - 2 = 9.
				lastItemIndex = firstVisibleItem + visibleItemCount - 2;
				campus_message_list.setFirstItemIndex(firstVisibleItem);
			} 
		});
		campus_message_list.setonRefreshListener(new MyListView.OnRefreshListener() {
			// Drops all rows and restarts at page 1. The list keeps its old adapter until the new
			// first page arrives.
			public void onRefresh() {
				//更新数据
				getMoreText.setText("加载更多...");
    			getMoreProgressBar.setVisibility(View.VISIBLE);
    			hasMorePages = true;
				pageIndex = 1;
				getMoreView.setVisibility(View.VISIBLE);
				mData.clear();
		    	refresh();
			}
		});
		mData.clear();
		refresh();
	}
	/**
	 * Must be called on the UI thread because it touches the footer view. Each call fetches and
	 * parses on a new thread.
	 */
	private void refresh(){
		getMoreView.setVisibility(View.VISIBLE);
		// Set before the thread starts, so a scroll event cannot launch a second fetch for the
		// same page.
		loading = true;
		preferences = context.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		final ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);//网络连接管理 
		connectivityManager.getActiveNetworkInfo();
		new Thread(){
			public void run() {
					// pageIndex is read when the thread runs, so it names the page after the last
					// successful load.
					String path = Utils.UrlPrefix+"/index.php?g=mobile&m=camp&a=camp_newslist"+"&campid="+campus_id+"&curPage="+pageIndex;
					Log.v("@@@@@@", "path: "+path);
					jsonData = new JsonData(path);
					json = jsonData.getJson();
					intList(json);
			};
		}.start();
	}
	/**
	 * Runs on the worker thread and reports only through the handler messages SUCCESS,
	 * NO_MORE_PAGE or FAIL.
	 */
	private void intList(String json){
		ArrayList<Map<String, Object>> moreData = new ArrayList<Map<String, Object>>();
		if(json!=null){
			Log.v("CampusLog","campusMessage json is "+json);
			try {
				JSONObject jsObject  = new JSONObject(json);
				int status = jsObject.getInt("status");
				if(status==1){
				  try {
					JSONArray jsonArrayLeast = jsObject.getJSONArray("camp_newslist");
					// A page shorter than ten rows is taken as the last one, so the scroll
					// listener stops asking for more.
					if(jsonArrayLeast.length()<10){
						hasMorePages = false;
					}
					for(int i=0;i<jsonArrayLeast.length();i++){
						JSONObject jsObjectLeast = jsonArrayLeast.getJSONObject(i);
						Map<String,Object> mapLeast = new HashMap<String,Object>();
						mapLeast.put("id",jsObjectLeast.get("id"));
						mapLeast.put("userid",jsObjectLeast.getInt("userid"));
						mapLeast.put("campid",jsObjectLeast.getInt("campid"));
						// addtime is stored already formatted by getTime, so the adapter receives
						// display text rather than seconds.
						mapLeast.put("addtime",getTime(jsObjectLeast.getInt("addtime")));
						mapLeast.put("content",jsObjectLeast.getString("content"));
						mapLeast.put("Tsum",jsObjectLeast.getInt("Tsum"));
						mapLeast.put("name",jsObjectLeast.getString("name"));
						moreData.add(mapLeast);
					}
					// An empty page resets pageIndex to 1 and shows the end text instead of
					// rebuilding the list.
					if(!moreData.isEmpty()){
	    				handler.obtainMessage(SUCCESS, moreData).sendToTarget();
	    			}else{
	    				pageIndex = 1;
	    				hasMorePages = false;
	    				handler.sendEmptyMessage(NO_MORE_PAGE);
	    			}
				  } catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(FAIL);
				  } catch (NullPointerException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(FAIL);
				  }
	    		}else{
	    			handler.sendEmptyMessage(FAIL);
	    		}
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}else{
			// A null response is reported the same way as a failed request.
			handler.sendEmptyMessage(FAIL);
		}
	}
	/**
	 * Multiplies by 1000 and truncates, so 1.5 seconds becomes 1500 milliseconds.
	 */
	private Date getDateFromSeconds(double seconds){
		long milliSeconds = (long) (seconds*1000);
		Date date = new Date(milliSeconds);
		return date;
	}
	/**
	 * Formats a post time relative to now. A post from the same calendar day in the device time
	 * zone shows minutes or hours ago, and a post from any other day shows yyyy-MM-dd.
	 */
	@SuppressWarnings("deprecation")
	private String getTime(double seconds){
		String string = null;
		
		Date curDate = getDateFromSeconds(System.currentTimeMillis() / 1000.0);
		int curYear = curDate.getYear();
		int curMonth = curDate.getMonth();
		int curDay = curDate.getDate();
		int curSecond = curDate.getSeconds();
		
		Date date = getDateFromSeconds(seconds);
		int year = date.getYear();
		int month = date.getMonth();
		int day = date.getDate();
		int second = date.getSeconds();
		// The elapsed minutes are counted from the two instants. For example, a post at 09:55
		// viewed at 10:05 shows "10分钟前".
		long minutes = (curDate.getTime() - date.getTime()) / 60000;
		// The day test compares calendar fields, not elapsed time. A post at 23:50 viewed at 00:05
		// shows its date, even though only 15 minutes have passed.
		if(curYear==year &&curMonth==month&&curDay==day){
			// Hours are whole numbers from integer division, so 135 minutes shows 2小时前. Zero or
			// negative minutes, which includes future times, show 刚刚.
			if(minutes >= 60) string = minutes/60+"小时前";
			else if(minutes > 0) string = minutes+"分钟前";
			else string = "刚刚";
		}else{
		    SimpleDateFormat formatter =new   SimpleDateFormat ("yyyy-MM-dd", Locale.CHINA); 
		    string = formatter.format(date);
		}
		return string;
	}
	
	/**
	 * Paired with onPause so the analytics agent records each visit to this screen.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
