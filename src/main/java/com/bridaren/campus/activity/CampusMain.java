/*
 * Shows a paged grid of camps from two server lists, "my" and "hot", each with its own search
 * list. Four CampusListData objects each keep a page counter and the rows loaded so far.
 * mCurCampusData points at the one the single adapter shows, and == checks against it choose the
 * URL, the JSON key and the list that receives new rows. RefreshListFromNet sends a Volley GET
 * with the stored cookie, and ParseJson_AddToList appends the parsed page. Tapping a row opens
 * CampusContentList for a result; the join status and reply count it returns are written back into
 * that row. InitGlobalVariable must run before the first request because it sets the cookie and
 * the queue.
 */
package com.bridaren.campus.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.bridaren.R;
import com.bridaren.campus.SingletonGlobalVariable_Campus;
import com.bridaren.campus.adapter.Adapter_CampusList;
import com.bridaren.campus.data.CampusUrl;
import com.bridaren.common.Utils;
import com.bridaren.society.utils.ImageViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CampusMain extends Activity {
    
    private static final String tag = "Activity";
    private static final String subtag = "<CampusMain>";
    /**
     * Request code for CampusContentList; onActivityResult only acts on results that carry it.
     */
    private static final int ActivityResult = 1;
    
    
    private LinearLayout mHeadBar;
    private TextView mTitle;
    private ImageButton mGoback;
    private PullToRefreshGridView mGridView;
    
    
    private CampusListData mHotCampusData;
    private CampusListData mMyCampusData;
    private CampusListData mHotCampusData_Search;
    private CampusListData mMyCampusData_Search;
    /**
     * Always one of the four lists above, because every branch in this class compares it by
     * reference. Pointing it at any other object would leave the URL empty and send rows to the
     * "camplist" path.
     */
    private CampusListData mCurCampusData;
    private Adapter_CampusList mAdapter;
    
    LinearLayout  linearLayoutMyCampus,linearLayoutHotCampus,linearLayoutNewCampus;
    EditText editSearch;
    ImageView imageMycampus,imageHotcampus;
    
    
    /**
     * Index of the last tapped row in the list that was current then; RefreshListFromResult writes
     * to this index in the list that is current when the result arrives.
     */
    private int ShetuanList_Position;
    
    /**
     * Kept after the search starts so that pulling up in a search list asks for more pages with
     * the same word.
     */
    String mSearchWord;    //当前搜索的关键字
    /**
     * Result of the last parse: rows added, 0 when nothing was added, or -1 when the response was
     * not JSON.
     */
    private int curPageSize;
   
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.campus_layout_main);
        
        // Order matters: the singleton needs its cookie and queue before the request below, and
        // InitView builds the lists and adapter that mCurCampusData refers to.
        InitGlobalVariable();
        InitData();      
        InitView();

        // curPage 0 means nothing loaded yet, so it becomes 1 before page 1 is requested; the
        // error listener sets it back to 0 if that request fails.
        mCurCampusData.curPage++;
        RefreshListFromNet(mCurCampusData.curPage,null);
        
    }
    
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
    	
    	switch(requestCode){
    		case ActivityResult:
    			if(resultCode==RESULT_OK){
    				// The defaults -1 and 0 both mean "unchanged", and RefreshListFromResult skips
    				// each one.
    				int joinstatus = data.getIntExtra("joinstatus", -1);
    				int replyTotal = data.getIntExtra("replyTotal", 0);
    				RefreshListFromResult(joinstatus,replyTotal);
    			}
    			break;
    	}
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event){  	

    	boolean bool = false;
    	String string = editSearch.getText().toString();
    	// Back with text in the box ends the search instead of leaving. setText("") already fires
    	// afterTextChanged, which switches back to the base list, so the checks below normally
    	// find nothing left to switch.
    	if((keyCode == KeyEvent.KEYCODE_BACK) && !(string.equals(""))){
    		editSearch.setText("");    		
    		if(mCurCampusData == mMyCampusData_Search)
    			ChangeListToMy();
    		else if(mCurCampusData == mHotCampusData_Search)
    			ChangeListToHot();

    		mAdapter.notifyDataSetChanged(); 		
            bool = true; 		 
    	}else{  
    		bool = super.onKeyDown(keyCode, event);  	
    	} 	
    	return bool;  	
    }
    
    public boolean dispatchTouchEvent(MotionEvent ev) {  
        // Only a press is checked, and the event is still passed to super so the tap reaches its
        // target as well.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {  
            View v = getCurrentFocus();  
            if (isShouldHideKeyboard(v, ev)) {        
                hideKeyboard(v.getWindowToken());  
            }  
        }  
        return super.dispatchTouchEvent(ev);  
    }  
    
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {  
        if (v != null && (v instanceof EditText)) {  
            int[] l = { 0, 0 };  
            v.getLocationInWindow(l);  
            // The comparisons are strict, so a touch exactly on the edge counts as outside. For
            // example, with left 20 and width 300, x = 20 or x = 320 hides the keyboard, while x =
            // 21 keeps it.
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left  
                    + v.getWidth();  
            if (event.getX() > left && event.getX() < right  
                    && event.getY() > top && event.getY() < bottom) {  
                // 点击EditText的事件，忽略它。  
                return false;  
            } else {  
                return true;  
            }  
        }  
        // 如果焦点不是EditText则忽略。  
        return false;  
    }  
      
    private void hideKeyboard(IBinder token) {  
        // The token is null when the view is not attached to a window; in that case nothing is
        // hidden.
        if (token != null) {  
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);  
        }  
    }
	
	
    /**
     * Values go into the process-wide singleton, which getHeaders reads when each request is sent,
     * not when it is built.
     */
    private void InitGlobalVariable(){
    	//初始化全局变量
    	
  		SingletonGlobalVariable_Campus mSingleton = SingletonGlobalVariable_Campus.getInstance();
		// The school id is the signed-in user's, as the home page gave it. The cookie is null when
		// never stored; it is sent as the Cookie header on every list request.
		SharedPreferences pref = this.getSharedPreferences(getString(R.string.preference_file_key), Activity.MODE_PRIVATE);	
		//schoolId	 
		mSingleton.setSchoolId(Utils.schoolid);
		//Cookie
		mSingleton.setTempCookie(pref.getString("cookie", null));
		// The shared request queue held by the singleton is created once and reused afterwards.
		if(mSingleton.getRequestQueue() == null)
			mSingleton.setRequestQueue(Volley.newRequestQueue(getApplicationContext()));
		
		// Unlike the request queue, the image helper is replaced every time this activity is
		// created.
		mSingleton.setImageViewUtils(new ImageViewUtils());
    } 
    
    private void InitData(){
    }
    
    private void InitView(){
      
		mHeadBar = (LinearLayout)findViewById(R.id.linearlayout_headbar);
		mTitle = (TextView)mHeadBar.findViewById(R.id.text_title);
		mGoback = (ImageButton)mHeadBar.findViewById(R.id.button_goback);
		
		mTitle.setText("爱好者营地");
		
        mGoback.setOnClickListener(new View.OnClickListener(){
        	//点击返回
			@Override
			public void onClick(View v) {
				finish();
			}        	
        });
        
        InitGridView();


        
		/**
         * 点击切换榜单
         */
        linearLayoutMyCampus = (LinearLayout)findViewById(R.id.linearlayout_mycampus);
        linearLayoutHotCampus = (LinearLayout)findViewById(R.id.linearlayout_hotcampus);
        linearLayoutNewCampus = (LinearLayout)findViewById(R.id.linearlayout_newcampus);
        imageMycampus = (ImageView)findViewById(R.id.image_campus_campusmain_mycampus);
        imageHotcampus = (ImageView)findViewById(R.id.image_campus_campusmain_hotcampus);
        linearLayoutMyCampus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A tab acts only when it changes the list, and leaving a search list counts as a
				// change. A list that has loaded pages before (curPage > 0) is shown again from
				// memory, and no new request is sent.
				if(mCurCampusData!=mMyCampusData){
				
					ChangeListToMy();
					// Done after the switch, so afterTextChanged finds a base list and does not
					// switch again.
					editSearch.setText("");
					imageMycampus.setImageResource(R.drawable.icon_campus_campusmain_mycampus_selected);
					imageHotcampus.setImageResource(R.drawable.icon_campus_campusmain_hotcampus_notselected);
					if(mCurCampusData.curPage==0){
						mCurCampusData.curPage++;
						RefreshListFromNet(mCurCampusData.curPage,null);
					}else{
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});
       
        
        linearLayoutHotCampus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(mCurCampusData!=mHotCampusData){
					
					ChangeListToHot();
					editSearch.setText("");
				    imageMycampus.setImageResource(R.drawable.icon_campus_campusmain_mycampus_notselected);
				    imageHotcampus.setImageResource(R.drawable.icon_campus_campusmain_hotcampus_selected);
					if(mCurCampusData.curPage==0){
						mCurCampusData.curPage++;
						RefreshListFromNet(mCurCampusData.curPage,null);
					}else{
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});
        
        linearLayoutNewCampus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CampusMain.this,NewCampus.class);
				startActivity(intent);
				
			}
		});
       
        
        /**
         * 搜索框监听
         */
        editSearch = (EditText)findViewById(R.id.edit_search);
        editSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// An emptied box returns from a search list to its base list, which still has its
				// rows and page. The search list keeps its old rows until the next search clears
				// them.
				if(s.toString().equals("")){
					if(mCurCampusData == mMyCampusData_Search)
						ChangeListToMy();
					else if(mCurCampusData == mHotCampusData_Search)
						ChangeListToHot();

					mAdapter.notifyDataSetChanged();
				}
			}
		});
       
        /**
         * 监听搜索动作
         */
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean bool = false;

				// Any other action, or a search with an empty box, returns false so the default
				// handling applies.
				if((actionId == EditorInfo.IME_ACTION_SEARCH
						&&!(editSearch.getText().toString().equals("")))){
					
					mSearchWord = editSearch.getText().toString();
					// If a search list is already shown, neither branch matches, and the same
					// search list is reused for the new word.
					if(mCurCampusData == mMyCampusData)
						ChangeListToMySearch();
					else if(mCurCampusData == mHotCampusData)
						ChangeListToHotSearch();
					
					// A new search always restarts at page 1 and drops the earlier results. The
					// base lists are never reset this way.
					mCurCampusData.curPage=1;
					mCurCampusData.mList.clear();
					mAdapter.notifyDataSetChanged();
					RefreshListFromNet(mCurCampusData.curPage,mSearchWord);
					editSearch.clearFocus();
					bool = true;
				}
				return bool;
			}
		});
		
        
    }
        
    private void ChangeListToMy(){
    	
    	mCurCampusData = mMyCampusData;
    	mAdapter.setDataList(mMyCampusData.mList);
    }
    
    private void ChangeListToHot(){
    	
    	mCurCampusData = mHotCampusData;
    	mAdapter.setDataList(mHotCampusData.mList);
    }
    
    private void ChangeListToMySearch(){
    	
    	mCurCampusData = mMyCampusData_Search;
    	mAdapter.setDataList(mMyCampusData_Search.mList);
    }
    
    private void ChangeListToHotSearch(){
    	
    	mCurCampusData = mHotCampusData_Search;
    	mAdapter.setDataList(mHotCampusData_Search.mList);
    }
    
    private void InitGridView(){
 
    	mHotCampusData = new CampusListData();
    	mMyCampusData = new CampusListData();
    	
    	mHotCampusData_Search = new CampusListData();
    	mMyCampusData_Search = new CampusListData();
    	
    	// The hot list is shown first; onCreate requests its page 1.
    	mCurCampusData = mHotCampusData;
    	
    	mAdapter = new Adapter_CampusList(this,mCurCampusData.mList);
    	
        mGridView = (PullToRefreshGridView)findViewById(R.id.gridview_campuslist);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	//itemonclicklistener to details
  
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				HashMap<String, Object> map = mCurCampusData.mList.get(position);
				
				Intent intent = new Intent(CampusMain.this,CampusContentList.class);
				// 通过bundle传递参数
				HashMap<String, Object> hashmap = null;
				hashmap = mAdapter.GetData(position);
				Bundle bundle = new Bundle();
				// The row's map travels as a Serializable extra, which HashMap is.
				bundle.putSerializable("hashmap", hashmap);
				intent.putExtras(bundle);
				ShetuanList_Position = position;
				CampusMain.this.startActivityForResult(intent,ActivityResult);

				
			}
        });
        

        /**
         * 上拉加载
         */
        
        mGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // Only PULL_FROM_END is enabled, so onPullUpToRefresh is the only callback that fires.
        mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				
			}
			
			@Override
			public void onPullUpToRefresh( PullToRefreshBase<GridView> refreshView) {
				//刷新操作
				
				mCurCampusData.curPage++;
				// The base lists page without a word; the search lists page with the word the last
				// search stored.
				if((mCurCampusData == mMyCampusData) || (mCurCampusData == mHotCampusData))
					RefreshListFromNet(mCurCampusData.curPage,null);
				else{
					RefreshListFromNet(mCurCampusData.curPage,mSearchWord);
				}
				// The pull indicator closes after a fixed delay, not when the response arrives.
				new FinishRefresh().execute();
			}
		});
        
        ILoadingLayout startLabels = mGridView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时
        startLabels.setReleaseLabel("放开刷新...");// 下拉达到一定距离时
        startLabels.setRefreshingLabel("加载中...");// 刷新时
        ILoadingLayout endLabels = mGridView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新...");// 刚上拉时
        endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时
        endLabels.setRefreshingLabel("加载中...");// 刷新时
           
    }
    
    /**
     * Sleeps 500 ms off the main thread, then ends the pull indicator on the main thread in
     * onPostExecute.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {
        
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(500);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
 
		@Override
		protected void onPostExecute(Void result) {
			mGridView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
    
    
    /**
     * 
     * @param curPage
     * @param searchName
     * 向服务器发送请求，获取我的/热门营地列表
     */
    private void RefreshListFromNet(int curPage,String searchName){

    	// The URL stays empty only when mCurCampusData is none of the four lists.
    	String url = "";
    	if((mCurCampusData == mMyCampusData)||(mCurCampusData == mMyCampusData_Search))
    		url = CampusUrl.getMyCampusList(curPage,searchName);
    	else if((mCurCampusData == mHotCampusData)||(mCurCampusData == mHotCampusData_Search))
    		url = CampusUrl.getHotCampusList(curPage, searchName);

    	if(url.equals(""))
    		Log.e(tag,subtag+" URL Error In RefreshListFromNet");

    	// Captured so that a response arriving after the user switches tabs still fills the list
    	// that asked for it, and so the error handler can check the page.
    	final CampusListData target = mCurCampusData;
    	final int page = curPage;
        
        StringRequest mRequeste = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

            	// Items go to the list that was current when the request was made.
            	CampusListData shown = mCurCampusData;
            	// ParseJson_AddToList reads mCurCampusData, so it is pointed at the target for the
            	// parse and then restored. Volley delivers responses on the main thread, so no UI
            	// handler runs in between.
            	mCurCampusData = target;
            	curPageSize = ParseJson_AddToList(response);
            	mCurCampusData = shown;
            	// The grid is redrawn only when rows were added; -1 (bad JSON) and 0 skip it.
            	if(curPageSize >0){
            		//说明向list中添加了元素
            		mAdapter.notifyDataSetChanged();
            	}
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

    			Log.e(tag, subtag+"In InitNetData/ErrorResponse | error: "+error.toString());
    			// The counter rolls back only if it still holds the failed page, so a later pull
    			// is not undone. For example, page 3 fails while curPage is 3, and curPage becomes
    			// 2; if a further pull has already raised it to 4, it stays 4.
    			if(target.curPage == page)
    				target.curPage = page - 1;
            }
        }){
            public Map<String, String> getHeaders() throws AuthFailureError {
        		SingletonGlobalVariable_Campus mSingleton = SingletonGlobalVariable_Campus.getInstance();   
                HashMap<String, String> headers = new HashMap<String, String>();
                // The cookie is read when the request is sent, so a value stored after the request
                // was queued is still used.
                headers.put("Cookie",mSingleton.getTempCookie());
                return headers;
              }
        };
        
        SingletonGlobalVariable_Campus.getInstance().getRequestQueue().add(mRequeste);
    }
    
    /**
     * 
     * @param rawData
     * @return 本次添加的条数，解析失败时为-1
     * 
     */
	private int ParseJson_AddToList(String rawData){
		// Stays 0 unless the status is "1"; a failure status is reported only by a toast.
		int count = 0;
		JSONObject jsonObject_all;
		try{
			jsonObject_all = JSONObject.parseObject(rawData);
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(this, "数据接收异常", Toast.LENGTH_SHORT).show();
			return -1;
		}
    	
        String status="";
        status=jsonObject_all.getString("status");
        if(status.equals("1")){
    		
			JSONArray array;
			
			// The "my" lists read the "mycamplist" key, and every other list reads "camplist".
			if((mCurCampusData == mMyCampusData)||(mCurCampusData == mMyCampusData_Search))
				array = jsonObject_all.getJSONArray("mycamplist");
			else
				array = jsonObject_all.getJSONArray("camplist");
 
			// An empty page undoes the increment, so the next pull asks for the same page again,
			// and curPage never drops below 1 here. For example, page 4 comes back empty, curPage
			// goes from 4 to 3, and the next pull requests 4 again.
			if(array.size() == 0){
				
				Toast.makeText(this, "没有更多内容", Toast.LENGTH_SHORT).show();
				if(mCurCampusData.curPage >1)
					mCurCampusData.curPage--;
			}else{
				for (int j = 0; j<array.size(); j++) {
	    			
					JSONObject jsonobject = array.getJSONObject(j);
	    			HashMap<String, Object> map = new HashMap<String, Object>();
	    			
	    			map.put("id", jsonobject.getString("id"));
	    			map.put("img", jsonobject.getString("img"));
	    			map.put("thumb_img", jsonobject.getString("thumb_img"));
	    			map.put("camp_name", jsonobject.getString("camp_name"));
	    			map.put("tel", jsonobject.getString("tel"));
	    			map.put("JoinStatus", jsonobject.getIntValue("JoinStatus"));
	    			map.put("founder_name", jsonobject.getString("founder_name"));
	    			map.put("camp_content", jsonobject.getString("camp_content"));
	    			map.put("addtime", jsonobject.getIntValue("addtime"));
	    			map.put("Tsum", jsonobject.getIntValue("Tsum"));
	
	    			// This overwrites the JoinStatus set above. It stays an Integer when the key
	    			// is present and becomes the String "-1" when it is absent.
	    			if(jsonobject.containsKey("JoinStatus"))
	    				map.put("JoinStatus", jsonobject.getIntValue("JoinStatus"));
	    			else		
	    				map.put("JoinStatus","-1");
	    			
					if(jsonobject.containsKey("type"))
						map.put("type", jsonobject.getIntValue("type"));
					
                    map.put("Id", jsonobject.getIntValue("Id"));
	
					mCurCampusData.mList.add(map);
	    		}
			}	
			// Counts every element of the array, which equals the rows appended in the loop.
			count = array.size();
		}else if(status.equals("100")){
			
			Toast.makeText(this, "用户已登出", Toast.LENGTH_SHORT).show();

		}else{
			Toast.makeText(this, "获取数据异常", Toast.LENGTH_SHORT).show();
		}
        return count;
	}
	
	/**
	 * Uses ShetuanList_Position in the list current now, so that list must still hold the tapped
	 * row at the same index.
	 */
	private void RefreshListFromResult(int joinStatus,int TsumIncrement){
        
    	if(joinStatus!=-1){
    		mCurCampusData.mList.get(ShetuanList_Position).put("JoinStatus", joinStatus);
    		mAdapter.notifyDataSetChanged();
        }
    	
    	if(TsumIncrement!=0){
    		// Tsum was stored as an Integer from getIntValue, so the cast holds, and the reply
    		// count is added to it. For example, Tsum 12 with a reply count of 3 becomes 15.
    		int Tsum = (Integer) mCurCampusData.mList.get(ShetuanList_Position).get("Tsum");
    		mCurCampusData.mList.get(ShetuanList_Position).put("Tsum", Tsum+TsumIncrement);
    		mAdapter.notifyDataSetChanged();
        }	

	}

    
    /**
     * Paging state for one list: curPage is the last page requested (0 means none), and mList
     * holds the rows. RefreshListFromNet fills mList in place and then only calls
     * notifyDataSetChanged, so the rows must stay in this same list object.
     */
    class CampusListData{

    	int curPage;
        ArrayList<HashMap<String, Object>> mList = new ArrayList<HashMap<String,Object>>();

    	CampusListData(){
    		
    		curPage = 0;
    	}
    }
 


}
