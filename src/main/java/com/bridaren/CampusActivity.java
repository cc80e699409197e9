/*
 * Shows a paged grid of camps fetched from a JSON web API, with keyword search, tabs that open
 * other screens, and a join action on each camp. refresh (all camps) and search (by keyword) fetch
 * a page on a worker thread and pass the response to intList, which parses it and posts a message
 * to handler. On the main thread, handler appends the rows to mData, rebuilds the adapter,
 * advances pageIndex and clears loading. Any new query must first reset pageIndex to 1, set
 * hasMorePages to true and clear mData, as the search and text listeners do. Join requests from
 * sendJoinRequest come back to the same handler.
 */
package com.bridaren;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.adapters.CampusListNewsAdapter;
import com.bridaren.common.JsonData;
import com.bridaren.common.Utils;
import com.bridaren.view.MyGridView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampusActivity extends ParentActivity
{
	private MyGridView campus_list;
	private CampusListNewsAdapter mkAdapter; //适配器
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>(); //营地数据集
	private JsonData jsonData; //JSON数据包装类
	/**
	 * Message codes posted to handler from the worker threads; each one selects one case of
	 * handleMessage.
	 */
	private final int SUCCESS = 1; //成功获取数据
	private final int NO_MORE_PAGE = 2; //没有更多页
	private final int JOIN=3;
	private final int FAIL = 0; //获取数据失败
	private LinearLayout campus_progress_layout; //进度条布局
	private TextView getMoreText; //获取更多文字
	private ProgressBar getMoreProgressBar; //底部圆圈进度条
	/**
	 * Static, so it is shared by every instance of this activity and outlives any one of them;
	 * onCreate resets it to 1. It holds the next page to request, and the handler increments it
	 * after each page it appends.
	 */
	private static int pageIndex = 1; //当前页码（默认第一页）
	/**
	 * Also static; it is cleared when a page has fewer than 10 camps or comes back empty, and set
	 * to true again by onCreate and by each new query.
	 */
	private static boolean hasMorePages = true; //是否有更多页（默认为有）
	/**
	 * Set by onScroll and compared with mData.size() to detect that the user has reached the end
	 * of the loaded camps.
	 */
	private int lastItemIndex; //上一个显示的item索引
	/**
	 * Set before each fetch thread starts and cleared only in the handler, so scrolling cannot
	 * start a second fetch while one is running.
	 */
	private boolean loading; //是否正在加载一页
	/**
	 * A non-empty key makes the scroll listener continue with search instead of refresh.
	 */
	private String searchKey = ""; //当前搜索关键字（空为全部营地）
	private String path; //连接
	private LinearLayout tab_campus_my; 
	private LinearLayout tab_campus_hot; 
	private LinearLayout tab_campus_apply;
	private EditText campus_search_edit;
	private View getMoreView; //加载更多界面
	private SharedPreferences preferences; //配置
	private Context context;
	private ImageView title_return;
	private TextView title_text;
	private ImageView title_function;
	private TextView title_option;
	private TextView title_right_text;
	/**
	 * Width in pixels, handed to the adapter each time the handler rebuilds it.
	 */
	int screenWidth;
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
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campus);
		WindowManager windowManager = getWindowManager(); 
		Display display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();
		context = this;
		
		// Result code 1 goes back to the caller unless it is changed before finish.
		setResult(1); 
		
		title_return = (ImageView) findViewById(R.id.title_return);
		title_return.setVisibility(View.VISIBLE);
		title_return.setImageResource(R.drawable.return_button);
		title_return.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("爱好者营地");
		title_option = (TextView) findViewById(R.id.title_option);
		title_option.setVisibility(View.INVISIBLE);
		title_function = (ImageView) findViewById(R.id.title_function);
		title_function.setVisibility(View.INVISIBLE);
		campus_search_edit = (EditText)findViewById(R.id.campus_search_edit);
		campus_search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// 3 and 4 are EditorInfo.IME_ACTION_SEARCH and IME_ACTION_SEND. Returning false
				// lets the default editor handling run as well.
				if (actionId == 4 || actionId == 3)
				{
					String keyWord = campus_search_edit.getText().toString();
					// The paging state is reset before the first page of the new query is fetched;
					// without mData.clear() the results would be appended after the old list.
					searchKey = keyWord;
					getMoreText.setText("加载更多...");
					getMoreProgressBar.setVisibility(View.VISIBLE);
					hasMorePages = true; 
					pageIndex = 1;
					getMoreView.setVisibility(View.VISIBLE);
					mData.clear();
					search(keyWord);
				}
				return false;
			}
		});
		tab_campus_my = (LinearLayout) findViewById(R.id.tab_campus_my);
		tab_campus_my.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CampusActivity.this,MyCampusActivity.class);
				startActivity(intent);
			}
		});
		
		tab_campus_hot = (LinearLayout) findViewById(R.id.tab_campus_hot);
		tab_campus_hot.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CampusActivity.this,HotCampusActivity.class);
				startActivity(intent);
			}
		});
		
		tab_campus_apply = (LinearLayout) findViewById(R.id.tab_campus_apply);
		tab_campus_apply.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CampusActivity.this,CampusCreateActivity.class);
				startActivity(intent);
			}
		});
		
		campus_list = (MyGridView)findViewById(R.id.campus_list); 
		campus_progress_layout = (LinearLayout) findViewById(R.id.campus_progress_layout); //进度条布局	     
	    // Footer holding the load-more text and spinner. The listeners and the handler toggle its
	    // visibility and text.
	    getMoreView = LayoutInflater.from(context).inflate(R.layout.list_get_more, null);
        getMoreText = (TextView) getMoreView.findViewById(R.id.getMoreText);
        getMoreText.setText("加载更多...");     
        getMoreProgressBar = (ProgressBar) getMoreView.findViewById(R.id.getMoreProgressBar);
        getMoreProgressBar.setVisibility(View.VISIBLE);
        // Resets the static paging state, which may still hold values left by an earlier instance.
        hasMorePages = true; 
		pageIndex = 1;
        getMoreView.setVisibility(View.VISIBLE);
        campus_list.setSelected(true);
      	campus_list.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) //停止滑动状态
				{
					// Fetches the next page only when scrolling has stopped, the last loaded cell
					// is visible, more pages exist and no fetch is running.
					if (lastItemIndex == mData.size()&&hasMorePages&&!loading) //滑到底部且还有更多页时加载下一页
					{	
						if (searchKey.length() > 0)
							search(searchKey);
						else
							refresh();	
					}
				}			
			}		
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{	
				// For example, with firstVisibleItem 5 and 7 items visible, lastItemIndex is 12,
				// so a next page loads only when 12 camps are loaded.
				lastItemIndex = firstVisibleItem + visibleItemCount;
			}
		});
		campus_search_edit.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				//搜索框清空后重新加载全部营地
				if(s.length() == 0)
				{
					getMoreText.setText("加载更多...");
					getMoreProgressBar.setVisibility(View.VISIBLE);
					hasMorePages = true; 
					pageIndex = 1;
					getMoreView.setVisibility(View.VISIBLE);
					searchKey = "";
					mData.clear();
					refresh();
				}
			}});
		// The initial load requests page 1 of all camps.
		mData.clear();
		refresh();
	}

	private void search(final String keyWord)
	{
		// Set on the calling thread before the worker starts, so a scroll event arriving in
		// between cannot start a duplicate fetch.
		loading = true;
		new Thread()
		{
			@Override
			public void run()
			{  
				try {
					// The keyword is URL-encoded once and sent both in the query string and in the
					// POST body with curPage; for example, "a b" becomes "a+b".
					String  primaryKey = URLEncoder.encode(keyWord,"utf-8");
					String path = "http://api.campus.example/index.php?g=mobile&m=camp&a=camp_list&campname=" +primaryKey;
					// pageIndex is read when the thread runs, so it reflects the handler's
					// increment from the previous page.
					String params = "primaryKey=" +primaryKey+ "&curPage=" + pageIndex;
					JsonData jsonData = new JsonData(path);
					String json = jsonData.getJsonByPost(params);
					intList(json);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}  

				}
		}.start();
	}
	
	private void refresh()
	{	
		getMoreView.setVisibility(View.VISIBLE);
		loading = true;
		preferences = context.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		ConnectivityManager connMgr = (ConnectivityManager) 
		        context.getSystemService(Context.CONNECTIVITY_SERVICE);	
		connMgr.getActiveNetworkInfo();				
		new Thread()
		{
			@Override
			public void run()
			{  
				// Pages are numbered from 1; after the handler has appended page 1, this requests
				// curPage=2.
				String path = Utils.UrlPrefix + "/index.php?g=mobile&m=camp&a=camp_list" + "&curPage=" + pageIndex;
				Log.v("@@@@@@", "path: " + path);
				 // Writes the shared jsonData and json fields from the worker thread rather than
				 // locals.
				 jsonData = new JsonData(path);
				 json = jsonData.getJson();
				intList(json);
				}
		}.start();
	}
	
	
	/**
	 * Runs on a worker thread. It hands each page to the handler, which appends it to mData and
	 * owns all view changes.
	 */
	private void intList(String json){
		ArrayList<Map<String, Object>> moreData = new ArrayList<Map<String, Object>>();
		if (json != null){
			Log.v("CampusActivity", "campus json is " + json);
			try {
				JSONObject jsonObject = new JSONObject(json);
				int status = jsonObject.getInt("status");
				if (status == 1){
					JSONArray campusArray = jsonObject.getJSONArray("camplist");
					// The server returns at most 10 camps per page, so a short page marks the last
					// one; with 7 camps, hasMorePages turns false and the handler's SUCCESS case
					// shows the no-more text.
					if (campusArray.length() < 10){
						hasMorePages = false;
					}
					for (int i = 0; i < campusArray.length(); i++){
						JSONObject curObject = campusArray.getJSONObject(i);						
						Map<String, Object> temp = new HashMap<String, Object>();   
						temp.put("id", curObject.getString("id"));
						// The server sends image paths relative to Utils.UrlPrefix, so they are
						// prefixed to form full URLs for the adapter.
						temp.put("cimg", Utils.UrlPrefix + "/" + curObject.getString("img")); 
						temp.put("thumb_img", Utils.UrlPrefix + "/" + curObject.getString("thumb_img")); 
						temp.put("camp_name", curObject.getString("camp_name"));
						temp.put("founder_name", curObject.getString("founder_name"));
						temp.put("tel", curObject.getString("tel"));
						temp.put("camp_content", curObject.getString("camp_content"));
						temp.put("Tsum", curObject.getString("Tsum"));
						// Kept as a string. The click handlers parse it, and "1" means the user
						// has already joined.
						temp.put("JoinStatus", curObject.getString("JoinStatus"));
						moreData.add(temp);
					}
					
					if (!moreData.isEmpty()){ //判断获取的数据是否为空
					    handler.obtainMessage(SUCCESS, moreData).sendToTarget(); //通知主线程合并并刷新UI					 
					}
					else{
						// An empty page ends paging and resets pageIndex to 1, so that the next
						// query starts from the first page.
						pageIndex = 1;
						hasMorePages = false;
						handler.sendEmptyMessage(NO_MORE_PAGE);
					}					
				}else{					
					// A non-1 status or a null response shows the network toast.
					handler.sendEmptyMessage(FAIL);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
			} catch (NullPointerException e){
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
			}
		}else{
			handler.sendEmptyMessage(FAIL);
		}
	}
	private String json = null;
	/**
	 * Built during activity construction on the main thread, so handleMessage runs on that
	 * thread's looper and may touch views.
	 */
	private Handler handler = new Handler()
	{	
		private final int MESSAGE_DETAIL = 3;
		public void handleMessage(Message msg)
		{
			switch (msg.what) 
			{	
			    case SUCCESS: //成功执行，RUN
			    {
			    	// msg.obj is the moreData list built in intList; rows accumulate across pages
			    	// in mData.
			    	mData.addAll((List<Map<String, Object>>) msg.obj); //合并执行
			    	campus_progress_layout.setVisibility(View.GONE); //隐藏进度
		            // The adapter is rebuilt over the whole of mData for every page, and the join
		            // listener is registered again on each new adapter.
		            mkAdapter = new CampusListNewsAdapter(context, mData, screenWidth);
		            mkAdapter.SOnJoinClickListener(new CampusListNewsAdapter.OnJoinClickListener(){

						@Override
						public void onJoinClick(final int pos) {
							campus_progress_layout.setVisibility(View.VISIBLE); //显示进度
							// Rows already joined show a toast instead of sending a request; any
							// other value starts sendJoinRequest, and its reply hides the progress
							// layout.
							final String skey = mData.get(pos).get("JoinStatus").toString();
							int key = Integer.parseInt(skey);
							if(key!=1){
								sendJoinRequest(pos);
							}else{
								campus_progress_layout.setVisibility(View.GONE); //隐藏进度
								Toast.makeText(context, "您已加入该营地！", Toast.LENGTH_LONG).show();
							}
						}});
		            campus_list.setAdapter(mkAdapter);
		            if (!hasMorePages)
		            {
	            		getMoreText.setText("没有更多了");
	        			getMoreProgressBar.setVisibility(View.GONE);
		            }
		  			campus_list.setVisibility(View.VISIBLE); //显示数据
		  			// Scrolls back near where the user was before the new rows were appended, so
		  			// the grid does not jump to the top.
		  			campus_list.setSelection(lastItemIndex + 1); //定位光标到上次加载位置
		  			campus_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		  			{
	                    @Override
	                    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) 
	                    {	    
	                       	if (pos <= mData.size()) //点击加载更多不会弹出详细界面
	                    	{
	                    		String skey = mData.get(pos).get("JoinStatus").toString();
	                    		int key = Integer.parseInt(skey);
	                    		
	                    		// Only camps the user has joined open the detail screen; clicks on
	                    		// other camps do nothing.
	                    		if(key==1){
		                    		Intent intent = new Intent(context, CampusDetailActivity.class); //建立通向详细界面的通道
		                    		intent.putExtra("id", mData.get(pos).get("id").toString()); 
		                    		intent.putExtra("camp_name", mData.get(pos).get("camp_name").toString()); //标题
		                    		intent.putExtra("cimg", mData.get(pos).get("cimg").toString()); //图片
		                    		intent.putExtra("camp_content", mData.get(pos).get("camp_content").toString()); 
		                    		intent.putExtra("founder_name", mData.get(pos).get("founder_name").toString());
		                    		intent.putExtra("JoinStatus", mData.get(pos).get("JoinStatus").toString()); 		                    		

		                    		startActivity(intent);  		                    		
	                    		}
	                    		}
	                       	}
					});
		  			// Resets the footer for the next load; pageIndex++ makes the next scroll fetch
		  			// the following page, and clearing loading allows it.
		  			getMoreView.setVisibility(View.GONE); //隐藏“加载更多字样”
		  			//更新UI布局结束
		  			getMoreText.setText("加载更多...");  				
		  			getMoreProgressBar.setVisibility(View.VISIBLE); //显示底部进度条
		  			pageIndex++;
		  			loading = false;
			        break;		  			
			    }
			    case FAIL: //没有成功执行，PAUSE(网络问题进度圈消失，显示提示)
			    {
			    	// pageIndex is not advanced on failure, so the next idle scroll at the end
			    	// retries the same page.
			    	campus_progress_layout.setVisibility(View.GONE); //隐藏进度
			    	loading = false;
			    	Toast.makeText(context, "网络有问题哦，请稍后再试╮(╯︿╰）╭", Toast.LENGTH_LONG).show();
			  	    break;
			    }
			    case NO_MORE_PAGE: //没有更多页，SETVISIABLE(提示无更多页)
			    {
			    	// Reached when intList has already set hasMorePages to false, so later scrolls
			    	// never fetch again until a new query resets it.
			    	campus_progress_layout.setVisibility(View.GONE); //隐藏进度
			    	loading = false;
			    	getMoreText.setText("没有更多了");
        			getMoreProgressBar.setVisibility(View.GONE);
			    	break;
			    }
			  // Reached by the JOIN messages from sendJoinRequest, since both codes are 3.
			  case MESSAGE_DETAIL:
			    {
			    	campus_progress_layout.setVisibility(View.GONE);
			    	int status = msg.getData().getInt("status");
			    	int pos = msg.getData().getInt("pos");				
					// Status 1 or 2 marks the row as joined locally and redraws it without
					// refetching. Any other status shows a toast, where duration 1 equals
					// Toast.LENGTH_LONG.
					if(status==1||status==2){
			    		mData.get(pos).put("JoinStatus","1");
			    		
			    		mkAdapter.notifyDataSetChanged();
					}else{
						Toast.makeText(context, "申请失败", 1).show();
					}
					break;
			    }
		    }  					    
		}
	};
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// itemIndex is 1-based and -1 means the extra is absent; for example, itemIndex 4 removes
		// mData index 3.
		if (requestCode == 3 && resultCode == RESULT_OK){
			int itemIndex = data.getIntExtra("itemIndex", -1);
			if (itemIndex != -1){
				mData.remove(itemIndex - 1);
				mkAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Fetches the join endpoint for the camp id of row pos on a worker thread. It posts the status
	 * and pos in a Bundle under the JOIN code, or FAIL if there is no response or the JSON lacks
	 * an integer status, which hides the progress and shows the network toast.
	 */
	public void sendJoinRequest(final int pos){
		new Thread()
		{
			@Override
			public void run()
			{  
				String campid = (String) mData.get(pos).get("id");
				String urlpath = "http://api.campus.example/index.php?g=mobile&m=camp&a=join_camp&campid=" + campid;
				JsonData jsonData = new JsonData(urlpath);
				String json = jsonData.getJson();
				if (json != null){
					Log.v("CampusActivity", "join json is " + json);
					try {
						JSONObject jsonObject = new JSONObject(json);
						int status = jsonObject.getInt("status");
						// pos travels with the reply so the handler can update the same row of
						// mData.
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putInt("status", status);
						bundle.putInt("pos", pos);
						message.setData(bundle);
						message.what = JOIN;
						handler.sendMessage(message);
						
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(FAIL);
					}
				}else{
					handler.sendEmptyMessage(FAIL);
				}
				}
		}.start();
	}	
};
