/*
 * Shows a pull-to-refresh, load-more list of club activities fetched page by page from the
 * activity_square endpoint. onActivityCreated wires the XListView to a StaggeredAdapter and
 * requests page 1; onRefresh clears the adapter and reloads page 1, and onLoadMore asks for the
 * next page. Each fetch runs in a ContentTask that blocks on a Volley RequestFuture off the main
 * thread and parses the JSON into DuitangInfo items. On the UI thread it then appends those items
 * and stops the list's refresh or load-more indicator. The shared task field keeps one fetch
 * running at a time, and subclasses change only the sort query through sort().
 */
package com.bridaren.society.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dodola.model.DuitangInfo;
import com.easemob.chatuidemo.DemoApplication;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.bridaren.R;
import com.bridaren.society.SingletonGlobalVariable_Society;
import com.bridaren.society.activity.ActivityInfo1;
import com.bridaren.society.activity.ActivityInfo2;
import com.bridaren.society.activity.ActivityInfo3;
import com.bridaren.society.utils.ImageViewUtils;
import com.bridaren.society.utils.UnixTimeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityListFrg1 extends Fragment implements View.OnClickListener,XListView.IXListViewListener{
	private XListView mAdapterView = null;
	private StaggeredAdapter mAdapter = null;
	
	private DemoApplication mApplication;
	private RequestQueue mRequestQueue;
	
	private ImageFetcher mImageFetcher;
	/**
	 * Last page requested. It is incremented before each load-more and decremented when that fetch
	 * returns null, so a failed page is asked for again next time.
	 */
	private int currentPage = 1;
	private int page = 1;
	/**
	 * Written by parseNewsJSON on the task's background thread and read by getHeaders when Volley
	 * builds the request.
	 */
	private String mCookie;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        mAdapterView = (XListView)getView().findViewById(R.id.list); 
        mAdapterView.setPullLoadEnable(true);
        mAdapterView.setXListViewListener(this);
        mAdapter = new StaggeredAdapter(getActivity(), mAdapterView);

        mImageFetcher = new ImageFetcher(getActivity(), 240);
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);
        mImageFetcher.setExitTasksEarly(false);
        mAdapterView.setAdapter(mAdapter);
		// The first page is loaded as type 2, so it is appended and the load-more footer is
		// stopped. If it fails, currentPage drops from 1 to 0, and the next onLoadMore raises it
		// back to 1.
		AddItemToContainer(currentPage, 2);
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.act_pull_to_refresh_sample, container, false);
		return view;
	}
	
    @Override
	public void onResume() {
		super.onResume();
	}
	
    
	private void AddItemToContainer(int pageindex, int type) {
		// The field task starts as a never-executed PENDING task, so the first call passes this
		// check. The page is appended last, e.g. "...&sort_type=1&order=1&curPage=2".
		if (task.getStatus() != AsyncTask.Status.RUNNING) {
			String url = "https://h.campus-club.example/index.php?g=mobile&m=club&a=activity_square&"+sort()+"&curPage="+pageindex;
			Log.d("MainActivity", "current url:" + url);
			// A new task is made for every fetch because an AsyncTask instance can be executed
			// only once.
			task = new ContentTask(getActivity(), type);
			task.execute(new String[] { url });
		}
	}

	/** The activity_square sort of this list; ActivityListFrg3, ActivityListFrg6 and SocietyActivity's list change it. */
	protected String sort() {
		return "sort_type=1&order=1";
	}

	/**
	 * Backs the XListView with a LinkedList of DuitangInfo that is only cleared or grown at either
	 * end. Callers run notifyDataSetChanged themselves.
	 */
	public class StaggeredAdapter extends BaseAdapter {
		private Context mContext;
		private LinkedList<DuitangInfo> mInfos;
		private XListView mListView;
		
		public StaggeredAdapter(Context context, XListView xListView) {
			mContext = context;
			mInfos = new LinkedList<DuitangInfo>();
			mListView = xListView;
		}
		
		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		public void clear(){
			mInfos.clear();
		}
		
		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			// LinkedList.get walks the list from its nearer end, so each lookup costs time in
			// proportion to the list length.
			DuitangInfo duitangInfo = mInfos.get(position);
			ViewHolder holder;
			if(convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.infos_list, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView)convertView.findViewById(R.id.news_pic);
				holder.type = (ImageView)convertView.findViewById(R.id.type);
				holder.name = (TextView)convertView.findViewById(R.id.name);
				holder.time = (TextView)convertView.findViewById(R.id.time);
				holder.place = (TextView)convertView.findViewById(R.id.place);
				holder.click = (TextView)convertView.findViewById(R.id.click);
				holder.item = (LinearLayout)convertView.findViewById(R.id.item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			ActivityListFrg1.this.imageViewUtls.displayImage(getActivity(), duitangInfo.getImg(), holder.imageView);
			holder.name.setText(duitangInfo.getName());
			// "0" marks an unset time. Only an end time shows the end date, only a start time
			// shows the start date, and both "0" show nothing; otherwise the row shows
			// "start~\nend". parseNewsJSON stores "" for a null field, and since that is not "0"
			// it still reaches TimeStamp2Date.
			if (duitangInfo.getStarttime().equals("0") && !duitangInfo.getEndtime().equals("0")) {
				holder.time.setText(unixtimeUtils.TimeStamp2Date(duitangInfo.getEndtime(),"yyyy-MM-dd"));
			} else if(!duitangInfo.getStarttime().equals("0") && duitangInfo.getEndtime().equals("0")) {
				holder.time.setText(unixtimeUtils.TimeStamp2Date(duitangInfo.getStarttime(), "yyyy-MM-dd"));
			} else if (duitangInfo.getStarttime().equals("0") && duitangInfo.getEndtime().equals("0")) {
				holder.time.setText("");
			} else {
				holder.time.setText(unixtimeUtils.TimeStamp2Date(duitangInfo.getStarttime(), "yyyy-MM-dd")+"~\n"
						+unixtimeUtils.TimeStamp2Date(duitangInfo.getEndtime(), "yyyy-MM-dd"));
			}
			
			holder.place.setText(duitangInfo.getPlace());
			holder.click.setText(duitangInfo.getClick());
			
			// Only types "1", "2" and "3" set a badge; any other value leaves the badge a recycled
			// row already had.
			if (duitangInfo.getType().equals("1")) {
				holder.type.setBackgroundResource(R.drawable.type1);
				holder.type.setImageResource(R.drawable.sociaty_report);
			} else if (duitangInfo.getType().equals("2")) {
				holder.type.setBackgroundResource(R.drawable.type2);
				holder.type.setImageResource(R.drawable.sociaty_qiang);
			} else if (duitangInfo.getType().equals("3")) {
				holder.type.setBackgroundResource(R.drawable.type3);
				holder.type.setImageResource(R.drawable.others);
			}
			
			// A final copy is needed so the anonymous listener below can capture the holder.
			final ViewHolder viewHolder = holder;
			// A new listener is set on every bind, replacing the old one, so a recycled row opens
			// the item now at this position.
			holder.item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Bumps only the displayed count, e.g. "41" becomes "42". A non-numeric value
					// such as "" is logged and left unchanged.
					String num = viewHolder.click.getText().toString();
					try {
						Integer i = Integer.parseInt(num)+1;
						viewHolder.click.setText(""+i);
					} catch (NumberFormatException e) {
						Log.w("ActivityListFrg1", "click count not numeric: " + num);
					}
					// Picks ActivityInfo1, 2 or 3 by type and passes the item's hid. Any other
					// type only gets the count bump.
					String type = getType(position);
					if (type.equals("1")) {
						Intent intent = new Intent(getActivity(),ActivityInfo1.class);
						intent.putExtra("hid", mAdapter.getHid(position));
						startActivity(intent);
					} else if (type.equals("2")) {
						Intent intent = new Intent(getActivity(),ActivityInfo2.class);
						intent.putExtra("hid", mAdapter.getHid(position));
						startActivity(intent);
					} else if (type.equals("3")) {
						Intent intent = new Intent(getActivity(),ActivityInfo3.class);
						intent.putExtra("hid", mAdapter.getHid(position));
						startActivity(intent);
					}
				}
			});
			return convertView;
			
			
		}

		class ViewHolder {
			ImageView imageView;
			ImageView type;
			TextView name;
			TextView time;
			TextView place;
			LinearLayout item;
			TextView click;
		}
		
		public int getHid(int position) {
			return mInfos.get(position).getHid();
		}

		public String getType(int position) {
			return mInfos.get(position).getType();
		}

		@Override
		public int getCount() {
			return mInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void addItemLast(List<DuitangInfo> datas) {
			mInfos.addAll(datas);
		}

		/**
		 * Each item is pushed to the front in turn, which reverses the batch: [A, B] added before
		 * [C] gives [B, A, C].
		 */
		public void addItemTop(List<DuitangInfo> datas) {
			for (DuitangInfo info : datas) {
				mInfos.addFirst(info);
			}
		}
	}

	/**
	 * mType selects which indicator to stop: 1 for refresh, 2 for load-more.
	 */
	private class ContentTask extends AsyncTask<String, Integer, List<DuitangInfo>> {
		
		private Context mContext;
		private int mType = 1;
		public ContentTask(Context context, int type) {
			super();
			mContext = context;
			mType = type;
		}

		@Override
		protected List<DuitangInfo> doInBackground(String... params) {
			try {
				return parseNewsJSON(params[0]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<DuitangInfo> result) {
			// A null result means the request was interrupted or failed. For a load-more, the page
			// counter is rolled back so the same page is requested again.
			if (result == null) {
				if (mType == 2) {
					currentPage--;
					mAdapterView.stopLoadMore();
				} else {
					mAdapterView.stopRefresh();
				}
				return;
			}
			// After a refresh, the list was already cleared by onRefresh, so appending here fills
			// it with page 1.
			if (mType == 1) {
				mAdapter.addItemLast(result);
				mAdapter.notifyDataSetChanged();
				mAdapterView.stopRefresh();
			} else if (mType == 2) {
				mAdapterView.stopLoadMore();
				mAdapter.addItemLast(result);
				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onPreExecute() {
		}

		public List<DuitangInfo> parseNewsJSON(String url) throws IOException {
			String json = null;

			mApplication = (DemoApplication) mContext.getApplicationContext();
	    	mRequestQueue = mApplication.getRequestQueue();
	    	
	    	mCookie = SingletonGlobalVariable_Society.getInstance().getTempCookie();
			Log.i("getNetData in apply", "true");
			List<DuitangInfo> duitangs = new ArrayList<DuitangInfo>();
			// The future serves as both the success and the error listener, so get() either
			// returns the body or throws an ExecutionException carrying the Volley error.
			RequestFuture<String> future = RequestFuture.newFuture();
			StringRequest getRequest = new StringRequest(url,future, future) {    
					//注意此处override的getHeaders()方法，模拟httpget的headers参数. 
			        @Override    
			        public Map<String, String> getHeaders() throws AuthFailureError {    
			        	HashMap<String, String> headers = new HashMap<String, String>();
			        	Log.i("apply", "Cookie in getHeaders:" + (mCookie != null));
			            headers.put("Cookie", mCookie);    
			            return headers;    
			        }    
			    };
			 RequestQueue requestQueue = mRequestQueue;
			 requestQueue.add(getRequest);
			 try {
	    			// This must stay off the main thread: Volley delivers responses there by
	    			// default, so blocking it would keep get() from ever returning.
	    			json = future.get(); // this will block
	    			Log.i("json", "json" + json);
	    			try {
	    				if (json != null) {
	    					JSONObject activityObject = new JSONObject(json);
	    					Integer status = activityObject.getInt("status");
	    					// Only status 1 returns the parsed list. Any other status, a null body
	    					// or a JSONException falls through to return duitangs, which
	    					// onPostExecute treats as success. That list is empty except for any
	    					// items parsed before the exception.
	    					if (status == 1) {
	    						JSONArray activityList = activityObject.getJSONArray("activity_list");
			    				for (int i = 0; i < activityList.length(); i++) {
			    					JSONObject newsInfoLeftObject = activityList.getJSONObject(i);
			    					DuitangInfo newsInfo1 = new DuitangInfo();
			    					// Absent or null fields default to hid 0 and "" for strings.
			    					// img is prefixed with the host root, and the click count is
			    					// read from the key "clik".
			    					newsInfo1.setHid(newsInfoLeftObject.isNull("hid")?0:newsInfoLeftObject.getInt("hid"));
			    					newsInfo1.setType(newsInfoLeftObject.isNull("type")?"":newsInfoLeftObject.getString("type"));
			    					newsInfo1.setName(newsInfoLeftObject.isNull("name")?"":newsInfoLeftObject.getString("name"));
			    					newsInfo1.setImg(newsInfoLeftObject.isNull("img")?"": "http://h.campus-club.example/"+newsInfoLeftObject.getString("img"));
			    					newsInfo1.setStarttime(newsInfoLeftObject.isNull("starttime")?"":newsInfoLeftObject.getString("starttime"));
			    					newsInfo1.setEndtime(newsInfoLeftObject.isNull("endtime")?"":newsInfoLeftObject.getString("endtime"));
			    					newsInfo1.setPlace(newsInfoLeftObject.isNull("place")?"":newsInfoLeftObject.getString("place"));
			    					newsInfo1.setClick(newsInfoLeftObject.isNull("clik")?"":newsInfoLeftObject.getString("clik"));
			    					
			    					duitangs.add(newsInfo1);
			    				}
			    				return duitangs;
	    					}
	    				}
	    			} catch (JSONException e) {
	    				e.printStackTrace();
	    			}
	    		} catch (InterruptedException e) {
	    			Log.e("ActivityListFrg1", "request interrupted", e);
	    			return null;
	    		} catch (ExecutionException e) {
	    			Log.e("ActivityListFrg1", "request failed", e);
	    			return null;
	    		}
			return duitangs;
		}
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onRefresh() {
		// A refresh asked for while any fetch is running is dropped rather than queued, and only
		// its indicator is hidden.
		if (task.getStatus() == AsyncTask.Status.RUNNING) {
			mAdapterView.stopRefresh();
			return;
		}
		// The list is emptied before page 1 arrives, so it stays empty if that fetch fails.
		mAdapter.clear();
		mAdapter.notifyDataSetChanged();
		currentPage = 1;
		AddItemToContainer(currentPage, 1);
	}
	
	/**
	 * Built when the fragment is constructed, so getActivity() is null here. This task only serves
	 * the status checks until the first real fetch replaces it.
	 */
	ContentTask task = new ContentTask(getActivity(), 2);
	ImageViewUtils imageViewUtls = new ImageViewUtils();
	UnixTimeUtils unixtimeUtils = new UnixTimeUtils();
	@Override
	public void onLoadMore() {
		if (task.getStatus() == AsyncTask.Status.RUNNING) {
			mAdapterView.stopLoadMore();
			return;
		}
		// Pre-increment stores and requests the new page in one step; onPostExecute undoes it if
		// the fetch fails.
		AddItemToContainer(++currentPage, 2);
	}
	
}
