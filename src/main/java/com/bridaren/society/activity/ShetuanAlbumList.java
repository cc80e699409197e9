/*
 * Lists the albums of one club in a grid; the club id arrives as the "id" intent extra. onCreate
 * sets up the header and an empty grid, then GetDataFromNet sends one GET. On status "1",
 * RefreshView copies each album's fields into mList and tells the adapter to redraw. Tapping a
 * cell opens the album viewer, passing that album's id, club id and name under the extra keys the
 * viewer reads.
 */
package com.bridaren.society.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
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
import com.bridaren.R;
import com.bridaren.society.SingletonGlobalVariable_Society;
import com.bridaren.society.adapter.Adapter_ShetuanAlbumList;
import com.bridaren.society.data.SocietyUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShetuanAlbumList extends Activity {
	/**
	 * Log tag and message prefix for the warnings written by GetDataFromNet.
	 */
	private final static String headTag = "Activity";
	private final static String bodyTag = "<ShetuanAlbumList>";
	
	private LinearLayout 	mHeadBar;
	private TextView 		mTitle;
	private ImageButton 	mGoback;
	
	private GridView mGridView;
	/**
	 * One map per album with the keys id, name, club_id, addtime and img, shared with the adapter;
	 * nothing here clears it, so it only grows.
	 */
	private ArrayList<HashMap<String, String>> mList;
	private Adapter_ShetuanAlbumList mAdapter;
	
	private String shetuanId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.society_layout_shetuan_albumlist);
		
		shetuanId = getIntent().getStringExtra("id");
		
		mHeadBar = (LinearLayout)findViewById(R.id.linearlayout_headbar);
		mTitle = (TextView)mHeadBar.findViewById(R.id.text_title);
		mGoback = (ImageButton)mHeadBar.findViewById(R.id.button_goback);
		
		mTitle.setText("社团相册");
		mGoback.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		InitView();
		
		InitData();
	}
	
	private void InitView() {
		InitGridView();
	}
	
	private void InitGridView() {
		mList = new ArrayList<HashMap<String, String> >();
		mAdapter = new Adapter_ShetuanAlbumList(this, mList);
		
		mGridView = (GridView)findViewById(R.id.gridview_main);
		mGridView.setAdapter(mAdapter);
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Grid positions index mList directly, because a GridView has no header rows.
				HashMap<String, String> map = mList.get(position);
				Intent intent = new Intent(ShetuanAlbumList.this, ShetuanAlbum.class);
				// These keys match the extras ShetuanAlbum reads in its onCreate; the "name" value
				// becomes that screen's title.
				intent.putExtra("album_id", mList.get(position).get("id"));
				intent.putExtra("club_id", mList.get(position).get("club_id"));
				intent.putExtra("name", mList.get(position).get("name"));
				startActivity(intent);
			}
			
		});
	}
	
	private void InitData() {
		GetDataFromNet();
	}

	private void GetDataFromNet() {
    	String url = SocietyUrl.getShetuanAlbumList(shetuanId);
    	StringRequest tRequest = new StringRequest
	    	(
	    	Request.Method.GET, 
	    	url,
	        new Response.Listener<String>()
	        {
	            @Override
	            public void onResponse(String response) 
	            {
	            	try
	            	{
						JSONObject jsonObject_all = JSONObject.parseObject(response);
						
	            		// A body that cannot be parsed, or a missing "status", throws inside this
	            		// try and shows the exception toast instead of the status error toast.
	            		String status = jsonObject_all.getString("status");
	            		if(status.equals("1"))
	            		{
	            			JSONArray jsonArrayAlbumList = jsonObject_all.getJSONArray("album");
	    	            	RefreshView(jsonArrayAlbumList);
	            		} else if (status.equals("100")) {
	    					Toast.makeText(ShetuanAlbumList.this, "用户已登出", Toast.LENGTH_SHORT).show();
	    				} else {
	    					Toast.makeText(ShetuanAlbumList.this, "数据接收错误", Toast.LENGTH_SHORT).show();
	    					// Logs the unexpected status, which separates this case from network
	    					// failures; those log the VolleyError below.
	    					Log.w(headTag, bodyTag + " In GetDataFromNet:: Error Status: " + status);
	    				}
	            	}
	            	catch(Exception e)
	            	{
	            		e.printStackTrace();
	            		Toast.makeText(ShetuanAlbumList.this, "数据接收异常", Toast.LENGTH_SHORT).show();
	            	}
	            }
	        },
	        new Response.ErrorListener()
	        {
	            @Override
	            public void onErrorResponse(VolleyError error) 
	            {
	            	Log.w(headTag, bodyTag + " In GetDataFromNet:: Request Error: " + error);
	            	Toast.makeText(ShetuanAlbumList.this, "网络请求失败", Toast.LENGTH_SHORT).show();
	            }
	        }) 
	    	{
		        @Override
		        public Map<String, String> getHeaders() throws AuthFailureError {
		            HashMap<String, String> headers = new HashMap<String, String>();
		            // The cookie is looked up in the global holder each time Volley asks for
		            // headers; this activity does not cache it.
		            headers.put("Cookie", SingletonGlobalVariable_Society.getInstance().getTempCookie());
		            return headers;
		        }
		    };
	    
	    SingletonGlobalVariable_Society.getInstance().getRequestQueue().add(tRequest);
	}
	
	private void RefreshView(JSONArray jsonArray)
	{
		// A field missing from an element is stored as null, and the whole array is appended after
		// any rows already in mList.
		for(int i = 0; i < jsonArray.size(); i++)
		{
			HashMap<String, String> tMap = new HashMap<String, String>();
			tMap.put("id", jsonArray.getJSONObject(i).getString("id"));
			tMap.put("name", jsonArray.getJSONObject(i).getString("name"));
			tMap.put("club_id", jsonArray.getJSONObject(i).getString("club_id"));
			tMap.put("addtime", jsonArray.getJSONObject(i).getString("addtime"));
			tMap.put("img", jsonArray.getJSONObject(i).getString("img"));
			
			mList.add(tMap);
		}
		
		// Called once after every row is added, so the grid rebuilds its cells a single time
		// rather than once per row.
		mAdapter.notifyDataSetInvalidated();
	}
}
