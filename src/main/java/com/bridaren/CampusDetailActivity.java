/*
 * Shows one camp's details and a paged list of its news posts. The header is filled from the
 * launching intent's extras, and the posts come from the server. ListOnBack fetches one page on a
 * background thread, parses each post into a map, and posts the result to the handler. The handler
 * runs on the main thread and appends the page, rebuilds the adapter and advances the page
 * counter. Paging is tracked by pageIndex, hasMorePages and isLoading. Loads start from onCreate,
 * from scrolling to the end, from pull-to-refresh, and from onResume after the reply screen
 * returns an "ok" result.
 */
package com.bridaren;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.adapters.CampusDetailListAdapter;
import com.bridaren.common.JsonData;
import com.bridaren.common.Utils;
import com.bridaren.view.MyListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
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

 public class CampusDetailActivity extends ParentActivity {
	private TextView title_text;
    private ImageView title_return,title_function;
    private String campus_id;
    private LinearLayout progressBar;
    private MyListView Campus_detail_list;
    /**
     * Static, so one value is shared by every instance and outlives finish(). onCreate resets it
     * to 1 for that reason, and it advances only after a successful page.
     */
    private static int pageIndex = 1; // 页码，用来判断加载哪一页，默认首页是1
    /**
     * Also static. The worker sets it false when a page has fewer than 10 posts, and onCreate,
     * onRefresh and onResume set it back to true.
     */
    private static boolean hasMorePages = true; // 页面是否还有更多数据，默认为有
    /**
     * Set in onScroll and compared with mDatad.size() in onScrollStateChanged to detect the end of
     * the list.
     */
    private int lastItemIndex; // 记录最后一个子项的索引值
    private View getMoreView,listViewHeaderView; // 获取更多
    private TextView getMoreText,title_right_text;
    private ProgressBar getMoreProgressBar;
    /**
     * Replaced by each worker thread with a new JsonData for that request's URL.
     */
    private JsonData jsonData;
	private CampusDetailListAdapter mListAdapter;
	private final int REQUESTCODE = 1;
	/**
	 * Holds "no" until onActivityResult stores the reply screen's "ok" extra; onResume reads it
	 * and resets it.
	 */
	private String request = "no";
	private String json =null;
	/**
	 * All posts loaded so far, one map per post, with the keys filled in ListOnBack plus
	 * "imagesList". It is cleared and appended only from main-thread callbacks, and the adapter
	 * wraps this same list.
	 */
	private List<Map<String, Object>> mDatad = new ArrayList<Map<String, Object>>();
	private boolean isLoading = false; // True while a page request is in flight.
	/**
	 * Codes for handler messages that the worker thread sends to report each load outcome.
	 */
	private final int SUCCESS = 1;
	private final int NO_MORE_PAGE = 2;
	private final int FAIL = 0;
	 @Override
	    public void onResume() { 
	        super.onResume(); 
	        // Paired with onPageEnd in onPause so the analytics page time covers only the
	        // foreground period.
	        MobclickAgent.onPageStart("MainScreen"); //统计页面
	        // A message posted from CampusReplyActivity sets request to "ok", and the list then
	        // reloads once from page 1.
	        if("ok".equals(request))
	        {
	         // Reset first so that later resumes without a new post do not reload again.
	         request = "no";
        	 getMoreText.setText("加载更多...");
	         getMoreProgressBar.setVisibility(View.VISIBLE);
	         hasMorePages = true;
	         pageIndex = 1;
	         getMoreView.setVisibility(View.VISIBLE);
	         mDatad.clear();
	         // Null until the first successful page. Notifying after the clear stops the list from
	         // showing rows that were just removed.
	         if (mListAdapter != null) mListAdapter.notifyDataSetChanged();
	         ListOnBack();
	        }
	    }
	    
	 	@Override
	    public void onPause() { 
	        super.onPause(); 
	            MobclickAgent.onPageEnd("MainScreen");
	        
		}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campus_detail);
		// Used in every page URL and passed on to the reply and message-detail screens.
		campus_id = getIntent().getStringExtra("id");
		title_return = (ImageView) findViewById(R.id.title_return);
		title_return.setVisibility(View.VISIBLE);
		title_return.setImageResource(R.drawable.return_button);
		title_return.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				CampusDetailActivity.this.finish();
			}
			
		});
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("营地详情");
		title_function = (ImageView) findViewById(R.id.title_function);
		// INVISIBLE hides the icon but keeps its layout space, so the title bar keeps its shape.
		title_function.setVisibility(View.INVISIBLE);
		title_right_text = (TextView) findViewById(R.id.title_right_text);
		title_right_text.setVisibility(View.VISIBLE);
		title_right_text.setText("发布消息");
		title_right_text.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CampusDetailActivity.this,CampusReplyActivity.class);
				intent.putExtra("new", true);
				intent.putExtra("campus_id", campus_id);
				// The reply screen opens in new-post mode, and its result is checked against
				// REQUESTCODE in onActivityResult.
				startActivityForResult(intent, REQUESTCODE);
			}
			
		});
		
		// Full-screen loading layout; the first handler message of any kind hides it.
		progressBar = (LinearLayout) findViewById(R.id.load_progress_layout);
        Campus_detail_list = (MyListView) findViewById(R.id.campus_detail_list);
       
        LayoutInflater layoutInflater = LayoutInflater.from(this);
            listViewHeaderView = layoutInflater.inflate(
                    R.layout.campus_detail_title, null); 
            // Header and footer are added here, before the first setAdapter call made by the
            // handler.
            Campus_detail_list.addHeaderView(listViewHeaderView);
       
        // ******************************Listview加载数据
        getMoreView = layoutInflater.inflate(R.layout.list_get_more, null);
        getMoreText = (TextView) getMoreView.findViewById(R.id.getMoreText);
        getMoreText.setText("加载更多...");
        getMoreProgressBar = (ProgressBar) getMoreView.findViewById(R.id.getMoreProgressBar);
        getMoreProgressBar.setVisibility(View.VISIBLE);
        // Needed because the paging fields are static and may still hold a previous instance's end
        // state.
        hasMorePages = true;
        pageIndex = 1;
        getMoreView.setVisibility(View.VISIBLE);
        Campus_detail_list.addFooterView(getMoreView);
        Campus_detail_list.setSelected(true);
        Campus_detail_list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A load starts only at an exact match. When a request is already running,
                // ListOnBack ignores the call.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && lastItemIndex == mDatad.size()
                        && hasMorePages) {
                    // 如果拉到最后，则加载新一页信息
                	ListOnBack();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

                // Two less than the position of the last visible row. A load starts only when this
                // equals mDatad.size(). For example, first 5 and visible 8 gives 10, which matches
                // 10 loaded items.
                lastItemIndex = firstVisibleItem + visibleItemCount - 3;
                // Passes the first visible position to MyListView on every scroll.
                Campus_detail_list.setFirstItemIndex(firstVisibleItem);
            }
        });

        // ******************************Listview列表刷新
        Campus_detail_list.setonRefreshListener(new MyListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
            	 // A refresh during a load only closes the refresh indicator, so the running page
            	 // is not mixed with a page-1 reload.
            	 if (isLoading) {
            		 Campus_detail_list.onRefreshComplete();
            		 return;
            	 }
            	 getMoreText.setText("加载更多...");
		         getMoreProgressBar.setVisibility(View.VISIBLE);
		         hasMorePages = true;
		         pageIndex = 1;
		         getMoreView.setVisibility(View.VISIBLE);
		         // Cleared so that the fresh page 1 replaces the list instead of being appended
		         // after old posts.
		         mDatad.clear();
		         if (mListAdapter != null) mListAdapter.notifyDataSetChanged();
                ListOnBack();
            }
        });
		
		// The intro starts collapsed, and the toggle label always names the action the next tap
		// will do.
		listViewHeaderView.findViewById(R.id.campus_detail_contents).setVisibility(View.GONE);
		 ((TextView)listViewHeaderView.findViewById(R.id.according_to)).setText("显示营地介绍");
		listViewHeaderView.findViewById(R.id.according_to).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				// The current visibility of the contents view is the only toggle state; no
				// separate flag is kept.
				if(listViewHeaderView.findViewById(R.id.campus_detail_contents).getVisibility() == View.GONE)
				{
					((TextView)listViewHeaderView.findViewById(R.id.according_to)).setText("收起营地介绍");
					listViewHeaderView.findViewById(R.id.campus_detail_contents).setVisibility(View.VISIBLE);
				}
				else
				{
					listViewHeaderView.findViewById(R.id.campus_detail_contents).setVisibility(View.GONE);
					 ((TextView)listViewHeaderView.findViewById(R.id.according_to)).setText("显示营地介绍");
				}
			}
			
		});
		// First page load; the full loading layout stays visible until the handler answers.
		ListOnBack();
		
	}
	/**
	 * Created on the main thread when the activity is built, so handleMessage runs there and may
	 * touch views and mDatad.
	 */
	private Handler handler = new Handler()
	 { 
		 @Override 
		 public void handleMessage(Message msg)
		 {	
			// Cleared before the switch for every outcome, so the next scroll or refresh can start
			// a load.
			isLoading = false;
			progressBar.setVisibility(View.GONE);
			// Every outcome hides the footer first; only NO_MORE_PAGE changes its text afterwards.
			getMoreView.setVisibility(View.GONE);
			switch(msg.what)
			 {
			 	case SUCCESS:
			 		// msg.obj is the worker's moreData list for this page.
			 		mDatad.addAll((List<Map<String, Object>>) msg.obj);
			 		// A new adapter is built on every page. Because it wraps mDatad itself, it
			 		// always shows every page appended so far.
			 		mListAdapter = new CampusDetailListAdapter(CampusDetailActivity.this, mDatad);
			 				((TextView)listViewHeaderView.findViewById(R.id.campus_detail_introduce)).setText(getIntent().getStringExtra("camp_content"));
			 				((TextView)listViewHeaderView.findViewById(R.id.campus_detail_zhangname)).setText(getIntent().getStringExtra("founder_name"));
			 				((TextView)listViewHeaderView.findViewById(R.id.campus_detail_yingdiname)).setText(getIntent().getStringExtra("camp_name"));
			 				// The header is filled from intent extras again on each success; the
			 				// server response carries none of these values.
			 				ImageLoader.getInstance().displayImage(getIntent().getStringExtra("cimg"), (ImageView)listViewHeaderView.findViewById(R.id.campus_detail_image), getWholeOptions());
			 				
			 				Campus_detail_list.setAdapter(mListAdapter);
				 			
			 				// The worker set hasMorePages before sending SUCCESS, so a short final
			 				// page already shows "没有更多了" here.
			 				if (!hasMorePages) {
			 					getMoreText.setText("没有更多了");
			 					getMoreProgressBar.setVisibility(View.GONE);
			 				}
			 			
			 				Campus_detail_list.onRefreshComplete();
			 				// 选中最后一个可见子项
			 				Campus_detail_list.setSelection(lastItemIndex + 1);
			 				
			 				// Replaced after each page; the listener reads mDatad at click time,
			 				// so earlier copies are not needed.
			 				Campus_detail_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			 		            @Override
			 		            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
			 		                    long arg3) {
			 		                // Positions 0 and 1 are not posts, so position 2 maps to
			 		                // mDatad[0]. The upper bound keeps footer taps out.
			 		                if (pos >= 2 && pos-2 < mDatad.size()) {
			 		                    Intent intent = new Intent(CampusDetailActivity.this,
			 		                            CampusMessageDetailActivity.class);
			 		                    intent.putExtra("message_id", mDatad.get(pos-2).get("id").toString());
			 		                    intent.putExtra("campus_id", campus_id);
			 		                    // The post map and its image list are shared through
			 		                    // static fields on Utils; only the ids travel in the
			 		                    // intent.
			 		                    Utils.messageData = mDatad.get(pos-2);
			 		                    Utils.imagesData = (List) Utils.messageData.get("imagesList");
			 		                	startActivity(intent);
			 		                }
			 		            }
			 		        });
			 		
			 				getMoreView.setVisibility(View.GONE);
			 				getMoreText.setText("加载更多...");
			 				getMoreProgressBar.setVisibility(View.VISIBLE);
			 				// Advanced only here, so a failed page is retried with the same index
			 				// on the next load.
			 				pageIndex++;
			 		break;
			 	// Data and pageIndex are left unchanged, so a later scroll or refresh retries the
			 	// same page.
			 	case FAIL:
			 		Campus_detail_list.onRefreshComplete();
			 		Toast.makeText(CampusDetailActivity.this,
			 				"网络有问题哦，请稍后再试╮(╯﹏╰）╭",
			 				Toast.LENGTH_LONG).show();
			 		break;
			 	// Sent only when a page after the first returns no posts; the worker has already
			 	// reset pageIndex and hasMorePages.
			 	case NO_MORE_PAGE:
			 		progressBar.setVisibility(View.GONE);
			 		getMoreText.setText("没有更多了");
		 			getMoreProgressBar.setVisibility(View.GONE);
			 		break;
			 }
		 }
	 };
	 public void ListOnBack() {
		 if (isLoading) return;
		 isLoading = true;
		 // New per call, so each worker thread hands the handler its own list.
		 final ArrayList<Map<String, Object>> moreData= new ArrayList<Map<String, Object>>();
		 new Thread() {
	            @Override
	            public void run() {
					// pageIndex is read when the thread runs. With campus_id "7" on the third
					// page, the query ends "&campid=7&curPage=3".
					String path = Utils.UrlPrefix
							+"/index.php?g=mobile&m=camp&a=camp_newslist"+"&campid="+campus_id+"&curPage="+pageIndex;
					jsonData = new JsonData(path);
					json = jsonData.getJson();
					// A null response is reported as FAIL, the same as a parse error.
					if(json != null)
					{
					 try
					 {
					  JSONObject jsonObj = new JSONObject(json);
					  // Any status other than 1 is treated as a failure and reported as FAIL.
					  int status = jsonObj.getInt("status");
					  if(1 == status)
						{ 
						  final JSONArray campusArray = jsonObj.getJSONArray("camp_newslist");
						  // Pages hold at most 10 posts, so a page of 7 marks the last one and a
						  // page of exactly 10 leaves paging open.
						  if(campusArray.length()<10)
						  {
							  hasMorePages=false;
						  }
						  for(int i =0;i<campusArray.length();i++)
						  {
							   JSONObject curObject = campusArray.getJSONObject(i);   
							   Map<String, Object> temp = new HashMap<String, Object>();
							    // Kept as the raw JSON value; the click handler calls toString on
							    // it.
							    temp.put("id", curObject.get("id"));
								temp.put("name",curObject.getString("name"));
								temp.put("img",curObject.getString("img"));
								temp.put("userid",curObject.getInt("userid"));
								// The relative label is computed once at parse time and does not
								// update while the list is shown.
								temp.put("addtime",getTime(curObject.getInt("addtime")));
								temp.put("campid",curObject.getInt("campid"));
								temp.put("content",curObject.getString("content"));
								temp.put("Tsum",curObject.getInt("Tsum"));
								//取imgList
								 ArrayList<Map<String, Object>> moreDataGird= new ArrayList<Map<String, Object>>();
								 // A post without "imgList" throws JSONException, which fails the
								 // whole page.
								 for(int j=0;j<curObject.getJSONArray("imgList").length();j++)
								 {
									 JSONObject curObjectimglist = curObject.getJSONArray("imgList").getJSONObject(j);   
									 Map<String, Object> tempimglist = new HashMap<String, Object>();
									 tempimglist.put("imgUrl",curObjectimglist.getString("imgUrl"));
									 tempimglist.put("imgId",curObjectimglist.getString("imgId"));
									 tempimglist.put("ThumbImgUrl",curObjectimglist.getString("ThumbImgUrl"));
									 tempimglist.put("gid",curObjectimglist.getString("gid"));
									 moreDataGird.add(tempimglist);
								 }
								temp.put("imagesList",moreDataGird);
								moreData.add(temp);
						  }
						  // The first page always goes to SUCCESS, even when empty; then 0 < 10
						  // has already set hasMorePages false. A later empty page goes to
						  // NO_MORE_PAGE.
						  if (mDatad.isEmpty() || !moreData.isEmpty())
						   {
							   handler.obtainMessage(SUCCESS, moreData).sendToTarget();
						   }else{
							   pageIndex = 1;
							   hasMorePages=false;
							   handler.sendEmptyMessage(NO_MORE_PAGE);
						   }
						 }else{
							 handler.sendEmptyMessage(FAIL);
						 }
					 }catch(JSONException e)
					 {
						 // Raised for malformed JSON or a missing or mistyped key; any one post
						 // failing drops the whole page.
						 e.printStackTrace();
						 handler.sendEmptyMessage(FAIL);
					 }catch(NullPointerException e)
					 {
						 e.printStackTrace();
						 handler.sendEmptyMessage(FAIL);
					 }
					}else{
						handler.sendEmptyMessage(FAIL);
					}
	             }
	         }.start();
	 }
	 /**
	  * Seconds are converted to milliseconds, and the cast drops any fraction of a millisecond.
	  */
	 private Date getDateFromSeconds(double seconds) {
	        double milliSeconds = seconds * 1000;
	        Date dt = new Date((long) milliSeconds);
	        return dt;
	    }
	 /**
	  * Relative label for a post time in epoch seconds. Under a minute gives "刚刚". Under an hour
	  * gives minutes, so 13:59 seen at 14:05 is "6分钟前". Same day gives whole hours, so 09:50
	  * seen at 14:10 is "4小时前". Anything older gives yyyy-MM-dd.
	  */
	 private String getTime(double time){
		 
		 // The current time goes through the same seconds conversion, so both dates are truncated
		 // alike.
		 Date nowDate = getDateFromSeconds(System.currentTimeMillis() / 1000.0);
		 // The deprecated Date getters give year minus 1900 and a zero-based month, which is fine
		 // since they are only compared with each other.
		 int nowYear = nowDate.getYear();
		 int nowMonth = nowDate.getMonth();
		 int nowDay = nowDate.getDate();
		 nowDate.getSeconds();
		 Date date = getDateFromSeconds(time);
         int year = date.getYear();
         int month = date.getMonth();
         int day = date.getDate();
         date.getSeconds();
         String returnString = null;
         // Integer division rounds toward zero, so 59 seconds is 0 minutes. A time in the future
         // gives a negative count and falls into "刚刚".
         long minutes = (nowDate.getTime() - date.getTime()) / 60000;
		 if ( nowYear == year && nowMonth == month && nowDay == day && minutes < 60) {
			//当天不到一小时
			 if (minutes <= 0) {
				 returnString = "刚刚";
				 
			 }else{
				 returnString = minutes + "分钟前";
			 }
		} else if( nowYear == year && nowMonth == month && nowDay == day) {
			// Whole hours round down: 250 minutes gives "4小时前".
			returnString = (minutes / 60) + "小时前";
		}
		else
		{
	        // Formats in the device's default time zone, the same zone the day comparison above
	        // uses.
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	         returnString = sdf.format(date);
		}   
         
         
        
		 return returnString;
	 }
	 /**
	  * A fresh options object is built on each call; the handler calls this once per successful
	  * page.
	  */
	 private DisplayImageOptions getWholeOptions()
		{
			/*
			 * 作用：图片显示设置
			 * 注：实例化配置对象之后，一定要调用.build()。
			 */
			DisplayImageOptions options = new DisplayImageOptions.Builder()
															// 设置空url或无效的图片地址时的默认图片
															.showImageForEmptyUri(R.drawable.ic_launcher)
															// 设置加载失败时显示的图片
															.showImageOnFail(R.drawable.banner)
															// 设置图片在缓存中保存
															.cacheInMemory(true)
															// 设置图片解码的配置
															.considerExifParams(true)
															.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
															.bitmapConfig(Bitmap.Config.RGB_565)
															.delayBeforeLoading(0)
															.resetViewBeforeLoading(true)
															// 设置图片的显示方式，参数是一个显示图片的接口实现类，这里设置的是圆角显示方式
															.displayer(new RoundedBitmapDisplayer(20))
															.displayer(new FadeInBitmapDisplayer(100))// 添加渐显效果
															.build();

			return options;
		}	
	 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			super.onActivityResult(requestCode, resultCode, data);
			// Results other than code 2 for this request are ignored, so request stays "no".
			if(resultCode == 2 && requestCode==REQUESTCODE)
			{
				// onActivityResult runs before onResume on return, so the resume check sees this
				// value straight away.
				request = data.getStringExtra("ok");
			}
		}
}
