/*
 * Shows a paged, searchable list of club recruitment posts and opens SheTuanDetailActivity for a
 * tapped row. A background thread requests the "resumes_list" data for curPage and the optional
 * keyword, and a main-thread handler appends rows only when the reply's tag matches the current
 * search counter. Rows are built from the "mid", "re_name" and "img" fields. Edits to the search
 * box reset paging and the rows, and stopping a scroll on the footer loads the next page.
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
import com.nostra13.universalimageloader.core.ImageLoader;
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

/**
 * 社团纳新列表
 *
 */
public class SheTuanNaXinActivity extends ParentActivity{
	private static final int SUCCESS = 1000;
	private static final int FAIL = 1001;
	
	/**
	 * Footer row whose visibility marks a next-page request as in flight. It is shown when such a
	 * fetch starts and hidden when any current reply arrives.
	 */
	private android.view.View getMoreView;
	private ListView listview;
	private LinearLayout progress_layout;
	private Myadapter adapter;
	private EditText searchEdit;
	
	private TextView title_option,title_text;
	private ImageView title_return,title_function;
	
	/**
	 * Rows for the current search, gathered across pages; the adapter receives a copy after each
	 * successful reply.
	 */
	private List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();
	/**
	 * Page to ask for next, raised only by a successful reply.
	 */
	int curPage=1;
	/** Bumped by every change of the search text; replies to an older search are dropped. */
	private int search;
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
		setContentView(R.layout.activity_she_tuan);
		
		title_return = (ImageView) findViewById(R.id.title_return);
		title_return.setVisibility(View.VISIBLE);
		title_return.setImageResource(R.drawable.return_button);
		title_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		title_text  = (TextView) findViewById(R.id.title_text);
		title_text.setText("社团纳新列表");
		
		title_option = (TextView) findViewById(R.id.title_option);
		title_option.setVisibility(View.INVISIBLE);
		
		title_function = (ImageView) findViewById(R.id.title_function);
		title_function.setVisibility(View.INVISIBLE);
		
		// Inflated without a parent and added as a footer, so its position is one past the last
		// data row.
		getMoreView = LayoutInflater.from(this).inflate(R.layout.list_get_more,
				null);
		getMoreView.setVisibility(View.GONE);
		
		progress_layout = (LinearLayout) findViewById(R.id.shetuan_progress_layout);
		progress_layout.setVisibility(View.VISIBLE);
		
		listview = (ListView) findViewById(R.id.shetuan_list);
		listview.addFooterView(getMoreView);
		adapter = new Myadapter(this);
		listview.setAdapter(adapter);
		listview.setOnScrollListener(onScrolllistener);
		listview.setOnItemClickListener(onItemClickListener);
		
		searchEdit = (EditText) findViewById(R.id.shetuan_search_edit);
		searchEdit.addTextChangedListener(textWatcherListener);
		
		getSheTuanList();
	}
	
	/**
	 * The counter is captured on the main thread before the thread starts, so the reply can be
	 * matched to its search.
	 */
	private void getSheTuanList(){
		// More than nine rows means a next-page load; showing the footer keeps the scroll listener
		// from starting a second one.
		if(mDataList.size()>9){
			getMoreView.setVisibility(View.VISIBLE);
		}
		
		final int tag = search;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String path = "http://h.campus-portal.example/index.php?g=mobile&m=community&a=resumes_list";
				// The keyword is added only for a non-empty box and is URL-encoded as UTF-8.
				try {
					path+="&curPage="+curPage;
					if(searchEdit.getText().toString().length()!=0){
						path+="&keyword="+URLEncoder.encode(searchEdit.getText().toString(), "utf-8");
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				JsonData jsonData = new JsonData(path);
				String json = jsonData.getJson();
				Message msg = handler.obtainMessage();
				msg.arg1 = tag;
				// A reply is SUCCESS only for status 1 with a "resumes_list" array; a null
				// response, any other status or a JSON error is FAIL.
				if (json != null) {
					try {
						JSONObject object = new JSONObject(json);
						int status = object.getInt("status");
						if (status != 1) {
							msg.what = FAIL;
						} else {
							msg.what = SUCCESS;
							msg.obj = object.getJSONArray("resumes_list");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what = FAIL;
					}
				} else {
					msg.what = FAIL;
				}

				// The handler carries the result back to the main thread.
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	TextWatcher textWatcherListener=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// A new search restarts at page 1, raises the counter and clears the rows. Replies
			// tagged with the old counter are then ignored, so typing quickly shows only the
			// latest text's results.
			curPage = 1;
			search++;
			mDataList.clear();
			getSheTuanList();
		}
	};
	
	AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// The footer's position equals getCount(), so a tap on it opens nothing.
			if (position >= adapter.getCount()) {
				return;
			}
			Intent intent=new Intent(SheTuanNaXinActivity.this, SheTuanDetailActivity.class);
			// "id" holds the post's "mid" value and is passed as a string extra.
			intent.putExtra("id", ((Map<?, ?>) adapter.getItem(position)).get("id").toString());
			startActivity(intent);
		}
	};
	
	AbsListView.OnScrollListener onScrolllistener=new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// With ten rows the footer is at position 10. A fetch starts only when scrolling stops
			// with it as the last visible position and no request is marked as in flight.
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&mDataList.size()>9){
				if(view.getLastVisiblePosition()==mDataList.size()&&getMoreView.getVisibility()!=View.VISIBLE){
					getSheTuanList();
				}
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			
		}
	};
	
	public class Myadapter extends BaseAdapter {
		private Context context;// 运行上下文
		private List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();
		private LayoutInflater inflater;

		public Myadapter(Context c) {
			this.context = c;
			inflater = LayoutInflater.from(c);
		}

		public void setData(List<Map<String, Object>> mDataList) {
			// Keeps a copy, so clearing the activity's list leaves the shown rows untouched until
			// the next setData.
			this.mDataList = new ArrayList<Map<String, Object>>(mDataList);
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
			ViewHolder holder ;
			// 加载视图
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.shetuan_naxin_list_item,
						null);
				holder.iconRV = (ImageView) convertView.findViewById(R.id.shetuan_naxin_list_item_icon);
				holder.nameTV=(TextView) convertView.findViewById(R.id.shetuan_naxin_list_item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 设置数据
			ImageLoader.getInstance().displayImage(mDataList.get(position).get("img").toString(), holder.iconRV);
			holder.nameTV.setText(mDataList.get(position).get("name").toString());
			return convertView;
		}

		private class ViewHolder {
			ImageView iconRV;
			TextView nameTV;
		}
	}
	
	/**
	 * Runs on the main thread; a reply whose tag differs from the current counter is ignored
	 * completely.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 != search) {
				return;
			}
			progress_layout.setVisibility(View.GONE);
			getMoreView.setVisibility(View.GONE);
			switch (msg.what) {
			case SUCCESS:
				// The page counter rises for any successful reply, even when some entries are
				// skipped by the inner catch.
				curPage++;
				JSONArray jsonarray=(JSONArray)msg.obj;
				for(int i=0;i<jsonarray.length();i++){
					try {
						Map<String, Object> data=new HashMap<String, Object>();
						// Server fields are mapped to the adapter's keys: "mid" to "id" and
						// "re_name" to "name".
						data.put("id", jsonarray.getJSONObject(i).getString("mid"));
						data.put("name", jsonarray.getJSONObject(i).getString("re_name"));
						data.put("img", "http://h.campus-portal.example/"+jsonarray.getJSONObject(i).getString("img"));
						mDataList.add(data);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				adapter.setData(mDataList);
				adapter.notifyDataSetChanged();
				break;
			case FAIL:
				// A duration of 0 is Toast.LENGTH_SHORT. The rows and curPage stay as they were,
				// so the same page is requested again later.
				Toast.makeText(SheTuanNaXinActivity.this, "获取信息失败", 0).show();
				break;

			default:
				break;
			}
		}
	};
	
}
