/*
 * Shows a paged news feed in a list, with a featured item in the list header, rows grouped by day,
 * and a footer row shown while another page loads. getMessageList fetches page curPage on a
 * background thread, stores the raw "news" and "newtop" strings in shared fields, and posts a
 * message. The handler then parses those strings on its own thread, appends rows to mDataList, and
 * passes a copy to InfoListAdapter. Loading starts from onResume when the list is empty, and again
 * when the list is scrolled to its footer. onCreateView must run before onActivityCreated, because
 * the latter uses the context and root view it sets.
 */
package com.bridaren;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.common.JsonData;
import com.bridaren.common.Utils;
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

public class InfoFragment extends Fragment {
	private Context context;
	MainActivity mainactivity;

	
	/**
	 * Rows from every page loaded so far, one map per news item. The adapter only sees a copy
	 * passed through setData, so changes here show after the next setData and
	 * notifyDataSetChanged.
	 */
	private List<Map<String,Object>> mDataList = new ArrayList<Map<String, Object>>();

	private InfoListAdapter myAdapter;
	private View mainView;
	private ListView listview;
	
    private LinearLayout progress_layout;
    private View getMoreView;
    
    private View listViewHeaderView;
    
    /**
     * Raw JSON text written by the loader thread just before it posts GET_MESSAGE_SUCCESS, then
     * read by the handler. An empty string makes the handler skip that part.
     */
    String newsJSON = "";
    String newsTopJSON = "";
    /**
     * Next page to request. It advances only on success, so a failed page is requested again on
     * the next load.
     */
    int curPage = 1;
    /**
     * Stops getMessageList from starting a second request while one is running. The handler clears
     * it on both success and failure.
     */
    boolean isLoading = false;
    
    @Override
  	public void onResume() {
  		super.onResume();
  		MobclickAgent.onPageStart("MainScreen"); //统计页面
  		// Fetches only while nothing has loaded, so coming back to the fragment does not append
  		// the first page again.
  		if (mDataList.isEmpty())
  			getMessageList();
  	}
  	
  	@Override
  	public void onPause() {
  		super.onPause();
  		MobclickAgent.onPageEnd("MainScreen");
  	}
    
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
    	super.onActivityCreated(savedInstanceState);
    	
    	LayoutInflater layoutInflater = LayoutInflater.from(context);
		getMoreView = layoutInflater.inflate(R.layout.list_get_more, null);
		// The footer starts hidden and becomes visible only while a later page loads.
		getMoreView.setVisibility(View.GONE);
		

    	// The progress layout covers the first load, and the handler hides it once any result
    	// arrives.
    	progress_layout = (LinearLayout)mainView.findViewById(R.id.info_progress_layout);
    	progress_layout.setVisibility(View.VISIBLE);
    	
        listview = (ListView) mainView.findViewById(R.id.info_list);
		listview.addFooterView(getMoreView);
		myAdapter = new InfoListAdapter(context);
		listview.setAdapter(myAdapter);
		listview.setOnScrollListener(onScrolllistener);
		listview.setOnItemClickListener(onItemClickListener);
    

		
		
		listViewHeaderView = layoutInflater.inflate(R.layout.info_listview_header, null);
		// Gives the featured image a fixed height from Utils.defaultAdImageheight before the
		// header is added to the list.
		ViewGroup.LayoutParams params = listViewHeaderView.findViewById(R.id.info_top_image).getLayoutParams();
		params.height = Utils.defaultAdImageheight;
		listViewHeaderView.findViewById(R.id.info_top_image).setLayoutParams(params);
		
		listview.addHeaderView(listViewHeaderView);
    }
    
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {  
    	  
        public void onItemClick(AdapterView<?> parent, View view, int position,  
                long id) {  
        	// position 0 is the list header
        	if(position > 0 && position <= mDataList.size()) {
        		Intent intent = new Intent(context, InfonewsDetailActivity.class);
        		intent.putExtra("id", mDataList.get(position-1).get("newid").toString());
        		startActivity(intent);
        	}
        }  
    };
    
	AbsListView.OnScrollListener onScrolllistener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// With one header row, the footer sits at list position size+1, so this fires when
				// the footer is the last visible row after scrolling stops. Example: with 10 rows
				// the footer is position 11. With 9 or fewer rows in total, scrolling requests no
				// further page.
				if (mDataList.size() > 9 &&  view.getLastVisiblePosition() == mDataList.size() + 1) {
					getMessageList();
					return;
				}
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};
    
    private void getMessageList() {// 从服务器加载下一页资讯
		if (isLoading)
			return;
		isLoading = true;
		// The footer appears only once the list already holds more than nine rows; the first load
		// uses progress_layout instead.
		if (mDataList.size() > 9)
		getMoreView.setVisibility(View.VISIBLE);
		
		
		new Thread(new Runnable() {
			public void run() {
				String path = "http://h.campus-news.example/index.php/?g=mobile&m=news&a=news&type=0";
				// The page number is read when the thread runs, and it is only advanced later by
				// the handler.
				path += ("&curPage="+curPage);
				JsonData jsonData = new JsonData(path);
				String json = jsonData.getJson();
				Message msg = handler.obtainMessage();
				// A null body, a status other than 1, or unparseable JSON all end in
				// GET_MESSAGE_FAIL. Only the success path fills the shared JSON fields.
				if (json != null) {
					try {
						JSONObject jobj = new JSONObject(json);
						if (jobj.getInt("status") != 1) {
							msg.what = GET_MESSAGE_FAIL;
						} else {
							msg.what = GET_MESSAGE_SUCCESS;
							newsJSON = jobj.getString("news");
							newsTopJSON = jobj.getString("newtop");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what = GET_MESSAGE_FAIL;
					}
				} else {
					msg.what = GET_MESSAGE_FAIL;
				}

				// Posting to the handler moves parsing and view updates onto the thread that
				// created the handler.
				handler.sendMessage(msg);
			}
		}).start();
	}
    
	private static final int GET_MESSAGE_SUCCESS = 1000;
	private static final int GET_MESSAGE_FAIL = 1001;

	/**
	 * Handles each load's result. It first clears the loading flag and both progress indicators,
	 * so another load can start whatever the outcome.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			isLoading = false;
			progress_layout.setVisibility(View.GONE);
			getMoreView.setVisibility(View.GONE);
			switch (msg.what) {
			case GET_MESSAGE_SUCCESS:
				// The page advances as soon as the server reports success, even if the parsing
				// below drops some or all items.
				curPage++;
				if(!"".equals(newsJSON)) {
					try {
						JSONArray jsonarray = new JSONArray(newsJSON);
						// Each element is a day group holding a "newlist" array, and each item in
						// it becomes a row tagged with the group's "day". An error inside one
						// group keeps the rows already added from it and moves on to the next
						// group. An error parsing the outer array drops the rest of the page.
						for(int i=0; i<jsonarray.length(); i++) {
							try {
							JSONArray newsArray = jsonarray.getJSONObject(i).getJSONArray("newlist");
							for(int j=0; j<newsArray.length(); j++) {
								JSONObject js = newsArray.getJSONObject(j);
	    						Map<String,Object> data = new HashMap<String, Object>();
	    						data.put("day", jsonarray.getJSONObject(i).getString("day"));
	    						data.put("ymd", js.getString("ymd"));
	    						data.put("newid", js.getString("newid"));
	    						data.put("title", js.getString("title"));
	    						data.put("summary", js.getString("summary"));
	    						// thumbImage arrives as a path and is joined to the server host to
	    						// form the image URL.
	    						data.put("thumbImage", "http://h.campus-news.example/"+js.getString("thumbImage"));
	    						data.put("publishDate", js.getString("publishDate"));
	    						data.put("readTimes", js.getString("readTimes"));
	    						data.put("publishId", js.getString("publishId"));
	    						data.put("publishPerson", js.getString("publishPerson"));
	    						data.put("sourceUrl", js.getString("sourceUrl"));
	    						data.put("isCollected", js.getString("isCollected"));
	    						data.put("DqDate", js.getString("DqDate"));
	    						mDataList.add(data);
	    						
							}
							} catch(Exception ex) {
								ex.printStackTrace();
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// Every successful load with a non-empty "newtop" replaces the header title, image
				// and click target with that page's featured item.
				if(!"".equals(newsTopJSON)) {
					try {
						final JSONObject jb = new JSONObject(newsTopJSON);

						((TextView) listViewHeaderView.findViewById(R.id.info_top_txt)).setText(jb.getString("title"));
						ImageLoader.getInstance().displayImage("http://h.campus-news.example/"+jb.getString("thumbImage"), (ImageView) listViewHeaderView.findViewById(R.id.info_top_image));

						((ImageView) listViewHeaderView.findViewById(R.id.info_top_image)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									// jb is captured so the click reads the featured id later. A
									// missing "newid" only logs the exception, and no screen
									// opens.
									Intent intent = new Intent(context, InfoDetailActivity.class);
									intent.putExtra("id", jb.getString("newid"));
									startActivity(intent);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			
				
				// setData copies the accumulated list and notifyDataSetChanged redraws it; without
				// both, the new rows would not appear.
				myAdapter.setData(mDataList);
				myAdapter.notifyDataSetChanged();

				break;
			case GET_MESSAGE_FAIL:
				// A failed page leaves mDataList and curPage unchanged.
				Toast.makeText(context, "获取信息失败", Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};
	
	@Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
    	// context and mainView are set here and used afterwards by onActivityCreated, the handler
    	// and the adapter.
    	context = getActivity();

    	mainView = inflater.inflate(R.layout.fragment_info, null);

    	return mainView;
    }

	/**
	 * Binds a snapshot of the fragment's rows to list items, reusing row views through a
	 * ViewHolder kept in each view's tag.
	 */
	class InfoListAdapter extends BaseAdapter {  
	    private LayoutInflater inflater;  
	    private Context context;

	    private List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();  
	    
	    public InfoListAdapter(Context context){
	    	this.context = context;
	    	this.inflater = LayoutInflater.from(context);

	    }
	    
	    public void setData(List<Map<String, Object>> mDataList) {
	    	// Copies the list, so the adapter's contents change only through this call.
	    	this.mDataList = new ArrayList<Map<String, Object>>(mDataList);
	    	
	    }
	    @Override  
	    public int getCount() {  
	        return this.mDataList.size();  
	    }  
	  
	    @Override  
	    public Object getItem(int position) {  
	        return mDataList.get(position);
	    }  
	  
	    @Override  
	    public long getItemId(int position) {  
	        // Ids are just positions, so the same id can refer to different items after a load.
	        return position;  
	    }  
	  
	    @Override  
	    public View getView(int position, View convertView, ViewGroup parent) {  
			ViewHolder holder;
	        // A new row is inflated and its child views looked up once; recycled rows reuse the
	        // holder stored in their tag.
	        if (convertView == null) {
	        	holder = new ViewHolder();
	            convertView = inflater.inflate(R.layout.info_list_item_new, null);
	            holder.timeLayout = (RelativeLayout) convertView.findViewById(R.id.info_list_item_time_layout);
	            holder.timeTV = (TextView) convertView.findViewById(R.id.info_list_item_time);
	            holder.titleTV = (TextView) convertView.findViewById(R.id.info_list_item_title);
	            holder.abstractTV = (TextView) convertView.findViewById(R.id.info_list_item_abstract);
	            holder.iconTV = (ImageView) convertView.findViewById(R.id.info_list_item_image);

	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	    	
	    	// show the date header only on the first item of each day
	    	String day = mDataList.get(position).get("ymd").toString();
	    	// Visibility is set in every branch because a recycled row may carry the previous
	    	// state. Example: "day" values A, A, B show the date bar on rows 0 and 2 and hide it
	    	// on row 1. The bar text splits "ymd" into characters 0–4, 4–6 and 6–8, so the value
	    	// needs at least eight characters.
	    	if(position == 0) {
	    		holder.timeLayout.setVisibility(View.VISIBLE);
	        	holder.timeTV.setText(day.substring(0, 4)+"年"+day.substring(4, 6)+"月"+day.substring(6, 8)+"日");
	    	} else if(position > 0 && mDataList.get(position).get("day").toString().equals(mDataList.get(position-1).get("day").toString())) {
	        	holder.timeLayout.setVisibility(View.GONE);
	    	} else {
	    		holder.timeLayout.setVisibility(View.VISIBLE);
	        	holder.timeTV.setText(day.substring(0, 4)+"年"+day.substring(4, 6)+"月"+day.substring(6, 8)+"日");
	    	}

	    	// The options are rebuilt on each bind. The banner drawable fills the view while
	    	// loading or for an empty URL, and images are cached in memory and on disc.
	    	DisplayImageOptions options =  new DisplayImageOptions.Builder()
	        .showImageOnLoading(R.drawable.banner)
	        .showImageForEmptyUri(R.drawable.banner)
	        .cacheInMemory(true)
	        .cacheOnDisc(true)
	        .considerExifParams(true)
	        .resetViewBeforeLoading(true)
	        .displayer(new RoundedBitmapDisplayer(20))
	        .displayer(new FadeInBitmapDisplayer(100))
	        .build();
	    	
	    	ImageLoader.getInstance().displayImage(mDataList.get(position).get("thumbImage").toString(), holder.iconTV, options);
	    	holder.titleTV.setText(mDataList.get(position).get("title").toString());
	    	holder.abstractTV.setText(mDataList.get(position).get("summary").toString());

	        return convertView;
	    }
	    
		
	    /**
	     * Holds a row's child views so binding a recycled row skips findViewById.
	     */
	    private class ViewHolder {
		     TextView timeTV;
		     RelativeLayout timeLayout;
		     TextView titleTV;  
		     TextView abstractTV; 
		     ImageView iconTV;
		}  
	}
}
