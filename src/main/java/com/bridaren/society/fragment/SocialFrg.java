/*
 * Loads the club list page by page with Volley and shows it in an XListView. load(page) sends the
 * session cookie, parses the "community_list" array into SocialList rows, and appends them through
 * the adapter, clearing mData first only for page 1. done() then refreshes the adapter and stops
 * both the refresh and load-more indicators. mPage holds the last page that loaded, so after a
 * failed request the next load-more asks for the same page again.
 */
package com.bridaren.society.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bridaren.R;
import com.bridaren.society.SingletonGlobalVariable_Society;
import com.bridaren.society.activity.ShetuanDetail;
import com.bridaren.society.adapter.AdapterSocialList;
import com.bridaren.society.data.SocialList;
import com.bridaren.society.data.SocietyUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.maxwin.view.XListView;

/**
 * The 社交 pane of SocietyMain: the clubs, ten a page; pull down reloads, the footer loads the
 * next page, and a club opens ShetuanDetail.
 */
public class SocialFrg extends Fragment implements XListView.IXListViewListener {
	private static final String URL = SocietyUrl.getHostUrl() + "index.php?g=mobile&m=community&a=community_list&curPage=";
	private XListView mListView;
	private AdapterSocialList mAdapter;
	private ArrayList<SocialList> mData = new ArrayList<SocialList>();
	/**
	 * Advanced only after a page parses; for example, once pages 1 and 2 have loaded it holds 2,
	 * and the next load-more asks for 3.
	 */
	private int mPage = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frg_social_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListView = (XListView) getView().findViewById(R.id.social_list);
		mAdapter = new AdapterSocialList(getActivity());
		mAdapter.set_data(mData);
		mListView.setAdapter(mAdapter);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions include the pull header, so the header count is subtracted; taps on
				// the header or footer fall outside mData and are ignored.
				int i = position - mListView.getHeaderViewsCount();
				if (i < 0 || i >= mData.size()) {
					return;
				}
				Intent intent = new Intent(getActivity(), ShetuanDetail.class);
				intent.putExtra("mid", mData.get(i).getMid());
				intent.putExtra("name", mData.get(i).getGroupName());
				startActivity(intent);
			}
		});
		load(1);
	}

	private void load(final int page) {
		StringRequest request = new StringRequest(URL + page, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				ArrayList<SocialList> rows = new ArrayList<SocialList>();
				try {
					JSONArray list = JSONObject.parseObject(response).getJSONArray("community_list");
					for (int i = 0; i < list.size(); i++) {
						JSONObject o = list.getJSONObject(i);
						// Status is read from the key "stutas", and the image path gets the host
						// prefix here so each row holds a full URL.
						rows.add(new SocialList(o.getString("mid"), o.getString("name"), o.getString("content"),
								o.getString("browse"), SocietyUrl.getHostUrl() + o.getString("img"), o.getString("stutas")));
					}
				} catch (Exception e) {
					// Any parse failure, such as a non-JSON reply or a missing array, drops the
					// whole page and leaves both mData and mPage unchanged.
					Toast.makeText(getActivity(), "数据接收异常", Toast.LENGTH_SHORT).show();
					done();
					return;
				}
				// A refresh clears the old rows only after the new page has parsed, so a failed
				// refresh keeps the old list on screen.
				if (page == 1) {
					mData.clear();
				}
				mAdapter.add_bottom_data(rows);
				mPage = page;
				done();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getActivity(), "网络有问题哦，请稍后再试", Toast.LENGTH_SHORT).show();
				done();
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// Every page request carries the cookie held by the society singleton.
				headers.put("Cookie", SingletonGlobalVariable_Society.getInstance().getTempCookie());
				return headers;
			}
		};
		SingletonGlobalVariable_Society.getInstance().getRequestQueue().add(request);
	}

	/**
	 * Called on success and on both failure paths, so the refresh and load-more indicators are
	 * always stopped.
	 */
	private void done() {
		mAdapter.notifyDataSetChanged();
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		load(1);
	}

	@Override
	public void onLoadMore() {
		load(mPage + 1);
	}
}
