/*
 * Shows the paged comment list for one news item, whose id comes from the launching intent's
 * "InfoId" extra, and lets the user post a comment or reply to an existing one. refresh fetches
 * page pageIndex on a worker thread, turns the JSON into row maps and posts SUCCESS, NO_MORE_PAGE
 * or FAIL to handler, which appends the rows to mData, rebuilds the adapter and advances the page.
 * onCreate, pull-to-refresh and scrolling to the footer all start refresh, and the loading flag
 * with loadSeq keeps overlapping loads from being applied out of order. Sending also runs on a
 * thread and reports back through handler as the API result code plus ten.
 */
package com.bridaren;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.utils.SmileUtils;
import com.bridaren.adapters.InfoCommentListAdapter;
import com.bridaren.common.InfoImplementation;
import com.bridaren.common.Utils;
import com.bridaren.interfaces.InfoInterface;
import com.bridaren.view.KeyboardRelativeLayout;
import com.bridaren.view.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoCommentActivity extends ParentActivity {
	// 顶部Title
	private ImageView title_return;		//返回	
	private TextView title_text;		//title名称
	private ImageView title_function;	//右部功能选择
	
	private KeyboardRelativeLayout mainLayout;
	private MyListView info_comment_list;
	private EditText info_comment_edit;
	
	private TextView info_comment_author;
	private ImageView info_comment_author_image;
	private TextView info_comment_content;
	private TextView info_comment_date;
	private LinearLayout info_comment_progress_layout;
    
	private Button info_comment_send;
	
	/**
	 * Set from the intent on each refresh; the send thread reads whatever value the latest refresh
	 * stored.
	 */
	private String InfoId;
	/**
	 * commentId of the row tapped last, used only while reply_flag is 1.
	 */
	private String replyId;				//回复的评论Id
	/**
	 * 0 posts a comment on the item and 1 replies to replyId; a row tap sets it to 1, and it
	 * returns to 0 only after a send that yields code 11.
	 */
	private int reply_flag = 0;			//回复标记
	private String comment;
	private String jsonString;
	/**
	 * Reply prefix built from the tapped row's author, for example author Tom gives "回复Tom:"; it
	 * is put into the edit box and stripped again before sending.
	 */
	private String author_nameString;

	private InfoCommentListAdapter mAdapter;// listview数据适配器
	private InfoInterface appManager;// api获取信息接口实例对象（新闻）
	
	private Context context;
	
	// 分页相关
	private static int pageIndex = 1;
	private static boolean hasMorePages = true;// 是否含有更多资讯
	/**
	 * Position of the last visible data row, computed in onScroll and compared with mData.size()
	 * to detect that the footer has been reached.
	 */
	private int lastItemIndex;
	private boolean loading = false;// 是否正在加载
	/**
	 * Every refresh increments this, and handler drops load replies carrying an older number.
	 */
	private int loadSeq = 0;// 当前加载的序号
	private View getMoreView;
	private TextView getMoreText;
	private ProgressBar getMoreProgressBar;
	public int MID;

	/**
	 * Rows shown in the list, one map per comment in server order, appended page by page.
	 */
	private List<Map<String, Object>> mData;// 存放数据的容器
	private List<Map<String, Object>> mDetails;// 存放数据的容器

	/**
	 * What codes for handler: 0, 1 and 2 come from refresh, send results arrive as the API code
	 * plus 10 (a return of 1 becomes 11), and 12 marks an empty reply.
	 */
	private final int SUCCESS = 1;
	private final int NO_MORE_PAGE = 2;
	private final int FAIL = 0;
	private final int EMPTY_CONTENT = 12;
	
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
		setContentView(R.layout.activity_info_comment_test);
		
		mData = new ArrayList<Map<String, Object>>();// 存放数据的容器
		mDetails = new ArrayList<Map<String, Object>>();// 存放数据的容器
		appManager = new InfoImplementation();// 新闻api
		context = this;
		
        //初始化布局组件
        mainLayout = (KeyboardRelativeLayout) findViewById(R.id.info_comment_layout); //主体布局
        
        title_return = (ImageView) findViewById(R.id.title_return);
        title_text = (TextView)findViewById(R.id.title_text);
		title_function = (ImageView)findViewById(R.id.title_function);

		info_comment_list = ((MyListView) findViewById(R.id.info_comment_list_view));
		info_comment_author_image = (ImageView)findViewById(R.id.info_comment_author_image);
		info_comment_author = (TextView)findViewById(R.id.info_comment_author);
		info_comment_content = (TextView)findViewById(R.id.info_comment_content);
		info_comment_date = (TextView)findViewById(R.id.info_comment_date);
		
		info_comment_edit = (EditText)findViewById(R.id.info_comment_edit);
		info_comment_send = (Button)findViewById(R.id.info_comment_send);
		
		initTitle();//初始化顶部标题栏
		
		initView();//初始化操作

		// 设置下拉状态
		getMoreView = LayoutInflater.from(this).inflate(R.layout.list_get_more, null);
		getMoreText = (TextView) getMoreView.findViewById(R.id.getMoreText);
		getMoreText.setText("加载更多...");
		getMoreProgressBar = (ProgressBar) getMoreView.findViewById(R.id.getMoreProgressBar);
		getMoreProgressBar.setVisibility(View.VISIBLE);

		hasMorePages = true;
		pageIndex = 1;
		getMoreView.setVisibility(View.VISIBLE);
		// Added as not selectable, so tapping the footer fires no item click.
		info_comment_list.addFooterView(getMoreView, null, false);// 设置列表底部视图
		info_comment_list.setSelected(true);

		// 设置滚动事件
		info_comment_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Subtracting 2 drops the header row and the footer, so while the footer is on
				// screen this equals the number of data rows. Example: first 0 with 12 visible
				// (header, 10 rows, footer) gives 10, which matches an mData.size() of 10.
				lastItemIndex = firstVisibleItem + visibleItemCount - 2;
				Log.i("qqqq", "lastItemIndex = " + lastItemIndex);
				info_comment_list.setFirstItemIndex(firstVisibleItem);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.i("qqqq", "infofragment : onScrollStateChanged ");
				// The next page loads only when scrolling has stopped at the footer, more pages
				// are expected and no load is running; the loading check prevents a second fetch
				// of the same pageIndex.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastItemIndex == mData.size()
						&& hasMorePages && !loading) {
					refresh();
				}

			}

		});

		info_comment_list.setonRefreshListener(new MyListView.OnRefreshListener() {

			// 下拉刷新
			public void onRefresh() {
				getMoreText.setText("加载更多...");
				getMoreProgressBar.setVisibility(View.VISIBLE);

				hasMorePages = true;
				pageIndex = 1;
				getMoreView.setVisibility(View.VISIBLE);
				mData.clear();
				mDetails.clear();
				refresh();
			}
		});
		
		//刷新列表
		mData.clear();
		mDetails.clear();
		refresh();
	}
	
	
	/**
	 * 初始化标题栏操作
	 */
	private void initTitle(){
		//左上角返回
		title_return.setImageResource(R.drawable.return_button);
		title_return.setVisibility(View.VISIBLE);
		title_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard attached to the edit box before the activity closes.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(info_comment_edit.getWindowToken(), 0);
				finish();
			}
		});
		
		//title中间名称
		title_text.setText("跟帖");
		
	    title_function.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 初始化界面的一些操作
	 */
	private void initView(){
		
		// 添加keyboard监听　可以获得键盘显示与隐藏
        mainLayout.setOnKeyboardStateChangedListener(new KeyboardRelativeLayout.OnKeyboardStateChangedListener() {

            @Override
            public void onChanged(int state) {
                // The send button is shown and clickable only while the keyboard is up; state 0
                // hides it, 1 shows it, and other values change nothing.
                switch (state) {
                    case 0:     // 键盘隐藏
                        Log.v("qqqq","KEYBOARD_HIDE");
                        //唯一的在键盘中的按钮消失
                        info_comment_send.setVisibility(View.INVISIBLE);
                        info_comment_send.setClickable(false);
                        break;
                    case 1:     // 键盘显示
                        Log.v("qqqq","KEYBOARD_SHOW");
                        info_comment_send.setVisibility(View.VISIBLE);
                        info_comment_send.setClickable(true);
                        break;
                    default:
                        break;
                }
            }
        });
				
		// 发送按钮 点击触发
		info_comment_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);//键盘管理器
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				
				comment = info_comment_edit.getText().toString();
				// An empty box is rejected on the UI thread, and the server is not contacted.
				if(comment.equals("")){
					showToast(R.drawable.toast_fail, "内容不能为空");
				}else{
					new Thread() {
						public void run() {
							super.run();
							Message msg = new Message();

							if(reply_flag==1){	//对评论进行回复
								// In reply mode the author prefix is removed to check that
								// something else was typed, then put back, so typed text "hi" is
								// sent as "回复Tom:hi".
								comment = info_comment_edit.getText().toString().replace(author_nameString, "");
								if(comment.equals("")){		//回复内容不能为空
									handler.sendEmptyMessage(EMPTY_CONTENT);
								}else{
									msg.what = appManager.InfoReReply(InfoId, replyId, author_nameString+comment);
								}
							}else{				//对资讯的回复
								msg.what = appManager.InfoAddReply(InfoId, comment);
							}
							
							Log.i("qqqq", "info_comment_send: msg.what="+msg.what);
							// Offsetting by 10 keeps send results apart from the load codes 0 to
							// 2; handler clears the box and shows success only for 11.
							handler.sendEmptyMessage(msg.what+10);// handler处理
						}
					}.start();
				}
			}
		});
	}

	
	//刷新资讯列表
	private void refresh() {
		getMoreView.setVisibility(View.VISIBLE);
		loading = true;
		// Captured so that this load's reply can be matched against loadSeq when it arrives.
		final int seq = ++loadSeq;

		new Thread() {
			public void run() {
				List<Map<String, Object>> moreData = new ArrayList<Map<String, Object>>();// 更多数据
				
				JSONArray newscomArray;
				JSONObject curObject;
				
				// The item id is read here on the worker thread and kept in the field, where the
				// send thread also uses it.
				InfoId = getIntent().getStringExtra("InfoId") ;
				jsonString = appManager.InfoAllReply(InfoId,pageIndex);// 获取评论列表
				
				Log.i("qqqq", "infoCom refresh: InfoId="+InfoId+"pageIndex="+pageIndex);

				//处理获取到的json数据
				if (jsonString != null) {
					if(jsonString != "SERVER_NEWSCOMMENTLIST_ERROR") {
						try {
							newscomArray = new JSONArray(jsonString);
	
							for (int i = 0; i < newscomArray.length(); i++) {
								curObject = newscomArray.getJSONObject(i);
								Map<String, Object> temp = new HashMap<String, Object>();
								
								// A missing headImage is stored as an empty string; a present one
								// gets Utils.UrlPrefix and a slash in front.
								if (curObject.has("headImage"))
									temp.put("headImage", Utils.UrlPrefix+ "/" + curObject.getString("headImage"));
								else
									temp.put("headImage", "");
								temp.put("userId ", curObject.getString("userId"));
								temp.put("userName", curObject.getString("userName"));
								temp.put("otherId", curObject.getString("otherId"));
								temp.put("otherName", curObject.getString("otherName"));
								if (curObject.has("otherImage"))
									temp.put("otherImage", curObject.getString("otherImage"));
								else
									temp.put("otherImage", "");
								temp.put("commentId", curObject.getString("commentId"));
								// Smiley codes in the text become image spans before the row is
								// stored, so the adapter receives text that is ready to display.
								SpannableString commentCon = new SpannableString(curObject.getString("commentCon"));
								SmileUtils.addSmiles(context,commentCon);
								temp.put("commentCon", commentCon);
								temp.put("commentTime", curObject.getString("commentTime"));
								
								moreData.add(temp);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Log.i("qqqq", "JSONException :"+e.toString());
						} catch (NullPointerException e) {
							e.printStackTrace();
							Log.i("qqqq", "NullPointerException :"+e.toString());
						}
					} 
						// An empty page ends paging: hasMorePages goes false so scrolling stops
						// asking for more, and pageIndex returns to 1.
						if (!moreData.isEmpty()) {
							Log.v("@@@@@@", "SUCCESS");
							handler.obtainMessage(SUCCESS, seq, 0, moreData).sendToTarget();
						} else {
							Log.v("&&&&&&", "no more.");
							pageIndex = 1;
							hasMorePages = false;
							Log.v("@@@@@@", "NO_MORE_PAGE");
							handler.obtainMessage(NO_MORE_PAGE, seq, 0).sendToTarget();
						}
					}else{
						// Only a null response reaches FAIL.
						Log.v("@@@@@@", "FAIL");
						handler.obtainMessage(FAIL, seq, 0).sendToTarget();
					}
			}
		}.start();
	}

	//资讯列表的handler
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Load replies from an older refresh are ignored without clearing loading, because a
			// newer load is still running.
			if (msg.what == FAIL || msg.what == SUCCESS || msg.what == NO_MORE_PAGE) {
				if (msg.arg1 != loadSeq)
					return;
				loading = false;
			}
			switch (msg.what) {
			case FAIL:
				info_comment_list.onRefreshComplete();
				Toast.makeText(context,"网络有问题哦，请稍后再试╮(╯﹏╰）╭",
						Toast.LENGTH_LONG).show();
				break;
			case SUCCESS:        //刷新资讯，获取到数据
				// The new rows are appended and a fresh adapter over the whole list is set, which
				// resets the scroll position; setSelection then moves the view back near where the
				// user was.
				mData.addAll((List<Map<String, Object>>) msg.obj);// 添加新取得的数据
				// 绑定适配器
				mAdapter = new InfoCommentListAdapter(context, mData);
				info_comment_list.setAdapter(mAdapter);
				info_comment_list.setVisibility(View.VISIBLE);
				info_comment_list.onRefreshComplete();// 通知listview 刷新数据完毕；
				info_comment_list.setSelection(lastItemIndex + 1);// 保持刷新前的位置

				info_comment_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    //列表项的点击事件
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos,
							long id) {
						reply_flag = 1;
						Log.i("qqqq", "pos = " + pos);
						// pos counts the header row, so the tapped comment is mData at pos-1; the
						// first comment arrives as pos 1.
						replyId = (String) mData.get(pos-1).get("commentId");	//有header所以pos-1
						Log.i("qqqq", "replyId = "+replyId);
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(info_comment_edit, InputMethodManager.SHOW_FORCED);
						// The author name is read from the tapped row's view rather than from
						// mData.
						info_comment_author = (TextView)view.findViewById(R.id.info_comment_author);
						author_nameString = info_comment_author.getText().toString();
						author_nameString = "回复" + author_nameString + ":";
						info_comment_edit.setText(author_nameString);
						// The cursor goes after the prefix, so the user types straight after
						// "回复name:".
						info_comment_edit.setSelection(author_nameString.length());		//设置光标的起始位置
					}
					
				});

				info_comment_list.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						menu.add(0, 0, 0, "复制");
					}

				});
				
				// 显示：加载更多
				getMoreView.setVisibility(View.GONE);
				getMoreText.setText("加载更多...");
				getMoreProgressBar.setVisibility(View.VISIBLE);

				// The page number advances only after a successful page, so a failed load asks for
				// the same page again.
				pageIndex++;
				
				break;

			case NO_MORE_PAGE:      //没有更多了
				// The footer stays visible with a "no more" message and no spinner.
				getMoreText.setText("没有更多了");
				getMoreProgressBar.setVisibility(View.GONE);
				info_comment_list.onRefreshComplete();
				break;

			case 11:     //发送成功
				info_comment_edit.setText("");
				showToast(R.drawable.toast_success, "发送成功");
				// After a successful send, the screen returns to plain comment mode.
				reply_flag = 0;
				break;
				
			case EMPTY_CONTENT:   //回复评论为空，失败
				showToast(R.drawable.toast_fail, "内容不能为空");
				break;
				
			default:
				break;
			}
		};

	};
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        MID = (int) info.id;
		String contentString;
        switch (item.getItemId()) {
		case 0:
		    // position includes the header row, hence position-1; String.valueOf turns the stored
		    // SpannableString into plain text for the clipboard.
		    contentString = String.valueOf(mData.get(position - 1).get("commentCon"));
			ClipboardManager cbm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData cd = ClipData.newPlainText("label", contentString);
			cbm.setPrimaryClip(cd);
			Toast.makeText(this, "已复制", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	
	//显示自定义toast提示框
	private void showToast(int id,String str){
		//自定义Toast样式
		View toastView = getLayoutInflater().inflate(R.layout.toast_layout, null);
		ImageView toast_image = (ImageView)toastView.findViewById(R.id.toast_image);
		TextView toast_text = (TextView)toastView.findViewById(R.id.toast_text);
		
		// The toast shows the given icon resource and text, centred, for the long duration.
		toast_image.setImageResource(id);
		toast_text.setText(str);
		
		Toast toast = new Toast(this);
		toast.setDuration(Toast.LENGTH_LONG);	//设置显示时间
		toast.setGravity(Gravity.CENTER, 0, 0);	//设置位置
		toast.setView(toastView);
		toast.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
