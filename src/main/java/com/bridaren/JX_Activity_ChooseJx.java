/*
 * Shows a searchable, scrollable list of items fetched from the campus server. Each entry opens a
 * detail screen. On start it posts a request whose JSON reply is stored in a field; a message then
 * tells the handler to parse that reply into mList, and the adapter draws the list. A search from
 * the keyboard posts the same URL with a name parameter and replaces the list with the matches.
 * Clearing the search box empties the list and loads the full list again. Both requests read the
 * cookie and request queue from the application object, so these must be loaded in onCreate before
 * the first fetch.
 */
package com.bridaren;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.easemob.chatuidemo.DemoApplication;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click listener for the back button; the dispatch is in onClick.
 */
public class JX_Activity_ChooseJx extends Activity implements View.OnClickListener{
	/**
	 * Message codes sent to mMsgHandler; each one picks which stored reply gets parsed.
	 */
	private static final int MESSAGE_JsonRawDataReceived = 1;
	private static final int MESSAGE_StartSearch = 2;
	/**
	 * Used for both the full list and the search; a search differs only in its POST parameter.
	 */
	private static final String mUrl="http://h.campus.example/index.php?g=mobile&m=carlist&a=getCarList";
	
	//搜索  地址前半段+搜索键
	private static final String searchUrl="http://h.campus.example/index.php?g=mobile&m=carlist&a=getCarList&name=";
	/**
	 * Joined with each item's relative thumbnail path to build the image address.
	 */
	private static final String hostUrl="http://h.campus.example/";
	private ImageView back;
	private EditText search;
	
	private PullToRefreshListView mPullToRefreshListView;
	private LocalAdapter mAdapter;

	/**
	 * Read once from the application in onCreate and sent as the Cookie header on every request.
	 */
	private String mCookie;
	private DemoApplication mApplication;

	private RequestQueue mRequestQueue;
	/**
	 * Holds the last full-list reply until ParseJsonData reads it; mJsonRawSearchData does the
	 * same for ParseSearchJsonData.
	 */
	private String mJsonRawData;
	private String mJsonRawSearchData;

	
	private ImageLoader imageLoader;
	/**
	 * One inner list per row, indexed 0 carId, 1 name, 2 thumbnail path, 3 clicks, 4 price; the
	 * adapter and the item click both read by these positions.
	 */
	private ArrayList<ArrayList<String>> mList;
	
	/**
	 * Runs on the main thread, so parsing and notifyDataSetChanged touch the views from the right
	 * thread.
	 */
	Handler mMsgHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case MESSAGE_JsonRawDataReceived:
				ParseJsonData();
				break;
			case MESSAGE_StartSearch:
				ParseSearchJsonData();
				break;
			}
			super.handleMessage(msg);	
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature( Window.FEATURE_NO_TITLE);   
  	  	setContentView(R.layout.jx_layout_choosejx);
  	  	
  	  	// Starts both buffers empty rather than null, so they hold a string before any reply
  	  	// arrives.
  	  	mJsonRawData="";
  	  	mJsonRawSearchData="";
  	  	
  	  	back = (ImageButton)findViewById(R.id.button_choosejx_goback); 
  	  	back.setOnClickListener(this);
  	  	search = (EditText) findViewById(R.id.edittext_choosejx_search);
  	  	
  	  	search.addTextChangedListener(new TextWatcher(){
  	  		@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Only an emptied box triggers a reload; typing text does nothing until the search
				// key is pressed.
				if(s.toString().equals("")){
					//说明text里面内容已经清空,重新获取网络数据
					mList.clear();
					mAdapter.notifyDataSetChanged();
					GetNetData();
				}				
			}
  	  	});
  	  	
  	  	search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                	final String searchContent=search.getText().toString();
                	Log.i("SearchContent inChoosjx",searchContent);
                	// An empty query falls through and returns false, so the keyboard action is
                	// not consumed.
                	if (!searchContent.equals("")){
	                	StringRequest mStringRequest = new StringRequest(Request.Method.POST,mUrl,new Response.Listener<String>() { 
							@Override 
							public void onResponse(String response) { 
								mJsonRawSearchData=response;
								Log.i("In ChooseJx","JsonRawData In onResponse"+response);
					
								Message msg = new Message();
								msg.what=MESSAGE_StartSearch;
								mMsgHandler.sendMessage(msg);							  
							} 
	                	}, new Response.ErrorListener() { 
							@Override 
							public void onErrorResponse(VolleyError error) {
							} 
	                	}){ 
							@Override 
							protected Map<String, String> getParams() throws AuthFailureError { 
								Map<String, String> map = new HashMap<String, String>(); 
								// The search term goes as the POST field name; the server is
								// expected to filter on it.
								map.put("name", searchContent);  
								return map; 
							} 
							@Override 
							public Map<String, String> getHeaders() throws AuthFailureError { 
								HashMap<String, String> headers = new HashMap<String, String>(); 
								// The search request sends the same cookie as the full-list
								// request.
								headers.put("Cookie", mCookie);  
								return headers; 
								} 
	                	};   
		                mRequestQueue.add(mStringRequest); 
		                // Dropping focus after sending makes the box give up the input focus.
		                search.clearFocus();
		                return true;
                	}
                }
                // Reached for any action other than search, or for an empty query.
                return false;
            }
       });
  	  	  
  		mPullToRefreshListView= (PullToRefreshListView) findViewById(R.id.jx_choosejx_pulltorefresh); 
  		mAdapter = new LocalAdapter(this);
  		// mList is created before setAdapter, because the adapter's getCount reads mList as soon
  		// as the list asks for its size.
  		mList = new ArrayList<ArrayList<String>> ();
  		mPullToRefreshListView.setAdapter(mAdapter);
  		// With the mode DISABLED the user cannot pull, so the refresh listener below fires only if
  		// the mode is changed elsewhere.
  		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
  		PullToRefresh_Init();
  		
  		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
  			@Override
  			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
  				// Pulling down puts a placeholder row at the top and pulling up adds one at the
  				// bottom, each with fixed text.
  				ArrayList<String> newItem = new ArrayList<String>();
  				newItem.add("new name");
  				newItem.add("image url");
  				newItem.add("new count");
  				newItem.add("new price");
  				mAdapter.addFirst(newItem);
  				// Hides the refresh indicator about one second later; no network call is made
  				// here.
  				new FinishRefresh().execute();
				mAdapter.notifyDataSetChanged();
			}
  			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			    ArrayList<String> newItem = new ArrayList<String>();
			    newItem.add("new name");
  				newItem.add("new image url");
  				newItem.add("new count");
  				newItem.add("new price");
  				mAdapter.addLast(newItem);
			    new FinishRefresh().execute();
			    mAdapter.notifyDataSetChanged();
			}
  		});
  		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// 列表带有下拉头部, position 从 1 开始
            	ArrayList<String> item = mList.get(position-1);
    			// Passes index 0 as carId and index 1 as name to the detail screen.
    			Intent intent = new Intent(JX_Activity_ChooseJx.this,JX_Activity_JxDetail.class);
    			intent.putExtra("carId", item.get(0));
    			intent.putExtra("name", item.get(1));
    			startActivity(intent);
            }
        });  
		// The cookie, queue and image loader must be set before GetNetData and before any row is
		// drawn, since both use them.
		mApplication = (DemoApplication)getApplication();
		mCookie = mApplication.getCookie();
		mRequestQueue = mApplication.getRequestQueue();
		imageLoader=new ImageLoader(mRequestQueue, new BitmapCache());
	    GetNetData();
	}
	
	/**
	 * Posts the full-list request; on success the reply is stored and MESSAGE_JsonRawDataReceived
	 * is sent, and on failure a short toast is shown.
	 */
	private void GetNetData(){
		StringRequest mStringRequest = new StringRequest(Request.Method.POST,mUrl,new Response.Listener<String>() { 
			@Override 
			public void onResponse(String response) { 
				mJsonRawData=response; 
				Message msg = new Message();
				msg.what=MESSAGE_JsonRawDataReceived;
				mMsgHandler.sendMessage(msg);							  
			} 
    	}, new Response.ErrorListener() { 
			@Override 
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(JX_Activity_ChooseJx.this, "数据获取失败", Toast.LENGTH_SHORT).show();
			} 
    	}){ 
			@Override 
			protected Map<String, String> getParams() throws AuthFailureError { 
				Map<String, String> map = new HashMap<String, String>(); 
				// No body parameters are sent, so the full list is requested.
				return map; 
			} 
			@Override 
			public Map<String, String> getHeaders() throws AuthFailureError { 
				HashMap<String, String> headers = new HashMap<String, String>(); 
				headers.put("Cookie", mCookie);  
				return headers; 
				} 
    	};   
        mRequestQueue.add(mStringRequest); 
	}
	
	/**
	 * Parses mJsonRawSearchData. If status is "1" and the carlist is non-empty, it clears mList
	 * and refills it. An empty carlist shows a toast and returns before notifyDataSetChanged, so
	 * the old rows stay. Any other status shows the failure toast and leaves mList unchanged.
	 */
	public void ParseSearchJsonData(){
		String tname;
		String thumb_img;
		String clicks;
		String price;
		String carId;
		Log.i("SearchJson InParse",mJsonRawSearchData);
		JSONObject jsonObject_all = JSONObject.parseObject(mJsonRawSearchData);
		String jsonString_status = jsonObject_all.getString("status");
		Log.i("Json Status In Parse",jsonString_status);
		if(jsonString_status.equals("1")){
			JSONArray jsonArray_carlist = JSONObject.parseArray(jsonObject_all.getString("carlist"));

			Log.i("CarListSize In Parse",""+jsonArray_carlist.size());
			
			if(jsonArray_carlist.size()==0){
				Toast.makeText(JX_Activity_ChooseJx.this, "没有更多内容", Toast.LENGTH_SHORT).show();
				return;
			}
			else{
				// Matches replace the current rows rather than being appended.
				mList.clear();
				for(int i=0;i<jsonArray_carlist.size();i++){
					JSONObject tJsonObject = jsonArray_carlist.getJSONObject(i);
					carId = tJsonObject.getString("carId");
					tname = tJsonObject.getString("name");
					thumb_img = tJsonObject.getString("thumb_img");
					clicks = tJsonObject.getString("clicks");
					price = tJsonObject.getString("price");
					ArrayList<String> tItem = new ArrayList<String> ();
					tItem.add(carId);
					tItem.add(tname);
					tItem.add(thumb_img);
					tItem.add(clicks);
					tItem.add(price);
					mList.add(tItem);
				}
				Log.i("mList after Parse",mList.toString());
			}
		}
		else{
			Toast.makeText(JX_Activity_ChooseJx.this, "数据获取失败", Toast.LENGTH_SHORT).show();
		}
		// Redraws the list after a refill or after the failure toast.
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Parses mJsonRawData and appends every item to mList without clearing it. Callers that want a
	 * fresh list clear mList first, as afterTextChanged does. A status other than "1" adds nothing
	 * and shows no message.
	 */
	private void ParseJsonData(){
		String tname;
		String thumb_img;
		String clicks;
		String price;
		String carId;
		Log.i("JsonString In Parse",mJsonRawData);
		JSONObject jsonObject_all = JSONObject.parseObject(mJsonRawData);
		String jsonString_status = jsonObject_all.getString("status");
		Log.i("Json Status In Parse",jsonString_status);
		if(jsonString_status.equals("1")){
			JSONArray jsonArray_carlist = JSONObject.parseArray(jsonObject_all.getString("carlist"));

			Log.i("CarListSize In Parse",""+jsonArray_carlist.size());
			
			// Each item becomes a five-entry row in the fixed order the adapter expects. For
			// example carId "7", name "A", path "p.jpg", clicks "3" and price "9" become [7, A,
			// p.jpg, 3, 9].
			for(int i=0;i<jsonArray_carlist.size();i++){
				JSONObject tJsonObject = jsonArray_carlist.getJSONObject(i);
				carId = tJsonObject.getString("carId");
				tname = tJsonObject.getString("name");
				thumb_img = tJsonObject.getString("thumb_img");

				clicks = tJsonObject.getString("clicks");
				price = tJsonObject.getString("price");
				ArrayList<String> tItem = new ArrayList<String> ();
				tItem.add(carId);
				tItem.add(tname);
				tItem.add(thumb_img);
				tItem.add(clicks);
				tItem.add(price);
				mList.add(tItem);
			}
			Log.i("mList after Parse",mList.toString());
		}
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Waits in the background so the indicator stays visible briefly, then calls onRefreshComplete
	 * on the UI thread.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mPullToRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	private void PullToRefresh_Init(){
		// The flags (true, false) select the header labels and (false, true) below select the
		// footer labels.
		ILoadingLayout startLabels = mPullToRefreshListView.getLoadingLayoutProxy(true, false);
	    startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
	    startLabels.setReleaseLabel("放开刷新...");// 下拉到一定距离时，显示的提示
	    startLabels.setRefreshingLabel("加载中...");// 刷新时
	
		ILoadingLayout endLabels = mPullToRefreshListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setReleaseLabel("放开刷新...");// 上拉到一定距离时，显示的提示
		endLabels.setRefreshingLabel("加载中...");// 刷新时
	}
	
	@Override
	public void onClick(View v) {
		// Only the back button is registered, and it closes this screen.
		switch(v.getId()){
		case R.id.button_choosejx_goback:
			finish();
			break;
		}
	}
	
	/**
	 * Reads the activity's mList directly, so any change to mList shows only after
	 * notifyDataSetChanged.
	 */
	class LocalAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		
		public LocalAdapter(Context c){
			mInflater = LayoutInflater.from(c);
		}
		
		/**
		 * Only changes mList; the caller must still call notifyDataSetChanged.
		 */
		public void addFirst(ArrayList<String> item){
			mList.add(0, item);
		}
		
		public void addLast(ArrayList<String> item){
			mList.add(item);
		}

		@Override
		public int getCount() {
			return mList.size();
		}
		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the item click uses position, not id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			  ViewHolder viewHolder;
			  // A recycled row reuses its ViewHolder from the tag, so findViewById runs once per
			  // inflated row.
			  if(convertView==null){
				  viewHolder=new ViewHolder();
				  convertView = mInflater.inflate(R.layout.jx_choosejx_list_item, null);
				  viewHolder.name=(TextView) convertView.findViewById(R.id.jx_choosejx_list_item_name);
				  viewHolder.thumb_img=(NetworkImageView)convertView.findViewById(R.id.jx_choosejx_list_item_image);
				  viewHolder.clicks=(TextView) convertView.findViewById(R.id.jx_choosejx_list_item_count);
				  viewHolder.price=(TextView) convertView.findViewById(R.id.jx_choosejx_list_item_price);
				  convertView.setTag(viewHolder);
			  }
			  else{
				  viewHolder=(ViewHolder)convertView.getTag();
			  }
			  // Reads name, clicks and price from row indexes 1, 3 and 4; index 0 is used only for
			  // the click.
			  viewHolder.name.setText(mList.get(position).get(1));
			  viewHolder.clicks.setText("浏览人数: "+mList.get(position).get(3));
			  viewHolder.price.setText(mList.get(position).get(4));
			  
			  // The banner drawable shows while the image loads and also if loading fails.
			  viewHolder.thumb_img.setDefaultImageResId(R.drawable.banner);
			  viewHolder.thumb_img.setErrorImageResId(R.drawable.banner);
			  // The host prefix plus the row's path, for example "p.jpg", gives the full image
			  // address, which the shared ImageLoader fetches and caches.
			  viewHolder.thumb_img.setImageUrl(hostUrl+mList.get(position).get(2), imageLoader);

			  return convertView;
		}
		
		class ViewHolder{
			TextView name;
			NetworkImageView thumb_img;
			TextView clicks;
			TextView price;
		}
	}
}
