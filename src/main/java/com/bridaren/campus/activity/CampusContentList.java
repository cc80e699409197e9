/*
 * Shows the entries of one camp in a pull-to-refresh list that pages in both directions, and lets
 * the user open an entry's replies or add a new entry. The camp arrives as a serialized map extra,
 * and its "id" becomes campid. initData must run before initViews and GetData, because both read
 * that map, the cookie and the request queue. GetData posts the page number and camp id, stores
 * the response text in json, and signals mNetHandler, which parses entries into list (the list
 * given to the adapter) and notifies the adapter. Results from child screens either reload from
 * page 1 or update one entry's reply count, and the running replyTotal is passed back to the
 * caller through returnIntent.
 */
package com.bridaren.campus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.easemob.chatuidemo.DemoApplication;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bridaren.R;
import com.bridaren.campus.SingletonGlobalVariable_Campus;
import com.bridaren.campus.adapter.Adapter_CampusContentList;
import com.bridaren.campus.data.CampusContentListData;
import com.bridaren.society.utils.ImageViewUtils;
import com.bridaren.society.utils.UnixTimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampusContentList extends Activity implements View.OnClickListener{
    private Adapter_CampusContentList adatpter_campus_content_list;
    private PullToRefreshListView mPullToRefreshListView;
    private Button join;
    private ImageView add,thumb_img;
    private TextView founder_name,camp_name;
    /**
     * Passed to the adapter in initData. It is cleared on every reload and appended to by
     * JsonDataParse.
     */
    private ArrayList<CampusContentListData>	list=new ArrayList<CampusContentListData>();
    private RequestQueue mRequestQueue;
    /**
     * json carries the latest raw response from the Volley listener to mNetHandler. mCookie is
     * read once in initData and reused for every request.
     */
    private String mCookie,json,campid;
    private DemoApplication mApplication;
    private String mUrl="http://h.campusapp.example/index.php?g=mobile&m=camp&a=camp_newslist";
    private String joinUrl="http://h.campusapp.example/index.php?g=mobile&m=camp&a=join_camp";
    private Intent returnIntent;
    private HashMap<String, Object> hashmap;
    /**
     * Page number counted from 1. It is increased before a pull-up request and is not moved back
     * if that request fails.
     */
    private Integer Page=1;
    private int ReturnJoinStatus=0; 
    /**
     * Raw list position of the last entry opened. The matching data index is ListPosition-2.
     */
    private int ListPosition=0;
    /**
     * Counts the times a child screen returned result code 1. Each new value is written into
     * returnIntent for the caller.
     */
    private int replyTotal=0;
	public Intent getReturnIntent() {
		return returnIntent;
	}

	ImageViewUtils imageViewUtls = new ImageViewUtils();
	UnixTimeUtils timeTools = new UnixTimeUtils();
    
    
	/**
	 * Created while the activity is built on the main thread, so parsing and adapter updates run
	 * on the UI thread.
	 */
	Handler mNetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 is sent only by GetData's response listener, after json has been stored.
			case 1:

				JsonDataParse();

				adatpter_campus_content_list.notifyDataSetChanged();
				break;
			default:
				break;
			}

			super.handleMessage(msg);

		};
	};
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	setContentView(R.layout.campus_content_list);
        super.onCreate(savedInstanceState);        
        // initData comes first because initViews and GetData depend on the map, the cookie and the
        // queue it sets.
        initData();
        initViews();
        action();
        GetData();
    }

    @Override
    public void onBackPressed() {

		// Back first closes the adapter's image gallery if it is visible. The screen only closes
		// when the gallery is already hidden.
		if(adatpter_campus_content_list.mGalleryViewPager.getVisibility()==View.VISIBLE){
			adatpter_campus_content_list.mGalleryViewPager.setVisibility(View.GONE);
		}else{
			super.onBackPressed();	
		}
				
    }
    
	private void GetData() {


		// Sends a POST whose form fields come from getParams, read when the request is built, so
		// the current Page is sent.
		StringRequest mStringRequest = new StringRequest(
				StringRequest.Method.POST, mUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						Log.d("home", "OnResponse :" + response);

						json = response;
						
						Message msg = new Message();
						msg.what = 1;
						mNetHandler.sendMessage(msg);

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(CampusContentList.this, "Error Response ", Toast.LENGTH_SHORT).show();
						Log.d("home",
								"OnErrorResponse" + error.getMessage(), error);
					}
				
				}) 
		{
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						// The page is sent as text, so Page 3 becomes "3".
						map.put("curPage",""+String.valueOf(Page));
						map.put("campid",campid);
						return map;
					}

					@Override
					public Map<String, String> getHeaders()
							throws AuthFailureError {

						HashMap<String, String> headers = new HashMap<String, String>();
						headers.put("Cookie",mCookie);
						return headers;

					}
				};
		mRequestQueue.add(mStringRequest);


	}
	private void JsonDataParse(){
		{
			try {
				if(""!=json){
					// Only status 1 adds entries. Any other status quietly leaves the list
					// unchanged.
					JSONObject tempObject = new JSONObject(json);
					Integer status = tempObject.getInt("status");

					if(status==1){
						JSONArray camp_newslist = tempObject.getJSONArray("camp_newslist");
						for(int i = 0;i<camp_newslist.length();i++){
							
				           
							CampusContentListData temp = new CampusContentListData();
							
							JSONObject camp_newslistObject = camp_newslist.getJSONObject(i);
							// The server returns relative paths, and the base address is added in
							// front to form full image URLs.
							temp.setHeadUrl("http://h.campusapp.example/"+camp_newslistObject.getString("img"));
							temp.setName(camp_newslistObject.getString("name"));
							temp.setContent(camp_newslistObject.getString("content"));
							temp.setId(camp_newslistObject.getString("id"));
							temp.setTsum(camp_newslistObject.getInt("Tsum"));
							temp.setUserid(camp_newslistObject.getString("userid"));
							// imgList holds thumbnails and imgList1 holds full-size images. Both
							// are filled in the same loop, so index j refers to the same picture
							// in each.
							ArrayList<String> imgList = new ArrayList<String>();
							ArrayList<String> imgList1 = new ArrayList<String>();
							
							JSONArray templist = camp_newslistObject.getJSONArray("imgList");

							for(int j = 0;j<templist.length();j++){
								imgList.add("http://h.campusapp.example/"+templist.getJSONObject(j).getString("ThumbImgUrl"));
								imgList1.add("http://h.campusapp.example/"+templist.getJSONObject(j).getString("imgUrl"));
								
							}
							temp.setImgList(imgList);
							temp.setViewImgList(imgList1);
							temp.setTime(timeTools.getStandardDate(camp_newslistObject.getString("addtime")));
							
							list.add(temp);

						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}
	
	/**
	 * Reads the text as seconds since the epoch and multiplies by 1000 to get milliseconds, so
	 * "60" becomes 60000 ms. The result is formatted with the given pattern in the default time
	 * zone. Non-numeric text throws NumberFormatException.
	 */
	public String TimeStamp2Date(String timestampString,String formats){
	    Long timestamp = Long.parseLong(timestampString)*1000;
	    String date = new SimpleDateFormat(formats).format(new Date(timestamp));
	    return date;
	}
	
	private void initData(){
        mApplication = (DemoApplication) getApplication();  
        mCookie = SingletonGlobalVariable_Campus.getInstance().getTempCookie();         
        mRequestQueue = mApplication.getRequestQueue();    
    	adatpter_campus_content_list = new Adapter_CampusContentList(this,this);
		
    	adatpter_campus_content_list.set_data(list);   				
		Intent intent=getIntent();
    	// Requires a serializable HashMap under the "hashmap" extra. Its "id", "camp_name" and
    	// "JoinStatus" values are read here and in initViews.
    	hashmap = (HashMap<String, Object>)intent.getExtras().getSerializable("hashmap");
    	campid = hashmap.get("id").toString();
    	
    	adatpter_campus_content_list.SetHashMap(hashmap); 	
    	adatpter_campus_content_list.SetmCookie(mCookie);
    	adatpter_campus_content_list.SetmRequestQueue(mRequestQueue);
    	adatpter_campus_content_list.Setcampid(campid);
    	
    	// The result is registered at startup, so the caller gets RESULT_OK however this screen
    	// closes. replyTotal is later put into this same intent.
    	returnIntent = new Intent();  
    	setResult(RESULT_OK, returnIntent);  	    	
	}
	private void initViews() {		
    	mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.campus_content_list);
    	camp_name = (TextView)findViewById(R.id.camp_name);
		ImageButton mGoback = (ImageButton)findViewById(R.id.button_goback);
		mGoback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageView add = (ImageView)findViewById(R.id.add);
		add.setOnClickListener(this);
		Log.i("joinstatus", "joinstatus"+hashmap.get("JoinStatus").toString());
		// BOTH enables pull-down to reload and pull-up to load the next page.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView_init();
    	camp_name.setText(hashmap.get("camp_name").toString());
	}

	private void action() {
		mPullToRefreshListView.setAdapter(adatpter_campus_content_list);
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The first data entry appears at list position 2, so the index is position-2. For
				// example, position 5 opens entry 3.
				if(position>1){
					Intent intent=new Intent(CampusContentList.this,CampusReply.class);
					intent.putExtra("campid", campid);
					intent.putExtra("camp_name",hashmap.get("camp_name").toString() );
					CampusContentListData temp = adatpter_campus_content_list.GetData(position-2);
					ListPosition = position;
					Bundle bundle = new Bundle();   
					Log.i("CampusContentListData",temp.toString());
					bundle.putSerializable("CampusContentListData", temp);    
		            intent.putExtras(bundle);
					// Opened with request code 2. The reply screen's result code decides what
					// onActivityResult does.
					startActivityForResult(intent,2);
				}
			}
		});
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            	// Resetting the page and clearing the rows before the request makes the list go
            	// empty at once, and then page 1 is refilled.
            	Page=1;
            	list.clear();
            	adatpter_campus_content_list.notifyDataSetChanged();
            	GetData();
            	// Hides the refresh indicator after one second, whether or not the response has
            	// arrived.
            	new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            	Page++;
            	GetData();
            	new FinishRefresh().execute();
            }
        }); 
	}

	private class FinishRefresh extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The one-second wait runs on a background thread. An interruption simply ends the
				// wait early.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, which onRefreshComplete requires.
			mPullToRefreshListView.onRefreshComplete();
		}
	}

	private void mPullToRefreshListView_init() {
		
		//setting the label
		ILoadingLayout startLabels = mPullToRefreshListView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在载入...");// 刷新时
		startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示
		// 设置上拉刷新文本
		ILoadingLayout endLabels = mPullToRefreshListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开刷新...");

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add:
			// Opens the add screen with request code 1. A result code of 1 from any child reloads
			// the list.
			Intent intent=new Intent(CampusContentList.this,Add.class);
			intent.putExtra("campid", campid);
			startActivityForResult(intent, 1);
		break;
		case R.id.join:
	          // Posts a join request with the session cookie. Status 1 or 2 marks the join button
	          // as joined, and other statuses only show a toast.
	          StringRequest mStringRequest = new StringRequest(
	                  StringRequest.Method.POST, joinUrl,
	                  new Response.Listener<String>() {
	                      @Override
	                      public void onResponse(String response) {
		                    	try {
									if(""!=response){
										JSONObject tempObject = new JSONObject(response);
										Integer status = tempObject.getInt("status");

										if(status==1){
											Toast.makeText(CampusContentList.this, "申请成功", Toast.LENGTH_SHORT).show();
											join.setText("已加入");
										}else if(status==2){
											join.setText("已加入");
											Toast.makeText(CampusContentList.this, "已经加入", Toast.LENGTH_SHORT).show();
										}else if(status==100){
											Toast.makeText(CampusContentList.this, "已经退出该营地", Toast.LENGTH_SHORT).show();
										}else if(status==400){
											Toast.makeText(CampusContentList.this, "参数错误", Toast.LENGTH_SHORT).show();
										}else{
											Toast.makeText(CampusContentList.this, "未知错误", Toast.LENGTH_SHORT).show();
										}
									}

								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(CampusContentList.this, "请求失败", Toast.LENGTH_SHORT).show();
								}
	                      }
	                  }, new Response.ErrorListener() {

	                      @Override
	                      public void onErrorResponse(VolleyError error) {
	                    	  Toast.makeText(CampusContentList.this, "Error Response ", Toast.LENGTH_SHORT).show();
	                          Log.d("home",
	                                  "OnErrorResponse" + error.getMessage(), error);
	                      }
	                  }) {
	                      @Override
	                      protected Map<String, String> getParams()
	                              throws AuthFailureError {
	                          Map<String, String> map = new HashMap<String, String>();
	                          map.put("campid","3");
	                          return map;
	                      }

	                      @Override
	                      public Map<String, String> getHeaders()
	                              throws AuthFailureError {

	                          HashMap<String, String> headers = new HashMap<String, String>();
	                          headers.put("Cookie",mCookie);
	                          return headers;

	                      }
	                  };
	          mRequestQueue.add(mStringRequest);
			default:
			break;
		}
		
	}
	
	@Override  

	public void onActivityResult(int requestCode, int resultCode, Intent data) {  
	    super.onActivityResult(requestCode, resultCode, data); 	    
	    // 根据返回的 resultCode 判断处理方式
	    switch (resultCode) {  
            case 1:  
            	replyTotal++;
            	Log.i("Activity","<CampusContentList> "+"replyTotal: "+replyTotal);
            	returnIntent.putExtra("replyTotal", replyTotal);
            	Page=1;
            	list.clear();
            	adatpter_campus_content_list.notifyDataSetChanged();
            	GetData();
            	new FinishRefresh().execute();
            	break;
            case 2:
            	// If the reply screen sent no "replyNo", the entry's current Tsum is used, so
            	// addReply gets the same count. ListPosition-2 converts the list position back to
            	// the data index.
            	int replyNo = data.getIntExtra("replyNo", list.get(ListPosition-2).getTsum());
            	adatpter_campus_content_list.addReply(ListPosition-2, replyNo);
            	adatpter_campus_content_list.notifyDataSetChanged();
            	break;
            default:
            	break;
	    }
	    
	}
}
