/*
 * Shows a paged list of camp application records from the server, and adds more pages when the
 * user pulls up at the end of the list. onCreate sets up the views and then loads page 1. Each
 * pull-up moves the current data set to its next page and sends a GET request through the shared
 * Volley queue with the session cookie. The response is parsed into maps and appended to the
 * current set's list, which is the list the adapter was built on, so notifying the adapter is
 * enough to show new rows. Two data sets exist (all records and search results), and
 * mCurCampusData picks which one paging and parsing use. A failed or empty page moves the page
 * counter back, so the next pull asks for the same page again.
 */
package com.bridaren.campus.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bridaren.R;
import com.bridaren.campus.SingletonGlobalVariable_Campus;
import com.bridaren.campus.adapter.Adapter_CampusVerifyList;
import com.bridaren.campus.data.CampusUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/******************************************************************************************************************************
 * 
 * <CampusApplyVerify>
 * 
 *	说明: 申请查看
 *
 ******************************************************************************************************************************/

public class CampusApplyVerify extends Activity {
	
	/*==========================================(常量＆变量)==========================================*/
	
	private static final String headTag ="Activity";
	private static final String bodyTag ="<CampusApplyVerify>";
	
	/*==========================================(数据结构)==========================================*/		
	
	class CampusVerifyData {
		/**
		 * Page number of the last request, counted from 1. It starts at 0, and InitListData sets
		 * it to 1 before the first request.
		 */
		int curPage=0;
        /**
         * Rows collected across all loaded pages. Each map holds the string fields copied in
         * ParseJson_and_AddToList.
         */
        ArrayList<HashMap<String, String>> mList=new ArrayList<HashMap<String, String>>();
        
        void LinkToReference(CampusVerifyData ref){
    	
        }
	}
	
	/*==========================================(数据)==========================================*/
	
	private String mSearchWord;					//搜索栏
	
	private CampusVerifyData mAllCampusData;		//查询列表数据
	private CampusVerifyData mSearchCampusData;	//搜索列表数据
	/**
	 * Holds a reference to one of the two sets above, not a copy. Pull-up, parsing and page
	 * rollback all read and write through it.
	 */
	private CampusVerifyData mCurCampusData;		//当前列表数据
	
	/**
	 * Built on mCurCampusData.mList inside InitView, so rows later added to that same list object
	 * show up after notifyDataSetChanged.
	 */
	private Adapter_CampusVerifyList mAdapter;		//查询列表适配器

	/*==========================================(控件)==========================================*/
		
	private LinearLayout linearHeadBar;
	private TextView textTitle;
	private ImageButton buttonGoBack;
	private PullToRefreshListView mListView;		//列表 pull controller
	
	/*==========================================(事件)==========================================*/
	
	/********************************************************************************
	 * 
	 *  onCreate
	 * 
	 ********************************************************************************/	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.campus_layout_applyverify);
		
		// InitView must run first because it creates the data sets that InitListData reads.
		InitView();
		
		InitListData();	
	}
	
	/********************************************************************************
	 * 
	 *  InitView
	 * 
	 ********************************************************************************/
	
	private void InitView(){
		/*
		 * head bar
		 */
		linearHeadBar=(LinearLayout)findViewById(R.id.linearlayout_headbar);
		textTitle=(TextView)findViewById(R.id.text_title);
		buttonGoBack=(ImageButton)findViewById(R.id.button_goback);
		
		textTitle.setText("申请查询");
		
		buttonGoBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish(); 
			}
		});
				
		/*
		 * show first page
		 */
		mAllCampusData=new CampusVerifyData();
		mSearchCampusData=new CampusVerifyData();
		
		mCurCampusData=mAllCampusData;   	//default: all camp
				
		mAdapter=new Adapter_CampusVerifyList(this,mCurCampusData.mList);
		mListView=(PullToRefreshListView)findViewById(R.id.listview_applyverify);
		mListView.setAdapter(mAdapter);
		// Only pulling at the end is enabled, so the list grows one page at a time and
		// onPullDownToRefresh never fires.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		
    	mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
		            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		            	//pull-down is not used: mode is PULL_FROM_END
		            }
		
		            @Override
		            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {  
		            	// The page is advanced before the request is sent. If the request fails or
		            	// returns no rows, it is moved back: pulling for page 3 and getting
		            	// nothing leaves curPage at 2.
		            	mCurCampusData.curPage++;
		            	
		            	// A reference comparison chooses the mode: the all-records set is
		            	// requested without a search word, and any other set sends mSearchWord.
		            	if(mCurCampusData==mAllCampusData)
		            		RefreshListFromNet(mCurCampusData.curPage,null);
		            	else
		            		RefreshListFromNet(mCurCampusData.curPage,mSearchWord); 
		            	
						// Hides the pull footer after a fixed delay, whether or not the network
						// response has arrived yet.
						new FinishRefresh().execute();
		            }
		        }); 	
    	
    	//label setting
		ILoadingLayout startLabels = mListView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setReleaseLabel("放开刷新...");// 下拉到一定距离时，显示的提示
		startLabels.setRefreshingLabel("加载中...");// 刷新时
		
		// 设置上拉刷新文本
		ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setReleaseLabel("放开刷新...");
		endLabels.setRefreshingLabel("加载中...");
	}
	
	private void InitListData(){
		// Resets to page 1 and clears the rows unless already on page 1. On first launch curPage
		// is 0, so the empty list is cleared and page 1 is requested.
		if(mCurCampusData.curPage!=1){
			mCurCampusData.curPage=1;
			mCurCampusData.mList.clear();
		}				
				
		// The first load always sends a null search word, which asks for the unfiltered list.
		RefreshListFromNet(mCurCampusData.curPage,null);
	}
	
	private void RefreshListFromNet(int curPage,String findStr){
		// CampusUrl.getCampLook turns the page number and the optional search word into the
		// request URL.
		String url=CampusUrl.getCampLook(curPage,findStr);
        
		StringRequest mRequeste=new StringRequest(Request.Method.GET,url, new Response.Listener<String>(){  
       		@Override  
            public void onResponse(String response) {
   				// The parser returns -1 for unparsable text, 0 for an error status or an empty
   				// page, and otherwise the number of rows added. Only a positive count refreshes
   				// the adapter.
   				int curPageSize=ParseJson_and_AddToList(response);
   				if(curPageSize>0)   					
   					mAdapter.notifyDataSetChanged();   									    					
		    }  
		    
        }, new Response.ErrorListener(){
            @Override  
            public void onErrorResponse(VolleyError error) {  
            	Log.e(headTag, bodyTag+"In InitNetData/ErrorResponse | error: "+error.toString());
            	// Reverses the increment made on pull-up so the same page is requested again next
            	// time. The guard keeps the page from dropping below 1.
            	if(mCurCampusData.curPage>1)
            		mCurCampusData.curPage--;
            }  
        }){
            @Override    
    	    public Map<String, String> getHeaders() throws AuthFailureError {    
            	HashMap<String, String> headers = new HashMap<String, String>();    
                // Called when Volley builds the request, so it sends whatever cookie the shared
                // singleton holds at that moment.
                headers.put("Cookie", SingletonGlobalVariable_Campus.getInstance().getTempCookie());    
            	return headers;    
            }  
 	    };              
        
        // The request goes on the app-wide queue. Volley calls the listeners above on the main
        // thread, which is why they can touch the adapter and show toasts.
        RequestQueue requestQueue = SingletonGlobalVariable_Campus.getInstance().getRequestQueue();          
        requestQueue.add(mRequeste);
	}
	
	private int ParseJson_and_AddToList(String rawData){
		JSONObject jsonObject_all;
		
		try {
			// Text that cannot be parsed shows a toast and returns -1, which leaves the list and
			// the page counter unchanged.
			jsonObject_all = JSONObject.parseObject(rawData);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(CampusApplyVerify.this, "数据接收异常", Toast.LENGTH_SHORT).show();
			return -1;
		}
		
		String status = jsonObject_all.getString("status");		
		
		// Status is compared as a string: "1" is success, "100" is a logged-out session, and
		// anything else counts as a data error.
		if(status.equals("1")){
			JSONArray array = jsonObject_all.getJSONArray("camp_looklist");
			
			// An empty page means there is no more data. The counter steps back, for example from
			// 4 to 3, so a later pull asks for page 4 again.
			if(array.size()==0){
				Toast.makeText(this, "没有更多内容", Toast.LENGTH_SHORT).show();
				if(mCurCampusData.curPage>1)
					mCurCampusData.curPage--;
			}else{
				for (int i = 0; i < array.size(); i++) {  
            		JSONObject obj = array.getJSONObject(i); 
            		
            		HashMap<String, String> map=new HashMap<String, String>();            		
            		// Keys are copied exactly as they appear. "id" and "Id" are separate JSON
            		// fields because key lookup is case-sensitive.
            		map.put("id", obj.getString("id"));
            		map.put("img", obj.getString("img"));
            		map.put("thumb_img", obj.getString("thumb_img"));
            		map.put("camp_name", obj.getString("camp_name"));
            		map.put("camp_content", obj.getString("camp_content"));
            		map.put("Tstatus", obj.getString("Tstatus"));
            		map.put("Id", obj.getString("Id"));
            		
            		mCurCampusData.mList.add(map);
				}				
			}
			
			// Returns the array size even when it is 0, so the caller skips notifying the adapter
			// for an empty page.
			return array.size();
			
		}else if(status.equals("100")){   //user logged out
			Toast.makeText(this, "用户已登出", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(this, "获取数据异常", Toast.LENGTH_SHORT).show();
		}
		
		return 0;
	}
	
	
	/*==========================================(设计 & 功能)==========================================*/
		
	//async class for refresh list
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The 500 ms pause runs on a background thread, so the UI stays responsive while
				// the footer is still shown.
				Thread.sleep(500);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs on the UI thread, where the list's onRefreshComplete has to be
			// called.
			mListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}	
}
