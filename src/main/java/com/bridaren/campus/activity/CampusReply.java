/*
 * Shows one campus post with its threaded replies, and lets the user reply to the post or to any
 * reply. onCreate binds the views and reads the post from the intent. It then builds the adapter
 * over a shared row list, and action() attaches that adapter and fetches page 1. GetData posts the
 * page number and appends rows: on page 1 a type-2 row for the post itself comes first, then each
 * top-level reply (type 0) followed by its nested replies (type 1). Tapping a row fills the
 * reply_* target fields that the send request in onClick reads. After a successful send, those
 * fields point back at the post and a handler message tells the adapter to add the reply.
 */
package com.bridaren.campus.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.easemob.chatuidemo.DemoApplication;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bridaren.R;
import com.bridaren.campus.SingletonGlobalVariable_Campus;
import com.bridaren.campus.adapter.AdapterCampusReply;
import com.bridaren.campus.data.CampusContentListData;
import com.bridaren.campus.data.CampusReplyData;
import com.bridaren.common.Utils;
import com.bridaren.society.utils.ImageViewUtils;
import com.bridaren.society.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampusReply extends Activity implements View.OnClickListener {
	/* 定义成员变量 */

	private LinearLayout mHeadBar;
	private TextView mTitle;
	private ImageButton mGoback;
	/**
	 * Runs in BOTH mode: pulling down reloads from page 1 and pulling up appends the next page.
	 */
	private PullToRefreshListView mPullToRefreshListView;

	private RequestQueue mRequestQueue;
	/**
	 * Read once in initData from the campus singleton and sent as the Cookie header on both the
	 * fetch and the send requests.
	 */
	private String mCookie;
	/**
	 * Endpoint for reading replies, paged through the curPage parameter.
	 */
	private String mUrl="https://h.campusapp.example/index.php?g=mobile&m=camp&a=camp_newsview";
	/**
	 * Endpoint that onClick posts a new reply to.
	 */
	private String replyUrl="https://h.campusapp.example/index.php?g=mobile&m=camp&a=add_camp_reply";
	private DemoApplication mApplication;

	private InputMethodManager imm;		
	
	private RoundImageView head;
	private TextView name;
	private TextView time;
	private TextView content;
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private ImageView img4;
	private ImageView img5;
	private ImageView img6;
	private TableRow ImgList1;
	private TableRow ImgList2;
	
	private RelativeLayout bottom;
	private EditText reply;
	private Button reply_action;
	
	/**
	 * The post being viewed, taken from the intent; its id and userid are the default reply
	 * target.
	 */
	private CampusContentListData data;
	/**
	 * Rows handed to the adapter through set_data; GetData appends to it, pull-down clears it, and
	 * each change is followed by notifyDataSetChanged.
	 */
	private ArrayList<CampusReplyData> list;
	private AdapterCampusReply adater_campus_reply;
	/**
	 * One-based page number sent as curPage; page 1 also makes GetData insert the post's own row
	 * first.
	 */
	private int Page = 1;
	private String campid = "",camp_name = "";
	/**
	 * Target of the next reply, sent as campid, con_id, b_uid and top_id; while reply_b_uid is
	 * empty onClick refuses to send.
	 */
	private String reply_campid = "",reply_con_id = "",reply_b_uid = "",reply_top_id = "";
	private String reply_content = "";
	/**
	 * List position of the tapped row, passed to reply_add; it is 1 by default and is reset to 1
	 * after each successful send.
	 */
	private Integer ListviewPosition = 1;
	ImageViewUtils imageViewUtls = new ImageViewUtils();
	/* 定义成员变量 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.campus_replay);
		// ADJUST_RESIZE makes the layout shrink when the keyboard opens, so the bottom input bar
		// stays above it.
		getWindow().setSoftInputMode(   
		WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE  ); 
		// initViews must run first because initData sets mTitle's text, and initData must create
		// the adapter before action() attaches it.
		initViews();
		initData();
		action();
	}

	@Override
	public void onBackPressed() {
		// Back first closes the adapter's gallery pager if it is showing; only when it is hidden
		// does back finish the activity.
		if (adater_campus_reply.mGalleryViewPager.getVisibility() == View.VISIBLE) {
			adater_campus_reply.mGalleryViewPager.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	private void initData() {
		mApplication = (DemoApplication) getApplication();
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		mCookie = SingletonGlobalVariable_Campus.getInstance().getTempCookie();
		mRequestQueue = mApplication.getRequestQueue();

		Intent intent = getIntent();
		// The intent must carry a serializable CampusContentListData extra; the later requests
		// read data.getId() on every call.
		data = (CampusContentListData) intent.getExtras().getSerializable("CampusContentListData");
		campid = intent.getStringExtra("campid");
		camp_name = intent.getStringExtra("camp_name");
		mTitle.setText("评论详情");
		
		list = new ArrayList<CampusReplyData>();
		adater_campus_reply=new AdapterCampusReply(this,this);
		// The adapter gets the post as its top data and shares the same list instance that GetData
		// fills.
		adater_campus_reply.SetTopData(data);
		adater_campus_reply.set_data(list);
		
	}
	private void GetData()
	{
		/* 发送请求,获取Json数据并解析 */
		StringRequest mStringRequest = new StringRequest(Method.POST, mUrl,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try{
							// An empty body skips everything, including the header row and the
							// adapter refresh.
							if (!"".equals(response)){
								Log.i("response", ""+response);	
								// The post's row is added before the status check, so page 1 shows
								// the post even when the server returns no replies; it also resets
								// the reply target to the post itself.
								if(Page == 1){
									Log.i("here",""+Page);
									CampusReplyData temp2 = new CampusReplyData();
									temp2.setType(2);
									temp2.setHeadUrl(data.getHeadUrl());
									temp2.setName(data.getName());
									temp2.setH_name(data.getName());
									temp2.setCamp_id(campid);
									temp2.setContent(data.getContent());
									temp2.setCon_id(data.getId());
									temp2.setId("0");
									temp2.setH_uid(data.getUserid());
									temp2.setTop_id("0");
									
									reply_campid = campid;
									reply_con_id = data.getId();
									reply_b_uid = data.getUserid();
									reply_top_id = "0";
									list.add(temp2);
								}
								JSONObject tempObject=new JSONObject(response);
								Integer status;
								status = tempObject.getInt("status");
								// Only status 1 adds reply rows; any other status leaves just what
								// was already added.
								if (status == 1){
									JSONArray camp_newsreply;
									camp_newsreply = tempObject.getJSONArray("camp_newsreply");
									for(int i = 0;i < camp_newsreply.length();i++){
										JSONObject contentObject = camp_newsreply.getJSONObject(i);
										CampusReplyData temp = new CampusReplyData();
										temp.setId(contentObject.getString("id"));
										// The server gives a relative image path, so the host is
										// prefixed here; nested rows below get no head URL.
										temp.setHeadUrl("http://h.campusapp.example/"+contentObject.getString("img"));
										temp.setName(contentObject.getString("h_name"));
										temp.setCamp_id(contentObject.getString("camp_id"));
										temp.setContent(contentObject.getString("content"));
										temp.setCon_id(contentObject.getString("con_id"));
										temp.setB_uid(contentObject.getString("b_uid"));
										temp.setH_uid(contentObject.getString("h_uid"));
										temp.setTop_id(contentObject.getString("top_id"));
										temp.setAddtime(contentObject.getString("addtime"));
										temp.setB_name(contentObject.getString("b_name"));
										temp.setH_name(contentObject.getString("h_name"));
										temp.setType(0);
										list.add(temp);
										JSONArray replist;
										// Nested replies are appended right after their parent,
										// flattening the thread: reply A with answers a1 and a2,
										// then reply B, becomes rows A(0), a1(1), a2(1), B(0).
										replist = contentObject.getJSONArray("replist");
										
										for (int j=0; j < replist.length(); j++){
											JSONObject repContentObject = replist.getJSONObject(j);
											CampusReplyData temp1 = new CampusReplyData();
											temp1.setId(repContentObject.getString("id"));
											temp1.setName(repContentObject.getString("h_name"));
											temp1.setCamp_id(repContentObject.getString("camp_id"));
											temp1.setContent(repContentObject.getString("content"));
											temp1.setCon_id(repContentObject.getString("con_id"));
											temp1.setB_uid(repContentObject.getString("b_uid"));
											temp1.setH_uid(repContentObject.getString("h_uid"));
											temp1.setTop_id(repContentObject.getString("top_id"));
											temp1.setAddtime(repContentObject.getString("addtime"));
											temp1.setB_name(repContentObject.getString("b_name"));
											temp1.setH_name(repContentObject.getString("h_name"));
											temp1.setType(1);
											list.add(temp1);
										}
									}
								}
								adater_campus_reply.notifyDataSetChanged();
							}
						}catch(JSONException e)
						{
							e.printStackTrace();
							adater_campus_reply.notifyDataSetChanged();
							Toast.makeText(CampusReply.this, "Error Response ",
									Toast.LENGTH_SHORT).show();
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(CampusReply.this, "Error Response ",
								Toast.LENGTH_SHORT).show();
						Log.d("home", "OnErrorResponse" + error.getMessage(),
								error);
					}

				}) {
			// 使用post传送数据
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// Page is read when Volley builds the request body, so it reflects the value at
				// send time.
				map.put("curPage", ""+Page);
				map.put("campid", campid);
				map.put("campnewsid",data.getId());
				map.put("type", "reply");
				Log.i("curPage", ""+Page);
				Log.i("campid", campid);
				Log.i("campnewsid",data.getId());
				return map;
			}

			// 添加头文件,存放cookie
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", mCookie);
				return headers;
			}
		};
		mRequestQueue.add(mStringRequest);
	}
	/**
	 * 初始化参数与View组件
	 */

	private void initViews() {
		reply = (EditText)this.findViewById(R.id.reply);
		bottom = (RelativeLayout)this.findViewById(R.id.bottom);
		/* 获取标题栏 */
		mHeadBar = (LinearLayout) this
				.findViewById(R.id.linearlayout_headbar);
		mTitle = (TextView) mHeadBar.findViewById(R.id.text_title);
		mGoback = (ImageButton) mHeadBar.findViewById(R.id.button_goback);
		mGoback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CampusReply.this.finish();
			}
		});
		
		reply_action = (Button)findViewById(R.id.reply_action);
		reply_action.setOnClickListener(this);
		
		mPullToRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.campus_content_list);
		// BOTH enables the pull-down and pull-up gestures that action() handles.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView_init();
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position is one higher than the adapter index, so position 1 selects
				// item 0, which on page 1 is the post row.
				CampusReplyData replyData = adater_campus_reply.GetData(position-1);
				reply_campid = replyData.getCamp_id();
				reply_con_id = replyData.getCon_id();
				reply_b_uid = replyData.getH_uid();
				// Replying to the post or to a top-level reply threads under that row's id;
				// replying to a nested row reuses its top_id, so threads stay two levels deep.
				if(replyData.getType() == 0 || replyData.getType() == 2){
					reply_top_id = replyData.getId();
				}
				else{
					reply_top_id = replyData.getTop_id();
				}
				reply_content = replyData.getContent();
				reply.setHint("回复"+replyData.getH_name()+":");
				ListviewPosition = position;
				// Shows the input bar and moves focus to the text box so the keyboard opens for
				// the chosen target.
				bottom.setVisibility(View.VISIBLE);
				reply.setFocusable(true);
				reply.setFocusableInTouchMode(true);
				reply.requestFocus();
				InputMethodManager inputMethodManager = (InputMethodManager)reply.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
				inputMethodManager.toggleSoftInput(5,  InputMethodManager.HIDE_NOT_ALWAYS);
			}
		
		});

	}
	public int dip2px(Context context, float dpValue){
		// Rounds half up: 3dp at density 1.5 gives 4.5 + 0.5 = 5 pixels.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	
	private void mPullToRefreshListView_init() {
		// Labels for the top (pull-down) loader; the bottom loader gets its own set below.
		final ILoadingLayout startLabels = mPullToRefreshListView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在载入...");// 刷新时
		startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示

		final ILoadingLayout endLabels = mPullToRefreshListView
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开刷新...");
	}

	private void action() {
		// The adapter is attached before the first fetch, so rows appear as soon as the response
		// calls notifyDataSetChanged.
		mPullToRefreshListView.setAdapter(adater_campus_reply);
		GetData();
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Going back to page 1 and clearing the list keeps the post row, which
						// page 1 re-adds, from appearing twice.
						Page = 1;
						list.clear();
						adater_campus_reply.notifyDataSetChanged();
						GetData();
						// The refresh indicator is closed by a one-second timer, not by the
						// response arriving.
						new FinishRefresh().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The next page's rows are appended after the existing ones.
						Page++;
						GetData();
						
						new FinishRefresh().execute();
					}
				});
	}

	/** 等待一秒后结束刷新状态 **/
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The sleep runs off the main thread; onPostExecute then runs on the main thread,
				// where view calls belong.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Call onRefreshComplete when the list has been refreshed.
			mPullToRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/** 定义Handler处理收到的消息 **/
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 1 is sent only after a successful reply post, and makes the adapter add the
			// reply.
			switch (msg.what) {
				case 1:
					updateReply();
					break;
				default:
					break;
			}
		}

	};
	private void updateReply(){
		// Asks the adapter to addReply and then redraws the list.
		adater_campus_reply.addReply();
		adater_campus_reply.notifyDataSetChanged();
	}
	/**
	 * Send guard: 1 while a reply request is in flight, 0 otherwise; it blocks a second tap until
	 * the response or error handler clears it.
	 */
	private int reply_flag = 0;
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.reply_action:
			if(reply_flag == 0){
				// Nothing is sent when the box is empty or no reply target has been set yet.
				if(reply.getText().toString().equals("") || reply_b_uid == ""){
					Toast.makeText(getApplicationContext(), "评论内容不能为空",Toast.LENGTH_SHORT).show();
					break;
				}
				// The flag is set before the request is queued, so double taps during the request
				// are ignored.
				reply_flag = 1;
				StringRequest mStringRequest = new StringRequest(Method.POST, replyUrl,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								Log.i("response", response);
								try{
									JSONObject tempObject=new JSONObject(response);
									adater_campus_reply.reply_add(ListviewPosition,reply.getText().toString(),Utils.userId,Utils.nickName,Utils.userHeadImage,tempObject.getInt("Sid"));
									Toast.makeText(CampusReply.this, "评论成功",Toast.LENGTH_SHORT).show();
									adater_campus_reply.notifyDataSetChanged();
									// After sending, the target goes back to the post, so the next
									// reply without a tap answers the post.
									reply_campid = campid;
									reply_con_id = data.getId();
									reply_b_uid = data.getUserid();
									reply_top_id = "0";
									ListviewPosition = 1;
									reply.setText("");
									reply.setHint("说点什么吧");
									reply.clearFocus();  
									imm.hideSoftInputFromWindow(reply.getWindowToken(), 0);
									reply_flag = 0;
									// The adapter update is posted through mHandler rather than
									// done inline.
									Message msg = new Message();
									msg.what = 1;
									mHandler.sendMessage(msg);
								}catch(JSONException e)
								{
									// On a bad response the flag is cleared so the user can retry,
									// and the typed text stays in the box.
									reply_flag = 0;
									e.printStackTrace();
								}
							}

						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								Toast.makeText(CampusReply.this, "Error Response ",
										Toast.LENGTH_SHORT).show();
								// Network errors also clear the flag, leaving the text in the box
								// for a retry.
								reply_flag = 0;
								Log.d("home", "OnErrorResponse" + error.getMessage(),
										error);
							}

						}) {
					// 使用post传送数据
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						// The reply_* fields are read when the body is built, so they hold
						// whatever target the last tap set.
						map.put("campid", reply_campid);
						map.put("con_id", reply_con_id);
						map.put("b_uid", reply_b_uid);
						map.put("top_id", reply_top_id);
						map.put("content",reply.getText().toString());
						Log.i("campid", reply_campid);
						Log.i("con_id", reply_con_id);
						Log.i("b_uid", reply_b_uid);
						Log.i("top_id", reply_top_id);
						return map;
					}

					// 添加头文件,存放cookie
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						HashMap<String, String> headers = new HashMap<String, String>();
						headers.put("Cookie", mCookie);
						return headers;
					}
				};
				mRequestQueue.add(mStringRequest);
  
				
			}
			break;
		}
	}

	private Button setClickable(boolean b) {
		return null;
	}
}
