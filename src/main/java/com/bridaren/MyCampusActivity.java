/*
 * Shows the user's own camps in a paged grid, fetching pages on background threads and optionally
 * filtering them by camp name. Both refresh() and search() fetch the page at pageIndex and pass
 * the JSON to intList. intList turns each entry into a map and posts the result to handler, which
 * appends to mData on the UI thread, rebuilds the adapter and advances pageIndex. The scroll
 * listener requests the next page once the end of the list is reached, and it reuses the search
 * keyword if one is set. Submitting a search or emptying the search box first resets paging and
 * clears mData.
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
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.adapters.CampusListNewsAdapter;
import com.bridaren.common.JsonData;
import com.bridaren.common.Utils;
import com.bridaren.view.MyGridView;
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

/**
 * Description:我的营地
 */

public class MyCampusActivity extends ParentActivity
{
	private ImageView title_return, title_function;
	private TextView title_text, title_option;
	private MyGridView campus_list;
	private EditText campus_search_edit;
	private LinearLayout campus_progress_layout;
	/**
	 * Screen width in pixels, passed to CampusListNewsAdapter with the data.
	 */
	int wh;
	private String path;
	private JsonData jsonData;
	private Context context;
	private View getMoreView;
	private ProgressBar getMoreProgressBar;
	private TextView getMoreText;

	/**
	 * These are static, so the paging state is shared by every instance of this activity; onCreate
	 * and each new search or reset listing set them back to page 1 with more pages expected.
	 */
	private static int pageIndex = 1;
	private static boolean hasMorePages = true;
	/**
	 * Set in onScroll and compared with mData.size() to detect that the user has reached the end
	 * of the list.
	 */
	private int lastItemIndex;
	private boolean isLoading = false;
	/**
	 * Non-null while a search is active; the scroll listener uses it to choose search() rather
	 * than refresh() for the following pages.
	 */
	private String searchKeyWord = null;

	private CampusListNewsAdapter mAdapter;
	private SharedPreferences preferences;
	// 活动id；营地图片(放大)；营地图片(缩小)；营地名称；创始人姓名；电话；简介；创建时间；营地人数
	private String ID = "id";
	/**
	 * IMG is the JSON field name, but intList stores its full URL under the map key "cimg", and
	 * the item click reads it from there.
	 */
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
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

	/**
	 * Message.what values that intList posts to handler; MESSAGE_DETAIL is compared against the
	 * request code in onActivityResult instead.
	 */
	private final int SUCCESS = 1;
	private final int NO_MORE_PAGE = 2;
	private final int FAIL = 0;
	private final int MESSAGE_DETAIL = 3;

	private String json = null;

	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_campus);

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		wh = display.getWidth();

		context = this;

		title_return = (ImageView) findViewById(R.id.title_return);
		title_return.setVisibility(View.VISIBLE);
		title_return.setImageResource(R.drawable.return_button);
		title_return.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("我的营地");

		title_option = (TextView) findViewById(R.id.title_option);
		title_option.setVisibility(View.INVISIBLE);
		title_function = (ImageView) findViewById(R.id.title_function);
		title_function.setVisibility(View.INVISIBLE);

		campus_search_edit = (EditText) findViewById(R.id.campus_my_search_edit);
		campus_search_edit
				.setOnEditorActionListener(new TextView.OnEditorActionListener()
				{

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event)
					{
						// Either the send or the search IME action starts a fresh search from page
						// 1; returning false leaves the event unconsumed.
						if (actionId == EditorInfo.IME_ACTION_SEND
								|| actionId == EditorInfo.IME_ACTION_SEARCH)
						{
							String keyWord = campus_search_edit.getText()
									.toString();
							getMoreText.setText("加载更多...");
							getMoreProgressBar.setVisibility(View.VISIBLE);
							hasMorePages = true;
							pageIndex = 1;
							getMoreView.setVisibility(View.VISIBLE);

							// mData is cleared before the fetch so that the first result page
							// replaces the list instead of extending it.
							mData.clear();
							search(keyWord);
						}

						return false;
					}
				});
		campus_list = (MyGridView) findViewById(R.id.campus_my_list);
		campus_progress_layout = (LinearLayout) findViewById(R.id.campus_my_progress_layout);
		getMoreView = LayoutInflater.from(context).inflate(
				R.layout.list_get_more, null);
		getMoreText = (TextView) getMoreView.findViewById(R.id.getMoreText);
		getMoreText.setText("加载更多...");
		getMoreProgressBar = (ProgressBar) getMoreView
				.findViewById(R.id.getMoreProgressBar);
		getMoreProgressBar.setVisibility(View.VISIBLE);
		hasMorePages = true;
		pageIndex = 1;
		getMoreView.setVisibility(View.VISIBLE);
		campus_list.setSelected(true);
		campus_list.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				// For example, with firstVisibleItem 0 and 12 visible items this gives 10, which
				// matches mData.size() after one full page of 10, so stopping there triggers the
				// next load.
				lastItemIndex = firstVisibleItem + visibleItemCount - 2;
				campus_list.setFirstItemIndex(firstVisibleItem);

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					// A load starts only when scrolling has stopped at the end, more pages remain
					// and no load is in flight; handler clears isLoading when any message arrives.
					if (lastItemIndex == mData.size() && hasMorePages == true
							&& !isLoading)
					{
						isLoading = true;
						if (searchKeyWord != null)
							search(searchKeyWord);
						else
							refresh();
					}
				}
			}
		});

		campus_search_edit.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Emptying the box drops the filter and reloads the unfiltered list from page 1;
				// non-empty edits do nothing until a search action is sent.
				if (s.length() == 0)
				{
					getMoreText.setText("加载更多...");
					getMoreProgressBar.setVisibility(View.VISIBLE);
					hasMorePages = true;
					pageIndex = 1;
					getMoreView.setVisibility(View.VISIBLE);

					mData.clear();
					refresh();
				}

			}
		});
		mData.clear();
		refresh();
	}

	/**
	 * The keyword is stored before the thread starts so that later scroll loads continue the same
	 * search; the request uses the current pageIndex and the UTF-8 encoded name.
	 */
	private void search(final String keyWord)
	{
		searchKeyWord = keyWord;
		new Thread() {
			@Override
			public void run() {
				try {
					intList(new JsonData(Utils.UrlPrefix + "/index.php?g=mobile&m=camp&a=mycamp&curPage=" + pageIndex
							+ "&campname=" + URLEncoder.encode(keyWord, "utf-8")).getJson());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void refresh()
	{
		// Clearing the keyword makes the following scroll loads continue the unfiltered list.
		searchKeyWord = null;
		getMoreView.setVisibility(View.VISIBLE);
		preferences = context.getSharedPreferences(
				getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		connectivityManager.getActiveNetworkInfo();
		new Thread()
		{
			@Override
			public void run()
			{
				// pageIndex is read when the thread runs, and handler increments it after each
				// successful page.
				String path = Utils.UrlPrefix
						+ "/index.php?g=mobile&m=camp&a=mycamp" + "&curPage="
						+ pageIndex;
				Log.v("@@@@@@", "path: " + path);
				jsonData = new JsonData(path);
				json = jsonData.getJson();

				intList(json);
			}
		}.start();
	}

	/**
	 * Parses one page on the worker thread and leaves mData untouched, posting results to handler
	 * so the list changes on the UI thread. Each outcome posts one message: SUCCESS with the new
	 * maps, NO_MORE_PAGE for an empty list, or FAIL for a null response, a status other than 1, a
	 * missing field or a null pointer.
	 */
	private void intList(String json)
	{
		ArrayList<Map<String, Object>> moreData = new ArrayList<Map<String, Object>>();

		if (json != null)
		{
			Log.v("AppLog", "campus json is " + json);
			try
			{
				JSONObject jsonObject = new JSONObject(json);

				int status = jsonObject.getInt("status");
				if (status == 1)
				{
					JSONArray campusArray = jsonObject
							.getJSONArray("mycamplist");
					// Fewer than 10 entries marks this page as the last; for example, after 7
					// entries arrive, handler sets the footer to the no-more text.
					if (campusArray.length() < 10)
					{
						hasMorePages = false;
					}

					for (int i = 0; i < campusArray.length(); i++)
					{
						JSONObject curObject = campusArray.getJSONObject(i);
						Map<String, Object> temp = new HashMap<String, Object>();
						temp.put(ID, curObject.getString(ID));
						// Both image fields are turned into full URLs by joining Utils.UrlPrefix,
						// a slash and the path from the response.
						temp.put("cimg", Utils.UrlPrefix + "/"
								+ curObject.getString(IMG));
						temp.put(THUMB_IMG,
								Utils.UrlPrefix + "/"
										+ curObject.getString(THUMB_IMG));
						temp.put(CAMP_NAME, curObject.getString(CAMP_NAME));
						temp.put(FOUNDER_NAME,
								curObject.getString(FOUNDER_NAME));
						temp.put(TEL, curObject.getString(TEL));
						temp.put(CAMP_CONTENT,
								curObject.getString(CAMP_CONTENT));
						temp.put(ADDTIME, curObject.getString(ADDTIME));
						temp.put(TSUM, curObject.getString(TSUM));
						// Every entry is stored with JoinStatus "1", whatever the response
						// contains.
						temp.put("JoinStatus", "1");
						moreData.add(temp);
					}

					if (!moreData.isEmpty())
					{
						handler.obtainMessage(SUCCESS, moreData).sendToTarget();
					}
					else
					{
						// An empty page resets pageIndex to 1 and stops further scroll loads.
						pageIndex = 1;
						hasMorePages = false;
						handler.sendEmptyMessage(NO_MORE_PAGE);
					}

				}
				else
				{
					handler.sendEmptyMessage(FAIL);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
			}
			catch (NullPointerException e)
			{
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
			}
		}
		else
		{
			handler.sendEmptyMessage(FAIL);
		}

	}

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Cleared for every message, so after a FAIL, with hasMorePages still true, scrolling
			// to the end again retries the same page.
			isLoading = false;
			switch (msg.what)
			{

				case SUCCESS:
					mData.addAll((ArrayList<Map<String, Object>>) msg.obj);
					campus_progress_layout.setVisibility(View.GONE);
					// The adapter is rebuilt over the whole of mData for each page, and the
					// selection then moves to lastItemIndex + 1 so the view stays near where the
					// user stopped.
					mAdapter = new CampusListNewsAdapter(context, mData,
							wh);
					campus_list.setAdapter(mAdapter);
					if (!hasMorePages)
					{
						getMoreText.setText("没有更多了");
						getMoreProgressBar.setVisibility(View.GONE);
					}
					campus_list.onRefreshComplete();
					campus_list.setVisibility(View.VISIBLE);
					campus_list.setSelection(lastItemIndex + 1);
					campus_list
							.setOnItemClickListener(new AdapterView.OnItemClickListener()
							{

								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int pos, long arg3)
								{
									if (pos <= mData.size())
									{
										// Opens CampusDetailActivity with the item's id, name,
										// large image URL and content, with JoinStatus fixed at
										// "1".
										Intent intent = new Intent(context,
												CampusDetailActivity.class);

										intent.putExtra("id",
												mData.get(pos).get("id")
														.toString());
										intent.putExtra("camp_name",
												mData.get(pos).get("camp_name")
														.toString());
										intent.putExtra("cimg",
												mData.get(pos).get("cimg")
														.toString());
										intent.putExtra(
												"camp_content",
												mData.get(pos)
														.get("camp_content")
														.toString());
										intent.putExtra("JoinStatus",
												"1");
										startActivity(intent);
									}
								}
							});

					// The footer is hidden and reset for the next page; pageIndex advances only
					// here, so a failed page is requested again next time.
					getMoreView.setVisibility(View.GONE);
					getMoreText.setText("加载更多...");
					getMoreProgressBar.setVisibility(View.VISIBLE);
					pageIndex++;
					break;
				// Also reached when a later page comes back empty while earlier items are still
				// shown.
				case NO_MORE_PAGE:
					campus_progress_layout.setVisibility(View.GONE);
					getMoreText.setText("没有更多了");
					getMoreProgressBar.setVisibility(View.GONE);
					Toast.makeText(context, "没有数据", Toast.LENGTH_LONG).show();
					break;
				case FAIL:
					campus_progress_layout.setVisibility(View.GONE);
					Toast.makeText(context, "网络有问题哦，请稍后再试╮(╯﹏╰）╭",
							Toast.LENGTH_LONG).show();
					break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// The itemIndex extra is treated as one-based: a value of 3 removes mData entry 2, while
		// -1 or a missing extra leaves the list unchanged.
		if (requestCode == MESSAGE_DETAIL && resultCode == RESULT_OK)
		{
			int itemIndex = data.getIntExtra("itemIndex", -1);

			if (itemIndex != -1)
			{
				mData.remove(itemIndex - 1);
				mAdapter.notifyDataSetChanged();
			}

		}
	}
}
