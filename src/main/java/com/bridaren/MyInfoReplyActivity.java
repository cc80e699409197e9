/*
 * Shows a paged list of replies to the user's comments and lets the user open, answer or delete
 * them. refresh runs on background threads: it fetches one page from appManager.newsComment,
 * caches the raw JSON in shared preferences per page, and falls back to that cache when no network
 * is available. Parsed rows are posted into mData through handler, and the result code is then
 * sent to the same handler. On SUCCESS, handler builds the adapter and wires the list and submenu
 * listeners. Replies and deletes report back through handlerReply and handlerDelete, which reload
 * the list or drop a row.
 */
package com.bridaren;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.utils.SmileUtils;
import com.bridaren.adapters.InfoReplyListAdapter;
import com.bridaren.common.MyMessageImplementation;
import com.bridaren.common.Utils;
import com.bridaren.interfaces.MyMessageInterfaces;
import com.bridaren.view.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoReplyActivity extends ParentActivity{
	private ImageView title_return;
	private TextView title_text;
	private ImageView title_function;
	/**
	 * Result codes used as Message.what values. The same SUCCESS and CONNECTION_ERROR values are
	 * compared against the codes returned by myInfoAddReply and deleteInfoReply.
	 */
	private final int SUCCESS=1;
	private final int FAIL=0;
	private final int NO_MORE_PAGE = 2;
	private final int CONNECTION_ERROR = 5;
	private final int SERVER_ERROR = 3;
	private MyListView comment_list;
	private EditText my_info_reply_edit;
	private Button my_info_reply_send;
	private View progressBar;
	private ProgressBar getMoreProgressBar;
	private TextView getMoreText;
	private View getMoreView;
	private Context context;
	private String responseCode;
	private SharedPreferences sharedPref;
	/**
	 * Row index captured when a delete is confirmed. Both the delete thread and handlerDelete read
	 * it, so they act on the same row.
	 */
	private int pos;

	private boolean my_info_reply_submenu_layout_shown = false;
	/**
	 * Submenu height and gap in pixels, computed from 185 dp and 20 dp in hidePhotoLayout.
	 * showPhotoLayout relies on them, which is why initView calls hidePhotoLayout before any row
	 * can be tapped.
	 */
	private int my_info_reply_submenu_layout_height;
	private int my_info_reply_submenu_layout_offset;
	private static final int MY_MESSAGE_REPLY_SUBMENU_LAYOUT_OFFSET_DP = 20;
	
	// submenu
	private RelativeLayout my_info_reply_relativelayout;
	private LinearLayout my_info_reply_submenu_linearlayout;
	private Button my_info_reply_news_detail_button;
	private Button my_info_reply_button;
	private Button my_info_delete_button;
	private Button my_info_reply_cancel_button; 
	private View my_info_reply_gray_layout;
	private FrameLayout my_info_reply_main_layout_framelayout;
	/**
	 * Index into mData, taken as the list position minus one, because list position 0 is not a
	 * data row.
	 */
	private int curPosition;
	/**
	 * Each row is a map keyed by userId, userName, headImage, otherId, otherName, msgId,
	 * messageTime, notificationId, notificationTitle, type, oldRplyContent and info. Rows are
	 * added and cleared only through runnables posted to handler.
	 */
	private List<Map<String,Object>> mData = new ArrayList<Map<String,Object>>();
	private InfoReplyListAdapter mAdapter;
	private MyMessageInterfaces appManager = new MyMessageImplementation();
	private String preReplyString = "回复";
	/**
	 * Cleared when the server answers HAS_NO_MORE_PAGE or a page holds fewer than 10 entries.
	 * Reset to true on every reload from page 1.
	 */
	private boolean hasMorePage = true;
	private boolean nullForTheFirstTime = true;
	/**
	 * Last page requested. The scroll loader increments it; pull-to-refresh and a posted reply
	 * reset it to 1.
	 */
	private int pageIndex = 1;
	private int lastItemIndex;
	/**
	 * Blocks a second scroll-triggered load while one is running. Every message handled by handler
	 * clears it, whatever its result.
	 */
	private boolean loadingMore = false;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			// Any result hides the initial progress layout. SERVER_ERROR gets no other handling
			// here; FAIL shows the network toast.
			progressBar.setVisibility(View.GONE);
			loadingMore = false;
			switch(msg.what){
			case SUCCESS:
				// The first SUCCESS message builds the adapter over mData. Every SUCCESS message,
				// including later pages and reloads, registers all listeners again.
				if(mAdapter == null){
					mAdapter = new InfoReplyListAdapter(context,mData);
					comment_list.setAdapter(mAdapter);
				}
				if(!hasMorePage){
					progressBar.setVisibility(View.GONE);
					getMoreText.setText("没有更多了");
					getMoreProgressBar.setVisibility(View.GONE);
				}
				comment_list.setOnScrollListener(new AbsListView.OnScrollListener(){
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						
						// Subtracts the header and footer rows from the visible count. Example:
						// with ten rows plus header and footer fully visible, firstVisibleItem is
						// 0 and visibleItemCount is 12, so lastItemIndex is 10, which equals
						// mData.size().
						lastItemIndex =  firstVisibleItem + visibleItemCount - 2;
						
						comment_list.setFirstItemIndex(firstVisibleItem);
					}

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Loads the next page only once scrolling stops with the footer in view,
						// more pages remain, and no load is already running.
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
								&& lastItemIndex==mData.size()&&hasMorePage&&!loadingMore) {
							loadingMore = true;
							new Thread(){
								@Override
								public void run(){
									super.run();
									Message msg=new Message();
									// pageIndex is incremented before the call, so each
									// scroll-triggered load asks for the next page.
									msg.what = refresh(++pageIndex);
									handler.sendMessage(msg);
								}
							}.start();
						}
						
					}
				});
				
				comment_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Position 0 and positions past mData.size() are the non-data rows at
						// either end of the list.
						if(position!=0){
							if(position <= mData.size()){
								curPosition = position-1;
								// The stored userId string is parsed and compared with the row's
								// author. Unboxing the Integer makes this a numeric comparison.
								// The user's own rows offer delete; everyone else's rows offer
								// reply.
								int user_id=Integer.parseInt(sharedPref.getString("userId","null"));
								if((Integer)mData.get(curPosition).get("userId")==user_id){
									my_info_reply_button.setVisibility(View.GONE);
									my_info_delete_button.setVisibility(View.VISIBLE);
								}else{
									my_info_reply_button.setVisibility(View.VISIBLE);
									my_info_delete_button.setVisibility(View.GONE);
								}
								showPhotoLayout();
							}
						}
					}
				});
				my_info_reply_news_detail_button.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						
						hidePhotoLayout();
						
						// The news id travels as a string extra named "id".
						Intent intent = new Intent(context,InfoDetailActivity.class);
						intent.putExtra("id",mData.get(curPosition).get("notificationId").toString());
						Log.i("qqqq", "MyInfoReplyActivity intent : "+mData.get(curPosition).get("notificationId").toString());
						context.startActivity(intent);
					}
				});
				my_info_reply_button.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						hidePhotoLayout();
						input_bar.setVisibility(View.VISIBLE);				
						// The hint names the author of the chosen row; the send button later
						// replies to that same curPosition.
						my_info_reply_edit.setHint("回复@"+mData.get(curPosition).get("userName")+":");
						
					}
				});
				my_info_reply_send.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Sends the reply for the selected row's notificationId, userId and msgId,
						// and passes the returned code to handlerReply.
						new Thread(){
							@Override
							public void run(){
								super.run();
								Message msg=new Message();
								InputMethodManager imm = (InputMethodManager) MyInfoReplyActivity.this.getSystemService(INPUT_METHOD_SERVICE);
								imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
								String content=my_info_reply_edit.getText().toString();
								msg.what=appManager.myInfoAddReply((int)mData.get(curPosition).get("notificationId"),(int)mData.get(curPosition).get("userId"),(int)mData.get(curPosition).get("msgId"), content);
								Log.i("test", content);
								handlerReply.sendEmptyMessage(msg.what);
							}
						}.start();
					}
				});
				
				my_info_delete_button.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						hidePhotoLayout();
						DeleteDialog(curPosition);
					}
				});
				
				my_info_reply_cancel_button.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						hidePhotoLayout();
					}
				});	
				// Only the user's own rows open the delete dialog. Returning true consumes the
				// long press, so onItemClick does not also fire.
				comment_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> parent, View view,
							int position, long id) {
						// header and footer rows carry no data
						if(position==0 || position>mData.size()){
							return true;
						}
						
						curPosition = position-1;
						
						int user_id=Integer.parseInt(sharedPref.getString("userId","null"));
						if((Integer)mData.get(curPosition).get("userId")==user_id){
							DeleteDialog(curPosition);
						}
						return true;
					}
				});
				comment_list.setonRefreshListener(new MyListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... params) {
								try {
									// The clear is posted before refresh posts its new rows, and
									// handler runs runnables in order. The old rows are therefore
									// gone before the fresh page is added. The code returned by
									// refresh is ignored here.
									pageIndex = 1;
									hasMorePage = true;
									clearDataOnUiThread();
									refresh(1);					
								} catch (Exception e) {
									e.printStackTrace();
								}
								return null;
							}
							@Override
							protected void onPostExecute(Void result) {
								// Runs on the UI thread after the posted clear and add have been
								// queued, and ends the pull-to-refresh state.
								mAdapter.notifyDataSetChanged();
								comment_list.onRefreshComplete();
							}
						}.execute();
					}
				});	
				break;
			// Shows the end-of-list text in the footer and hides its spinner.
			case NO_MORE_PAGE:
				Log.i("test", "CASE_NO_MORE_PAGE");
				progressBar.setVisibility(View.GONE);				
				getMoreText.setText("没有更多了");
				getMoreProgressBar.setVisibility(View.GONE);
				break;
			// FAIL and CONNECTION_ERROR share the same network toast.
			case FAIL:
			case CONNECTION_ERROR:
				Toast.makeText(context, "网络有问题哦，请稍后再试╮(╯﹏╰）╭", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	private Handler handlerReply=new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch(msg.what){
			case SUCCESS:
				Log.i("test", "SUCCESS");
				
				// A successful reply hides the input bar, then reloads from page 1 in the same
				// order used by pull-to-refresh: clear first, then rows.
				input_bar.setVisibility(View.GONE);				
				// After a reply is posted the list is rebuilt from page 1. The rows reach the
				// existing adapter on the UI thread.
				new Thread() { 
					@Override
					public void run() {
						super.run();
						pageIndex = 1;
						hasMorePage = true;
						clearDataOnUiThread();
						Message msg=new Message();
						msg.what = refresh(1);
						handler.sendEmptyMessage(msg.what);
					}
				}.start();
				
				break;
			// Other reply codes fall through with no feedback.
			case CONNECTION_ERROR:
				Toast.makeText(context, "网络有问题哦，请稍后再试╮(╯﹏╰）╭", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	private Handler handlerDelete=new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch(msg.what){
			case SUCCESS:
				Log.i("test", "pos ="+pos);
				// Removes the row that was confirmed in DeleteDialog, using pos rather than
				// curPosition.
				mData.remove(pos);
				mAdapter.notifyDataSetInvalidated();				
				break;
			case CONNECTION_ERROR:
				Toast.makeText(context, "网络有问题哦，请稍后再试╮(╯﹏╰）╭", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	private LinearLayout input_bar;
	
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
		setContentView(R.layout.activity_my_info_reply);
		context=this;
		// Supplies the logged-in userId used to decide between the reply and delete options.
		sharedPref=context.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		
		//init submenu
		initSubmenu();
		
		//init title
		initTitle();
		
		//init view
		initView();
	}
	private void initSubmenu() {
		// init my_info_reply layout
		my_info_reply_relativelayout = (RelativeLayout) findViewById(R.id.my_info_reply_layout);
		
		// init my_info_reply_gray_layout
		my_info_reply_gray_layout = findViewById(R.id.my_info_reply_gray_layout);
		
		// init my_info_reply_submenu_linearlayout
		my_info_reply_submenu_linearlayout = (LinearLayout) findViewById(R.id.my_info_reply_submenu_linear_layout);
		
		// init my_info_reply_main_layout
		my_info_reply_main_layout_framelayout = (FrameLayout) findViewById(R.id.my_info_reply_main_layout);
		
		// init my_info_reply_news_detail_button
		my_info_reply_news_detail_button = (Button) findViewById(R.id.my_info_reply_news_detail_button);
		
		// init my_info_reply_button
		my_info_reply_button = (Button) findViewById(R.id.my_info_reply_button);
		
		// init my_info_delete_button
		my_info_delete_button = (Button) findViewById(R.id.my_info_delete_button);
		
		// init my_info_reply_cancel_button
		my_info_reply_cancel_button = (Button) findViewById(R.id.my_info_reply_cancel_button);
		
	}
	private void initView() {
		input_bar=(LinearLayout) findViewById(R.id.my_info_reply_bottom_bar);
		my_info_reply_edit=(EditText) findViewById(R.id.my_info_reply_edit);
		my_info_reply_send=(Button) findViewById(R.id.my_info_reply_send);
		progressBar = findViewById(R.id.load_progress_layout);
		comment_list = (MyListView) findViewById(R.id.my_info_reply_list);
		// Footer row that shows a spinner while pages load and "no more" text once hasMorePage is
		// false.
		getMoreView = LayoutInflater.from(context).inflate(R.layout.list_get_more,null);
		getMoreText = (TextView) getMoreView.findViewById(R.id.getMoreText);
		getMoreProgressBar = (ProgressBar)getMoreView.findViewById(R.id.getMoreProgressBar);
		getMoreProgressBar.setVisibility(View.VISIBLE);
		getMoreView.setVisibility(View.VISIBLE);
		comment_list.addFooterView(getMoreView);
		
		// Stays visible until handler receives the first result, whatever that result is.
		progressBar.setVisibility(View.VISIBLE);
		new Thread(){
			@SuppressWarnings("unused")
			private String jsonString;
			@SuppressWarnings("unused")
			private int spanStart;
			@SuppressWarnings("unused")
			private int spanEnd;
			@Override
			public void run(){
				super.run();
				Message msg=new Message();
				msg.what=refresh(1);
				handler.sendMessage(msg);
			}
		}.start();
		
		// Moves the submenu off screen and computes the sizes that showPhotoLayout needs.
		hidePhotoLayout();
		
	}
	private void initTitle() {
		title_return=(ImageView) findViewById(R.id.title_return);
		title_text=(TextView) findViewById(R.id.title_text);
		title_function=(ImageView) findViewById(R.id.title_function);
		
		title_return.setImageResource(R.drawable.return_button);
		title_return.setVisibility(View.VISIBLE);
		// Closes the screen.
		title_return.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) MyInfoReplyActivity.this.getSystemService(INPUT_METHOD_SERVICE);
				finish();
			}
		});
		title_text.setText("资讯留言");
		title_function.setVisibility(View.VISIBLE);	
	}
	
	
	
	/**
	 * Returns one of the result codes. As a side effect it queues any parsed rows onto mData
	 * through handler, and it may clear hasMorePage.
	 */
	private int refresh(int curPage){
		int tag=SUCCESS;
		preferences=context.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		editor = preferences.edit();
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo  info = connectivityManager.getActiveNetworkInfo();
		String jsonString;
		// When online, only real payloads are cached, never the error strings. Each page has its
		// own key, for example "MyInfoReplyActivity2". When offline, the cached string for that
		// page is used, or null if none exists.
		if(info != null && info.isAvailable()){
			jsonString = appManager.newsComment(curPage);
			//将得到的信息保存到preference中，下一次如果用户没有网络的话就从preference中读取
			if(jsonString != null && !jsonString.startsWith("CONNECTION_ERROR")
					&& !jsonString.equals("CAN NOT CONNECT TO SERVER")
					&& !jsonString.startsWith("SERVER_NEWS_COMMENTLIST")){
				editor.putString("MyInfoReplyActivity"+curPage,jsonString);
				editor.commit();
			}
		}else{
			jsonString = preferences.getString("MyInfoReplyActivity"+curPage,null);
		}
		
		// Maps the known error strings to result codes. Anything else is treated as a JSON array
		// of rows.
		if(jsonString == null){
			// offline with nothing cached for this page
			tag=CONNECTION_ERROR;
		}else if(jsonString.startsWith("CONNECTION_ERROR")){
			responseCode=jsonString;
			tag=SERVER_ERROR;
		}else if(jsonString.equals("CAN NOT CONNECT TO SERVER")){
			tag=CONNECTION_ERROR;
		}else if(jsonString.equals("SERVER_NOTIFICATION_COMMENTLIST_RETURNCODE_ERROR")){
			tag=FAIL;
		}else if(jsonString.equals("HAS_NO_MORE_PAGE")){
			hasMorePage=false;
			tag=NO_MORE_PAGE;
		}else{
			// Rows are built in a local list and handed to the UI thread, so mData is never
			// changed from this background thread.
			final List<Map<String,Object>> rows = new ArrayList<Map<String,Object>>();
			try{
				JSONArray array=new JSONArray(jsonString);
				Map<String,Object> temp;
				int sum=0;
				for(int index=0;index<array.length();++index){
					JSONObject curObject = array.getJSONObject(index);
					temp=new HashMap<String,Object>();
					temp.put("userId",curObject.getInt("userid"));
					temp.put("userName", curObject.getString("userName"));
					// Avatar paths come back relative and are joined to Utils.UrlPrefix.
					temp.put("headImage",Utils.UrlPrefix+"/"+curObject.getString("headUrl"));
					temp.put("otherId",curObject.getInt("otherid"));
					temp.put("otherName", curObject.getString("otherName"));
					temp.put("msgId",curObject.getInt("id"));
					temp.put("messageTime",curObject.getString("commentTime"));
					temp.put("notificationId",curObject.getInt("noticeid"));
					temp.put("notificationTitle", curObject.getString("noticeTitle"));
					temp.put("type", curObject.getString("type"));
					SpannableString oldReply=new SpannableString(curObject.getString("replyContent"));
					SmileUtils.addSmiles(context, oldReply);
					temp.put("oldRplyContent", oldReply);
					String message = curObject.getString("content");
					// For a reply to someone, the text reads prefix + "@" + otherName + ":" +
					// message, and the span covers "@" plus the name. Example: preReplyString has
					// two characters, so for otherName "abc" the span runs from 2 to 2+1+3=6
					// (exclusive), which is "@abc".
					if(curObject.getString("otherName").length() != 0){
						SpannableString comment_content=new SpannableString(preReplyString+"@"+temp.get("otherName")+":"+message);
						int spanStart = preReplyString.length();
						int spanEnd=preReplyString.length()+1+((String)temp.get("otherName")).length(); 
						comment_content.setSpan(new MyURLSpan(curObject.getString("otherName")),spanStart,spanEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						SmileUtils.addSmiles(context, comment_content);
						temp.put("info",comment_content);
					}else{
						// Without an otherName, the text is userName + prefix + ":" + message. It
						// gets no span and no smiley conversion.
						SpannableString comment_content=new SpannableString((String)temp.get("userName")+preReplyString+":"+message);
						temp.put("info",comment_content);
					}
					rows.add(temp);
					sum++;
				}
				
				// A page shorter than 10 entries is treated as the last one. For example, 7
				// entries clears hasMorePage, so the SUCCESS branch of handler shows the
				// end-of-list footer.
				if(array.length()<10)
					hasMorePage=false;
			}catch(JSONException e){
				e.printStackTrace();
				// Rows parsed before a malformed entry are still posted below, even though the
				// result becomes FAIL.
				tag=FAIL;
			}
			// Posted before the caller sends the result message, so the rows are already in mData
			// when handler processes SUCCESS.
			handler.post(new Runnable(){
				@Override
				public void run(){
					mData.addAll(rows);
					if(mAdapter != null)
						mAdapter.notifyDataSetChanged();
				}
			});
		}
		return tag;
	}
	/**
	 * Because the clear is queued on handler rather than run directly, it happens after work
	 * already queued and before rows posted by a later refresh.
	 */
	private void clearDataOnUiThread(){
		handler.post(new Runnable(){
			@Override
			public void run(){
				mData.clear();
				if(mAdapter != null)
					mAdapter.notifyDataSetChanged();
			}
		});
	}
	private class MyURLSpan extends ClickableSpan {
		private String s;
		public MyURLSpan(String s){
			this.s=s;
		}
		@Override
		public void onClick(View arg0) {
			
		}
		
	}
	
	@SuppressWarnings("deprecation")
	private void hidePhotoLayout() {
		
		// Marks the submenu hidden, re-enables the list and removes the gray overlay.
		my_info_reply_submenu_layout_shown = false;
        comment_list.setEnabled(true);
		my_info_reply_gray_layout.setVisibility(View.GONE);
		
		android.util.DisplayMetrics dm;  
	    dm = new android.util.DisplayMetrics();  
	    WindowManager wm=getWindowManager();  
	    wm.getDefaultDisplay().getMetrics(dm);
	    dm = getApplicationContext().getResources().getDisplayMetrics();
	    // Converts dp to pixels. For example, at density 2 the height is 370 px and the offset is
	    // 40 px.
	    my_info_reply_submenu_layout_height = (int) (185 * dm.density);
	    my_info_reply_submenu_layout_offset = (int) (MY_MESSAGE_REPLY_SUBMENU_LAYOUT_OFFSET_DP * dm.density);
		FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) my_info_reply_relativelayout.getLayoutParams();
		Log.v("@@@@@@", "hide LayoutParams is "+frameParams.height);
		Log.v("@@@@@@", "screenHeight is "+Utils.screenHeight);
		RelativeLayout.LayoutParams submenuParams = (RelativeLayout.LayoutParams) my_info_reply_submenu_linearlayout.getLayoutParams();
		// A top margin equal to the screen height places the submenu just below the visible area.
		submenuParams.topMargin = Utils.screenHeight;
		my_info_reply_submenu_linearlayout.setLayoutParams(submenuParams);
	}
	
    private void showPhotoLayout() {
        
        my_info_reply_submenu_layout_shown = true;
        // Disables the list while the submenu is open; hidePhotoLayout enables it again.
        comment_list.setEnabled(false);
        my_info_reply_gray_layout.setVisibility(View.VISIBLE);
        
        // Runs after the next layout pass, so it logs the layout height once the view has been
        // laid out.
        my_info_reply_relativelayout.post(new Runnable() {
			public void run() {
				FrameLayout.LayoutParams frameParams=(FrameLayout.LayoutParams) my_info_reply_relativelayout.getLayoutParams();
				Log.v("@@@@@@", "LayoutParams is "+frameParams.height);
				Log.v("@@@@@@","screenHeight is "+Utils.screenHeight);
			}
		});
        
		FrameLayout.LayoutParams frameParams=(FrameLayout.LayoutParams) my_info_reply_relativelayout.getLayoutParams();
		Log.v("@@@@@@", "LayoutParams is "+frameParams.height);
		Log.v("@@@@@@","screenHeight is "+Utils.screenHeight);
        RelativeLayout.LayoutParams submenuParams = (RelativeLayout.LayoutParams) my_info_reply_submenu_linearlayout.getLayoutParams();
        // Places the submenu just above the bottom edge. Example: screenHeight 1920 at density 2
        // gives 1920−370−40=1510.
        submenuParams.topMargin = Utils.screenHeight-my_info_reply_submenu_layout_height-my_info_reply_submenu_layout_offset;
        
        // Starts the submenu shifted down by the full height plus offset (410 px in the example)
        // and slides it to its new place over 500 ms. No fill-after is needed because the layout
        // margin has already moved.
        Animation animation = new TranslateAnimation(0,0,my_info_reply_submenu_layout_height+my_info_reply_submenu_layout_offset,0);  
        animation.setDuration(500);  
        animation.setFillAfter(false);
        my_info_reply_submenu_linearlayout.startAnimation(animation);
    } 
	/**
	 * Asks for confirmation first. Confirming stores position in pos and deletes that row's msgId
	 * on a background thread, and handlerDelete removes the row when the call succeeds. Cancelling
	 * does nothing.
	 */
	private void DeleteDialog(final int position){
	 	AlertDialog.Builder builder=new AlertDialog.Builder(context);
		builder.setMessage("确定删除?");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				pos=position;
				new Thread(){
					@Override
					public void run(){
						super.run();
						Message msg=new Message();
						Log.i("test", "pos ="+pos+"position ="+position);
						msg.what=appManager.deleteInfoReply((int)mData.get(pos).get("msgId"));
						handlerDelete.sendEmptyMessage(msg.what);
					}
				}.start();
			}		
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}
}
