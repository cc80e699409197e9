/*
 * Shows the user's saved notifications and news items in a pull-to-refresh list, opens an item's
 * detail screen on tap, and removes an item after a confirmed long press. getData loads rows in
 * one of two ways. With an active network it calls the server on a worker thread and caches the
 * raw reply in SharedPreferences; without one it parses that cache on the UI thread. Both paths
 * end by sending what 1 or 0 to handler, which rebinds the list or shows the empty view. mData is
 * the shared row list, and each row map's "type" value ("1" notification, "2" news) decides which
 * detail screen and which delete call are used.
 */
package com.bridaren;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.adapters.MyfavAdapter;
import com.bridaren.common.JsonData;
import com.bridaren.common.MessageImplementation;
import com.bridaren.common.SocialImpletation;
import com.bridaren.common.Utils;
import com.bridaren.interfaces.MessageInterfaces;
import com.bridaren.interfaces.SocialInterface;
import com.bridaren.view.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 我的-》收藏界面
 * @function 显示我的收藏
 *
 */

@SuppressLint("HandlerLeak")
public class MyfavActivity extends ParentActivity {

    /**
     * Set to this activity in onCreate and used for intents, the adapter and SharedPreferences.
     */
    private Context context;
    private ImageView title_return,title_function;
    private TextView title_text,myfav_none;
    private MyfavAdapter mAdapter;
    /**
     * Rows backing the list, in list order minus one: the click listeners index it with position -
     * 1.
     */
    private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
    private MyListView myfav_list;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Last reply or cached string; written by the worker thread on the network path and by the UI
     * thread on the offline path.
     */
    private String jsonString;
    /**
     * Index in mData of the last long-pressed row; stays -1 until the first long press.
     */
    private int itemIndex = -1;

    private SocialInterface socialMananger = new SocialImpletation();//社会化类
    private MessageInterfaces messageManger = new MessageImplementation();//消息类


    //第一次进入本activity会执行
    @Override
    protected void onCreate(Bundle savedInstanceState) {//该方法重写会屏蔽父类的.所以要super()调用之
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myfav_list);

        context = MyfavActivity.this;

        myfav_none = (TextView)findViewById(R.id.myfav_none);
        title_return = (ImageView) findViewById(R.id.title_return);
        title_text = (TextView) findViewById(R.id.title_text);
        title_function = (ImageView) findViewById(R.id.title_function);
        myfav_list = (MyListView) findViewById(R.id.myfav_list);

        myfav_list.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The offline path of getData only appends to mData, so it must be cleared first
                // or a refresh would duplicate every entry.
                mData.clear();
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                getData();
            }

        });

        // initView starts the first load, so the title views are set up before any data arrives.
        initTitle();
        initView();

    }


    //返回
    private void initTitle() {

        title_return.setImageResource(R.drawable.return_button);
        title_return.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        //设置标题:我的收藏
        title_text.setText("我的收藏");
        //显示功能按钮
        title_function.setVisibility(View.VISIBLE);
    }


    private void initView() {
        // The offline path of getData appends to mData, so stale rows are dropped before the first
        // load.
        mData.clear();
        getData();
        //如果单击了listview就到消息详情===========================================================================
        myfav_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                // List positions are one ahead of mData, so position 1 maps to mData[0]. Position
                // 0 and positions past the end are ignored.
                int i=pos-1;
                if (i < 0 || i >= mData.size()) return;
                // Type "1" rows open MessageDetailActivity with the id and the mData index. Type
                // "2" rows open InfoDetailActivity with only the id. Any other type does nothing.
                if(mData.get(i).get("type").equals("1")) {
                    Intent DetailIntent = new Intent(context, MessageDetailActivity.class);
                    DetailIntent.putExtra("id", mData.get(i).get("id").toString());
                    DetailIntent.putExtra("itemIndex", i);
                    startActivity(DetailIntent);
                }
                if(mData.get(i).get("type").equals("2")) {
                    Intent DetailIntent = new Intent(context, InfoDetailActivity.class);
                    DetailIntent.putExtra("id", mData.get(i).get("id").toString());
                    startActivity(DetailIntent);
                }
            }
        });
        //如果单击了listview就到消息详情===========================================================================


        //如果长按了listview就删除=================================================================================
        myfav_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View view,
                                           final int position, long id) {
                // Uses the same one-position offset as the click listener, so the dialog acts on
                // the row that was pressed.
                itemIndex = position-1;
                if (itemIndex < 0 || itemIndex >= mData.size()) return true;
                DeleteDialog(itemIndex);
                // Returning true marks the long press as handled, so Android does not also deliver
                // a click for it.
                return true;
            }
        });
        //如果长按了listview就删除=================================================================================
    } //initView()

    private void DeleteDialog(final int position){
        // The row map is captured when the dialog opens. The later removal uses
        // List.remove(Object), which drops the first row whose map equals this one by content.
        final Map<String, Object> item = mData.get(position);
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage("确定删除?");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Created inside the button callback on the UI thread, so results sent from the
                // worker threads below are handled on the UI thread, where the list can be
                // changed.
                final Handler deleteHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // -1 means no reply, 0 means the server refused, and 1 means success. Only
                        // 1 changes mData.
                        if (msg.what == -1) {
                            Toast.makeText(MyfavActivity.this, "网络有问题哦，请稍后再试╮(╯﹏╰）╭", Toast.LENGTH_LONG).show();
                        } else if (msg.what == 0) {
                            Toast.makeText(MyfavActivity.this, "收藏失败", Toast.LENGTH_LONG).show();
                        } else if (msg.what == 1) {
                            // The row captured when the dialog opened is removed by identity,
                            // and the list is rebound with a new adapter.
                            mData.remove(item);
                            mAdapter = new MyfavAdapter(MyfavActivity.this, mData);
                            myfav_list.setAdapter(mAdapter);
                        }
                    }

                };
               //此处为 消息 删除
                if (item.get("type").equals("1")) {
                    // Notification rows are removed through messageManger on a worker thread, so
                    // the network call stays off the UI thread.
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            Message msg=new Message();
                            // The return value becomes msg.what as it is, and deleteHandler reads it
                            // as -1, 0 or 1.
                            msg.what =messageManger.notificationCollect(item.get("id").toString());
                            deleteHandler.sendMessage(msg);
                        }
                    }.start();
                }//if-1
                else{//此处为 资讯 删除
                    // News rows are removed by calling the server directly. A null reply sends -1,
                    // status 1 sends 1, and any other status sends 0. A reply that fails to parse
                    // only prints the stack trace and sends no message, so no toast appears.
                    new Thread() {
                        @Override
                        public void run() {
                            // The request path ends with the row's id, so the server knows which
                            // news item to act on.
                            String path = "http://h.campus.example/index.php?g=mobile&m=index&a=collect&type=news&newsId="
                                    + item.get("id").toString();
                            JsonData jsonData = new JsonData(path);
                            String json = jsonData.getJson();
                            Log.v("@@@@@@", String.valueOf(json));
                            if (json != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    int status = jsonObject.getInt("status");
                                    if (status == 1) {
                                        deleteHandler.sendEmptyMessage(1);
                                    }else {
                                        deleteHandler.sendEmptyMessage(0);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                deleteHandler.sendEmptyMessage(-1);
                            }
                        }
                    }.start();

                }//else-1

            }//OK
        });
        // The cancel button has no action; AlertDialog dismisses itself when a button is pressed.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }//Cancel
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Created while the activity is constructed on the main thread, so it runs on the UI thread
     * and may touch views and mData. getData's worker thread talks to the UI only through this
     * handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // What 1 shows the loaded rows and what 0 ends the refresh with an error toast.
            switch (msg.what) {
                case 0:
                    // Stops the refresh indicator and leaves the rows already shown in place.
                    myfav_list.onRefreshComplete();
                    Toast.makeText(MyfavActivity.this, "网络有问题哦，请稍后再试╮(╯﹏╰）╭", Toast.LENGTH_LONG).show();
                    break;
                case 1:
                // Rows loaded off the UI thread arrive in msg.obj and replace mData here.
                if (msg.obj != null) {
                    mData.clear();
                    mData.addAll((List<Map<String, Object>>) msg.obj);
                }
                // An empty result hides the list and shows myfav_none. A non-empty result binds a
                // new adapter over mData.
                if (mData.size() != 0) {
                    mAdapter = new MyfavAdapter(context, mData);
                    myfav_list.setAdapter(mAdapter);
                    myfav_list.setVisibility(View.VISIBLE);
                    myfav_list.onRefreshComplete();
                } else{
                    myfav_list.setVisibility(View.GONE);
                    myfav_list.onRefreshComplete();
                    myfav_none.setVisibility(View.VISIBLE);
                }
                break;
                default:
                    break;
            }
        }
    };


    /**
     * Picks the data source by network state. Online, a worker thread fetches, caches and parses
     * the reply, then posts the rows to handler. Offline, the cached string is parsed into mData
     * on the calling thread, followed by what=1. Callers clear mData first, because the offline
     * path only appends.
     */
    private void getData(){
        // The preferences and editor are fetched again on every call; the worker thread uses
        // editor to cache the reply.
        preferences = context.getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
        editor = preferences.edit();
        ConnectivityManager connectivityManager=(ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which sends the call down
        // the offline branch.
        NetworkInfo networkInfo=connectivityManager.getActiveNetworkInfo();

        //如果可用，使用网络
        if(networkInfo!=null&&networkInfo.isAvailable()){
        new Thread(){
           @Override
            public void run() {
               super.run();
                jsonString = socialMananger.Myfav();
               // The raw reply is stored before it is checked, so error strings are cached too.
               // The offline branch skips them. A null reply keeps the cache.
               if (jsonString != null) {
                   editor.putString("MyfavActivity", jsonString);
                   editor.commit();
               }

               // A null reply and the two listed error strings are treated as a failed load.
               // handler then stops the refresh and shows a toast without touching the current
               // rows.
               if(jsonString==null||jsonString.equals("Internet Error")||jsonString.equals("already liked")){
                   handler.sendEmptyMessage(0);
               }
               else {
                   // Rows are collected in a local list so that mData is only changed on the UI
                   // thread, inside handler.
                   List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                   JSONArray notifyArray = new JSONArray();
                   JSONArray infoArray = new JSONArray();
                   try {
                       JSONObject myjson = new JSONObject(jsonString);
                       // A missing key or a wrong type throws JSONException. Rows parsed so far
                       // are dropped and what=0 is sent.
                       notifyArray = myjson.getJSONArray("notifications");
                       //得到消息的具体数据
                       int NotifyLength=notifyArray.length();
                       for (int i = 0; i < NotifyLength; i++) {
                           JSONObject jo = (JSONObject) notifyArray.get(i);
                           // 插入数据到数据源中
                           Map<String, Object> map = new HashMap<String, Object>();
                           map.put("id", jo.getString("id"));
                           map.put("title", jo.getString("title"));
                           map.put("summary", jo.getString("summary"));
                           // The server gives a relative image path, so Utils.UrlPrefix and a
                           // slash are put in front. For example, prefix P and "a.png" give
                           // "P/a.png".
                           map.put("thumbImage", Utils.UrlPrefix + "/" + jo.getString("thumbImage"));
                           // isVerified is stored as an Integer; every other field is stored as a
                           // String.
                           map.put("isVerified", jo.getInt("isVerified"));
                           // The reply keys "inforUserName" and "InformUserId" are stored under
                           // "informUserName" and "informUserId", the names the rest of the screen
                           // reads.
                           map.put("informUserName", jo.getString("inforUserName"));
                           map.put("informUserId",jo.getString("InformUserId"));
                           map.put("sendDate", jo.getString("sendDate"));
                           map.put("hasVideo", jo.getString("hasVideo"));
                           map.put("hasFile", jo.getString("hasFile"));
                           // Type "1" marks a notification row. The click listener and the delete
                           // dialog branch on this value.
                           map.put("type", "1");
                           rows.add(map);
                       }

                       //得到资讯的具体数据
                       infoArray = myjson.getJSONArray("news");
                       int infoLength=infoArray.length();
                       for (int j = 0; j < infoLength; j++) {
                           JSONObject jo = (JSONObject) infoArray.get(j);
                           // 插入数据到数据源中
                           Map<String, Object> map = new HashMap<String, Object>();
                           map.put("id", jo.getString("id"));
                           map.put("title", jo.getString("title"));
                           map.put("summary", jo.getString("summary"));
                           // News rows store their image under "newsImage" instead of
                           // "thumbImage", and have no sender or attachment fields.
                           map.put("newsImage", Utils.UrlPrefix + "/" + jo.getString("thumbImage"));
                           map.put("publishDate", jo.getString("publishDate"));
                           map.put("readTimes", jo.getString("readTimes"));
                           map.put("reviewNum", jo.getString("reviewNum"));
                           map.put("publishId", jo.getString("publishId"));
                           map.put("publishPerson", jo.getString("publishPerson"));
                           // Type "2" marks a news row; it opens InfoDetailActivity and is removed
                           // through the direct server call.
                           map.put("type", "2");
                           rows.add(map);
                       }

                       //如果上面的步骤均无异常，将数据填充进listview
                       handler.sendMessage(handler.obtainMessage(1, rows));

                   } catch (JSONException e) {
                       Log.i("qqqq","我的收藏异常"+e.toString());
                       handler.sendEmptyMessage(0);
                       e.printStackTrace();
                   }

               }
           }
         }.start();

        } else {//如果网络不可用，则使用保存到SharedPreference的Json字符串来填充数据

            // Reads the reply saved by the last online load; null when nothing has been cached
            // yet.
            jsonString= preferences.getString("MyfavActivity",null);
            // No cache or a cached error string leaves mData empty, and what=1 then shows the
            // empty-list view.
            if(jsonString==null||jsonString.equals("Internet Error")||jsonString.equals("already liked")){
                // msg.obj is null here, so handler keeps mData as it is, which is empty after the
                // callers clear it, and shows the empty view.
                handler.sendEmptyMessage(1);
            }
            else {
                JSONArray notifyArray = new JSONArray();
                JSONArray infoArray = new JSONArray();
                try {
                    // Rows go straight into mData on the UI thread. If parsing fails partway, the
                    // rows added so far stay in mData and no message is sent, so the list is not
                    // rebound.
                    JSONObject myjson = new JSONObject(jsonString);
                    notifyArray = myjson.getJSONArray("notifications");
                    //得到消息的具体数据
                    int NotifyLength=notifyArray.length();
                    for (int i = 0; i < NotifyLength; i++) {
                        JSONObject jo = (JSONObject) notifyArray.get(i);
                        // 插入数据到数据源中
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("id", jo.getString("id"));
                        map.put("title", jo.getString("title"));
                        map.put("summary", jo.getString("summary"));
                        map.put("thumbImage", Utils.UrlPrefix + "/" + jo.getString("thumbImage"));
                        map.put("isVerified", jo.getInt("isVerified"));
                        map.put("informUserName", jo.getString("inforUserName"));
                        map.put("informUserId",jo.getString("InformUserId"));
                        map.put("sendDate", jo.getString("sendDate"));
                        map.put("hasVideo", jo.getString("hasVideo"));
                        map.put("hasFile", jo.getString("hasFile"));
                        map.put("type", "1");
                        mData.add(map);
                    }

                    //得到资讯的具体数据
                    infoArray = myjson.getJSONArray("news");
                    int infoLength=infoArray.length();
                    for (int j = 0; j < infoLength; j++) {
                        JSONObject jo = (JSONObject) infoArray.get(j);
                        // 插入数据到数据源中
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("id", jo.getString("id"));
                        map.put("title", jo.getString("title"));
                        map.put("summary", jo.getString("summary"));
                        map.put("newsImage", Utils.UrlPrefix + "/" + jo.getString("thumbImage"));
                        map.put("publishDate", jo.getString("publishDate"));
                        map.put("readTimes", jo.getString("readTimes"));
                        map.put("reviewNum", jo.getString("reviewNum"));
                        map.put("publishId", jo.getString("publishId"));
                        map.put("publishPerson", jo.getString("publishPerson"));
                        map.put("type", "2");
                        mData.add(map);
                    }

                    //如果上面的步骤均无异常，将数据填充进listview
                    handler.sendEmptyMessage(1);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    } //getData()

    /**
     * Passes every key straight to the parent class; no key is handled here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();//必须添加
        // Each resume is matched by the MobclickAgent.onPause call in onPause, so the analytics
        // library can measure time on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
