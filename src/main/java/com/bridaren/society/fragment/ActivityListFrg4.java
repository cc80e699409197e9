/*
 * Shows a pull-to-refresh, load-more list of activities that are fetched page by page from a web
 * endpoint as JSON. The fragment sets up the list and adapter, then starts one background task per
 * page. Each task sends a cookie-bearing Volley request, blocks until the reply arrives, parses
 * each activity entry, and returns the list on the main thread, where it is appended to the
 * adapter. The fields currentPage and task are shared state: checking the task's status keeps
 * fetches one at a time, and currentPage is rolled back when a load-more fetch fails. Tapping a
 * row bumps its shown click count and opens one of three detail screens, chosen by the entry's
 * type.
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

public class ActivityListFrg4 extends Fragment implements View.OnClickListener,XListView.IXListViewListener{
	
	private XListView mAdapterView = null;
	private StaggeredAdapter mAdapter = null;
	
	/**
	 * Page number of the latest request. It is raised before each load-more and reset to 1 on
	 * refresh.
	 */
	private int currentPage = 1;
	private int page = 1;
	
	/**
	 * This first task is never executed, so its status stays PENDING and the first
	 * AddItemToContainer call passes the RUNNING check.
	 */
	ContentTask task = new ContentTask(getActivity(),2);
	ImageViewUtils imageViewUtls = new ImageViewUtils();
	UnixTimeUtils  unixtimeUtils = new UnixTimeUtils();

	private ImageFetcher mImageFetcher;
	
	private DemoApplication mApplication;
	private RequestQueue mRequestQueue; 
	
	private String mCookie;
	
	/**
	 * Starts a fetch for pageindex unless one is already running, in which case the call is
	 * dropped. A fresh ContentTask is built each time because an AsyncTask instance can execute
	 * only once. A type of 1 means the result completes a refresh; a type of 2 means it completes
	 * a load-more.
	 */
	private void AddItemToContainer(int pageindex, int type) {
		if (task.getStatus() != AsyncTask.Status.RUNNING) {
			String url = "http://h.campus-portal.example/index.php?g=mobile&m=club&a=activity_square&sort_type=2&order=2&curPage=" + pageindex;
			Log.d("MainActivity", "current url:" + url);
			task = new ContentTask(getActivity(), type);
			task.execute(url);
		}
	}
	
	
	@Override 
	public void onActivityCreated(Bundle savedInstanceState) {
		mAdapterView = (XListView) getView().findViewById(R.id.list);
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setXListViewListener(this);
		mAdapter = new StaggeredAdapter(getActivity(), mAdapterView);
        mImageFetcher = new ImageFetcher(getActivity(), 240);
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);
        mImageFetcher.setExitTasksEarly(false);
		
		mAdapterView.setAdapter(mAdapter);

		// The first page is loaded as type 2. If that fetch fails, currentPage drops from 1 to 0,
		// so the next load-more asks for page 1 again.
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

	@Override
	public void onClick(View v) {
	}

	//下拉刷新
	@Override
	public void onRefresh() {
		// While a fetch is in flight, only the refresh header is closed and no new request is
		// made. The running task will still append its rows when it finishes.
		if (task.getStatus() == AsyncTask.Status.RUNNING) {
			mAdapterView.stopRefresh();
			return;
		}
		// Old rows are dropped before the reload, so the refreshed page 1 replaces the list
		// instead of being appended after it.
		mAdapter.clear();//清除原有数据
		mAdapter.notifyDataSetChanged();
		currentPage = 1;
		AddItemToContainer(currentPage, 1);
	}

	//加载更多
	@Override
	public void onLoadMore() {
		if (task.getStatus() == AsyncTask.Status.RUNNING) {
			mAdapterView.stopLoadMore();
			return;
		}
		// The page is raised before the fetch. For example, if currentPage is 2, page 3 is
		// requested, and a failure puts currentPage back to 2.
		AddItemToContainer(++currentPage, 2);
	}

	private class ContentTask extends AsyncTask<String, Integer, List<DuitangInfo>> {
		private Context mContext;
		private int mType = 1;

		public ContentTask(Context context, int type) {
			super();
			mContext = context;
			mType = type;
		}
		
		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected List<DuitangInfo> doInBackground(String... params) {
			List<DuitangInfo> newsInfos = null;
			try {
				// IOException is only declared here. Request and parse failures are handled inside
				// parseNewsJSON.
				newsInfos = parseNewsJSON(params[0]);
			}  catch (IOException e) {
				e.printStackTrace();
			}
			return newsInfos;
		}
		
		@Override
		protected void onPostExecute(List<DuitangInfo> newsInfos) {
			// A null list marks a failed request. For a load-more, the page increment is undone so
			// a retry asks for the same page. An empty list stands in so the adapter code below
			// can run unchanged.
			if (newsInfos == null) {
				if (mType == 2) {
					currentPage--;
				}
				newsInfos = new ArrayList<DuitangInfo>();
			}
			// Both branches append, because onRefresh has already cleared the adapter before a
			// type 1 fetch.
			if (mType == 1) {
				mAdapter.addItemLast(newsInfos);
				mAdapter.notifyDataSetChanged();
				mAdapterView.stopRefresh();
			} else if (mType == 2) {
				mAdapterView.stopLoadMore();
				mAdapter.addItemLast(newsInfos);
				mAdapter.notifyDataSetChanged();
			}
		}

		/**
		 * Runs on the task's worker thread. It queues the request on the application's shared
		 * queue, then blocks in future.get() until Volley delivers a response or an error.
		 */
		public List<DuitangInfo> parseNewsJSON(String url) throws IOException {
			mApplication=(DemoApplication)mContext.getApplicationContext();
			mRequestQueue=mApplication.getRequestQueue();
			// The cookie is copied into the fragment field, and getHeaders reads it when the
			// request is sent.
			mCookie = SingletonGlobalVariable_Society.getInstance().getTempCookie();
			Log.i("getNetData in apply", "true");
			List<DuitangInfo> newsInfoList = new ArrayList<DuitangInfo>();
			RequestFuture<String> future = RequestFuture.newFuture();
			StringRequest request = new StringRequest(url, future, future) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					Log.i("apply", "Cookie in getHeaders");
					headers.put("Cookie", mCookie);
					return headers;
				}
			};
			RequestQueue requestQueue = mRequestQueue;
			requestQueue.add(request);
			try {
				String json = future.get();
				Log.i("json", "json" + json);
				try {
					if (json == null) {
						return newsInfoList;
					}
					JSONObject jsonObj = new JSONObject(json);
					DuitangInfo newsInfo = null;
					if (jsonObj != null) {
						Integer status = jsonObj.getInt("status");
						// Any status other than 1 yields an empty list rather than null, so a
						// load-more keeps its page increment.
						if (status == 1) {
							JSONArray newsArray = jsonObj
									.getJSONArray("activity_list");
							for (int i = 0; i < newsArray.length(); i++) {
								JSONObject newsInfoLeftObject = newsArray
										.getJSONObject(i);
								newsInfo = new DuitangInfo();
								// A JSON null or missing field becomes 0 or an empty string, so
								// the adapter's string comparisons never see null.
								newsInfo.setHid(newsInfoLeftObject.isNull("hid") ? 0
										: newsInfoLeftObject.getInt("hid"));
								newsInfo.setType(newsInfoLeftObject.isNull("type") ? ""
										: newsInfoLeftObject.getString("type"));
								newsInfo.setName(newsInfoLeftObject.isNull("name") ? ""
										: newsInfoLeftObject.getString("name"));
								// The JSON gives a relative image path, which is prefixed with the
								// site root here.
								newsInfo.setImg(newsInfoLeftObject.isNull("img") ? ""
										: "http://h.campus-portal.example/"	+ newsInfoLeftObject.getString("img"));
								newsInfo.setStarttime(newsInfoLeftObject.isNull("starttime") ? ""
												: newsInfoLeftObject.getString("starttime"));
								newsInfo.setEndtime(newsInfoLeftObject.isNull("endtime") ? ""
												: newsInfoLeftObject.getString("endtime"));
								newsInfo.setPlace(newsInfoLeftObject.isNull("place") ? ""
												: newsInfoLeftObject.getString("place"));
								// The source key is spelled "clik", and the value is stored as the
								// click count.
								newsInfo.setClick(newsInfoLeftObject.isNull("clik") ? ""
												: newsInfoLeftObject.getString("clik"));
								newsInfoList.add(newsInfo);
							}
						}
					}
				} catch (JSONException e) {
					// A malformed reply keeps whatever entries were parsed before the error and
					// returns them as a normal result.
					e.printStackTrace();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				// Returning null tells onPostExecute that the request itself failed, as opposed to
				// returning no entries.
				return null;
			} catch (ExecutionException e) {
				e.printStackTrace();
				return null;
			}
			return newsInfoList;

		}
	}

	/**
	 * Holds the parsed entries in display order and binds each one to a recycled row view.
	 */
	public class StaggeredAdapter extends BaseAdapter {
		/**
		 * A LinkedList is used so addItemTop can prepend with addFirst.
		 */
		private LinkedList<DuitangInfo> mInfos;
		private XListView mListView;
		private Context mContext;

		public StaggeredAdapter(Context context, XListView xListView) {
			mContext = context;
			mInfos = new LinkedList<DuitangInfo>();
			mListView = xListView;
		}
    @Override
    public boolean areAllItemsEnabled() {
    	return true;
    }
    
    @Override
    public boolean isEnabled(int pos) {
    	return true;
    }
  
		public void clear(){
			mInfos.clear();
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final DuitangInfo duitangInfo = mInfos.get(position);
			final ViewHolder holder;
			// A fresh row is inflated only when there is no view to recycle. Its child views are
			// cached in a ViewHolder stored as the view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.infos_list, null);
				
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.news_pic);
				holder.type = (ImageView) convertView.findViewById(R.id.type);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.place = (TextView) convertView.findViewById(R.id.place);
				holder.click = (TextView) convertView.findViewById(R.id.click);
				holder.item = (LinearLayout) convertView.findViewById(R.id.item);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			imageViewUtls.displayImage(getActivity(), duitangInfo.getImg(), holder.imageView);
			holder.name.setText(duitangInfo.getName());
			
			// A value of "0" means the time is unset. If only the end is set, the end date is
			// shown; if only the start is set, the start date is shown. If both are "0", the text
			// is blank. Otherwise the text is "start~" and the end date on the next line.
			if(duitangInfo.getStarttime().equals("0") && !duitangInfo.getEndtime().equals("0")){
				holder.time.setText(unixtimeUtils.TimeStamp2Date(duitangInfo.getEndtime(), "yyyy-MM-dd"));
			}else if(!duitangInfo.getStarttime().equals("0") && duitangInfo.getEndtime().equals("0")){
				holder.time.setText(unixtimeUtils.TimeStamp2Date(duitangInfo.getStarttime(), "yyyy-MM-dd"));
			}else if(duitangInfo.getStarttime().equals("0") && duitangInfo.getEndtime().equals("0")){
				holder.time.setText("");
			}else{
				holder.time.setText(unixtimeUtils.TimeStamp2Date(duitangInfo.getStarttime(), "yyyy-MM-dd")+"~"+"\n"+
					                             unixtimeUtils.TimeStamp2Date(duitangInfo.getEndtime(), "yyyy-MM-dd"));
			}	
			
			holder.place.setText(duitangInfo.getPlace());
			holder.click.setText(duitangInfo.getClick());
			
			// Any type other than "1", "2" or "3" leaves the badge as the recycled row last showed
			// it.
			if(duitangInfo.getType().equals("1")){
				holder.type.setBackgroundResource(R.drawable.type1);
				holder.type.setImageResource(R.drawable.sociaty_report);
			}else if(duitangInfo.getType().equals("2")){
				holder.type.setBackgroundResource(R.drawable.type2);
				holder.type.setImageResource(R.drawable.sociaty_qiang);
			}else if(duitangInfo.getType().equals("3")){
				holder.type.setBackgroundResource(R.drawable.type3);
				holder.type.setImageResource(R.drawable.others);
			}
			
			// A new listener is set on every bind, so a recycled row always acts on its current
			// position.
			holder.item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//点击量加1
					String num = holder.click.getText().toString();
					// Only the label changes. An empty label becomes 1 and "5" becomes 6, but the
					// stored entry keeps its old count, so rebinding the row shows the original
					// value.
					Integer i = (num.length() == 0 ? 0 : Integer.parseInt(num))+1;
					holder.click.setText(""+i);
					
					//进入活动详情界面
					String type = mAdapter.getType(position);
					if(type.equals("1")){
						Intent it = new Intent(getActivity(), ActivityInfo1.class);
						it.putExtra("hid", mAdapter.getHid(position));
						startActivity(it);
					}else if(type.equals("2")){
						Intent it = new Intent(getActivity(), ActivityInfo2.class);
						it.putExtra("hid", mAdapter.getHid(position));
						startActivity(it);
					}else if(type.equals("3")){
						Intent it = new Intent(getActivity(), ActivityInfo3.class);
						it.putExtra("hid", mAdapter.getHid(position));
						startActivity(it);
					}
				}
			});
			return convertView;
		}

		/**
		 * Caches the row's child views so a recycled row skips the findViewById lookups.
		 */
		class ViewHolder {
			ImageView imageView;
			ImageView type;
			TextView name;
			TextView time;
			TextView place;
			TextView click;
			LinearLayout item;
		}

		public int getHid(int position){
			return mInfos.get(position).getHid();
		}
		
		public String getType(int position){
			return mInfos.get(position).getType();
		}
		
		@Override
		public int getCount() {
			return mInfos.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mInfos.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Every row reports the same id, 0.
			return 0;
		}

		public void addItemLast(List<DuitangInfo> datas) {
			mInfos.addAll(datas);
		}

		/**
		 * Each item is placed at the front in turn, so the batch ends up reversed. For example,
		 * [a, b, c] appears as c, b, a above the existing rows.
		 */
		public void addItemTop(List<DuitangInfo> datas) {
			for (DuitangInfo info : datas) {
				mInfos.addFirst(info);
			}
		}
	}
}
