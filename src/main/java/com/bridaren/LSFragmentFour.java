/*
 * Shows a paged list of category-4 entries fetched as JSON from a server, appends each new page,
 * and opens a detail screen when a row is tapped. getMessageList starts a worker thread that
 * requests the page numbered by curPage and posts a success or failure message to handler. On the
 * main thread, handler parses the stored newsJSON into maps in mDataList, advances curPage and
 * gives the adapter a copy. Requests start on every onResume and whenever the list comes to rest
 * at its end with at least 10 entries. The loading flag allows only one request at a time.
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

public class LSFragmentFour extends Fragment {
	
	/**
	 * These values travel in Message.what from the worker thread to handler, which checks only
	 * these two.
	 */
	private final static int GET_MESSAGE_SUCCESS = 1000; // 获取咨询信息成功
	private final static int GET_MESSAGE_FAIL = 1001; // 获取咨询信息失败
	
	MainActivity mainactivity;
	private Context context;
	private View mainView;
	private ListView listview;
	private View getMoreView;
	private LinearLayout progress_layout;
	
	// 数据源
	private List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();
	// 自定义适配器
	private InfoListAdapter myAdapter;
	
	// 获取的JSON
	String newsJSON = "";
	// 分类ID
	String typeid="4";
	// 当前页数
	int curPage = 1;
	// True while a page request is in flight
	boolean loading = false;
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
		// This runs on every resume, not only the first. After page 1 succeeds, curPage is 2, so
		// returning to this fragment fetches page 2 and appends it.
		getMessageList();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}
	
	/**
	 * Uses context and mainView set in onCreateView, which the fragment lifecycle runs first. The
	 * progress bar stays visible until the first reply reaches handler.
	 */
	@Override  
    public void onActivityCreated(Bundle savedInstanceState) {  
		super.onActivityCreated(savedInstanceState);  
		
	   // 显示更多
	   getMoreView = LayoutInflater.from(context).inflate(R.layout.list_get_more,null);
	   // The footer stays hidden until getMessageList requests a later page.
	   getMoreView.setVisibility(View.GONE);
	   // 加载条
	   progress_layout = (LinearLayout)mainView.findViewById(R.id.cyinfo_progress_layout);
	   progress_layout.setVisibility(View.VISIBLE);
	   
	   // The footer is added before setAdapter because older ListView versions need it for footers
	   // to show. The list therefore has one more row than there are entries.
	   listview = (ListView) mainView.findViewById(R.id.cyinfo_list);
	   // 添加显示更多
	   listview.addFooterView(getMoreView);
	   
	   // The adapter starts empty and shows nothing until handler calls setData.
	   myAdapter = new InfoListAdapter(context);
	   listview.setAdapter(myAdapter);
	   // 添加滚动事件
	   listview.setOnScrollListener(onScrolllistener);
	   // 添加列表项点击事件
	   listview.setOnItemClickListener(onItemClickListener);
	   
    }
	
	// 列表项点击事件
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
		        long id) {
			// Position 0 and the footer open nothing; other positions read the entry at position-1,
			// which must hold "cyid" and "title".
			if(position>0 && position<=mDataList.size()){
				Intent intent = new Intent(context,CYDetailsActivity.class);
				intent.putExtra("cyid", mDataList.get(position-1).get("cyid").toString());
				intent.putExtra("recruitTltie", mDataList.get(position-1).get("title").toString());
				startActivity(intent);
			}
		}
	};
	
    // 滚动监听
 	AbsListView.OnScrollListener onScrolllistener = new AbsListView.OnScrollListener()
 	{	
 		@Override
 		public void onScrollStateChanged(AbsListView view, int scrollState) {
 			// Fires only when scrolling goes idle (state 0), at least 10 entries are loaded, and
 			// the last visible position equals the entry count plus one, e.g. 11 for 10 entries.
 			// getMessageList ignores the call while a request is running.
 			if (scrollState == 0 && mDataList.size() > 9 && view.getLastVisiblePosition() == (mDataList.size()+1))
 			{	
 				// 获取下一页信息
 				getMessageList();
 			}
 		}
 		@Override
 		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
 		
 		}
 	};
    
 	// 消息事件处理器
 	@SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
 	{
 		// The Handler is built without a Looper argument, so it binds to the thread that
 		// constructs the fragment, normally the main thread. That is why it may touch views here.
 		@Override
 		public void handleMessage(Message msg)
 		{
 			// Cleared first so that the next request can start after either a success or a
 			// failure.
 			loading = false;
 			// 隐藏进度条
 			progress_layout.setVisibility(View.GONE);
 			// 关闭显示更多
			getMoreView.setVisibility(View.GONE);

 			if (msg.what == GET_MESSAGE_SUCCESS) 
 			{
 				// Advanced only on success, so after a failure the same page is requested again.
 				// It is still advanced when parsing below throws.
 				curPage++;
 				
 				// 转换JSON数据
 				if(!"".equals(newsJSON)){
 					try {
 						JSONArray jsonarray = new JSONArray(newsJSON);  
 			            // Entries are appended one by one. A malformed entry ends the loop with
 			            // the earlier entries already kept in mDataList.
 			            for (int i = 0; i < jsonarray.length(); i++) {   
 			                JSONObject js  = jsonarray.getJSONObject(i);
 			                
 			                Map<String, Object> data = new HashMap<String, Object>();
 			                data.put("title", js.getString("title"));
 			                // The icon value is treated as a path relative to the server root and
 			                // turned into a full image URL.
 			                data.put("thumbImage", "http://h.school.example/" + js.getString("icon"));
 			                data.put("cyid", js.getString("cyid"));
 			                data.put("abstract", js.getString("abstract"));
 			               
 			                mDataList.add(data);
 			            }
 					} catch (JSONException e) {
 						e.printStackTrace();
 					}
 				}
 				// setData copies the list, so the adapter holds a snapshot. notifyDataSetChanged
 				// then redraws the rows from it.
 				myAdapter.setData(mDataList);
 				myAdapter.notifyDataSetChanged();
 				
 			} else if(msg.what == GET_MESSAGE_FAIL)
 			{
 				// curPage is unchanged here, so the next scroll or resume retries the same page.
 				Toast.makeText(context, "获取信息失败", Toast.LENGTH_SHORT).show();
 				
 			}
 		}
 	};
    
 	/**
	 * 获取信息列表
	 */
	private void getMessageList() 
	{	
		// Returns at once while a request is running, so a scroll event and a resume cannot fetch
		// the same page twice.
		if(loading){
			return;
		}
		loading = true;
		// 显示获取更多信息提示
		if(mDataList.size() > 9){
			getMoreView.setVisibility(View.VISIBLE);
		}
		
		// The worker thread reads typeid and curPage when it runs. It never touches views and
		// reports only through handler.
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				// 请求地址
				String path = "http://h.school.example/index.php/?g=mobile&m=cynews&a=index&typeid=" + typeid;
				path += ("&curPage="+curPage);
				JsonData jsonData = new JsonData(path);
				// A null result is treated as a failure below.
				String json = jsonData.getJson();
				
				// 消息
				Message msg = handler.obtainMessage();
				// 导入数据
				if (json != null) {
					try {
						JSONObject object = new JSONObject(json);
						// Only status 1 counts as success, and its "list" string is stored before
						// the message is sent, so handler can read it. Any other status or a
						// missing key becomes a failure.
						if (object.getInt("status") == 1) {
							// 获取成功
							msg.what = GET_MESSAGE_SUCCESS;
							newsJSON = object.getString("list");
						}
						else {
							msg.what = GET_MESSAGE_FAIL;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// 获取失败
						msg.what = GET_MESSAGE_FAIL;
					}
				} else {
					// 获取失败
					msg.what = GET_MESSAGE_FAIL;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
	
    /**
     * 列表适配器
     */
    class InfoListAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        /**
         * This list is replaced only by setData, so later appends to the fragment's list show up
         * here only after the next setData.
         */
        private List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();
        
        public InfoListAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }
        
        public void setData(List<Map<String, Object>> mDataList) {
            this.mDataList = new ArrayList<Map<String, Object>>(mDataList);
        }
        
        public int getCount() {
            return mDataList.size();
        }
        
        public Object getItem(int position) {
            return mDataList.get(position);
        }
        
        public long getItemId(int position) {
            // The row position serves as the item id.
            return position;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder holder;
            // A new row is inflated only when no recycled view is offered. Its child lookups are
            // cached in a ViewHolder stored as the row's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(
                        R.layout.lcy_shoolnews_item, null);
                holder.titleCY = (TextView) convertView.findViewById(R.id.cyinfo_list_item_title);
                holder.abstractCY = (TextView) convertView.findViewById(R.id.cyinfo_list_item_abstract);
                holder.iconCY = (ImageView) convertView.findViewById(R.id.cyinfo_list_item_image);
                
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            // 加载图片
            DisplayImageOptions options = new DisplayImageOptions.Builder()
            		.showImageOnLoading(R.drawable.banner)
            		.showImageForEmptyUri(R.drawable.banner)
            		.cacheInMemory(true)
            		.cacheOnDisc(true)
            		.considerExifParams(true)
            		.resetViewBeforeLoading(true)
            		.displayer(new RoundedBitmapDisplayer(20))
            		.displayer(new FadeInBitmapDisplayer(100))
            		.build();
            // Options are rebuilt for every row. The banner drawable shows while loading and when
            // the URI is empty, and resetViewBeforeLoading clears the image a recycled row still
            // shows.
            ImageLoader.getInstance().displayImage(mDataList.get(position).get("thumbImage").toString(), holder.iconCY, options);
            
            // Every entry must hold "title", "abstract" and "thumbImage", which handler always
            // puts.
            holder.titleCY.setText(mDataList.get(position).get("title").toString());
            holder.abstractCY.setText(mDataList.get(position).get("abstract").toString());
            
            return convertView;
        }
        
        private class ViewHolder {
        	TextView titleCY;
        	TextView abstractCY;
        	ImageView  iconCY;
        }
    }
    
 	// 主界面加载
 	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
 		super.onCreateView(inflater, container, savedInstanceState);
 		
 		// The activity stored here is later used by the adapter, the toast and the detail Intent.
 		context = getActivity();
 
 		// Inflated without a parent, and kept so onActivityCreated can find the list and the
 		// progress bar.
 		mainView = inflater.inflate(R.layout.activity_cykfbug, null);
 		
 		return mainView;
 	}
}
