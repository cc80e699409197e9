/*
 * Shows a searchable, paged list of posts fetched from a JSON endpoint, and opens a detail or add
 * screen from it. getYiXu builds the request from curPage and the search text, fetches on a
 * background thread and posts the parsed array to handler. The handler appends the rows to
 * mDataList, advances curPage and hands a copy to Myadapter. Typing, returning to the screen and
 * scrolling to the footer start loads; the first two first reset curPage to 1 and clear mDataList.
 * Each load is tagged with a counter so only the newest reply is applied.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.common.IntervalUtil;
import com.bridaren.common.JsonData;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YiXuActivity extends ParentActivity {
	
	private TextView title_text;
	private ImageView title_return;
	private EditText searchEdit;
	private ListView listview;
	private Myadapter adapter;
	/**
	 * Rows gathered across pages, each map holding the six string fields read in handleMessage.
	 * The adapter keeps its own copy, so clearing this list leaves the shown rows unchanged until
	 * the next setData.
	 */
	private List<Map<String,Object>> mDataList=new ArrayList<Map<String,Object>>();
	private View getMoreView;
	/**
	 * Page to request next; it starts at 1 and only a successful reply advances it, so a failed
	 * load asks for the same page again.
	 */
	int curPage=1;
	private int loads; // the latest list load; replies to earlier ones are dropped
	private LinearLayout progress_layout;
	
	private static final int SUCCESS = 1000;
	private static final int FAIL = 1001;
	
	/**
	 * Any edit restarts the search from page 1, with one request per change; e.g. typing two
	 * letters after the first load starts loads 2 and 3, and only reply 3 is applied.
	 */
	TextWatcher textWatcherListener=new TextWatcher(){
		@Override
		public void afterTextChanged(Editable s) {
			curPage=1;
			mDataList.clear();
			getYiXu();
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
	};
	AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent getSingleItem=new Intent(YiXuActivity.this,YiXuDetailActivity.class);
			// Rows come from the adapter's copy; every key read here is put by handleMessage, and
			// the footer is not selectable so it never reaches this listener.
			getSingleItem.putExtra("contid", ((Map<?, ?>) parent.getItemAtPosition(position)).get("contid").toString());
			getSingleItem.putExtra("userid", ((Map<?, ?>) parent.getItemAtPosition(position)).get("userid").toString());
			getSingleItem.putExtra("top_id","" );
			getSingleItem.putExtra("content", ((Map<?, ?>) parent.getItemAtPosition(position)).get("content").toString());
			getSingleItem.putExtra("Tsum", ((Map<?, ?>) parent.getItemAtPosition(position)).get("Tsum").toString());
			getSingleItem.putExtra("addtime", ((Map<?, ?>) parent.getItemAtPosition(position)).get("addtime").toString());
			getSingleItem.putExtra("name", ((Map<?, ?>) parent.getItemAtPosition(position)).get("name").toString());
			startActivity(getSingleItem);
		}
	};
	AbsListView.OnScrollListener onScrolllistener =new AbsListView.OnScrollListener(){
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
		@Override
		public void onScrollStateChanged(final AbsListView view,
				int scrollState) {
			// More is loaded only when scrolling stops, more than nine rows are held and the last
			// visible position equals the row count, which is the footer's position; e.g. with 10
			// rows the footer sits at position 10.
			if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&mDataList.size()>9 && view.getLastVisiblePosition()==mDataList.size()){	
				getYiXu();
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
		setContentView(R.layout.activity_yixu);
		
		//标题
		title_return=(ImageView) findViewById(R.id.title_return);
		title_return.setVisibility(View.VISIBLE);
		title_return.setImageResource(R.drawable.return_button);
		title_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_text=(TextView) findViewById(R.id.title_text);
		title_text.setText("一绪");
		
		getMoreView=LayoutInflater.from(this).inflate(R.layout.list_get_more, null);
		getMoreView.setVisibility(View.GONE);
		progress_layout=(LinearLayout) findViewById(R.id.yixu_progress_layout);
		// Stays visible until a reply to the latest load arrives.
		progress_layout.setVisibility(View.VISIBLE);
		listview=(ListView) findViewById(R.id.yixu_list);
		// Passing false makes the footer unselectable; it is shown only while a further page
		// loads.
		listview.addFooterView(getMoreView, null, false);
		adapter=new Myadapter(YiXuActivity.this);
		listview.setAdapter(adapter);
		listview.setOnScrollListener(onScrolllistener);
		listview.setOnItemClickListener(onItemClickListener);
		
		searchEdit=(EditText)findViewById(R.id.yixu_search_edit);
		searchEdit.addTextChangedListener(textWatcherListener);
		
		ImageButton yixueAdd=(ImageButton) findViewById(R.id.yixue_add);
		yixueAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(YiXuActivity.this,YiXuAddActivity.class);
				startActivity(intent);
			}
		});
		getYiXu();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back, for example after a post is added in YiXuAddActivity, reloads from page 1.
		curPage=1;
		mDataList.clear();
		getYiXu();
	}
	private void getYiXu(){
		// Tags this load; handleMessage compares the tag with loads and discards replies to any
		// load that has since been replaced.
		final int load = ++loads;
		// The footer spinner is shown only for follow-up pages, not for a fresh first page.
		if(mDataList.size()>9){
			getMoreView.setVisibility(View.VISIBLE);
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				String path="http://api.campus.example/index.php?g=mobile&m=syrian&a=syrian_list";
				try {
					// URLEncoder uses form encoding, so a space in the search becomes "+"; an
					// empty search sends no content parameter.
					path+="&curPage="+curPage;
					if(searchEdit.getText().toString().length()!=0){
						path+="&content="+URLEncoder.encode(searchEdit.getText().toString(),"utf-8");
					}
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				JsonData jsonData=new JsonData(path);
				String result=jsonData.getJson();
				Message msg=handler.obtainMessage();
				msg.arg1 = load;
				// A null result, a status other than 1 and unparsable JSON all end in FAIL; only
				// SUCCESS carries the array in obj.
				if(result!=null){
					try {
						JSONObject object=new JSONObject(result);
						if(object.getInt("status")!=1){
							msg.what=FAIL;
						}else{
							msg.what=SUCCESS;
							msg.obj=object.getJSONArray("syrianlist");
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
	 * Built while the activity is constructed, so it runs on the main thread and may touch views
	 * and mDataList.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A newer load has started, so this reply changes neither the progress views nor the
			// list.
			if (msg.arg1 != loads) return;
			progress_layout.setVisibility(View.GONE);
			getMoreView.setVisibility(View.GONE);
			switch(msg.what){
			case SUCCESS:
				curPage++;
				JSONArray jsonarray=(JSONArray)msg.obj;
				// Each row is parsed in its own try, so a row missing a field is dropped before it
				// is added and the rest of the page is kept.
				for(int i=0;i<jsonarray.length();i++){
					try {
						Map<String , Object> map=new HashMap<String , Object>();
						map.put("contid", jsonarray.getJSONObject(i).getString("contid"));
						map.put("userid", jsonarray.getJSONObject(i).getString("userid"));
						map.put("content", jsonarray.getJSONObject(i).getString("content"));
						map.put("Tsum", jsonarray.getJSONObject(i).getString("Tsum"));
						map.put("addtime", jsonarray.getJSONObject(i).getString("addtime"));
						map.put("name", jsonarray.getJSONObject(i).getString("name"));
						mDataList.add(map);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				adapter.setData(mDataList);
				adapter.notifyDataSetChanged();
				break;
			case FAIL:
				Toast.makeText(YiXuActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};		
	
	public class Myadapter extends BaseAdapter{
		private Context context;
		private LayoutInflater inflater;
		private List<Map<String,Object>> mDataList = new ArrayList<Map<String,Object>>();
		 
	    public Myadapter(Context context){
	         this.context = context;
	         inflater = LayoutInflater.from(context);
	    }
	    
	    public void setData(List<Map<String,Object>> mDataList){
	    	this.mDataList = new ArrayList<Map<String,Object>>(mDataList);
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
			ViewHolder holder;
		      // Rows are inflated once and recycled; the holder caches the three text views so
		      // findViewById runs only for new rows.
		      if(convertView==null){
		       holder = new ViewHolder();
		       convertView  = inflater.inflate(R.layout.yixu_list_item,null);
		       holder.timeTV = (TextView)convertView.findViewById(R.id.yixu_list_item_time); 
		       holder.contentTV = (TextView)convertView.findViewById(R.id.yixu_list_item_content);
		       holder.tsumTV = (TextView)convertView.findViewById(R.id.yixu_list_item_tsum);
		       convertView.setTag(holder);
		   }else{
		       holder = (ViewHolder)convertView.getTag();
		   }
		      
		      // addtime is seconds since the epoch and Date takes milliseconds, hence the factor
		      // of 1000 (e.g. 60 becomes 60000); the formatted string then goes to
		      // IntervalUtil.getInterval for display.
		      long lt = Long.parseLong(mDataList.get(position).get("addtime").toString());  
		      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		      String datetime = sdf.format(new Date(lt*1000));
		      holder.timeTV.setText(IntervalUtil.getInterval(datetime));
		      
		      holder.contentTV.setText(mDataList.get(position).get("name").toString()+"："+mDataList.get(position).get("content").toString());
		      
		      holder.tsumTV.setText(mDataList.get(position).get("Tsum").toString()+"条回复");
		   return convertView;
		}
		private class ViewHolder{
			TextView timeTV;
			TextView contentTV;
			TextView tsumTV;
	    }
	}
}
