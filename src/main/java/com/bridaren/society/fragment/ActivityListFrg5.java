/*
 * Shows a paged list of activities that the user can refresh by pulling down or extend by pulling
 * up. Each page is fetched on a background task that sends the request with a cookie kept in a
 * global singleton and blocks until the JSON reply arrives. The reply is parsed into DuitangInfo
 * items, which the inner adapter appends and renders as rows. The fragment keeps the current page
 * number and one task reference. Refresh, load-more and the first load all go through
 * AddItemToContainer, which skips the request while a task is running.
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

public class ActivityListFrg5 extends Fragment implements View.OnClickListener, XListView.IXListViewListener {

	private XListView mAdapterView = null;
	private StaggeredAdapter mAdapter = null;

	private ImageFetcher mImageFetcher;
	private RequestQueue mRequestQueue;
	private DemoApplication mApplication;
	private String mCookie;

	private int currentPage = 1;
	private int page = 1;

	/**
	 * Placeholder task that is never executed, so the status checks in onRefresh, onLoadMore and
	 * AddItemToContainer have an object to test before the first real load replaces it.
	 */
	ContentTask task = new ContentTask(getActivity(), 2);
	ImageViewUtils imageViewUtls = new ImageViewUtils();
	UnixTimeUtils unixtimeUtils = new UnixTimeUtils();

	/**
	 * Fetches and parses one page off the UI thread, then merges the items into the adapter on the
	 * UI thread; mType tells onPostExecute which XListView indicator to stop.
	 */
	private class ContentTask extends AsyncTask<String, Integer, List<DuitangInfo>> {

		/**
		 * 1 means a pull-down refresh and 2 means a load-more; onActivityCreated's first load also
		 * uses 2.
		 */
		private int mType = 1;

		// 上下文
		private Context mContext;

		// 构造函数
		public ContentTask(Context context, int type) {

			mContext = context;
			mType = type;
		}

		// 该方法并不运行在UI线程当中，主要用于异步操作，所有在该方法中不能对UI当中的空间进行设置和修改
		@Override
		protected List<DuitangInfo> doInBackground(String... params) {
			List<DuitangInfo> newsInfos = null;
			try {
				newsInfos = parseNewsJSON(params[0]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return newsInfos;
		}

		// 接收doInBackground的返回值
		// 在doInBackground方法执行结束之后在运行，并且运行在UI线程当中 可以对UI空间进行设置
		@Override
		protected void onPostExecute(List<DuitangInfo> result) {
			// A null result means the request failed; for load-more the page counter is rolled
			// back so the next pull asks for the same page again, e.g. currentPage 4 after the
			// increment returns to 3.
			if (result == null) {
				if (mType == 2) {
					currentPage--;
					mAdapterView.stopLoadMore();
				} else {
					mAdapterView.stopRefresh();
				}
				return;
			}
			// For a refresh, onRefresh has already cleared the adapter, so appending the result
			// fills the list from the top.
			if (mType == 1) {
				// pull down
				mAdapter.addItemLast(result);
				mAdapter.notifyDataSetChanged();
				mAdapterView.stopRefresh();
			} else if (mType == 2) {
				// pull up
				mAdapterView.stopLoadMore();
				mAdapter.addItemLast(result);
				mAdapter.notifyDataSetChanged();
			}
		}

		// 该方法运行在UI线程当中,并且运行在UI线程当中 可以对UI空间进行设置
		@Override
		protected void onPreExecute() {
		}


		// 该方法运行在后台线程当中，并且运行在后台线程当中，不能对UI空间进行设置和修改
		// 主要用于异步操作，可以在该方法中做一些异步任务
		public List<DuitangInfo> parseNewsJSON(String url) throws IOException {
			// The result stays an empty list rather than null when the reply is null or its status
			// is not 1, so onPostExecute then adds nothing but still stops the indicator.
			String json = null;
			List<DuitangInfo> duitangs= new ArrayList<>();
			mApplication = (DemoApplication) mContext.getApplicationContext();
			mRequestQueue = mApplication.getRequestQueue();
			//拿到保存在全局变量中的Cookie
			mCookie = SingletonGlobalVariable_Society.getInstance().getTempCookie();
			Log.i("getNetData in apply", "true");
			//从服务器解析返回的JSON数据
			RequestFuture<String> future = RequestFuture.newFuture();
			// The same RequestFuture serves as both the success and the error listener, so a
			// failed request surfaces as an ExecutionException from get().
			StringRequest request = new StringRequest(url, future, future) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<>();
					Log.i("apply", "Cookie in getHeaders:" + mCookie);
					// Every page request carries the session cookie that was read from the
					// singleton just before the request was built.
					headers.put("Cookie", mCookie);
					return headers;
				}
			};

			RequestQueue mQueue = mRequestQueue;
			mQueue.add(request);

			try {
				// get() waits until Volley delivers the reply, which is why this parser may only
				// run from doInBackground and never on the UI thread.
				json = future.get(); // this will block
				Log.i("json","json"+json);
				try {
					if (json != null) {
						JSONObject jsonObjectMain = new JSONObject(json);
						Integer status = jsonObjectMain.getInt("status");
						if(status==1)
						{
							JSONArray jsonObjectArr = jsonObjectMain.getJSONArray("activity_list");
							for(int i=0;i<jsonObjectArr.length();i++)
							{
								JSONObject para = jsonObjectArr.getJSONObject(i);
								DuitangInfo NewsInfo = new DuitangInfo();
								// Null JSON fields become 0 or an empty string, so getView can
								// call equals on every string without a null check.
								NewsInfo.setHid(para.isNull("hid") ? 0 : para.getInt(
										"hid"));
								NewsInfo.setType(para.isNull("type") ? "" : para
										.getString("type"));
								NewsInfo.setName(para
										.isNull("name") ? "" : para
										.getString("name"));
								// The relative image path from the reply is prefixed with the
								// server base address to form a full URL.
								NewsInfo.setImg(para.isNull("img") ? "" : "http://campus.example/"+para
										.getString("img"));
								NewsInfo.setStarttime(para
										.isNull("starttime") ? "" : para
										.getString("starttime"));
								NewsInfo.setEndtime(para
										.isNull("endtime") ? "" : para
										.getString("endtime"));
								NewsInfo.setPlace(para
										.isNull("place") ? "" : para
										.getString("place"));
								// The click count is read from the reply key spelled "clik".
								NewsInfo.setClick(para
										.isNull("clik") ? "" : para
										.getString("clik"));
								duitangs.add(NewsInfo);
							}
						}
						// If a JSONException is thrown partway through the array, control falls to
						// the final return with the items parsed up to that point.
						return duitangs;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				// Returning null here sends onPostExecute down its failure branch.
				return null;
			} catch (ExecutionException e) {
				e.printStackTrace();
				return null;
			}
			return duitangs;
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// getView() is valid here because onCreateView has already inflated the layout that holds
		// the list.
		mAdapterView = (XListView) getView().findViewById(R.id.list);
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setXListViewListener(this);
		mAdapter = new StaggeredAdapter(getActivity(), mAdapterView);
		mImageFetcher = new ImageFetcher(getActivity(), 240);
        
		// 设置为正在载入图片
		mImageFetcher.setLoadingImage(R.drawable.empty_photo);
		mImageFetcher.setExitTasksEarly(false);

		mAdapterView.setAdapter(mAdapter);

		
		// 初始化数据
		AddItemToContainer(currentPage, 2);
		super.onActivityCreated(savedInstanceState);
	}

	private void AddItemToContainer(int pageindex, int type) {
		// While a task is running, the request is dropped without any call to stop the list's
		// indicators.
		if (task.getStatus() != AsyncTask.Status.RUNNING) {
			String url = "http://campus.example/index.php?g=mobile&m=club&a=activity_square&sort_type=3&order=1&curPage=" + pageindex; 
			Log.d("MainActivity", "current url:" + url);
			// An AsyncTask instance can run only once, so every request gets a fresh task, which
			// also becomes the one the status checks test.
			task = new ContentTask(getActivity(), type);
			task.execute(url);

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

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

	// 刷新
	@Override
	public void onRefresh() {
		// A refresh started during a running load is cancelled at once so that two tasks never
		// write to the adapter together.
		if (task.getStatus() == AsyncTask.Status.RUNNING) {
			mAdapterView.stopRefresh();
			return;
		}
		mAdapter.clear();
		mAdapter.notifyDataSetChanged();
		// Resetting to page 1 keeps later load-more requests in step with the cleared list.
		currentPage = 1;
		AddItemToContainer(currentPage, 1);

	}

	// 加载更多
	@Override
	public void onLoadMore() {
		if (task.getStatus() == AsyncTask.Status.RUNNING) {
			mAdapterView.stopLoadMore();
			return;
		}
		// The counter is incremented before the request; e.g. with pages 1 and 2 loaded, this asks
		// for page 3 and leaves currentPage at 3.
		AddItemToContainer(++currentPage, 2);

	}

	/**
	 * Holds the loaded items in a LinkedList in display order and binds each one to a row; the
	 * click handlers read type and hid back from it by position.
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

		public void clear() {
			mInfos.clear();
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		class ViewHolder {
			ImageView imageView;
			ImageView type;
			TextView name;
			TextView time;
			TextView place;
			TextView click;
			LinearLayout item;
		}

		@Override
		public View getView(final int  position, View convertView, ViewGroup parent) {

			ViewHolder vh = null;
			DuitangInfo duitangInfo = mInfos.get(position);

			// New rows get a ViewHolder stored as the tag; recycled rows reuse it, so findViewById
			// runs only once per row view.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.infos_list, null);

				vh = new ViewHolder();
				vh.imageView = (ImageView) convertView.findViewById(R.id.news_pic);
				vh.type = (ImageView) convertView.findViewById(R.id.type);
				vh.name = (TextView) convertView.findViewById(R.id.name);
				vh.time = (TextView) convertView.findViewById(R.id.time);
				vh.place = (TextView) convertView.findViewById(R.id.place);
				vh.click = (TextView) convertView.findViewById(R.id.click);
				vh.item = (LinearLayout) convertView.findViewById(R.id.item);

				convertView.setTag(vh);

			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			imageViewUtls.displayImage(getActivity(), duitangInfo.getImg(), vh.imageView);
			vh.name.setText(duitangInfo.getName());
			// A time value of "0" counts as unset: only the set one is shown, both unset shows
			// nothing, and otherwise a start~end range is shown on two lines. An empty string from
			// a null field is not "0", so it falls to the range branch.
			if (duitangInfo.getStarttime().equals("0") && !duitangInfo.getEndtime().equals("0")) {
				vh.time.setText(unixtimeUtils.TimeStamp2Date(duitangInfo.getEndtime(), "yyyy-MM-dd"));
			} else if (!duitangInfo.getStarttime().equals("0") && duitangInfo.getEndtime().equals("0")) {
				vh.time.setText(unixtimeUtils.TimeStamp2Date(duitangInfo.getStarttime(), "yyyy-MM-dd"));
			} else if (duitangInfo.getStarttime().equals("0") && duitangInfo.getEndtime().equals("0")) {
				vh.time.setText(""); 
			} else {
				vh.time.setText(unixtimeUtils.TimeStamp2Date(duitangInfo.getStarttime(), "yyyy-MM-dd") + "~" + "\n"
						+ unixtimeUtils.TimeStamp2Date(duitangInfo.getEndtime(), "yyyy-MM-dd"));
			}
			vh.place.setText(duitangInfo.getPlace());
			vh.click.setText(duitangInfo.getClick());

			// Only types "1" to "3" set an icon; any other type leaves whatever icon a recycled
			// row showed before.
			if (duitangInfo.getType().equals("1")) {
				vh.type.setBackgroundResource(R.drawable.type1);
				vh.type.setImageResource(R.drawable.sociaty_report);
			} else if (duitangInfo.getType().equals("2")) {
				vh.type.setBackgroundResource(R.drawable.type2);
				vh.type.setImageResource(R.drawable.sociaty_qiang);
			} else if (duitangInfo.getType().equals("3")) {
				vh.type.setBackgroundResource(R.drawable.type3);
				vh.type.setImageResource(R.drawable.others);
			}
			
			final ViewHolder holder = vh;
			
			holder.item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The count is raised only in the displayed text; empty or non-numeric text
					// parses as 0, so the row then shows 1.
					String num = holder.click.getText().toString();
					// a missing click count is shown as empty text
					int count = 0;
					try {
						count = Integer.parseInt(num);
					} catch (NumberFormatException e) {
					}
					Integer i = count + 1;
					holder.click.setText(i + "");
					// position was captured when this row was last bound, and each rebind sets a
					// new listener, so it always matches the item on screen.
					String type = mAdapter.getType(position);
					if (type.equals("1")) {
						Intent intent1 = new Intent(getActivity(), ActivityInfo1.class);
						intent1.putExtra("hid", mAdapter.getHid(position));
						startActivity(intent1);
					}
					else if (type.equals("2")) {
						Intent intent1 = new Intent(getActivity(), ActivityInfo2.class);
						intent1.putExtra("hid", mAdapter.getHid(position));
						startActivity(intent1);
					}
					else if (type.equals("3")) {
						Intent intent1 = new Intent(getActivity(), ActivityInfo3.class);
						intent1.putExtra("hid", mAdapter.getHid(position));
						startActivity(intent1);
					}
				}
			});
			
			return convertView;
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
		public Object getItem(int arg0) {
			return mInfos.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		}

		public void addItemLast(List<DuitangInfo> datas) {
			mInfos.addAll(datas);
		}

		/**
		 * Items are pushed onto the front one at a time, so the batch ends up reversed: adding [a,
		 * b] puts b before a at the top.
		 */
		public void addItemTop(List<DuitangInfo> datas) {
			for (DuitangInfo info : datas) {
				mInfos.addFirst(info);
			}
		}

	}

}
