/*
 * Shows a searchable, paged list of lost-and-found entries fetched as JSON from a server.
 * getLostFound builds a query from curPage and the search text, fetches it on a worker thread and
 * posts the parsed list to handler. handler appends the entries to mDataList, advances curPage and
 * hands a copy to Myadapter. Editing the search text or restarting the activity resets curPage to
 * 1 and clears the list before a new fetch, and scrolling to the footer fetches the next page.
 * Each fetch carries a sequence number in arg1, so the handler keeps only the reply to the newest
 * request.
 */
package com.bridaren;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.common.JsonData;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//失物招领

public class LostFoundActivity extends ParentActivity {
	private TextView title_text;
	private TextView title_option;
	private ImageView title_function;
	private ImageView title_return;
	private TextView title_right_text;
	private LinearLayout progress_layout;
	private EditText searchEdit;
	private ListView listview;
	private Myadapter adapter;
	private View getMoreView;
	/**
	 * Entries gathered across pages, each a map with the seven string keys the handler fills;
	 * copied into the adapter on each successful reply.
	 */
	private List<Map<String,Object>> mDataList=new ArrayList<Map<String,Object>>();
	private static final int SUCCESS=1000;
	private static final int FAIL=1001;
	/**
	 * Page to request next; starts at 1 and advances only when a page arrives successfully, so a
	 * failed page is requested again on the next scroll.
	 */
	int curPage=1;
	private int loads; // the latest list load; replies to earlier ones are dropped
	TextWatcher textWatcherListener=new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Every edit, including each keystroke, starts a fresh search from page 1; replies
			// still in flight from earlier loads are discarded by the loads check.
			curPage=1;
			mDataList.clear();
			getLostFound();
		}
	};
	
	AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The footer view was added without a data item, so a tap on it yields null here and
			// is ignored.
			if(parent.getItemAtPosition(position)==null)
				return;
			Intent intent=new Intent(LostFoundActivity.this,LostFoundDetailActivity.class);
			// The handler adds an entry only after all seven keys parsed, so each lookup here
			// finds a value.
			intent.putExtra("id", ((Map<?, ?>) parent.getItemAtPosition(position)).get("id").toString());
			intent.putExtra("name", ((Map<?, ?>) parent.getItemAtPosition(position)).get("name").toString());
			intent.putExtra("gettime", ((Map<?, ?>) parent.getItemAtPosition(position)).get("gettime").toString());
			intent.putExtra("place", ((Map<?, ?>) parent.getItemAtPosition(position)).get("place").toString());
			intent.putExtra("description", ((Map<?, ?>) parent.getItemAtPosition(position)).get("description").toString());
			intent.putExtra("tel", ((Map<?, ?>) parent.getItemAtPosition(position)).get("tel").toString());
			intent.putExtra("pickupname", ((Map<?, ?>) parent.getItemAtPosition(position)).get("pickupname").toString());
			startActivity(intent);
		}
	};
	
	AbsListView.OnScrollListener onScrolllistener=new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				// With 10 or more entries loaded, the footer sits at position mDataList.size(), so
				// reaching it when scrolling stops requests the next page. For example, 10 entries
				// at positions 0 to 9 put the footer at 10. Shorter lists never page further.
				if(mDataList.size()>9&&view.getLastVisiblePosition()==mDataList.size())
					getLostFound();
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}
	};
	
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			// Drops replies from superseded loads: typing "a" then "ab" starts loads 1 and 2, and
			// a late reply tagged 1 is ignored, so its entries never mix into the "ab" results.
			if (msg.arg1 != loads) return;
			progress_layout.setVisibility(View.GONE);
			getMoreView.setVisibility(View.GONE);
			switch(msg.what){
			case SUCCESS:
				// The page counter advances even if some entries fail to parse, since each entry
				// is parsed in its own try.
				curPage++;
				JSONArray jsonarray=(JSONArray) msg.obj;
				for(int i=0;i<jsonarray.length();i++){
					try {
						Map<String,Object> data=new HashMap<String,Object>();
						data.put("id", jsonarray.getJSONObject(i).getString("id"));
						data.put("name", jsonarray.getJSONObject(i).getString("name"));
						data.put("gettime", jsonarray.getJSONObject(i).getString("gettime"));
						data.put("place", jsonarray.getJSONObject(i).getString("place"));
						data.put("description", jsonarray.getJSONObject(i).getString("description"));
						data.put("tel", jsonarray.getJSONObject(i).getString("tel"));
						data.put("pickupname", jsonarray.getJSONObject(i).getString("pickupname"));
						// An entry missing any key throws before this add and is skipped on its
						// own; the rest of the page is kept.
						mDataList.add(data);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The adapter receives a copy, so clearing mDataList on a new search leaves the
				// old rows on screen until the next successful reply.
				adapter.setData(mDataList);
				adapter.notifyDataSetChanged();
				break;
			case FAIL:
				// A failed load keeps the current rows and curPage unchanged.
				Toast.makeText(LostFoundActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
				break;
				default:
					break;
			}
		};
	};
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lostfound);
		title_return=(ImageView)findViewById(R.id.title_return);
		title_return.setVisibility(View.VISIBLE);
		title_return.setImageResource(R.drawable.return_button);
		title_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LostFoundActivity.this.finish();
			}
		});
		title_text=(TextView)findViewById(R.id.title_text);
		title_text.setText("失物招领");
		title_option=(TextView)findViewById(R.id.title_option);
		title_option.setVisibility(View.INVISIBLE);
		title_function=(ImageView)findViewById(R.id.title_function);
		title_function.setVisibility(View.INVISIBLE);
		title_right_text=(TextView)findViewById(R.id.title_right_text);
		title_right_text.setVisibility(View.VISIBLE);
		title_right_text.setText("消息管理");
		title_right_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(LostFoundActivity.this,LostFoundMyInfoListActivity.class);
				startActivity(intent);
			}
		});
		getMoreView = LayoutInflater.from(this).inflate(R.layout.list_get_more, null);
		getMoreView.setVisibility(View.GONE);
		progress_layout=(LinearLayout)findViewById(R.id.lostfound_progress_layout);
		progress_layout.setVisibility(View.VISIBLE);
		listview=(ListView)findViewById(R.id.lostfound_list);
		listview.addFooterView(getMoreView);
		adapter=new Myadapter(this);
		listview.setAdapter(adapter);
		listview.setOnScrollListener(onScrolllistener);
		listview.setOnItemClickListener(onItemClickListener);
		searchEdit=(EditText)findViewById(R.id.lostfound_search_edit);
		searchEdit.addTextChangedListener(textWatcherListener);
		getLostFound();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back to this screen reloads from page 1 rather than keeping the pages already
		// fetched.
		curPage=1;
		mDataList.clear();
		getLostFound();
	}
	private void getLostFound() {
		// The increment runs on the main thread before the worker starts, and the worker captures
		// the value, so each request's tag stays fixed even if a newer load begins.
		final int load = ++loads;
		// The loading footer appears only when paging beyond 10 or more entries; only the first
		// load in onCreate uses the full progress layout.
		if(mDataList.size()>9){
			getMoreView.setVisibility(View.VISIBLE);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path="http://h.campus.example/index.php?g=mobile&m=shop&a=index";
				try {
					// curPage and the search text are read on the worker thread when it runs, not
					// when getLostFound was called.
					path=path+"&curPage="+curPage;
					// The keyword is added only when non-empty, and it is URL-encoded as UTF-8 so
					// spaces and non-ASCII text survive in the query.
					if(searchEdit.getText().toString().length()!=0)
						path=path+"&keyword="+URLEncoder.encode(searchEdit.getText().toString(), "utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				JsonData jsonData=new JsonData(path);
				String json=jsonData.getJson();
				Message msg=handler.obtainMessage();
				// Tags the reply with this load's number for the stale-reply check in handler.
				msg.arg1 = load;
				if(json!=null){
					try {
						JSONObject jsonobject=new JSONObject(json);
						// A status other than 1, a parse error, a missing list or a null body all
						// become FAIL; only status 1 with a list array is passed on as SUCCESS.
						if(jsonobject.getInt("status")!=1){
							msg.what=FAIL;
						}else{
							msg.what=SUCCESS;
							msg.obj=(jsonobject.getJSONArray("list"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what=FAIL;
					}
				}else{
					msg.what=FAIL;
				}
				handler.sendMessage(msg);	
			}
		}).start();
	}

	/**
	 * Keeps its own list, replaced wholesale by setData, and renders name, time, place and
	 * description into recycled rows; the ListView adds the footer, so it is not counted here.
	 */
	public class Myadapter extends BaseAdapter{
		private Context context;
		private LayoutInflater inflater;
		private List<Map<String, Object>> mDataList=new ArrayList<Map<String,Object>>();
		public Myadapter(Context c){
			context=c;
			inflater=LayoutInflater.from(c);
		}
		public void setData(List<Map<String, Object>> data) {
			// Copies the list so the adapter's rows change only when setData is called.
			mDataList=new ArrayList<Map<String,Object>>(data);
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates the row and caches its four text views on first use; recycled rows reuse
			// the holder stored in their tag.
			if(convertView==null){
				viewHolder=new ViewHolder();
				convertView=inflater.inflate(R.layout.activity_lostfound_listview_item, null);
				viewHolder.nameTV=(TextView)convertView.findViewById(R.id.lost_found_item_name);
				viewHolder.timeTV=(TextView)convertView.findViewById(R.id.lost_found_item_time);
				viewHolder.addressTV=(TextView)convertView.findViewById(R.id.lost_found_item_address);
				viewHolder.descriptionTV=(TextView)convertView.findViewById(R.id.lost_found_item_description);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder)convertView.getTag();
			}
			viewHolder.nameTV.setText(mDataList.get(position).get("name").toString());
			viewHolder.timeTV.setText(mDataList.get(position).get("gettime").toString());
			viewHolder.addressTV.setText(mDataList.get(position).get("place").toString());
			viewHolder.descriptionTV.setText(mDataList.get(position).get("description").toString());
			return convertView;
		}
		private class ViewHolder{
			TextView nameTV;
			TextView timeTV;
			TextView addressTV;
			TextView descriptionTV;
		}
	}
}
