/*
 * Lists the user's organizations in a grid and opens a detail screen for the one tapped. getData
 * chooses a source: with a network it downloads the list on a worker thread and caches the raw
 * JSON in shared preferences, and without one it parses that cache on the main thread. Both paths
 * fill mData and send SUCCESS or FAIL to handler, which builds the adapter and the click listener.
 * When the detail screen returns RESULT_OK with a position, onActivityResult removes that entry
 * from mData and refreshes the grid.
 */
package com.bridaren;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.adapters.OrgnizationGridAdapter;
import com.bridaren.common.JsonData;
import com.bridaren.common.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrganizationActivity extends ParentActivity {

	/**
	 * SUCCESS and GET_ORG_DETAIL share the value 1 without clashing: one is a Message code, the
	 * other a request code for onActivityResult.
	 */
	private static final int SUCCESS = 1;
	private static final int FAIL = 0;
	private static final int GET_ORG_DETAIL = 1;
	
	private OrgnizationGridAdapter mAdapter;
	private GridView club_grid;
	private LinearLayout orgnization_progress_layout;
	/**
	 * Each entry maps headImage, orgName and orgId to Strings and applicateStatus to an Integer;
	 * the click listener and onActivityResult index it by grid position.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private Context context = this;
	private String path;
	private JsonData jsonData;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	@SuppressWarnings("unused")
	private int id = 0;
	private String json = null;

	/**
	 * Created during construction on the main thread, so it runs on the main looper and may update
	 * the grid.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				orgnization_progress_layout.setVisibility(View.GONE);
				// A new adapter is built over the same mData list each time SUCCESS arrives.
				mAdapter = new OrgnizationGridAdapter(
						OrganizationActivity.this, mData);
				club_grid.setAdapter(mAdapter);
				club_grid
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int pos, long arg3) {
								Intent intent = new Intent(context, OrganizationDetailsActivity.class);
								intent.putExtra("orgId", (String) mData.get(pos)
										.get("orgId"));
								intent.putExtra("headImage", (String) mData.get(pos)
										.get("headImage"));
								intent.putExtra("orgName", (String) mData.get(pos)
										.get("orgName"));
								// Cast to Integer to match the getInt value stored in getData; pos
								// is sent along so the detail screen can hand it back.
								intent.putExtra("applicateStatus", (Integer) mData.get(pos)
										.get("applicateStatus"));
								intent.putExtra("pos", pos);
								startActivityForResult(intent, GET_ORG_DETAIL);
							}
						});
				break;
			case FAIL:
				orgnization_progress_layout.setVisibility(View.GONE);
				Toast.makeText(context, "网络有问题哦，请稍后再试╮(╯﹏╰）╭",
						Toast.LENGTH_LONG).show();
				break;
			}

		}
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_orgnization);
		club_grid = (GridView) findViewById(R.id.club_grid);
		orgnization_progress_layout = (LinearLayout) findViewById(R.id.orgnization_progress_layout);

		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText("我的组织");
		ImageView titleReturn = (ImageView) findViewById(R.id.title_return);
		titleReturn.setImageResource(R.drawable.return_button);
		titleReturn.setVisibility(View.VISIBLE);
		titleReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				OrganizationActivity.this.finish();
			}
		});
		ImageView titleFunction = (ImageView) findViewById(R.id.title_function);
		titleFunction.setVisibility(View.VISIBLE);
		titleFunction.setImageResource(R.drawable.add_org);
		titleFunction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, AddOrgnizationActivity.class);
				// Started without a request code, so the grid is not refreshed when that screen
				// returns.
				context.startActivity(intent);
			}
		});
		getData();
	}

	/**
	 * Keeps the last downloaded list under the key "OrganizationActivity" in the preference file
	 * named by preference_file_key.
	 */
	private void getData() {
		preferences = context.getSharedPreferences(
				getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		editor = preferences.edit();
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		// Only this branch shows the progress layout and goes to the network.
		if (network != null && network.isAvailable()) {
			orgnization_progress_layout.setVisibility(View.VISIBLE);
			new Thread() {
				@Override
				public void run() {
					path = Utils.UrlPrefix
							+ "/index.php?g=mobile&m=gossip&a=myOrg";
					jsonData = new JsonData(path);
					json = jsonData.getJson();
					// The raw reply is cached before it is parsed, so a reply that later fails to
					// parse still replaces the previous cache.
					if (json != null) {
						editor.putString("OrganizationActivity", json);
						editor.commit();
					}
					Log.v("@@@@@@", "json is " + json);
					if (json != null) {
						try {
							JSONObject jSONObject = new JSONObject(json);
							JSONArray array = jSONObject
									.getJSONArray("myOrgList");
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								HashMap<String, Object> temp = new HashMap<String, Object>();
								// Image paths are made absolute: a headImage of img/a.png becomes
								// UrlPrefix + "/img/a.png".
								temp.put("headImage", Utils.UrlPrefix
										+ "/"
										+ object.getString("headImage"));
								temp.put("orgName",
										object.getString("orgName"));
								temp.put("orgId", object.getString("orgId"));
								temp.put("applicateStatus", object.getInt("applicateStatus"));
								mData.add(temp);
							}
							// If an entry throws partway through the loop, the entries already
							// added stay in mData but FAIL is sent, so no adapter is set for them.
							handler.sendEmptyMessage(SUCCESS);
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(FAIL);
						}
					} else {
						handler.sendEmptyMessage(FAIL);
					}
				}
			}.start();
		} else {
			// Offline, the cache is parsed here on the main thread. The result still goes through
			// handler, so the grid is updated on a later pass of the message loop. With no cache,
			// no message is sent and no toast appears.
			json = preferences.getString("OrganizationActivity", null);
			if(json != null){
				try {
					JSONObject jSONObject = new JSONObject(json);
					JSONArray array = jSONObject
							.getJSONArray("myOrgList");
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						HashMap<String, Object> temp = new HashMap<String, Object>();
						temp.put("headImage", Utils.UrlPrefix
								+ "/"
								+ object.getString("headImage"));
						temp.put("orgName",
								object.getString("orgName"));
						temp.put("orgId", object.getString("orgId"));
						temp.put("applicateStatus", object.getInt("applicateStatus"));
						mData.add(temp);
					}
					handler.sendEmptyMessage(SUCCESS);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(FAIL);
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==GET_ORG_DETAIL && resultCode==RESULT_OK){
			// data is read only for RESULT_OK. A value of -1 marks a missing position; a valid one
			// removes that entry by index before the grid is redrawn.
			int pos = data.getIntExtra("pos", -1);
			if(pos!=-1){
				mData.remove(pos);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
