/*
 * Shows one album's images as a thumbnail list, with a full-screen swipe gallery layered over it.
 * onCreate builds the gallery first, then the list, then InitData issues one GET for the intent's
 * album id. The reply fills mList with thumbnail rows and mGalleryList with full image URLs, in
 * the same order. Tapping a row shows the gallery at that image; tapping an image or pressing back
 * hides the gallery again.
 */
package com.bridaren.society.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bridaren.R;
import com.bridaren.society.SingletonGlobalVariable_Society;
import com.bridaren.society.adapter.Adapter_ShetuanAlbum;
import com.bridaren.society.data.SocietyUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

public class ShetuanAlbum extends Activity {
	private final static String headTag = "Activity";
	private final static String bodyTag = "<ShetuanAlbum>";
	
	private LinearLayout 	mHeadBar;
	private TextView 		mTitle;
	private ImageButton 	mGoback;
	
	private PullToRefreshListView 		mPullToRefreshListView;
	/**
	 * Rows for the list adapter, each holding the raw "img" and "thumbimg" values from the reply.
	 */
	private ArrayList<HashMap<String, String>> mList;
	private Adapter_ShetuanAlbum mAdapter;
	
	/**
	 * Full image URLs, made of the host prefix plus "img" and kept index-aligned with mList so
	 * that a row can open its gallery page.
	 */
	private ArrayList<String> mGalleryList;
    private UrlPagerAdapter mGalleryUrlAdapter;
    private GalleryViewPager mGalleryViewPager;
	
    private String albumId;
    private String clubId;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.society_layout_shetuan_album);
		
		Intent intent = getIntent();
		albumId = intent.getStringExtra("album_id");
		clubId  = intent.getStringExtra("club_id");
		String albumName = intent.getStringExtra("name");
		
		mHeadBar = (LinearLayout)findViewById(R.id.linearlayout_headbar);
		mTitle = (TextView)mHeadBar.findViewById(R.id.text_title);
		mGoback = (ImageButton)mHeadBar.findViewById(R.id.button_goback);
		
		mTitle.setText(albumName);
		mGoback.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		mGalleryList = new ArrayList<String>();
        mGalleryUrlAdapter = new UrlPagerAdapter(this, mGalleryList);
        
        mGalleryViewPager = (GalleryViewPager) findViewById(R.id.ImageGallery);
        // Keeps three pages on each side of the current one alive, so nearby images need not be
        // rebuilt while swiping.
        mGalleryViewPager.setOffscreenPageLimit(3);
        mGalleryViewPager.setAdapter(mGalleryUrlAdapter);
        
        mGalleryViewPager.setOnItemClickListener(new GalleryViewPager.OnItemClickListener() {
            @Override
            public void onItemClicked(View view, int position) {
                mGalleryViewPager.setVisibility(View.GONE);
            }
        });
        
		InitPullToRefreshView();
		InitData();
	}

	public void InitPullToRefreshView() {
		mList = new ArrayList<HashMap<String, String> >();
		mAdapter = new Adapter_ShetuanAlbum(this, mList);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pulltorefresh);
		mPullToRefreshListView.setAdapter(mAdapter);
		// Pull gestures are off, so the album is loaded once in InitData and never refreshed from
		// this screen.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts one from the row position to get the gallery index, so row position 1
				// opens image 0.
				mGalleryViewPager.setCurrentItem(position-1);
				mGalleryViewPager.setVisibility(View.VISIBLE);
			}
			
		});
		mAdapter.notifyDataSetChanged();
	}
	
	public void InitData() {
		String url = SocietyUrl.getShetuanAlbumImage(albumId);
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// A body that cannot be parsed, or a reply without "status", throws
							// here or at the equals call below; the catch turns either case into
							// the error toast.
							JSONObject jsonObject = JSONObject
									.parseObject(response);
							String status = jsonObject.getString("status");
							if (status.equals("1")) {
								JSONArray array = jsonObject.getJSONArray("img");
								// The loop adds one entry per array element to both lists in array
								// order, which keeps row positions and gallery indexes matched.
								mGalleryList.clear();
								for ( int i = 0; i < array.size(); i++){
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("img", array.getJSONObject(i).getString("img"));
									map.put("thumbimg", array.getJSONObject(i).getString("thumbimg"));
									mList.add(map);
									
									// For example, an "img" of "/u/1.jpg" becomes getHostUrl()
									// followed by "/u/1.jpg", while the list row keeps the bare
									// path.
									mGalleryList.add(
											SocietyUrl.getHostUrl() + array.getJSONObject(i).getString("img"));
								}
								// Both adapters are notified, because the pager and the list each
								// hold their own reference to the lists that just changed.
								mGalleryUrlAdapter.notifyDataSetChanged();
								mAdapter.notifyDataSetChanged();
							} else if (status.equals("100")) {
								Toast.makeText(ShetuanAlbum.this, "用户已登出",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(ShetuanAlbum.this, "数据接收错误",
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(ShetuanAlbum.this, "数据接收错误",
									Toast.LENGTH_SHORT).show();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(ShetuanAlbum.this, "网络连接失败",
								Toast.LENGTH_SHORT).show();
					}
				}) {
					@Override
					public Map<String, String> getHeaders()
							throws AuthFailureError {
						HashMap<String, String> headers = new HashMap<String, String>();
						// The cookie is read from the global holder when Volley asks for headers,
						// so it reflects any login made since onCreate.
						headers.put(
								"Cookie",
								SingletonGlobalVariable_Society.getInstance()
										.getTempCookie());
						return headers;
					}
				};

		SingletonGlobalVariable_Society.getInstance().getRequestQueue()
				.add(request);
	}
	
	@Override
    public void onBackPressed() {
        // Back first closes an open gallery, and finishes the activity only when the gallery is
        // already hidden.
        if (mGalleryViewPager.getVisibility() == View.VISIBLE) {
            mGalleryViewPager.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
