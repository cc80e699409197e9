/*
 * Shows a paged list of replies left on notifications and lets the user open, answer or delete
 * them. refresh fetches one page on a worker thread, either from appManger or, when offline, from
 * a copy cached in SharedPreferences. It parses the JSON into row maps, posts each row to the main
 * thread to append to mData, and returns a status code that the calling thread sends to handler.
 * On SUCCESS, handler builds the adapter and wires the load-more, pull-to-refresh, submenu, reply
 * and delete listeners. Replies and deletes run on threads and report through handlerReply and
 * handlerDelete, while showPhotoLayout and hidePhotoLayout slide the action submenu in and out.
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
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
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
import com.bridaren.adapters.MessageReplyListAdapter;
import com.bridaren.common.MyMessageImplementation;
import com.bridaren.common.Utils;
import com.bridaren.interfaces.MyMessageInterfaces;
import com.bridaren.view.MyListView;
import com.bridaren.view.MyListView.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All list data lives in mData, and it is changed only on the main thread, either directly or
 * through runnables posted to handler, while network and parsing work runs on plain threads or an
 * AsyncTask.
 */
public class MyMessageReplyActivity extends ParentActivity {

	private FrameLayout my_message_reply_main_layout_framelayout;

	private TextView title_text;
	private ImageView title_return;
	private ImageView title_function;
	
	// submenu components
	private static final int MY_MESSAGE_REPLY_SUBMENU_LAYOUT_OFFSET_DP = 20;
	private RelativeLayout my_message_reply_relativelayout;
	private LinearLayout my_message_reply_submenu_linearlayout;
	private View my_message_reply_gray_layout;
	private Button my_message_reply_notification_detail_button;
	private Button my_message_reply_button;
	private Button my_message_delete_button;
	private Button my_message_reply_cancel_button;
	/**
	 * Height and offset are in pixels and are computed only in hidePhotoLayout, so showPhotoLayout
	 * depends on hidePhotoLayout having run once, which initView ensures.
	 */
	private int my_message_reply_submenu_layout_height;
	private int my_message_reply_submenu_layout_offset;
	private boolean my_message_reply_submenu_layout_shown = false;
	
	private View progressBar;
	private MyListView comment_list;
	
	/**
	 * One map per reply, with keys such as userId, userName, msgId, notificationId, message and
	 * oldRplyContent filled by refresh; list position p maps to index p - 1 here.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String,Object>>();
	
	private Context context;
	private MessageReplyListAdapter mAdapter;
	/**
	 * Set by onScroll and compared against mData.size() to detect that the footer row has scrolled
	 * into view.
	 */
	private int lastItemIndex;
	
	private LinearLayout input_bar;
	private EditText my_message_reply_edit;
	private Button my_message_reply_send;
	
	private SharedPreferences sharedPref;
	private String responseCode;
	private MyMessageInterfaces appManger = new MyMessageImplementation();
	private SharedPreferences.Editor editor;
	private SharedPreferences preferences;
	
	/**
	 * Index into mData of the row last clicked or long-clicked; the submenu buttons and the send
	 * button read it later.
	 */
	private int curPosition;
	
	private String preReplyString = "回复";
	
	/**
	 * Cleared by refresh on HAS_NO_MORE_PAGE or a short page, and set back to true before a
	 * pull-to-refresh or a reload after a reply.
	 */
	private boolean hasMorePage = true;
	
	// get more loading
	private View getMoreView;
	private ProgressBar getMoreProgressBar;
	private TextView getMoreText;
	private boolean nullForTheFirstTime = true;
	/**
	 * Number of the last page appended; load-more requests pageIndex + 1.
	 */
	private int pageIndex = 1;
	/**
	 * Guards against starting a second load-more thread while one is running.
	 */
	private boolean loadingMore = false;
	
	/**
	 * Status codes returned by refresh and by appManger calls; handler acts on SUCCESS,
	 * NO_MORE_PAGE and CONNECTION_ERROR, while FAIL and SERVER_ERROR only hide the progress view.
	 */
	private final int SUCCESS = 1;
	private final int FAIL = 0;
	private final int NO_MORE_PAGE = 2;
	private final int CONNECTION_ERROR = 5;
	private final int SERVER_ERROR = 3;
	
	/**
	 * Row index confirmed in the delete dialog, shared by the delete thread and handlerDelete.
	 */
	private int pos;
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause so the Umeng analytics library can track the time spent
		// on this screen.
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
		setContentView(R.layout.activity_my_message_reply);
		
		context = this;
		// Holds the logged-in user's id as a string under "userId", which the click listeners
		// compare against each row's author.
		sharedPref = context.getSharedPreferences(
				getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		// initSubmenu must run before initView, because initView ends by calling hidePhotoLayout,
		// which uses the submenu views.
		initSubmenu();
		initTitle();
		initView();
	}
	
	private void initSubmenu() {
		my_message_reply_relativelayout = (RelativeLayout) findViewById(R.id.my_message_reply_layout);
		my_message_reply_gray_layout = findViewById(R.id.my_message_reply_gray_layout);
		my_message_reply_submenu_linearlayout = (LinearLayout) findViewById(R.id.my_message_reply_submenu_linear_layout);
		my_message_reply_main_layout_framelayout = (FrameLayout) findViewById(R.id.my_message_reply_main_layout);
		my_message_reply_notification_detail_button = (Button) findViewById(R.id.my_message_reply_notification_detail_button);
		my_message_reply_button = (Button) findViewById(R.id.my_message_reply_button);
		my_message_delete_button = (Button) findViewById(R.id.my_message_delete_button);
		my_message_reply_cancel_button = (Button) findViewById(R.id.my_message_reply_cancel_button);
	}

	private void initView() {

		input_bar = (LinearLayout) findViewById(R.id.my_message_reply_bottom_bar);
		my_message_reply_edit = (EditText) findViewById(R.id.my_message_reply_edit);
		my_message_reply_send = (Button) findViewById(R.id.my_message_reply_send);
		
		progressBar = findViewById(R.id.load_progress_layout);
		comment_list = (MyListView) findViewById(R.id.my_message_reply_list);

		// The footer is added here, before handler first sets an adapter, which older ListView
		// versions require for footers.
		getMoreView = LayoutInflater.from(MyMessageReplyActivity.this).inflate(R.layout.list_get_more, null);
		getMoreText = (TextView)getMoreView.findViewById(R.id.getMoreText);
		getMoreProgressBar = (ProgressBar)getMoreView.findViewById(R.id.getMoreProgressBar);
		getMoreProgressBar.setVisibility(View.VISIBLE);			
		getMoreView.setVisibility(View.VISIBLE);
		comment_list.addFooterView(getMoreView);
		
		progressBar.setVisibility(View.VISIBLE);
		// Loads page 1 off the main thread. refresh posts its rows to handler before this message
		// is sent, so the rows are already in mData when SUCCESS is handled.
		new Thread(){
			private int spanStart;
			private int spanEnd;
			private String jsonString;
			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				msg.what = refresh(1);
				handler.sendMessage(msg);
			}
		}.start();
		// Computes the submenu sizes and parks the submenu below the screen.
		hidePhotoLayout();
	}
	
	/**
	 * Runs on the main thread with the status code of a refresh call, and always hides the
	 * full-screen progress view first.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case SUCCESS:
				Log.i("qqqq", "success："+mData.size());
				// Every SUCCESS, including load-more pages and the reload after a reply, creates a
				// new adapter and sets all listeners below again.
				mAdapter = new MessageReplyListAdapter(context, mData);
				comment_list.setAdapter(mAdapter);
				
				if (hasMorePage == false) {
					progressBar.setVisibility(View.GONE);
					getMoreText.setText("没有更多了");
					getMoreProgressBar.setVisibility(View.GONE);
					
			}
			
				comment_list.setOnScrollListener(new OnScrollListener() {
							
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// 当不滚动时
						if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
							// Loads the next page only when the footer is reached, more pages
							// exist and no load is running.
							if (lastItemIndex == mData.size()&& hasMorePage == true && !loadingMore) {
								loadingMore = true;
								new Thread() {
									@Override
									public void run() {
												super.run();
												Message msg = new Message();
												// pageIndex advances only on SUCCESS, so a failed
												// page is requested again on the next idle scroll.
												msg.what = refresh(pageIndex + 1);
												if (msg.what == SUCCESS) {
													pageIndex++;
												}
												handler.sendMessage(msg);
												// Posted after the result message on the same queue,
												// so loadingMore is cleared only after handler has
												// processed that result.
												handler.post(new Runnable() {
													@Override
													public void run() {
														loadingMore = false;
													}
												});
											}
										
									}.start();
							}
						}
					}
							
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						// The two subtractions drop the footer and turn a count into an index. For
						// example, with 11 rows, firstVisibleItem 5 and visibleItemCount 8 give 5
						// + 8 - 2 = 11 = mData.size() exactly when the footer at position 12 is
						// visible.
						lastItemIndex = firstVisibleItem + visibleItemCount - 1 - 1;
						comment_list.setFirstItemIndex(firstVisibleItem);
						}
					});

				comment_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position 0 and positions past the data, the footer, are ignored.
						if(position!=0 && position<=mData.size()){
							curPosition = position-1;
							// Rows written by the current user get Delete instead of Reply in the
							// submenu.
							int userId = Integer.parseInt(sharedPref.getString("userId", "null"));
							// The cast Integer is unboxed against the int userId, so values are
							// compared, not references.
							if((Integer)(mData.get(curPosition).get("userId"))==userId){
								my_message_reply_button.setVisibility(View.GONE);
								my_message_delete_button.setVisibility(View.VISIBLE);
							}else{
								my_message_reply_button.setVisibility(View.VISIBLE);
								my_message_delete_button.setVisibility(View.GONE);
							}
							showPhotoLayout();
						}
						
					}
				});
				
				my_message_reply_notification_detail_button.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						hidePhotoLayout();
						Intent intent = new Intent();
		                intent.setClass(context, MessageDetailActivity.class);
		                // The notification id is passed as a string extra named "id".
		                intent.putExtra("id", mData.get(curPosition).get("notificationId").toString());
		                context.startActivity(intent);
					}
				});
				
				my_message_reply_button.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						
						hidePhotoLayout();
						input_bar.setVisibility(View.VISIBLE);
						// The hint names the author of the selected row; the input bar stays
						// visible until a reply succeeds.
						my_message_reply_edit.setHint("回复@"+(String)mData.get(curPosition).get("userName")+":");
					}
				});

				my_message_reply_send.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Hides the keyboard and sends the text as a reply to the selected row's
						// notification, then hands the status code to handlerReply.
						// toggleSoftInput flips the keyboard state rather than forcing it closed.
						new Thread() {
							@Override
							public void run() {
								super.run();
								Message msg = new Message();
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								//切换软键盘的开启与关闭状态
								imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);     
								String content = my_message_reply_edit.getText().toString();
								msg.what = appManger.myMessageAddReply((Integer)mData.get(curPosition).get("notificationId"), content);
								Log.i("test",content);
								handlerReply.sendEmptyMessage(msg.what);
							}
						}.start();
					}
				});
				
				my_message_delete_button.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						hidePhotoLayout();
						DeleteDialog(curPosition);
					}
				});
				my_message_reply_cancel_button.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						hidePhotoLayout();
					}
				});

				// Long-press deletes directly only for the user's own rows. Returning true
				// consumes the event, so the item click does not also open the submenu.
				comment_list.setOnItemLongClickListener(new OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,View view, int position, long id) {
						// header and footer rows carry no data
						if(position==0 || position>mData.size()){
							return true;
						}
						int userId = Integer.parseInt(sharedPref.getString("userId", "null"));
						curPosition = position-1;
						if((Integer)(mData.get(curPosition).get("userId"))==userId){
							DeleteDialog(curPosition);
						}
						
						return true;
					}
				});
				
				// Pull-to-refresh clears the list on the main thread, then reloads page 1 in the
				// background. The status code from refresh is discarded, so the footer text and
				// error toasts are not updated on this path. Rows posted by refresh are queued
				// before onPostExecute, so they are present when the refresh ends.
				comment_list.setonRefreshListener(new OnRefreshListener() {
					@Override
					public void onRefresh() {
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected void onPreExecute() {
								pageIndex = 1;
								hasMorePage = true;
								mData.clear();
								mAdapter.notifyDataSetChanged();
							}
							@Override
							protected Void doInBackground(Void... params) {
								try {
									refresh(1);
								} catch (Exception e) {
									e.printStackTrace();
								}
								return null;
							}
							@Override
							protected void onPostExecute(Void result) {
								mAdapter.notifyDataSetChanged();
								comment_list.onRefreshComplete();
							}
						}.execute();
					}
				});
				
				break;
				
			// Sent when the server answers HAS_NO_MORE_PAGE, and switches the footer to its end
			// state.
			case NO_MORE_PAGE:
				Log.i("test", "CASE_NO_MORE_PAGE");
				progressBar.setVisibility(View.GONE);
				getMoreText.setText("没有更多了");
				getMoreProgressBar.setVisibility(View.GONE);
				break;
			
			case CONNECTION_ERROR:
				Toast.makeText(context, "网络有问题哦，请稍后再试╮(╯﹏╰）╭",
					Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
	
/**
 * On SUCCESS, removes the row at pos and invalidates the adapter so the list rebuilds its views.
 */
private Handler handlerDelete = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				Log.i("test", "pos ="+pos);
				mData.remove(pos);
				mAdapter.notifyDataSetInvalidated();
				break;
			case CONNECTION_ERROR:
				Toast.makeText(context, "网络有问题哦，请稍后再试╮(╯﹏╰）╭",
					Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
	
/**
 * On a successful reply, closes the input bar, resets paging and reloads page 1 through handler,
 * which then rebuilds the adapter.
 */
private Handler handlerReply = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				Log.i("test", "SUCCESS");
				input_bar.setVisibility(View.GONE);
				pageIndex = 1;
				hasMorePage = true;
				mData.clear();
				mAdapter.notifyDataSetChanged();
				new Thread() {
					@Override
					public void run() {
						super.run();
						
						Message msg = new Message();
						msg.what = refresh(1);
						handler.sendEmptyMessage(msg.what);
					}
				}.start();
				break;

			case CONNECTION_ERROR:
				Toast.makeText(context, "网络有问题哦，请稍后再试╮(╯﹏╰）╭",
					Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
	

	
	/**
	 * Sets up the title bar; the return button finishes the activity.
	 */
	private void initTitle() {
		title_return = (ImageView) findViewById(R.id.title_return);
		title_text = (TextView) findViewById(R.id.title_text);
		title_function = (ImageView) findViewById(R.id.title_function);

		title_return.setImageResource(R.drawable.return_button);
		title_return.setVisibility(View.VISIBLE);
		title_return.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) MyMessageReplyActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				finish();
			}
		});
		title_text.setText("通知留言");
		title_function.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Called from worker threads. It gets page curPage as a JSON string, maps error markers to
	 * status codes, and otherwise parses rows and posts them to the main thread. Successful server
	 * replies are cached per page so the same page can be shown offline.
	 */
	private int refresh(int curPage) {
		preferences = context.getSharedPreferences(
				getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		editor = preferences.edit();
		String jsonString;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// Offline, the page comes only from the cache, and a page never cached gives
		// CONNECTION_ERROR.
		if (activeNetInfo == null || (!activeNetInfo.isAvailable())) {
			jsonString = preferences.getString("MyMessageReplyActivity" + curPage, null);
			// nothing cached for this page while offline
			if (jsonString == null) {
				return CONNECTION_ERROR;
			}
		} else {

			jsonString = appManger.notificationsComment(curPage);
			// The reply is cached under "MyMessageReplyActivity" plus the page number (for example
			// "MyMessageReplyActivity2"); an error reply keeps the old page.
			if(jsonString != null && !jsonString.startsWith("CONNECTION_ERROR")
					&& !jsonString.equals("CAN NOT CONNECT TO SERVER")
					&& !jsonString.startsWith("SERVER_NOTIFICATION_COMMENTLIST")){
				editor.putString("MyMessageReplyActivity" + curPage, jsonString);
				editor.commit();
			}
		}

		
		// Error markers are checked before parsing; a cached reply never contains one, because the
		// markers are filtered out before caching.
		if (jsonString.startsWith("CONNECTION_ERROR")) {
			responseCode = jsonString;
			return SERVER_ERROR;
		}

		
		if (jsonString.equals("CAN NOT CONNECT TO SERVER")) {
			return CONNECTION_ERROR;
		}

		if (jsonString
				.equals("SERVER_NOTIFICATION_COMMENTLIST_RETURNCODE_ERROR")) {
			return FAIL;
		}

		// The server signals the end of the list with this marker instead of an empty array.
		if (jsonString.equals("HAS_NO_MORE_PAGE")) {
			hasMorePage = false;
			Log.i("test", "hasNoMorePage");
			return NO_MORE_PAGE;
		}
		try {
			JSONArray jsonArray = new JSONArray(jsonString);
			int mCount = 0;
			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject curObject = jsonArray.getJSONObject(i);

				Map<String, Object> temp = new HashMap<String, Object>();
				temp.put("userId", curObject.getInt("userid"));
				Log.i("test","get userId = "+curObject.getInt("userid"));
				temp.put("userName", curObject.getString("userName"));
				// Avatar paths are relative and become full URLs by prefixing Utils.UrlPrefix and
				// a slash.
				temp.put("headImage", Utils.UrlPrefix + "/" + curObject.getString("headUrl"));
				temp.put("otherId", curObject.getInt("otherid"));
				temp.put("otherName", curObject.getString("otherName"));
				temp.put("msgId", curObject.getInt("id"));
				temp.put("messageTime", curObject.getString("commentTime"));
				temp.put("notificationId", curObject.getInt("noticeid"));
				temp.put("notificationTitle", curObject.getString("noticeTitle"));
				temp.put("type", curObject.getString("type"));
				// Stored under oldRplyContent with emoticon codes replaced by images.
				SpannableString sp = new SpannableString(curObject.getString("replyContent"));
				SmileUtils.addSmiles(context, sp);
				temp.put("oldRplyContent",sp);
				String message = curObject.getString("content");
				int spanStart=0,spanEnd=0;
				// With a target name, the message reads prefix + "@" + otherName + ":" + content,
				// and the span covers "@otherName". For example, a two-character prefix and
				// otherName "Bob" give spanStart 2 and spanEnd 2 + 1 + 3 = 6, covering "@Bob".
				if(curObject.getString("otherName").length()!=0){
				SpannableString ss = new SpannableString(preReplyString+"@"+(String)temp.get("otherName")+":"+ message);
				spanStart = preReplyString.length();
				spanEnd = preReplyString.length()+1+((String)temp.get("otherName")).length();
				ss.setSpan(new MyURLSpan(curObject.getString("otherName")), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				SmileUtils.addSmiles(context, ss);
				temp.put("message", ss);
				}else{
				// Without a target name, the message is the author's name, the prefix and a colon,
				// with no span and no emoticon pass.
				SpannableString ss = new SpannableString((String) temp.get("userName")+preReplyString+":"+ message);
				temp.put("message", ss);
				}
			
				// Rows are appended on the main thread because the adapter reads mData there; the
				// adapter is still null during the first load, and handler creates it on SUCCESS.
				final Map<String, Object> row = temp;
				handler.post(new Runnable() {
					@Override
					public void run() {
						mData.add(row);
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					}
				});
				mCount++;

			}

			// A page with fewer than 10 items is taken as the last one; for example, 7 items clear
			// hasMorePage.
			if (jsonArray.length() < 10) {
				hasMorePage = false;
			}
			return SUCCESS;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return SUCCESS;
	}
	
	/**
	 * Asks for confirmation, then deletes the reply with msgId from row position on a thread and
	 * reports to handlerDelete, which removes mData[pos].
	 */
	private void DeleteDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		  builder.setMessage("确定删除?");
		  builder.setTitle("提示");
		  builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {
		      
		         // Copied to the field so handlerDelete knows which row to remove once the server
		         // answers.
		         pos = position;
		        new Thread() {
					@Override
					public void run() {
						super.run();
						Message msg = new Message();
						Log.i("test", "pos ="+pos+"position ="+position);
						msg.what = appManger.deleteMessageReply((Integer)mData.get(pos).get("msgId"));
						handlerDelete.sendEmptyMessage(msg.what);
					}
				}.start();
		      }
		  });
		  builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {
		    	  // Nothing to undo; the dialog dismisses itself.
		    	  return;
		      }
		  });
		  builder.create().show();
	}
	
	// hide the translucent background of the submenu, make the comment clickable
	private void hidePhotoLayout() {

		my_message_reply_submenu_layout_shown = false;

		comment_list.setEnabled(true);
		my_message_reply_gray_layout.setVisibility(View.GONE);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		dm = getApplicationContext().getResources().getDisplayMetrics();
		// Submenu height is 185 dp and offset 20 dp; at density 2 these are 370 px and 40 px.
		my_message_reply_submenu_layout_height = (int) (185 * dm.density);
		my_message_reply_submenu_layout_offset = (int) (MY_MESSAGE_REPLY_SUBMENU_LAYOUT_OFFSET_DP * dm.density);

		FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) my_message_reply_relativelayout
				.getLayoutParams();
		Log.v("@@@@@@", "hide LayoutParams is " + frameParams.height);
		Log.v("@@@@@@", "screenHeight is " + Utils.screenHeight);

		RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) my_message_reply_submenu_linearlayout
				.getLayoutParams();
		// A top margin equal to the screen height puts the submenu just below the visible area.
		relativeParams.topMargin = Utils.screenHeight;
		my_message_reply_submenu_linearlayout
				.setLayoutParams(relativeParams);
	}

	// show the translucent background of the submenu, make the comment
	// un-clickable
	private void showPhotoLayout() {

		// Disables the list so rows cannot be tapped while the gray overlay and submenu are shown.
		my_message_reply_submenu_layout_shown = true;

		comment_list.setEnabled(false);
		my_message_reply_gray_layout.setVisibility(View.VISIBLE);

		my_message_reply_relativelayout.post(new Runnable() {

			@Override
			public void run() {

				FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) my_message_reply_relativelayout
						.getLayoutParams();
				Log.v("@@@@@@", "LayoutParams is " + frameParams.height);
				Log.v("@@@@@@", "screenHeight is " + Utils.screenHeight);
			}
		});

		FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) my_message_reply_relativelayout
				.getLayoutParams();
		Log.v("@@@@@@", "LayoutParams is " + frameParams.height);
		Log.v("@@@@@@", "screenHeight is " + Utils.screenHeight);

		RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) my_message_reply_submenu_linearlayout
				.getLayoutParams();
		// Places the submenu's top so it ends one offset above the screen bottom; with
		// screenHeight 1920 and density 2 this is 1920 - 370 - 40 = 1510.
		relativeParams.topMargin = Utils.screenHeight
				- my_message_reply_submenu_layout_height
				- my_message_reply_submenu_layout_offset;

		// Slides the submenu up over 500 ms from 410 px below its final place at density 2;
		// fillAfter is false because the layout margin already holds the final position.
		Animation animation = new TranslateAnimation(0, 0,
				my_message_reply_submenu_layout_height
						+ my_message_reply_submenu_layout_offset, 0);
		animation.setDuration(500);
		animation.setFillAfter(false);
		my_message_reply_submenu_linearlayout.startAnimation(animation);
	}
	
	private class MyURLSpan extends ClickableSpan {
		 
		private String s;
		 
		public MyURLSpan(String s) {
		this.s = s;
		}
		 
		@Override
		public void onClick(View widget) {
		}
	}

}
