/*
 * Shows a paged list of hot messages for one campus and keeps loading pages as the user scrolls.
 * onCreate sets up the title bar, a footer row and the scroll and pull-to-refresh listeners, then
 * calls refresh(). refresh() starts a worker thread that fetches one page as JSON, and intList()
 * turns it into row maps and posts a SUCCESS, NO_MORE_PAGE or FAIL message. The handler applies
 * that result on the thread that created it: it appends rows to mData, rebuilds the adapter and
 * advances pageIndex. The loading, hasMorePages and pageIndex fields are shared between the scroll
 * listener, the worker thread and the handler, and they decide when the next page may be
 * requested.
 */
package com.bridaren;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.adapters.CampusMessageListAdapter;
import com.bridaren.common.JsonData;
import com.bridaren.common.Utils;
import com.bridaren.view.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampusHotMessageActivity extends ParentActivity {

    private ImageView title_function;
    private TextView title_text, title_option;
    private ImageView title_return;

    private SharedPreferences preferences;

    /**
     * Intent extra keys; onCreate reads the campus id under ID and the title text under CAMP_NAME.
     */
    private String ID = "id";
    private String IMG = "img";
    private String THUMB_IMG = "thumb_img";
    private String CAMP_NAME = "camp_name";
    private String FOUNDER_NAME = "founder_name";
    private String TEL = "tel";
    private String CAMP_CONTENT = "camp_content";
    private String ADDTIME = "addtime";
    private String TSUM = "Tsum";
    private String JOINSTATUS = "JoinStatus";
    private String TSTATUS = "Tstatus";
    /**
     * Rows from every page loaded so far, in page order; the item click handler indexes it at pos
     * - 1.
     */
    private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
    private Context context;
    private String campus_id;
    private MyListView campus_hot_message_list;
    private LinearLayout campus_hot_message_progress_layout;
    private TextView campus_message_commit;

    /**
     * Set on each scroll event and compared with mData.size() to decide whether the user has
     * reached the end of the list.
     */
    private int lastItemIndex;
    /**
     * True from refresh() until the handler receives a result, so an idle scroll cannot start a
     * second load of the same page.
     */
    private boolean loading;

    private String path;
    /**
     * Static, so the value is shared by every instance of this activity; onCreate and
     * pull-to-refresh reset it to 1.
     */
    private static int pageIndex = 1;// 第一次加载第一页
    /**
     * Cleared by intList when a page has fewer than 10 rows or none; once false, the scroll
     * listener stops requesting pages.
     */
    private static boolean hasMorePages = true;
    private View getMoreView;
    private TextView getMoreText;
    private ProgressBar getMoreProgressBar;

    private JsonData jsonData;

    /**
     * Message codes the worker thread posts to the handler.
     */
    private final int SUCCESS = 1;
    private final int NO_MORE_PAGE = 2;
    private final int FAIL = 0;
    private CampusMessageListAdapter mAdapter;

    private String json = null;
    /**
     * The handler is created while the activity is being constructed, so it runs messages on that
     * thread, which is where the view updates below must happen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FAIL:
                    loading = false;
                    campus_hot_message_progress_layout.setVisibility(View.GONE);
                    campus_hot_message_list.onRefreshComplete();
                    Toast.makeText(context, "网络有问题哦，请稍后再试╮(╯﹏╰）╭", Toast.LENGTH_LONG).show();
                    break;
                case SUCCESS:
                    loading = false;
                    // msg.obj is the list of row maps built by intList for one page, appended
                    // after the rows already shown.
                    mData.addAll((List<Map<String, Object>>) msg.obj);
                    campus_hot_message_progress_layout.setVisibility(View.GONE);
                    // The rows carry name, addtime and content but no image, which is the adapter's
                    // drive-feedback layout.
                    mAdapter = new CampusMessageListAdapter(context, (List) mData, false);
                    mAdapter.setDriveFeedback(true);
                    campus_hot_message_list.setAdapter(mAdapter);

                    // A short last page arrives as SUCCESS with hasMorePages already false, so the
                    // footer shows the end text here instead of in NO_MORE_PAGE.
                    if (!hasMorePages) {
                        getMoreText.setText("没有更多了");
                        getMoreProgressBar.setVisibility(View.GONE);
                    }

                    campus_hot_message_list.onRefreshComplete();
                    campus_hot_message_list.setVisibility(View.VISIBLE);
                    // Scrolls back near the row that was last visible before the new adapter was
                    // set.
                    campus_hot_message_list.setSelection(lastItemIndex + 1); // 设置选中项

                    campus_hot_message_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1,
                                                int pos, long arg3) {

                            // Positions are shifted by one against mData, so pos 1 opens mData[0];
                            // with 10 rows, pos 10 opens the last row.
                            if (pos <= mData.size()) {
                                Intent intent = new Intent(context,
                                        CampusMessageDetailActivity.class);
                                intent.putExtra("message_id", mData.get(pos - 1)
                                        .get("id").toString());
                                intent.putExtra("campus_id", mData.get(pos - 1)
                                        .get("campid").toString());

                                // Hands the whole row map to the detail screen through a shared
                                // static field, alongside the two id extras.
                                Utils.messageData = mData.get(pos - 1);
                                startActivity(intent);
                            }
                        }

                    });

                    // While more pages remain, the footer hides again after a page is shown, and
                    // refresh() makes it visible at the start of the next load.
                    if (hasMorePages) {
                        getMoreView.setVisibility(View.GONE);
                        getMoreText.setText("加载更多...");
                        getMoreProgressBar.setVisibility(View.VISIBLE);
                    }
                    // Advanced only after a page is shown, so the next refresh() asks for the
                    // following page; a failed load keeps the same page number and can be retried.
                    pageIndex++;
                    break;
                // Sent when the server returns an empty array, which also resets pageIndex to 1 in
                // intList.
                case NO_MORE_PAGE:
                    loading = false;
                    campus_hot_message_progress_layout.setVisibility(View.GONE);
                    campus_hot_message_list.onRefreshComplete();
                    getMoreText.setText("没有更多了");
                    getMoreProgressBar.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }

        ;
    };

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPause so the Umeng analytics library records this screen's session.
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
        setContentView(R.layout.activity_campus_hot_message);
        context = this;
        // The campus id arrives under the "id" extra and is sent with both the page requests and
        // the new-message screen.
        campus_id = getIntent().getStringExtra(ID);

        title_return = (ImageView) findViewById(R.id.title_return);
        title_return.setVisibility(View.VISIBLE);
        title_return.setImageResource(R.drawable.return_button);
        title_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText(getIntent().getStringExtra(CAMP_NAME));
        title_option = (TextView) findViewById(R.id.title_option);
        title_option.setVisibility(View.INVISIBLE);
        title_function = (ImageView) findViewById(R.id.title_function);
        title_function.setVisibility(View.INVISIBLE);

        campus_hot_message_list = (MyListView) findViewById(R.id.campus_hot_message_list);
        campus_hot_message_progress_layout = (LinearLayout) findViewById(R.id.campus_hot_message_progress_layout);

        campus_message_commit = (TextView) findViewById(R.id.campus_hot_message_commit);
        // Opens the reply screen with "new" set, passing this campus id.
        campus_message_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(
                        CampusHotMessageActivity.this,
                        CampusReplyActivity.class);
                intent.putExtra("new", true);
                intent.putExtra("campus_id", campus_id);
                startActivity(intent);

            }
        });

        getMoreView = LayoutInflater.from(context).inflate(
                R.layout.list_get_more, null);
        getMoreText = (TextView) getMoreView.findViewById(R.id.getMoreText);
        getMoreText.setText("加载更多...");
        getMoreProgressBar = (ProgressBar) getMoreView
                .findViewById(R.id.getMoreProgressBar);
        getMoreProgressBar.setVisibility(View.VISIBLE);
        // The paging state is reset here as well as in pull-to-refresh because the static values
        // may still hold a previous screen's state.
        hasMorePages = true;
        pageIndex = 1;
        getMoreView.setVisibility(View.VISIBLE);
        campus_hot_message_list.addFooterView(getMoreView);
        campus_hot_message_list.setSelected(true);
        campus_hot_message_list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // With first visible 3 and 9 rows visible, lastItemIndex is 10, which matches
                // mData.size() after one full page of 10 rows.
                lastItemIndex = firstVisibleItem + visibleItemCount - 2;
                campus_hot_message_list.setFirstItemIndex(firstVisibleItem);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when scrolling has stopped at the end, more pages
                // remain and no load is already running.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && lastItemIndex == mData.size()
                        && hasMorePages == true && !loading) {
                    refresh();
                }
            }
        });

        campus_hot_message_list
                .setonRefreshListener(new MyListView.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Pull-to-refresh restarts at page 1 and empties mData, so the adapter
                        // built on SUCCESS shows only fresh rows.
                        getMoreText.setText("加载更多...");
                        getMoreProgressBar.setVisibility(View.VISIBLE);
                        hasMorePages = true;
                        pageIndex = 1;
                        getMoreView.setVisibility(View.VISIBLE);
                        mData.clear();
                        refresh();
                    }
                });
        mData.clear();
        refresh();
    }

    /**
     * Shows the footer and fetches the page held in pageIndex on a new thread; the result reaches
     * the UI only through handler messages.
     */
    private void refresh() {
        getMoreView.setVisibility(View.VISIBLE);
        // Set before the thread starts, so the scroll listener sees a load in progress straight
        // away.
        loading = true;

        preferences = context.getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.getActiveNetworkInfo();

        new Thread() {
            public void run() {
                // pageIndex is read when the thread runs, so the handler's increment from the
                // previous page must already have happened.
                String path = Utils.UrlPrefix
                        + "/index.php?g=mobile&m=camp&a=camp_newslist&hot=hot"
                        + "&campid=" + campus_id + "&curPage=" + pageIndex;
                Log.v("@@@@@@", "path: " + path);
                jsonData = new JsonData(path);
                json = jsonData.getJson();
                intList(json);
            }
        }.start();
    }

    /**
     * Runs on the worker thread: parses one page and posts exactly one message, FAIL for a null
     * body, a status other than 1, bad JSON or a null value.
     */
    private void intList(String json) {
        ArrayList<Map<String, Object>> moreData = new ArrayList<Map<String, Object>>();

        if (json != null) {
            Log.v("Kite", "campusMessage json is " + json);
            try {
                JSONObject jsonObject = new JSONObject(json);
                int status = jsonObject.getInt("status");
                if (status == 1) {
                    JSONArray campusArray = jsonObject
                            .getJSONArray("camp_newslist");
                    // The page size is taken to be 10, so 7 rows mark the last page while a full
                    // 10 allow another request.
                    if (campusArray.length() < 10) {
                        hasMorePages = false;
                    }
                    for (int i = 0; i < campusArray.length(); i++) {
                        JSONObject curObject = campusArray.getJSONObject(i);
                        Map<String, Object> temp = new HashMap<String, Object>();
                        temp.put("id", curObject.get("id"));
                        temp.put("userid", curObject.getInt("userid"));
                        temp.put("campid", curObject.getInt("campid"));
                        // addtime is read as whole seconds and stored as display text, not as a
                        // number.
                        temp.put("addtime", getTime(curObject.getInt("addtime")));
                        temp.put("content", curObject.getString("content"));
                        temp.put("Tsum", curObject.getInt("Tsum"));
                        temp.put("name", curObject.getString("name"));
                        moreData.add(temp);
                    }
                    if (!moreData.isEmpty()) {
                        handler.obtainMessage(SUCCESS, moreData).sendToTarget();
                    } else {
                        // An empty page ends paging and resets the page number, so a later
                        // pull-to-refresh starts again at page 1.
                        pageIndex = 1;
                        hasMorePages = false;
                        handler.sendEmptyMessage(NO_MORE_PAGE);
                    }
                } else {
                    handler.sendEmptyMessage(FAIL);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(FAIL);
            } catch (NullPointerException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(FAIL);
            }
        } else {
            handler.sendEmptyMessage(FAIL);
        }
    }

    private Date getDateFromSeconds(double seconds) {
        // Seconds become epoch milliseconds, for example 1.5 gives 1500.
        long curTime = (long) (seconds * 1000);
        Date curDate = new Date(curTime);
        return curDate;
    }

    /**
     * @param seconds 秒数
     * @return 返回显示在屏幕上显示的时间
     */
    private String getTime(double seconds) {

        String time = null;

        // 获取当前时间
        Date curDate = getDateFromSeconds(System.currentTimeMillis() / 1000.0);
        int curYear = curDate.getYear();
        int curMonth = curDate.getMonth();
        int curDay = curDate.getDate();
        int curSecond = curDate.getSeconds();


        // 需要转换时间。
        Date date = getDateFromSeconds(seconds);
        int year = date.getYear();
        int month = date.getMonth();
        int day = date.getDate();
        int second = date.getSeconds();

        // 开始转换时间
        // 如果 是今天
        if (curYear == year && curMonth == month && curDay == day) {
            // 如果 不到一小时
            long minutes = (curDate.getTime() - date.getTime()) / 60000;
            if (minutes < 60) {
                if (minutes <= 0) {
                    time = "刚刚";
                } else {
                    // The elapsed minutes are counted from the two instants. Now 14:05 and
                    // posted 13:59 gives "6分钟前".
                    time = new StringBuilder(String.valueOf(minutes)).append("分钟前").toString();
                }
            } else {
                // Hours are whole hours, rounded down: 150 minutes gives "2小时前".
                time = new StringBuilder(String.valueOf(minutes / 60)).append("小时前").toString();
            }
        } else {
            // Any post outside today, including one from late yesterday, shows its date, such as
            // 2020-03-05 for the 5th of March.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            time = sdf.format(date);
        }

        return time;
    }
}
