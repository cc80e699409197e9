/*
 * Shows a paged, pull-to-refresh list of activities loaded as JSON from a server, one row per
 * activity. Pulling down calls onRefresh and scrolling to the end calls onLoadMore; both go
 * through AddItemToContainer, which starts a ContentTask for one page. The task fetches that page
 * on a background thread through the application's Volley queue, blocking on a future, and parses
 * it into DuitangInfo items. Back on the UI thread it appends them to the StaggeredAdapter and
 * stops the list's refresh or load-more indicator. The fragment keeps one current task and the
 * current page number, and starts a new request only while the current task is not running.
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

public class ActivityListFrg2 extends Fragment implements View.OnClickListener, XListView.IXListViewListener {
    private XListView mAdapterView = null;
    private StaggeredAdapter mAdapter = null;
    /**
     * Page number last requested: the first load uses 1, refresh resets it to 1, and each
     * load-more increments it before requesting.
     */
    private int currentPage = 1;
    private ImageFetcher mImageFetcher;
    private int page=1;
    private DemoApplication mApplication;

    /**
     * Set from the global singleton on every fetch and read by the request's getHeaders to send as
     * the Cookie header.
     */
    private String mCookie;
    private RequestQueue mRequestQueue;

    /**
     * This first task is never executed, so its status stays PENDING and the first
     * AddItemToContainer call goes ahead; each request replaces it with a new task.
     */
    ContentTask task = new ContentTask(getActivity(), 2);
    ImageViewUtils imageViewUtls = new ImageViewUtils();
    UnixTimeUtils unixtimeUtils = new UnixTimeUtils();

    /**
     * Starts a fetch of the given page unless the current task is running, in which case the call
     * does nothing. A new ContentTask is built each time because an AsyncTask can execute only
     * once; type 1 finishes as a refresh and type 2 as a load-more.
     */
    private void AddItemToContainer(int pageindex, int type) {
        if (task.getStatus() != AsyncTask.Status.RUNNING) {
            // Sort type and order are fixed and only the page varies; for example, pageindex 3
            // ends the URL with curPage=3.
            String url = "http://h.society.example/index.php?g=mobile&m=club&a=activity_square&sort_type=1&order=2&curPage="
                    + pageindex;
            Log.d("MainActivity", "current url:" + url);
            task = new ContentTask(getActivity(), type);
            task.execute(url);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The lookup happens here because onCreateView has already inflated the layout that holds
        // the list.
        mAdapterView = (XListView) getView().findViewById(R.id.list);
        mAdapterView.setPullLoadEnable(true);
        mAdapterView.setXListViewListener(this);

        mAdapter = new StaggeredAdapter(getActivity(), mAdapterView);
        mImageFetcher = new ImageFetcher(getActivity(), 240);
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);
        mImageFetcher.setExitTasksEarly(false);
        mAdapterView.setAdapter(mAdapter);
        // The initial page loads as type 2, so its completion stops the load-more indicator rather
        // than the refresh one.
        AddItemToContainer(currentPage, 2);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.act_pull_to_refresh_sample, container, false);
        return view;
    }

    public void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {
    }

    @Override
    public void onRefresh() {
        // While a fetch runs, the pull is dropped and the indicator is stopped at once so it does
        // not keep spinning.
        if (task.getStatus() == AsyncTask.Status.RUNNING) {
            mAdapterView.stopRefresh();
            return;
        }
        // The rows are emptied before refetching, so the page appended in onPostExecute replaces
        // the old content instead of adding to it.
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
        AddItemToContainer(currentPage = 1, 1);
    }

    @Override
    public void onLoadMore() {
        if (task.getStatus() == AsyncTask.Status.RUNNING) {
            mAdapterView.stopLoadMore();
            return;
        }
        // Pre-increment: after the first load of page 1, the first load-more requests page 2.
        AddItemToContainer(++currentPage, 2);
    }


    private class ContentTask extends AsyncTask<String, Integer, List<DuitangInfo>> {

        private Context mContext;
        /**
         * 1 means the fetch came from a refresh and 2 from a load-more; it picks which indicator
         * onPostExecute stops.
         */
        private int mType = 1;

        public ContentTask(Context context, int type) {
            super();
            mContext = context;
            mType = type;
        }

        @Override
        protected List<DuitangInfo> doInBackground(String... params) {
            List<DuitangInfo> newList = null;
            try {
                newList = parseNewsJSON(params[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return newList;
        }

        @Override
        protected void onPostExecute(List<DuitangInfo> result) {
            super.onPostExecute(result);

            // Cancel refreshing.
            if (mType == 1) {
                // Items are appended at the end; for a refresh the adapter was already cleared, so
                // the list holds only the new page.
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
            super.onPreExecute();
        }

        /**
         * Queues a GET carrying the cookie header and waits for the body. Items are produced only
         * when the JSON has status 1. Any other status, a JSON error, an interruption or a failed
         * request returns the items parsed so far, which may be none. Null fields become 0 or "".
         */
        public List<DuitangInfo> parseNewsJSON(String url) throws IOException {
            //获取RequestQueue对象实例
            mApplication = (DemoApplication) getActivity().getApplication();
            mRequestQueue = mApplication.getRequestQueue();
            // Read on every call, so a cookie changed in the singleton applies from the next page
            // on.
            mCookie = SingletonGlobalVariable_Society.getInstance().getTempCookie();
            Log.i("getNetData in apply","true");

            List<DuitangInfo> newsList = new ArrayList<DuitangInfo>();

            // The future serves as both the success and the error listener, so get() returns the
            // body or throws once Volley delivers either.
            RequestFuture<String> future = RequestFuture.newFuture();
            StringRequest request = new StringRequest(url, future, future) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    Log.i("apply","Cookie in getHeaders");
                    // Volley calls getHeaders when it sends the request, which is after mCookie
                    // has been set above.
                    headers.put("Cookie",mCookie);
                    return headers;
                }
            };

            RequestQueue requestQueue= mRequestQueue;
            requestQueue.add(request);

            try {
                // No timeout is given, so the background thread waits until Volley answers; an
                // error response surfaces as ExecutionException.
                String json = future.get();
                Log.i("json","json"+json);


                try {
                    if (json != null) {
                        JSONObject newsObject = new JSONObject(json);


                        Integer status = newsObject.getInt("status");
                        if (status == 1) {

                            JSONArray newsInfoLeftArray = newsObject
                                    .getJSONArray("activity_list");
                            for (int i = 0; i < newsInfoLeftArray.length(); i++) {
                                JSONObject newsInfoLeftObject = newsInfoLeftArray
                                        .getJSONObject(i);
                                DuitangInfo newsInfo1 = new DuitangInfo();

                                newsInfo1.setHid(newsInfoLeftObject.isNull("hid") ? 0
                                        : newsInfoLeftObject.getInt("hid"));
                                newsInfo1.setType(newsInfoLeftObject.isNull("type") ? ""
                                        : newsInfoLeftObject.getString("type"));
                                newsInfo1.setName(newsInfoLeftObject.isNull("name") ? ""
                                        : newsInfoLeftObject.getString("name"));
                                newsInfo1
                                        .setImg(newsInfoLeftObject.isNull("img") ? ""
                                                : "http://h.society.example/" + newsInfoLeftObject.getString("img"));
                                newsInfo1.setStarttime(newsInfoLeftObject.isNull("starttime") ? ""
                                        : newsInfoLeftObject.getString("starttime"));
                                newsInfo1.setEndtime(newsInfoLeftObject.isNull("endtime") ? ""
                                        : newsInfoLeftObject.getString("endtime"));
                                newsInfo1.setPlace(newsInfoLeftObject.isNull("place") ? ""
                                        : newsInfoLeftObject.getString("place"));
                                // The click count is read from the key "clik" and kept as a string
                                // for display.
                                newsInfo1.setClick(newsInfoLeftObject.isNull("clik") ? ""
                                        : newsInfoLeftObject.getString("clik"));


                                newsList.add(newsInfo1);}
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (InterruptedException e) {
            } catch (ExecutionException e) {
            }
            return newsList;


        }
    }

    /**
     * Backs the list with a LinkedList of DuitangInfo in display order; the fragment's tasks feed
     * it and its rows open detail screens.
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

        /**
         * Does not notify the view; callers must call notifyDataSetChanged, as onRefresh does.
         */
        public void clear() {
            mInfos.clear();
        }

        public boolean isEnabled(int i) {
            return true;
        }


        /**
         * Reuses recycled rows by keeping their child views in a ViewHolder stored as the row's
         * tag, so findViewById runs only for newly inflated rows.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            DuitangInfo duitangInfo = mInfos.get(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.infos_list,null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.news_pic);
                holder.type=(ImageView)convertView.findViewById(R.id.type);
                holder.name=(TextView)convertView.findViewById(R.id.name);
                holder.time=(TextView)convertView.findViewById(R.id.time);
                holder.place=(TextView)convertView.findViewById(R.id.place);
                holder.click=(TextView)convertView.findViewById(R.id.click);
                holder.item = (LinearLayout) convertView.findViewById(R.id.item);


                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            imageViewUtls.displayImage(getActivity(), duitangInfo.getImg(),holder.imageView);
            holder.name.setText(duitangInfo.getName());
            // Start and end are Unix timestamp strings in which "0" means unset. Only an end shows
            // the end date, only a start shows the start date, and both "0" shows nothing. When
            // both are set, the text is "start~" and the end date on a second line, each formatted
            // as yyyy-MM-dd.
            if(duitangInfo.getStarttime().equals("0")&&!duitangInfo.getEndtime().equals("0")){
                holder.time.setText(unixtimeUtils.TimeStamp2Date(duitangInfo.getEndtime(),"yyyy-MM-dd"));
            }
            else if(!duitangInfo.getStarttime().equals("0")&&duitangInfo.getEndtime().equals("0")){
                holder.time.setText(unixtimeUtils.TimeStamp2Date(duitangInfo.getStarttime(),"yyyy-MM-dd"));
            }
            else if(duitangInfo.getStarttime().equals("0")&&duitangInfo.getEndtime().equals("0")){
                holder.time.setText("");
            }
            else{
                holder.time.setText( unixtimeUtils.TimeStamp2Date(duitangInfo.getStarttime(),"yyyy-MM-dd") + "~\n"+unixtimeUtils.TimeStamp2Date(duitangInfo.getEndtime(),"yyyy-MM-dd"));
            }

            holder.place.setText(duitangInfo.getPlace());
            holder.click.setText(duitangInfo.getClick());


            int type;
            // Types "1", "2" and "3" each set a background and an icon; any other value leaves the
            // type view as it already was.
            if ( duitangInfo.getType().equals("1"))
            { type=R.drawable.type1;
                int typeimage=R.drawable.sociaty_report;
                holder.type.setBackgroundResource(type);
                holder.type.setImageResource(typeimage);}
            else if( duitangInfo.getType().equals("2"))
            { type=R.drawable.type2;
                int typeimage=R.drawable.sociaty_qiang;
                holder.type.setBackgroundResource(type);
                holder.type.setImageResource(typeimage);}
            else if( duitangInfo.getType().equals("3")) {
                type = R.drawable.type3;
                int typeimage=R.drawable.others;
                holder.type.setBackgroundResource(type);
                holder.type.setImageResource(typeimage);
            }

            // A final copy is needed so the anonymous listener can reach this row's views.
            final ViewHolder holder1 = holder;
            holder.item.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Raises only the displayed count: "7" becomes "8" and empty text counts as 0.
                    // The stored item is not changed, so rebinding the row shows the stored value
                    // again.
                    String index_click = holder1.click.getText().toString();
                    Integer int_click = index_click.isEmpty() ? 0 : Integer.parseInt(index_click);
                    int_click += 1;
                    holder1.click.setText("" + int_click);
                    // Type and hid are read from the adapter at the position bound to this row.
                    // The type picks one of three detail activities, which receives the hid as the
                    // "hid" extra; any other type opens nothing.
                    String type = ActivityListFrg2.this.mAdapter.getType(position);
                    if (type.equals("1")) {
                        Intent intent = new Intent(ActivityListFrg2.this.getActivity(), ActivityInfo1.class);
                        intent.putExtra("hid", ActivityListFrg2.this.mAdapter.getHid(position));
                        startActivity(intent);
                    } else if (type.equals("2")) {
                        Intent intent = new Intent(ActivityListFrg2.this.getActivity(), ActivityInfo2.class);
                        intent.putExtra("hid", ActivityListFrg2.this.mAdapter.getHid(position));
                        startActivity(intent);
                    } else if (type.equals("3")) {
                        Intent intent = new Intent(ActivityListFrg2.this.getActivity(), ActivityInfo3.class);
                        intent.putExtra("hid", ActivityListFrg2.this.mAdapter.getHid(position));
                        startActivity(intent);
                    }
                }
            });
            return convertView;
        }

        public int getHid(int i) {
            return mInfos.get(i).getHid();
        }

        public String getType(int i) {
            return mInfos.get(i).getType();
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
            // Every row reports id 0.
            return 0;
        }

        /**
         * Appends in the given order after the existing items.
         */
        public void addItemLast(List<DuitangInfo> datas) {
            mInfos.addAll(datas);
        }

        /**
         * Each item is put first one at a time, so the batch ends up reversed: adding [a, b] to
         * [x] gives [b, a, x].
         */
        public void addItemTop(List<DuitangInfo> datas) {
            for (DuitangInfo info : datas) {
                mInfos.addFirst(info);
            }
        }

        /**
         * Caches a row's child views so getView can rebind without looking them up again.
         */
        class ViewHolder {
            ImageView type;
            ImageView imageView;
            TextView name;
            TextView time;
            TextView place;
            TextView click;
            LinearLayout item;
        }
    }

}
