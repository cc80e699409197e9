/*
 * Shows a paged list of camp applications fetched as JSON from the server, with optional search by
 * camp name. refresh() and search() each start a worker thread that builds a camp_look URL from
 * the shared pageIndex, fetches the body through JsonData and passes it to intList. intList parses
 * the rows and posts SUCCESS, NO_MORE_PAGE or FAIL to the main-thread handler, which appends to
 * mData, rebuilds the adapter and advances pageIndex. Pull-to-refresh, the search action and
 * clearing the search box each reset the paging state (pageIndex 1, hasMorePages true, mData
 * cleared) before fetching. An idle scroll that reaches the footer fetches the next page, and the
 * loading flag keeps those loads from overlapping.
 */
package com.bridaren;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.adapters.CampusapplyListAdapter;
import com.bridaren.common.JsonData;
import com.bridaren.common.Utils;
import com.bridaren.view.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyCampusActivity extends ParentActivity {
	private Context context;
	private SharedPreferences preferences;
	private JsonData jsonData;


	private MyListView campus_list;
	private LinearLayout campus_progress_layout;
	private EditText campus_search_edit;
	private ProgressBar getMoreProgressBar;
	private TextView getMoreText;
	private View getMoreView;

	private ImageView title_return;
	private TextView title_text;
	private TextView title_option;
	private ImageView title_function;

	private CampusapplyListAdapter madapter;

	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private int lastItemIndex;
	private boolean loading; //是否正在加载一页
	/**
	 * Static, so every instance of this activity shares it; onCreate and each reset path set it to
	 * 1, and only a SUCCESS message advances it.
	 */
	private static int pageIndex=1;
	/**
	 * Static like pageIndex; intList clears it when a page has fewer than 10 rows or is empty, and
	 * only the reset paths set it back to true.
	 */
	private static boolean hasMorePages=true;

	/**
	 * The three message codes the worker threads post to handler; MESSAGE_DETAIL is instead the
	 * request code onActivityResult checks.
	 */
	private final int SUCCESS=1;
	private final int NO_MORE_PAGE=2;
	private final int FAIL=0;
	private final int MESSAGE_DETAIL=3;
	private String path;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Cleared for every message type, including FAIL, so a later idle scroll at the footer
			// can start another load.
			loading = false;
			switch (msg.what) {
				// Runs on the main thread and appends the page a worker fetched to mData. The adapter
				// is rebuilt over the whole list, so setSelection puts the view back near the last
				// row seen before the load.
				case SUCCESS:
					mData.addAll((List<Map<String, Object>>) msg.obj);
					campus_progress_layout.setVisibility(View.GONE);
					madapter=new CampusapplyListAdapter(context,mData);
					campus_list.setAdapter(madapter);

					// intList clears hasMorePages on the worker thread before it posts SUCCESS, so
					// a short last page already switches the footer to its end text here.
					if(!hasMorePages){
						getMoreText.setText("没有更多了");
						getMoreProgressBar.setVisibility(View.GONE);
					}
					campus_list.onRefreshComplete();
					campus_list.setVisibility(View.VISIBLE);
					campus_list.setSelection(lastItemIndex+1);
					campus_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						}
					});
					// The footer is hidden after each page; refresh() makes it visible again when
					// the next load starts.
					getMoreView.setVisibility(View.GONE);
					getMoreText.setText("加载更多...");
					getMoreProgressBar.setVisibility(View.VISIBLE);
					// Advanced only on success, so after a FAIL the next load asks for the same
					// page again.
					pageIndex++;
					break;
				// intList has already reset pageIndex to 1 and cleared hasMorePages, so scrolling
				// loads nothing more until a reset path runs.
				case NO_MORE_PAGE:
					campus_progress_layout.setVisibility(View.GONE);
					getMoreText.setText("没有更多了");
					getMoreProgressBar.setVisibility(View.GONE);
					campus_list.onRefreshComplete();
					Toast.makeText(context, "没有数据", Toast.LENGTH_LONG).show();
					break;


				// pageIndex and hasMorePages are left unchanged, so an idle scroll at the footer
				// retries the page that failed.
				case FAIL:
					campus_progress_layout.setVisibility(View.GONE);
					campus_list.onRefreshComplete();
					Toast.makeText(context, "网络有问题哦，请稍后再试╮(╯﹏╰）╭", Toast.LENGTH_LONG).show();
					break;

			}
		}

	};

	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);

	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_campus);
		context=this;

		title_return=(ImageView) findViewById(R.id.title_return);
		title_return.setVisibility(View.VISIBLE);

		title_return.setImageResource(R.drawable.return_button);
		View.OnClickListener title_return_listener=new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The return button opens CampusCreateActivity and finishes this screen, rather
				// than only closing it.
				Intent intent=new Intent(ApplyCampusActivity.this,CampusCreateActivity.class);
				ApplyCampusActivity.this.startActivity(intent);
				ApplyCampusActivity.this.finish();
			}

		};
		title_return.setOnClickListener(title_return_listener);
		title_text=(TextView) findViewById(R.id.title_text);
		title_text.setText("营地申请列表");

		title_option=(TextView) findViewById(R.id.title_option);
		title_option.setVisibility(View.INVISIBLE);

		title_function=(ImageView) findViewById(R.id.title_function);
		title_function.setVisibility(View.INVISIBLE);


		campus_search_edit=(EditText) findViewById(R.id.campus_apply_search_edit);
		campus_search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Reacts only to the keyboard's send or search action; returning false lets the
				// default handling of that action run as well.
				if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_SEARCH) {
					String keyWord = campus_search_edit.getText().toString();
					getMoreText.setText("加载更多...");
					getMoreProgressBar.setVisibility(View.VISIBLE);
					hasMorePages = true;
					pageIndex = 1;
					getMoreView.setVisibility(View.VISIBLE);
					// Old rows are dropped and the adapter told at once, so they disappear before
					// the first search page arrives; madapter stays null until the first SUCCESS.
					mData.clear();
					if (madapter != null) {
						madapter.notifyDataSetChanged();
					}
					search(keyWord);
				}
				return false;
			}
		});


		campus_list=(MyListView) findViewById(R.id.campus_apply_list);
		campus_progress_layout=(LinearLayout) findViewById(R.id.campus_apply_progress_layout);

		// The footer is inflated without a parent and added before any adapter is set, which
		// ListView required on older Android versions.
		getMoreView=LayoutInflater.from(context).inflate(R.layout.list_get_more, null);
		getMoreText=(TextView) getMoreView.findViewById(R.id.getMoreText);
		getMoreText.setText("加载更多...");
		getMoreProgressBar=(ProgressBar) getMoreView.findViewById(R.id.getMoreProgressBar);
		getMoreProgressBar.setVisibility(View.VISIBLE);
		hasMorePages=true;
		pageIndex=1;
		getMoreView.setVisibility(View.VISIBLE);
		campus_list.addFooterView(getMoreView);
		campus_list.setSelected(true);

		campus_list.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScroll(AbsListView view, int firstVisible,
								 int visibleCount, int totalCount) {
				// One less than the last visible position. With 10 rows loaded, firstVisible 4 and
				// visibleCount 8 give 4 + 8 - 2 = 10, equal to mData.size(), which the idle check
				// below treats as reaching the footer.
				lastItemIndex=firstVisible+visibleCount-2;
				campus_list.setFirstItemIndex(firstVisible);
			}

			@Override
			public void onScrollStateChanged(AbsListView view,
											 int scrollState) {
				// load the next page once scrolling stops at the footer
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					// The loading flag stops a second idle event from starting a parallel fetch of
					// the same page.
					if(lastItemIndex==mData.size()&&hasMorePages&&!loading){
						refresh();
					}
				}
			}
		});


		campus_list.setonRefreshListener(new MyListView.OnRefreshListener(){

			@Override
			public void onRefresh() {

				getMoreText.setText("加载更多...");
				getMoreProgressBar.setVisibility(View.VISIBLE);
				hasMorePages=true;
				pageIndex=1;
				getMoreView.setVisibility(View.VISIBLE);
				mData.clear();
				if(madapter!=null){
					madapter.notifyDataSetChanged();
				}

				// Pull-to-refresh repeats the current search if the box has text, otherwise it
				// reloads the unfiltered list.
				if(campus_search_edit.length()!=0){
					search(campus_search_edit.getText().toString());
				}else{
					refresh();
				}

			}

		});

		campus_search_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

			}
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

			}
			@Override
			public void afterTextChanged(Editable editable) {
				// Only emptying the box reloads the unfiltered first page; other edits wait for
				// the search action.
				if (editable.length() == 0) {
					getMoreText.setText("加载更多...");
					getMoreProgressBar.setVisibility(View.VISIBLE);
					hasMorePages = true;
					pageIndex = 1;
					getMoreView.setVisibility(View.VISIBLE);
					mData.clear();
					if (madapter != null) {
						madapter.notifyDataSetChanged();
					}
					refresh();
				}
			}
		});
		// First load: page 1 of the unfiltered list.
		mData.clear();
		refresh();

	}
	/**
	 * Holds the last body refresh() fetched; it is written on the worker thread.
	 */
	private String json=null;

	/**
	 * Like refresh() but adds campname, URL-encoded as UTF-8, so non-ASCII keywords reach the
	 * server intact. Unlike refresh(), it does not make the footer visible.
	 */
	private void search(final String keyWord){
		loading = true;
		new Thread() {
			@Override
			public void run() {
				try {
					intList(new JsonData(Utils.UrlPrefix + "/index.php?g=mobile&m=camp&a=camp_look&curPage=" + pageIndex
							+ "&campname=" + URLEncoder.encode(keyWord, "utf-8")).getJson());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * Fetches page pageIndex of the unfiltered list. loading is set before the thread starts, so a
	 * scroll event arriving meanwhile cannot start a second fetch.
	 */
	private void refresh(){
		
		getMoreView.setVisibility(View.VISIBLE);
		loading = true;
		preferences =context.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		ConnectivityManager cm=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		cm.getActiveNetworkInfo();
		new Thread(){
			@Override
			public void run() {

				String path = Utils.UrlPrefix +"/index.php?g=mobile&m=camp&a=camp_look"+"&curPage="
						+pageIndex;
				Log.v("@@@@@@", "path: "+path);
				jsonData=new JsonData(path);
				json=jsonData.getJson();

				intList(json);

			}


		}.start();
	}



	/**
	 * Runs on the worker thread. A null body, a status other than 1, or a JSON or null-field
	 * error sends FAIL.
	 */
	private void intList(String json){
		List<Map<String, Object>> mRefreshData=new ArrayList<Map<String,Object>>();
		if(json!=(null)){
			Log.v("Kite", "campus json is "+ json);
			try {
				JSONObject jsonobject = new JSONObject(json);
				int status=jsonobject.getInt("status");
				if(status==1){
					JSONArray jsonarray=jsonobject.getJSONArray("camp_looklist");
					// Fewer than 10 rows marks the last page: 7 rows are still posted as SUCCESS
					// with hasMorePages false. A last page of exactly 10 rows leads to one more
					// request, which comes back empty and ends as NO_MORE_PAGE.
					if(jsonarray.length()<10){
						hasMorePages=false;
					}
					for (int i = 0; i < jsonarray.length(); i++) {

						JSONObject job = jsonarray.getJSONObject(i);
						Map<String,Object> temp=new HashMap<String,Object>();
						// Each row keeps six string fields under their JSON names; if any row
						// lacks one, getString throws JSONException and the whole page becomes
						// FAIL.
						temp.put("id", job.getString("id"));
						temp.put("img",job.getString("img"));
						temp.put("thumb_img",job.getString("thumb_img"));
						temp.put("camp_name",job.getString("camp_name"));
						temp.put("Tstatus",job.getString("Tstatus"));
						temp.put("camp_content",job.getString("camp_content"));
						mRefreshData.add(temp);
					}
					if(!mRefreshData.isEmpty()){
						handler.obtainMessage(SUCCESS, mRefreshData).sendToTarget();
					}
					else {
						// An empty page resets paging to the first page as well as ending it.
						pageIndex = 1;
						hasMorePages=false;
						handler.sendEmptyMessage(NO_MORE_PAGE);
					}
				}else{
						handler.sendEmptyMessage(FAIL);
					}

			}catch(JSONException e){
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
			}catch(NullPointerException e){
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
			}
		}else{
			handler.sendEmptyMessage(FAIL);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == MESSAGE_DETAIL && resultCode == RESULT_OK) {
			int itemIndex=data.getIntExtra("itemIndex", -1);
			if(itemIndex!=-1){
				// The returned itemIndex is one greater than the mData index it removes: itemIndex
				// 3 removes mData.get(2). The -1 default means nothing is removed.
				mData.remove(itemIndex-1);
				madapter.notifyDataSetChanged();
			}
		}

	}

}
