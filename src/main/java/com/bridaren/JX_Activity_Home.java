/*
 * Shows a home screen whose list starts with a fixed banner row and is then filled with news rows
 * fetched from the server. onCreate reads the saved phone number, password, IMEI and client id and
 * posts them to the login endpoint, and the login reply's Set-Cookie header is kept in the
 * application object. A successful login sends MESSAGE_cookieReceived to NetHandler, which calls
 * getNetData to post the list request with that cookie. The list reply sends MESSAGE_getNetData,
 * and the handler then runs JsonDataParse and refreshes MyAdapter. All rows live in
 * mJsonResponseParsedDataArrayList, which the adapter, the parser and the item click handler
 * share, while the buttons open other screens.
 */
package com.bridaren;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.easemob.chatuidemo.DemoApplication;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class JX_Activity_Home extends Activity implements OnClickListener{
    private Button consult;
    private Button chooseJx;
    private Button complaint;
    private ImageButton back;
    private DemoApplication mApplication;
    /**
     * Session cookie: it starts as the one held by the application, is replaced by the Set-Cookie
     * value from the login reply, and is sent as the Cookie header by getNetData.
     */
    private String mCookie;
    private RequestQueue mRequestQueue; 
    private String url;
    private Intent intentFromHome;
    private String tel, password, imei, clientid;
    /**
     * Built when the activity object is constructed, so it is bound to the main thread's looper;
     * both network steps reach the UI through it.
     */
    private final NetHandler mNetHandler = new NetHandler(this);
    private MyAdapter mAdapter;
    /**
     * Raw body of the latest list reply, stored by getNetData's listener and read by JsonDataParse
     * when the handler runs.
     */
    private String mJsonResponse_Temp;
    /**
     * Each row is a list of strings read by index: 0 view type ("big" or "normal"), 1 nid, 2
     * title, 3 img, 4 thumb_img, 5 abstract. The banner row from Data_Init stops at index 4.
     */
    private ArrayList<ArrayList<String>> mJsonResponseParsedDataArrayList;
    private static final String hostUrl = "http://api.drivingschool.example/";
    private static final String mUrl = "https://api.drivingschool.example/index.php?g=mobile&m=carlist&a=newList";
    private static final int MESSAGE_getNetData = 1;
    private static final int MESSAGE_cookieReceived = 2;
    private static final String  testUrl = "http://img.my.csdn.net/uploads/201404/13/1397393290_5765.jpeg";
    /**
     * View type numbers must run from 0 up to TYPE_MAX_COUNT minus one, since ListView uses them
     * as indices into its pools of recycled views.
     */
    private static final int TYPE_BIG = 0;
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_MAX_COUNT = 2;
    private ImageLoader imageLoader;
    private PullToRefreshListView mPullToRefreshListView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("onCreate Inhome", "");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.jx_layout_home);
        intentFromHome = getIntent();
        url = "https://api.drivingschool.example/index.php?g=mobile&m=user&a=login";
        mApplication = (DemoApplication) getApplication();
        mCookie = mApplication.getCookie();
        mRequestQueue = mApplication.getRequestQueue();   
        imageLoader = new ImageLoader(mRequestQueue, new BitmapCache());
		
		// Credentials saved earlier in the "key" preferences; missing entries fall back to the
		// literal strings "null", "-1" and "0", which are then sent as they are.
		SharedPreferences sharedPreferences = getSharedPreferences("key",Context.MODE_PRIVATE); 
        Log.i("SharedPref Inhome", "userId: " + sharedPreferences.getString("userId", "null") + ",teleNumber: " + sharedPreferences.getString("teleNumber", "null"));
        tel = sharedPreferences.getString("teleNumber", "null"); 
        password = sharedPreferences.getString("passWord", "null"); 
        imei = sharedPreferences.getString("imei", "-1");
        clientid = sharedPreferences.getString("clientid", "0");
        // 使用android-volley框架，发送POST请求
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("LoginResponse InHome", response);
                        Log.i("*cookie in mHandler*", String.valueOf(mCookie));
                        // A launch marked with the isPush extra also opens the consult screen,
                        // while the message below still starts the list download.
                        if(intentFromHome.getBooleanExtra("isPush", false)) {
                        	Intent intent = new Intent(JX_Activity_Home.this, JX_Activity_Consult.class);
                            startActivity(intent);
                        }
            			Message msg = new Message(); 
            			msg.what = MESSAGE_cookieReceived; 
            			mNetHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(getApplicationContext(), "Login Error Response In Home", Toast.LENGTH_SHORT).show();
                        Log.e("TAG", volleyError.getMessage(), volleyError);
                    }
                }
        ) {
            // 设置请求的参数
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("tel", tel);
                map.put("password", password);
                map.put("imei", imei);
                map.put("clientid", clientid);
                Log.i("In jx home", "tel/imei/clientid In Map," + tel + "|" + imei + "|" + clientid);
                return map;
            }
			@Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Log.d("headers", "wa" + response.headers);
                mCookie = response.headers.get("Set-Cookie");
                if (mCookie != null) mApplication.setCookie(mCookie);
                Log.d("newCookie InApplication", String.valueOf(mApplication.getCookie())); 
                try {
                    String jsonString = new String(
                            response.data, HttpHeaderParser.parseCharset(response.headers));
                    return Response.success(jsonString,
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.success(new String(response.data),
                            HttpHeaderParser.parseCacheHeaders(response));
                }
            }
        };

        // find buttons and bound with onclick listeners
        chooseJx = (Button) findViewById(R.id.button_home_choosejx);
        chooseJx.setOnClickListener(this);
        complaint = (Button) findViewById(R.id.button_home_complaint);
        complaint.setOnClickListener(this);
        consult = (Button) findViewById(R.id.button_home_consult);
        consult.setOnClickListener(this);
        back = (ImageButton) findViewById(R.id.button_home_goback);
        back.setOnClickListener(this);
        mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.jx_home_pullToRefreshList);
        mAdapter = new MyAdapter(this);
        // Seeds the banner row before the adapter is attached, so the list shows it while login
        // and download are still running.
        Data_Init();
        mPullToRefreshListView.setAdapter(mAdapter);
        // Pull gestures are off at start; the labels and the refresh listener below take effect
        // once a mode that allows pulling is set.
        mPullToRefreshListView.setMode(Mode.DISABLED);
        PullToRefresh_Init();  
        mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Adds a placeholder row at the top; FinishRefresh hides the refreshing indicator
				// about a second later.
				ArrayList<String> itemnew = new ArrayList<String>();
				itemnew.add("new Normal Content");
				itemnew.add("new Normal Image");
				itemnew.add("new Big Image");
				itemnew.add("normal");
				mAdapter.addFirst(itemnew);
				new FinishRefresh().execute();
				mAdapter.notifyDataSetChanged();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Same as the pull-down case, but the placeholder row is appended at the bottom.
				ArrayList<String> itemnew = new ArrayList<String>();
				itemnew.add("new Normal Content");
				itemnew.add("new Normal Image");
				itemnew.add("new Big Image");
				itemnew.add("normal");
				mAdapter.addLast(itemnew);
				new FinishRefresh().execute();
				mAdapter.notifyDataSetChanged();
			}
        });
        mPullToRefreshListView.setOnItemClickListener(
        		new OnItemClickListener()
        		{
        			@Override
        			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        				// position counts the list's header view
        				ArrayList<String> item = mJsonResponseParsedDataArrayList.get(position-1);
        				// Only news rows open the detail screen, passing nid and the full image
        				// path; the banner row, whose type is "big", does nothing. For example,
        				// the first news row sits at list position 2 (header, banner, row), maps
        				// to index 1 and sends that row's entries 1 and 3.
        				if (item.get(0).equals("normal")) {
	        				Intent intent = new Intent(JX_Activity_Home.this, JX_Activity_Info.class);
	        				intent.putExtra("nid", item.get(1));
	        				intent.putExtra("img", item.get(3));
	        				startActivity(intent);
        				}
        			}
        		}
        		);
        // Queued last, so the listeners above and the views they touch are set up before any reply
        // can be handled.
        mRequestQueue.add(stringRequest);
    }

    /**
     * Turns the stored reply into rows and appends them after those already in the list, so the
     * banner stays first. Rows are added only when status is "1"; for example, a carnewlist of 3
     * objects grows the list from 1 row to 4. Runs on the main thread through the handler, because
     * the adapter reads the same list.
     */
    public void JsonDataParse() {
    	JSONObject jsonObject_all = JSONObject.parseObject(mJsonResponse_Temp);
    	if (jsonObject_all.getString("status").equals("1")) {
    		JSONArray jsonArray_carnewlist = JSONObject.parseArray(jsonObject_all.getString("carnewlist"));
    		int itemNum = jsonArray_carnewlist.size();
    		Log.i("In Home", "Number of Json Obj: "+ itemNum);
    		for (int i = 0; i < itemNum; i++) {
    			JSONObject tJsonObject = jsonArray_carnewlist.getJSONObject(i);
    			// Every parsed row gets the "normal" type, so getItemViewType and the click
    			// handler treat it as a news item.
    			String s0 = "normal";
    			String s1 = tJsonObject.getString("nid");
    			String s2 = tJsonObject.getString("title");
    			String s3 = tJsonObject.getString("img");
    			String s4 = tJsonObject.getString("thumb_img");
    			String s5 = tJsonObject.getString("abstract");
    			ArrayList<String> tItem = new ArrayList<String>();
    			tItem.add(s0);
    			tItem.add(s1);
    			tItem.add(s2);
    			tItem.add(s3);
    			tItem.add(s4);
    			tItem.add(s5);
    			mJsonResponseParsedDataArrayList.add(tItem);
    		}
    		Log.i("In Home", "Json parsed: "+ jsonArray_carnewlist.toString());
    	}
    }
    /**
     * Creates the row list and puts in the banner row: type "big" with empty nid, title, img and
     * thumb_img, and no abstract entry. getView never reads its text entries, since big rows only
     * show the banner drawable.
     */
    public void Data_Init() {
    	mJsonResponseParsedDataArrayList = new ArrayList<ArrayList<String>>();
        String stringViewType = new String("big");
        String stringNid = new String("");
        String stringTitle = new String("");
        String stringImg = new String("");
        String stringThumbImg = new String("");
        ArrayList<String> tJsonResponseParsedData = new ArrayList<String>();
        tJsonResponseParsedData.add(stringViewType);
        tJsonResponseParsedData.add(stringNid);
        tJsonResponseParsedData.add(stringTitle);
        tJsonResponseParsedData.add(stringImg);
        tJsonResponseParsedData.add(stringThumbImg);
        mJsonResponseParsedDataArrayList.add(tJsonResponseParsedData);
        Log.d("List Init :", mJsonResponseParsedDataArrayList.toString());
    }
    /**
     * Posts the list request with an empty form body, relying only on the session cookie from
     * login. The reply is handed to the handler rather than parsed here; on error a toast is shown
     * and the list keeps its current rows.
     */
    public void getNetData(){
    	Log.i("home", "Cookie In Data_Init() :" + mCookie);
    	StringRequest mStringRequest = new StringRequest(Request.Method.POST, mUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("home", "OnResponse :" + response);
                        mJsonResponse_Temp = response;
            			Message msg = new Message(); 
            			msg.what = MESSAGE_getNetData; 
            			mNetHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(getApplicationContext(), "Error Response In Home", Toast.LENGTH_SHORT).show();
                        Log.d("home", "OnErrorResponse" + volleyError.getMessage(), volleyError);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                Log.d("home", "Cookie In getHeaders :" + mCookie);
                // Reads mCookie when Volley builds the request, so it carries the value captured
                // from the login reply.
                headers.put("Cookie", mCookie);
                return headers;
            }
        };
        mRequestQueue.add(mStringRequest);
    }
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id: back finishes the activity, and each other button
        // starts its own screen.
        switch (v.getId()) {
        case R.id.button_home_goback:
            JX_Activity_Home.this.finish();
            break;
        case R.id.button_home_consult:
            Intent intent = new Intent(this, JX_Activity_Consult.class);
            startActivity(intent);
            break;
        case R.id.button_home_choosejx:
        	Intent intent2 = new Intent(this, JX_Activity_ChooseJx.class);
        	startActivity(intent2);
        	break;
        case R.id.button_home_complaint:
        	Intent intent3 = new Intent(this, JX_Activity_Complaint.class);
        	startActivity(intent3);
        	break;
        default:
            break;
        }
    }
    
    
    /**
     * Sets the text of the top loading layout (first proxy) and the bottom one (second proxy) for
     * the pulling, release and refreshing states.
     */
    private void PullToRefresh_Init() {
		ILoadingLayout startLabels = mPullToRefreshListView.
				getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setReleaseLabel("放开刷新...");
		startLabels.setRefreshingLabel("加载中...");
		
		// 创建，设置加载中界面
		ILoadingLayout endLabels = mPullToRefreshListView.
				getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setReleaseLabel("放开刷新...");
		endLabels.setRefreshingLabel("加载中...");
	}
	
	/**
	 * Waits about a second off the main thread, then calls onRefreshComplete in onPostExecute,
	 * which runs on the main thread, so the refreshing indicator shows briefly before it closes.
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
    
    
    /**
     * Adapter over the activity's shared row list; it keeps no copy, so any change to that list
     * must be followed by notifyDataSetChanged.
     */
    class MyAdapter extends BaseAdapter {
    	private LayoutInflater mInflater;
   	
    	public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }
    	
    	/**
    	 * Inserts at index 0, ahead of the banner row; callers notify the list themselves.
    	 */
    	public void addFirst(ArrayList<String> item) {
    		mJsonResponseParsedDataArrayList.add(0, item);
    	}
    	
    	public void addLast(ArrayList<String> item) {
    		mJsonResponseParsedDataArrayList.add(item);
    	}

		@Override
		public int getCount() {
			return mJsonResponseParsedDataArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return mJsonResponseParsedDataArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
        public int getItemViewType(int position) {
            // Chooses the layout from entry 0 of the row: "big" gives TYPE_BIG and any other value
            // falls back to TYPE_NORMAL.
            ArrayList<String> item = mJsonResponseParsedDataArrayList.get(position);
            String viewType = item.get(0);

            if (viewType.equals("big")) {
                return TYPE_BIG;
            } else if (viewType.equals("normal")) {
                return TYPE_NORMAL;
            } else {
                return TYPE_NORMAL;
            }
        }
		
		@Override
        public int getViewTypeCount() {
            return TYPE_MAX_COUNT;
        }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			ViewHolder viewHolder;
			// 初始化convertView
            if (convertView == null) {
                viewHolder = new ViewHolder();
                switch (type) {
                    case TYPE_BIG:
                    	convertView = mInflater.inflate(
                                R.layout.jx_home_list_item_big, null);
                        viewHolder.big_img = (ImageView) convertView
                                .findViewById(R.id.image_home_bigpicture);
                        break;
                    case TYPE_NORMAL:
                    	convertView = mInflater.inflate(
                                R.layout.jx_home_list_item_normal, null);
                        viewHolder.title = (TextView) convertView
                                .findViewById(R.id.text_home_list_content);
                        viewHolder.abstractContent = (TextView) convertView
                                .findViewById(R.id.text_home_list_abstract);
                        viewHolder.thumb_img = (NetworkImageView) convertView
                                .findViewById(R.id.image_home_list_image);
                        break;
                }
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // 赋值
            if (getItemViewType(position) == TYPE_BIG) {
            	com.nostra13.universalimageloader.core.ImageLoader uImageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
            	uImageLoader.displayImage("drawable://" + R.drawable.banner, viewHolder.big_img);
            } else {
				viewHolder.title.setText(mJsonResponseParsedDataArrayList.get(position).get(2));
                viewHolder.abstractContent.setText(mJsonResponseParsedDataArrayList.get(position).get(5));
                viewHolder.thumb_img.setDefaultImageResId(R.drawable.banner);
                viewHolder.thumb_img.setErrorImageResId(R.drawable.banner);
                viewHolder.thumb_img.setImageUrl(hostUrl + mJsonResponseParsedDataArrayList.get(position).get(4), imageLoader);
            }
			return convertView;
		}
		
		class ViewHolder {
            String viewType;
            TextView title;
            TextView abstractContent;
            ImageView big_img;
            NetworkImageView thumb_img;
            NetworkImageView img;
        }
    }

    /**
     * Static and holding the activity weakly, so pending messages do not keep a finished activity
     * in memory; once the activity is collected, messages are dropped.
     */
    private static class NetHandler extends Handler {
    	private final WeakReference<JX_Activity_Home> mActivity;  
  		public NetHandler(JX_Activity_Home activity) {  
      		mActivity = new WeakReference<JX_Activity_Home>(activity);   
  		} 
  		@Override
		public void handleMessage(Message msg) {
    		JX_Activity_Home activity = mActivity.get();
    		if (activity == null) {
    			return;
    		}
			switch(msg.what) {
			    // Second step: the list reply has arrived, so parse it and redraw the list.
			    case MESSAGE_getNetData:
			        Log.i("Message InHandler", "MESSAGE_getNetData");
			    	activity.JsonDataParse();
			    	activity.mAdapter.notifyDataSetChanged();
			    	break;
			    // First step: login finished and the cookie is stored, so request the list.
			    case MESSAGE_cookieReceived:
			        Log.i("Message InHandler", "MESSAGE_cookieReceived");
			    	activity.getNetData();
			    	break;
			    default:
			    	break;
			}
			super.handleMessage(msg);
    	}   
    }
}
