/*
 * Loads the user's activity reminders once, on create, and shows them in a list that cannot be
 * pulled to refresh. GetListDataFromNet sends a GET with the cookie from shared preferences.
 * ParseJsonData turns each remind_list item into a map with name, date, location and serialnumber
 * keys and appends it to the list the adapter was built on; the adapter is then notified. Status
 * 100, other statuses and an empty list only show a toast and add no rows.
 */
package com.bridaren.campus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.easemob.chatuidemo.DemoApplication;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bridaren.R;
import com.bridaren.campus.SingletonGlobalVariable_Campus;
import com.bridaren.campus.adapter.Adapter_NavigationMyRemindList;
import com.bridaren.campus.data.CampusUrl;
import com.bridaren.society.utils.UnixTimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 此类位于：校园 > 活动 > 我的提醒
 */
public class NavigationMyRemind extends Activity{
	
	private static final String headTag="Activity";
	private static final String bodyTag="<CampusApplyVerify>";
	
	private PullToRefreshListView mListView;
	private Adapter_NavigationMyRemindList mAdapter;
	private LinearLayout linearHeadBar;
	private TextView textTitle;
	private ImageButton buttonGoBack;
	private ArrayList<HashMap<String,String>> mList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation_layout_myremind);
		InitView();
		GetListDataFromNet();
	}
	
	/**
	 * 初始化控件(listview,标题栏？)
	 * 设置适配器
	 */
	private void InitView(){
		linearHeadBar=(LinearLayout) findViewById(R.id.linearlayout_headbar);
		textTitle=(TextView) findViewById(R.id.text_title);
		buttonGoBack=(ImageButton) findViewById(R.id.button_goback);
		
		textTitle.setText("我的提醒");
		
		buttonGoBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NavigationMyRemind.this.finish();
			}
		});
		
		// This same list instance is given to the adapter and later filled by ParseJsonData.
		mList=new ArrayList<HashMap<String,String>>();
		
		mAdapter=new Adapter_NavigationMyRemindList(this,mList);
		mListView=(PullToRefreshListView) findViewById(R.id.pulltorefreshlist);
		mListView.setAdapter(mAdapter);
		// DISABLED turns off both pull gestures, so the list loads only once, in onCreate.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
	}
	
	/**
	 * 由网络获得数据
	 */
	private void GetListDataFromNet(){
		String url=CampusUrl.getNavigationMyRemind();
		// Method 0 is Volley's GET, so no body or parameters are sent.
		StringRequest mRequeste=new StringRequest(0, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				ParseJsonData(response, mList);
				// The adapter is notified even when parsing added no rows.
				mAdapter.notifyDataSetChanged();
			}
		}, new com.android.volley.Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("Activity", "<CampusApplyVerify>In InitNetData/ErrorResponse | error: "+error.toString());
			}
		}){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError{
				/** 在此处添加Header **/
				HashMap<String, String> headers = new HashMap<String, String>();
				// The cookie comes from the private preferences file named by preference_file_key,
				// and is null if none was ever stored.
				headers.put("Cookie",getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE).getString("cookie", null));
				
				return headers;
			}
		};
		DemoApplication.getInstance().getRequestQueue().add(mRequeste);
	}
	
	
	private void ParseJsonData(String response,ArrayList<HashMap<String,String>> list){
		JSONObject jsonObject_all=null;
		try {
			// A body that fastjson cannot parse shows a toast and returns with the list unchanged.
			jsonObject_all = JSONObject.parseObject(response);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(NavigationMyRemind.this, "数据接收异常", Toast.LENGTH_SHORT).show();
		}
		if(jsonObject_all==null){
			return;
		}
		String status=jsonObject_all.getString("status");
		// The status is compared as a string; 1 means success and 100 means the user is logged
		// out.
		if(status.equals("1")){
			JSONArray array=jsonObject_all.getJSONArray("remind_list");
			if(array.size()==0){
				Toast.makeText(NavigationMyRemind.this, "没有更多内容", Toast.LENGTH_SHORT).show();
			}else{
				for(int i=0;i<array.size();i++){
					JSONObject item=array.getJSONObject(i);
					HashMap<String,String> map=new HashMap<String, String>();
					map.put("name", item.getString("activity_name"));
					UnixTimeUtils unixtimeUtils=new UnixTimeUtils();
					// A time of "0" means unset. With only one time set, that time alone is
					// formatted; with neither set, the date reads 待定; with both set, you get
					// "start ~" and the end time on the next line.
					if(item.getString("starttime").equals("0")&&!item.getString("endtime").equals("0")){
						String endtime=unixtimeUtils.TimeStamp2Date(item.getString("endtime"), "yyyy-MM-dd HH:mm:ss");
						map.put("date", endtime);
					}else if(!item.getString("starttime").equals("0")&&item.getString("endtime").equals("0")){
						String starttime=unixtimeUtils.TimeStamp2Date(item.getString("starttime"), "yyyy-MM-dd HH:mm:ss");
						map.put("date", starttime);
					}else if(item.getString("starttime").equals("0")&&item.getString("endtime").equals("0")){
						map.put("date", "待定");
					}else{
						String starttime=unixtimeUtils.TimeStamp2Date(item.getString("starttime"), "yyyy-MM-dd HH:mm:ss");
						String endtime=unixtimeUtils.TimeStamp2Date(item.getString("endtime"), "yyyy-MM-dd HH:mm:ss");
						map.put("date", starttime+" ~\n"+endtime);
					}
					map.put("location", item.getString("activity_place"));
					// The activity_msg value is stored under the serialnumber key that the adapter
					// reads.
					map.put("serialnumber", item.getString("activity_msg"));
					list.add(map);
				}
			}
		}else if(status.equals("100")){
			Toast.makeText(NavigationMyRemind.this, "用户已登出", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(NavigationMyRemind.this, "获取数据异常", Toast.LENGTH_SHORT).show();
		}
	}
}
