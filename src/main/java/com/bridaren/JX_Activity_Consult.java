/*
 * Shows a paged list of consultation questions, where a question can be followed by a reply row,
 * and lets the user post a new question. Both network calls go through the application's shared
 * Volley queue with its session cookie. Each stores the raw response in a field and posts a
 * message to mMsgHandler, which parses it and refreshes the adapter. mList is the row store shared
 * by the parser, the submit branch and LocalAdapter, and each row is a list of strings read by
 * position. Pulling up advances curPage and appends the next page to the end.
 */
package com.bridaren;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.easemob.chatuidemo.DemoApplication;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class JX_Activity_Consult extends Activity implements View.OnClickListener {

    /**
     * Prefix joined to the relative image paths from the server, so "a/b.png" becomes hostUrl +
     * "a/b.png".
     */
    private static final String hostUrl = "http://h.campus.example/";
    /**
     * Message codes for mMsgHandler: one marks a list page as received, the other a submit reply.
     */
    private static final int MESSAGE_JsonRawDataReceived = 1;
    private static final int MESSAGE_SubmitDataComplete = 2;
    private static final String getUrl = "https://h.campus.example/index.php?g=mobile&m=carlist&a=qlist";
    private static final String putUrl = "https://h.campus.example/index.php?g=mobile&m=carlist&a=qAdd";
    private PullToRefreshListView mPullToRefreshListView;
    private LocalAdapter mAdapter;
    private ImageView back;
    private Button submit;
    private EditText content;

    private DemoApplication mApplication;
    /**
     * Row layout: question rows hold pId, content, userId, username, image path and the flag "0"
     * at positions 0 to 5. Reply rows hold five empty strings, then the Gf value, name, image path
     * and reply text at positions 5 to 8.
     */
    private ArrayList<ArrayList<String>> mList;
    private RequestQueue mRequestQueue;
    private String mCookie;
    /**
     * Raw replies kept by the Volley listeners until mMsgHandler reads them; each new reply
     * overwrites the last.
     */
    private String mJsonRawData;
    private String mJsonRawData_Submit;
    /**
     * 1-based page number sent as the curPage form field; moved up on pull-up and back down when a
     * fetch fails.
     */
    private int curPage;
    private ImageLoader imageLoader;

    /**
     * Central dispatch for both replies. Parsing and every mList change happen in this handler, so
     * the adapter always reads the list from one thread.
     */
    Handler mMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_JsonRawDataReceived:
                    ParseJsonData();
                    mAdapter.notifyDataSetChanged();
                    break;
                case MESSAGE_SubmitDataComplete:
                    Log.i("JsonString In Handler", mJsonRawData_Submit);
                    // A submit reply counts as accepted only when its status field is the string
                    // "1".
                    JSONObject jsonObject_all_Submit = JSONObject.parseObject(mJsonRawData_Submit);
                    String jsonString_status = jsonObject_all_Submit.getString("status");
                    Log.i("Submit Status InHandler", jsonString_status);
                    if (jsonString_status.equals("1")) {
                        Toast.makeText(JX_Activity_Consult.this, "提交成功", Toast.LENGTH_SHORT).show();
                        // The new row takes the poster's identity from the "jx_module" preferences
                        // instead of the server reply; missing keys become empty strings.
                        SharedPreferences pref = getSharedPreferences("jx_module", MODE_MULTI_PROCESS);
                        String userId = pref.getString("userId", "");
                        String username = pref.getString("username", "");
                        String headImage = pref.getString("headImage", "");
                        // Built in the same six-slot question layout ParseJsonData uses, with pId
                        // "0" and flag "0", so getView shows it as a question row.
                        ArrayList<String> tItem = new ArrayList<>();
                        tItem.add("0");
                        tItem.add(content.getText().toString());
                        tItem.add(userId);
                        tItem.add(username);
                        tItem.add(headImage);
                        tItem.add("0");
                        // Put at index 0 so the new question appears at the top. Later pages are
                        // appended at the end, so this row does not move when more pages load.
                        mList.add(0, tItem);
                        mAdapter.notifyDataSetChanged();
                        // The field is cleared only after its text was copied into the row.
                        content.setText("");
                    } else {
                        Toast.makeText(JX_Activity_Consult.this, "提交失败", Toast.LENGTH_SHORT).show();

                    }
                    break;

            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The queue and cookie are taken from the application before any request is built, because
        // both request types read them.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.jx_layout_consult);
        curPage = 1;
        mApplication = (DemoApplication) getApplication();
        mCookie = mApplication.getCookie();
        mRequestQueue = mApplication.getRequestQueue();
        Log.i("Cookie inGetNetData", mCookie != null ? "[set]" : "null");

        imageLoader = new ImageLoader(mRequestQueue, new BitmapCache());
        back = (ImageView) findViewById(R.id.button_consult_goback);
        back.setOnClickListener(this);
        submit = (Button) findViewById(R.id.button_consult_submit);
        submit.setOnClickListener(this);

        content = (EditText) findViewById(R.id.edit_consult_content);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.jx_consult_pulltorefresh);
        mAdapter = new LocalAdapter(this);
        // mList must exist before setAdapter below, since the adapter's getCount reads it as soon
        // as the list is attached.
        mList = new ArrayList<>();
        mPullToRefreshListView.setAdapter(mAdapter);
        // Only the bottom edge is enabled for pulling, so the pull-up handler is the one that
        // loads pages.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        PullToRefresh_Init();
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Puts a four-item row at the top, then starts the timed close of the refresh
                // indicator.
                ArrayList<String> newItem = new ArrayList<>();
                newItem.add("new title");
                newItem.add("new content");
                newItem.add("Normal");
                newItem.add("true");
                mAdapter.addFirst(newItem);
                new FinishRefresh().execute();
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Moves to the next page before fetching it. If the fetch fails, the error
                // listener moves the page back.
                curPage++;
                GetNetData();
                // The indicator is closed on a fixed delay, not when the reply arrives, so it can
                // close before the new page appears.
                JX_Activity_Consult.this.new FinishRefresh().execute();
                mAdapter.notifyDataSetChanged();
            }
        });
        // First load, fetching page 1.
        GetNetData();
    }

    /**
     * Posts the current page number and hands the reply to mMsgHandler. Rows are appended by
     * ParseJsonData, not replaced, so mList grows page by page.
     */
    public void GetNetData() {
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, getUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mJsonRawData = response;
                        Message msg = new Message();
                        msg.what = MESSAGE_JsonRawDataReceived;
                        mMsgHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Rolls back the page advanced by pull-up, so the next pull asks for the same page
                // again. For example, page 3 fails, curPage returns to 2, and the next pull
                // requests 3. It never goes below 1.
                if (curPage > 1) {
                    curPage--;
                }
                Toast.makeText(JX_Activity_Consult.this, "获取失败", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // Read when Volley builds the body, so it carries curPage as it stands at send
                // time.
                map.put("curPage", curPage + "");
                Log.i("map", "map" + map);
                return map;
            }

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                Log.d("home", "Cookie In getHeaders :" + (mCookie != null ? "[set]" : "null"));
                // Sends the session cookie from the application so the server can identify the
                // user. Both requests send the same header.
                headers.put("Cookie", mCookie);
                return headers;
            }
        };
        mRequestQueue.add(mStringRequest);

    }

    /**
     * Turns the stored page reply into rows and appends them to mList. It runs only from
     * mMsgHandler, which calls notifyDataSetChanged afterwards.
     */
    public void ParseJsonData() {
        Log.i("JsonString In Parse", mJsonRawData);
        JSONObject jsonObject_all;
        try {
            // A reply that is not valid JSON becomes null here and is treated the same as a failed
            // status below.
            jsonObject_all = JSONObject.parseObject(mJsonRawData);
        } catch (Exception e) {
            jsonObject_all = null;
        }
        String jsonString_status = jsonObject_all != null ? jsonObject_all.getString("status") : null;
        Log.i("Json Status In Parse", String.valueOf(jsonString_status));

        // Comparing from the literal keeps a null status in the failure branch.
        if ("1".equals(jsonString_status)) {
            JSONArray jsonArray_qrolist = JSONObject.parseArray(jsonObject_all.getString("qrolist"));
            Log.i("CarListSize In Parse", jsonArray_qrolist.size() + "");
            // An empty page means the end of the list. curPage is not rolled back here, so each
            // further pull asks for a later page.
            if (jsonArray_qrolist.size() == 0) {
                Toast.makeText(this, "没有更多内容", Toast.LENGTH_SHORT).show();
            } else {
                for (int i = 0; i < jsonArray_qrolist.size(); i++) {
                    JSONObject tJsonObject = jsonArray_qrolist.getJSONObject(i);
                    String pId = tJsonObject.getString("pId");
                    String content = tJsonObject.getString("content");
                    String userId = tJsonObject.getString("userid");
                    String username = tJsonObject.getString("username");
                    String img = tJsonObject.getString("img");
                    ArrayList<String> tItem = new ArrayList<>();
                    tItem.add(pId);
                    tItem.add(content);
                    tItem.add(userId);
                    // An empty name is replaced with a placeholder label before display; a null
                    // name is not checked here.
                    if (username.equals("")) {
                        tItem.add("<未命名用户>");
                    }
                    else
                        tItem.add(username);
                    tItem.add(img);
                    Log.i("Gf InParse", tJsonObject.containsKey("Gf") + "");
                    // Flag slot at position 5; "0" makes getItemViewType pick the question layout.
                    tItem.add("0");
                    mList.add(tItem);
                    // A question that carries a Gf key gets its reply as a separate row right
                    // after it. The reply row is drawn with the reply layout only when its Gf
                    // value is "1".
                    if (tJsonObject.containsKey("Gf")) {
                        ArrayList<String> tItem_Gf = new ArrayList<>();
                        String gf = tJsonObject.getString("Gf");
                        String gname = tJsonObject.getString("Gname");
                        String gImg = tJsonObject.getString("G_img");
                        String gContent = tJsonObject.getString("Gcontent");
                        // Five empty slots pad the reply row, so its Gf value lands at position 5,
                        // the same slot getItemViewType checks on every row.
                        tItem_Gf.add("");
                        tItem_Gf.add("");
                        tItem_Gf.add("");
                        tItem_Gf.add("");
                        tItem_Gf.add("");
                        tItem_Gf.add(gf);
                        tItem_Gf.add(gname);
                        tItem_Gf.add(gImg);
                        tItem_Gf.add(gContent);
                        mList.add(tItem_Gf);
                    }
                }
                Log.i("mList after Parse", mList.toString());
            }
        } else {
            Log.i("Consult Refresh Failed", String.valueOf(jsonString_status));
            Toast.makeText(this, "获取失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets the hint text for both edges. The first proxy covers the top edge and the second covers
     * the bottom edge.
     */
    private void PullToRefresh_Init() {
        ILoadingLayout startLabels = mPullToRefreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时显示的内容
        startLabels.setReleaseLabel("放开刷新...");// 下拉到一定距离时显示的内容
        startLabels.setRefreshingLabel("加载中...");// 刷新时显示的内容


        ILoadingLayout endLabels = mPullToRefreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新...");// 刚上拉时显示的内容
        endLabels.setReleaseLabel("放开刷新...");// 上拉到一定距离时显示的内容
        endLabels.setRefreshingLabel("加载中...");// 刷新时显示的内容
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.button_consult_goback:
                finish();
                break;
            case R.id.button_consult_submit:
                // Empty input sends nothing; whitespace-only text is still sent.
                if (!content.getText().toString().equals("")) {
                    SubmitData();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Posts the text field's contents. The success row is built in mMsgHandler, not here, so it is
     * added only when the server returns status "1".
     */
    public void SubmitData() {
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, putUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mJsonRawData_Submit = response;
                        Message msg = new Message();
                        msg.what = MESSAGE_SubmitDataComplete;
                        mMsgHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the text stays in the field, so the user can send it again.
                Toast.makeText(JX_Activity_Consult.this, "提交失败", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // The text is read when Volley builds the request body, not when the button was
                // pressed.
                map.put("content", content.getText().toString());

                return map;
            }
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                Log.d("home", "Cookie In getHeaders :" + (mCookie != null ? "[set]" : "null"));
                headers.put("Cookie", mCookie);
                return headers;
            }
        };
        mRequestQueue.add(mStringRequest);
    }

    /**
     * Draws mList rows, choosing a layout per row from the flag at position 5. It owns no data of
     * its own; addFirst and addLast change the activity's mList directly, and callers must call
     * notifyDataSetChanged afterwards.
     */
    class LocalAdapter extends BaseAdapter {
        private static final int TYPE_NORMAL = 1;
        private static final int TYPE_SMALL = 2;
        private static final int TYPE_NORMAL_START = 0;
        private static final int TYPE_MAX_COUNT = 3;
        private LayoutInflater mInflater;

        public LocalAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public void addFirst(ArrayList<String> item) {
            mList.add(0, item);
        }

        public void addLast(ArrayList<String> item) {
            mList.add(item);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids move when a row is inserted at the top.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Returns TYPE_NORMAL for reply rows, whose flag is "1", and TYPE_NORMAL_START for
            // everything else. Every row must have at least six items, or get(5) throws.
            int type = TYPE_NORMAL_START;
            if (mList.get(position).get(5).equals("1"))
                type = TYPE_NORMAL;
            else
                type = TYPE_NORMAL_START;

            return type;
        }

        @Override
        public int getViewTypeCount() {
            // Must be greater than every value getItemViewType returns, because ListView uses
            // those values as indices into its recycled-view pools.
            return TYPE_MAX_COUNT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            int type = getItemViewType(position);


            // Views are inflated only when none can be recycled. The ListView passes back only
            // views of the same type, so a tag's holder always matches the chosen layout.
            if (convertView == null) {
                viewHolder = new ViewHolder();

                switch (type) {
                    case TYPE_NORMAL_START:
                        convertView = mInflater.inflate(R.layout.jx_consult_list_item_normal_start, null);
                        viewHolder.name = (TextView) convertView.findViewById(R.id.text_consult_item_name);
                        viewHolder.content = (TextView) convertView.findViewById(R.id.text_consult_item_content);
                        viewHolder.img = (NetworkImageView) convertView.findViewById(R.id.image_consult_img);
                        break;
                    case TYPE_NORMAL:
                        convertView = mInflater.inflate(R.layout.jx_consult_list_item_normal, null);
                        viewHolder.name = (TextView) convertView.findViewById(R.id.text_consult_item_name);
                        viewHolder.content = (TextView) convertView.findViewById(R.id.text_consult_item_content);
                        viewHolder.img = (NetworkImageView) convertView.findViewById(R.id.image_consult_img);
                        break;
                    case TYPE_SMALL:
                        convertView = mInflater.inflate(R.layout.jx_consult_list_item_small, null);
                        viewHolder.name = (TextView) convertView.findViewById(R.id.text_consult_item_title);
                        viewHolder.content = (TextView) convertView.findViewById(R.id.text_consult_item_content);
                        break;
                }
                // The holder is stored on the view so recycled rows skip the findViewById lookups.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Log.i("Position InGetView", "" + position);
            // Reply rows read the name, text and image from positions 6 to 8; question rows read
            // them from 3, 1 and 4.
            if (mList.get(position).get(5).equals("1")) {
                viewHolder.name.setText(mList.get(position).get(6));
                viewHolder.content.setText(mList.get(position).get(8));
                // A resource id of 0 means no placeholder image is shown while loading or after an
                // error.
                viewHolder.img.setDefaultImageResId(0);
                viewHolder.img.setErrorImageResId(0);

                // The image path from the row is joined to hostUrl, and Volley's loader fetches it
                // through the BitmapCache.
                viewHolder.img.setImageUrl(hostUrl + mList.get(position).get(7), JX_Activity_Consult.this.imageLoader);
            } else {
                viewHolder.name.setText(mList.get(position).get(3));
                viewHolder.content.setText(mList.get(position).get(1));
                viewHolder.img.setDefaultImageResId(0);
                viewHolder.img.setErrorImageResId(0);
                viewHolder.img.setImageUrl(hostUrl + mList.get(position).get(4), JX_Activity_Consult.this.imageLoader);
            }

            return convertView;
        }

        class ViewHolder {
            TextView name;
            TextView content;
            NetworkImageView img;
        }

    }

    /**
     * Waits half a second off the main thread, then closes the pull indicator on the main thread,
     * because onRefreshComplete has to run there.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Short delay before the refresh indicator is closed.
                Thread.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Called after the delay whether or not the network reply has arrived yet.
            mPullToRefreshListView.onRefreshComplete();
            super.onPostExecute(result);
        }

    }

}
