/*
 * Lists the user's own market items page by page and lets each one be opened or edited.
 * getGoodsList fetches the page in curPage on a background thread and tags the reply with the
 * current requestId. handler, on the main thread, drops replies whose tag no longer matches,
 * appends the parsed rows to mDataList and hands a copy to Myadapter. Scrolling to the footer
 * while idle asks for the next page, and onRestart starts over from page 1. Tapping a row opens
 * the detail screen, and a row's edit button opens the modify screen; both are given the item's
 * id.
 */
package com.bridaren;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.common.JsonData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolMarketManageActivity extends ParentActivity {

	private ImageView title_return;
	private TextView title_text;
	private TextView title_option;
	private ImageView  title_function;
	private ListView listview;
	private Myadapter myAdapter;
	/**
	 * Master list of parsed rows held by the activity; Myadapter keeps its own copy, refreshed by
	 * setData after each successful page.
	 */
	private List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();
	/**
	 * Footer shown while a later page is fetched. It is added as non-selectable, so taps on it
	 * never reach onItemClickListener.
	 */
	private View getMoreView;
	private LinearLayout progress_layout;
	
	private static final int GET_GOODS_SUCCESS = 1000;
	private static final int GET_GOODS_FAIL = 1001;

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
		setContentView(R.layout.activity_school_market_manage);
		
		title_return = (ImageView)findViewById(R.id.title_return);
		title_return.setVisibility(View.VISIBLE);
		title_return.setImageResource(R.drawable.return_button);
		title_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		title_text = (TextView)findViewById(R.id.title_text);
		title_text.setText("校园集市");
		
		title_option = (TextView)findViewById(R.id.title_option);
		title_option.setVisibility(View.INVISIBLE);
		
		title_function = (ImageView)findViewById(R.id.title_function);
		title_function.setVisibility(View.INVISIBLE);
		
		getMoreView = LayoutInflater.from(this).inflate(R.layout.list_get_more, null);
		getMoreView.setVisibility(View.GONE);
		
		progress_layout = (LinearLayout)findViewById(R.id.school_market_manage_progress_layout);
		progress_layout.setVisibility(View.VISIBLE);

		listview = (ListView) findViewById(R.id.school_market_manage_list);
		// The footer is added before setAdapter. The list then places it at position
		// mDataList.size(), right after the last row, which the scroll check relies on.
		listview.addFooterView(getMoreView, null, false);	
		myAdapter = new Myadapter(this);
		listview.setAdapter(myAdapter);
		listview.setOnScrollListener(onScrolllistener);
		listview.setOnItemClickListener(onItemClickListener);
		
		Button publishBtn = (Button)findViewById(R.id.school_market_manage_publish_btn);
		publishBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SchoolMarketManageActivity.this, SchoolMarketAddActivity.class));
			}
		});
		getGoodsList();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back to this screen reloads from scratch: the page resets and the rows are
		// cleared. requestId is bumped so that a reply still in flight for the old list is dropped
		// instead of being appended.
		curPage = 1;
		mDataList.clear();
		requestId++;
		getGoodsList();
	}
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(SchoolMarketManageActivity.this, SchoolMarketDetailActivity.class);
			// The row is the one the list shows, which stays until a reload replaces it.
			intent.putExtra("id", ((Map<?, ?>) parent.getItemAtPosition(position)).get("id").toString());
			startActivity(intent);
		}
	};

	/**
	 * Next page to request, starting at 1. It advances only on a successful reply, so after a
	 * failure the same page is asked for again.
	 */
	int curPage = 1;

	/**
	 * Replies carrying an older id than this are ignored, since the list was reset after they were sent.
	 */
	private int requestId = 0;
	/**
	 * True from the start of getGoodsList until a reply with the current id is handled; it keeps
	 * the scroll listener from starting a second request.
	 */
	private boolean loading = false;

	AbsListView.OnScrollListener onScrolllistener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads more only when scrolling has stopped, no request is pending, at least ten rows
			// are loaded, and the footer is the last visible item. For example, with 10 rows at
			// positions 0 to 9 the footer sits at 10, so getLastVisiblePosition() == 10 matches.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& !loading
					&& mDataList.size() > 9
					&& view.getLastVisiblePosition() == mDataList.size()) {
				getGoodsList();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Stale replies are dropped before anything changes, so they neither clear loading nor
			// hide the progress views that belong to the newer request.
			if (msg.arg1 != requestId) {
				return;
			}
			loading = false;
			progress_layout.setVisibility(View.GONE);
			getMoreView.setVisibility(View.GONE);
			switch (msg.what) {
			case GET_GOODS_SUCCESS:
				// Advances on any successful reply, even one whose list is empty.
				curPage++;
				JSONArray jsonarray = (JSONArray)msg.obj;
				for(int i=0;i<jsonarray.length();++i){
					// Each row is parsed on its own and added only after all its fields are read.
					// An entry missing a field is logged and skipped, while the rest of the page
					// still loads.
					try{
						Map<String,Object> data = new HashMap<String,Object>();
						data.put("id", jsonarray.getJSONObject(i).getString("id"));
						data.put("name", jsonarray.getJSONObject(i).getString("name"));
						data.put("money", jsonarray.getJSONObject(i).getString("money"));
						data.put("tel", jsonarray.getJSONObject(i).getString("tel"));
						data.put("saletype", jsonarray.getJSONObject(i).getString("saletype"));
						// Stored as a full URL so getView can pass it straight to the image
						// loader.
						data.put("img", "http://h.campusapp.example/"+jsonarray.getJSONObject(i).getString("img"));
						data.put("description", jsonarray.getJSONObject(i).getString("description"));
						data.put("status", jsonarray.getJSONObject(i).getString("status"));
						mDataList.add(data);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				// setData copies mDataList, so rows appended later are not seen by the adapter
				// until the next setData and notify.
				myAdapter.setData(mDataList);
				myAdapter.notifyDataSetChanged();
				break;
			case GET_GOODS_FAIL:
				Toast.makeText(SchoolMarketManageActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private void getGoodsList() {
		// The footer appears only once ten or more rows exist; a first load relies on
		// progress_layout instead.
		if (mDataList.size() > 9) {
			getMoreView.setVisibility(View.VISIBLE);
		}
		loading = true;
		// The id is captured here, on the calling thread. The reply therefore carries the
		// requestId that was current when the request was made, even if onRestart bumps it
		// meanwhile.
		final int id = requestId;
		
		new Thread(new Runnable() {
			public void run() {
				String path = "http://h.campusapp.example/index.php?g=mobile&m=sale&a=myShop";
				// curPage is read when the worker thread runs, not when getGoodsList is called.
				path = path + "&curPage="+curPage;
				JsonData jsonData = new JsonData(path);
				
				String json = jsonData.getJson();
				Message msg = handler.obtainMessage();
				msg.arg1 = id;
				if (json != null) {
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(json);
						if (jsonObj.getInt("status") != 1) {
							msg.what = GET_GOODS_FAIL;
						} else {
							msg.what = GET_GOODS_SUCCESS;
							// Success replies carry the rows under "list", while the detail call
							// reads "info".
							msg.obj = jsonObj.getJSONArray("list");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what = GET_GOODS_FAIL;
					}
				} else {
					msg.what = GET_GOODS_FAIL;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Binds rows from its own snapshot of the activity's list. Its mDataList field hides the
	 * activity's field of the same name, so code inside it, including the edit button listener,
	 * reads the snapshot.
	 */
	public class Myadapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();
		private Context context;

		public Myadapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		public void setData(List<Map<String, Object>> dataList) {
			this.mDataList = new ArrayList<Map<String, Object>>(dataList);
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder vh;
			// Row views are recycled. A new one is inflated, and its child views cached in a
			// ViewHolder tag, only when convertView is null.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_school_market_list_item, null);
				vh.iconIV = (ImageView)convertView.findViewById(R.id.school_market_item_icon);
				vh.nameTV = (TextView)convertView.findViewById(R.id.school_market_item_name);
				vh.moneyTV = (TextView)convertView.findViewById(R.id.school_market_item_money);
				vh.telTV = (TextView)convertView.findViewById(R.id.school_market_item_tel);
				vh.saletypeTV = (TextView)convertView.findViewById(R.id.school_market_item_saletype);
				vh.editlayout = (RelativeLayout)convertView.findViewById(R.id.school_market_item_modify_layout);
				vh.editBtn = (Button)convertView.findViewById(R.id.school_market_item_modify_btn);
				vh.statusIV = (ImageView)convertView.findViewById(R.id.school_market_item_status);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			ImageLoader.getInstance().displayImage(mDataList.get(position).get("img").toString(), vh.iconIV);
			vh.nameTV.setText(mDataList.get(position).get("name").toString());
			vh.moneyTV.setText("￥"+mDataList.get(position).get("money").toString());
			vh.telTV.setText(mDataList.get(position).get("tel").toString());
			vh.saletypeTV.setText("交易方式："+mDataList.get(position).get("saletype").toString());
			// Status "1" shows the badge and any other value hides it. Both branches are needed
			// because a recycled row may still show the previous row's state.
			if("1".equals(mDataList.get(position).get("status").toString())){
				vh.statusIV.setVisibility(View.VISIBLE);
			}else{
				vh.statusIV.setVisibility(View.GONE);
			}
			vh.editlayout.setVisibility(View.VISIBLE);
			// A new listener is set on each bind, so a recycled row's button opens the item now at
			// this position rather than the one it showed before.
			vh.editBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SchoolMarketManageActivity.this, SchoolMarketModifyActivity.class);
					intent.putExtra("id", mDataList.get(position).get("id").toString());
					startActivity(intent);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			ImageView iconIV;
			TextView nameTV;
			TextView moneyTV;
			TextView telTV;
			TextView saletypeTV;
			RelativeLayout editlayout;
			Button editBtn;
			ImageView statusIV;
		}
	}
}
