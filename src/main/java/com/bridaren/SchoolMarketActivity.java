/*
 * Shows a paged, searchable list of campus market goods with a category filter. Each page and the
 * category list load on background threads, and one main-thread Handler applies the results. A
 * change of search text or category, or a return to the screen, resets the page to 1, clears the
 * rows and requests again; scrolling to the footer requests the next page. Each list request
 * carries a sequence number, and the handler applies only the reply for the latest one, appending
 * its rows and giving the adapter a copy. Tapping a row opens its detail screen by id.
 */
package com.bridaren;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.common.JsonData;
import com.nostra13.universalimageloader.core.ImageLoader;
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

public class SchoolMarketActivity extends ParentActivity {
	
	private ImageView title_return, title_function;
	private TextView title_text, title_option, title_right_text;
	private LinearLayout progress_layout;
	private ListView listview;
	private EditText searchEdit;
	/**
	 * Rows gathered so far across loaded pages, in order; only the handler adds to it, and each
	 * reset clears it before a new request. The adapter keeps its own copy, so clearing this list
	 * does not empty the screen until the next reply is applied.
	 */
	private List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();
	private Myadapter myAdapter;
	private View getMoreView;
	private Spinner spinner;
	/**
	 * Parallel arrays filled from the category reply: index 0 is the all-categories entry with an
	 * empty id, and index i+1 holds the server's i-th category, so spinner position p maps to
	 * categoryIds[p].
	 */
	private String[] categoryNames, categoryIds;

	/**
	 * Page number sent with the next list request; starts at 1 and advances by one on each applied
	 * successful reply, so after two pages it is 3.
	 */
	int curPage = 1;
	private int loads; // the latest list load; replies to earlier ones are dropped
	/**
	 * Category id sent as cateId; empty means no filter, which is what the first spinner entry
	 * selects.
	 */
	private String selectCateId = "";
	private final static int GET_GOODS_SUCCESS = 1000;
	private final static int GET_GOODS_FAIL = 1001;
	private final static int GET_GOODS_CATEGORY_SUCCESS = 1002;
	private final static int GET_GOODS_CATEGORY_FAIL = 1003;

	@Override
	public void onResume() {
		super.onResume();
		// Lets the analytics library track this screen's session; paired with the call in onPause.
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

		setContentView(R.layout.activity_school_market);

		title_return = (ImageView) findViewById(R.id.title_return);
		title_return.setVisibility(View.VISIBLE);
		title_return.setImageResource(R.drawable.return_button);
		title_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("校园集市");

		title_option = (TextView) findViewById(R.id.title_option);
		title_option.setVisibility(View.INVISIBLE);

		title_function = (ImageView) findViewById(R.id.title_function);
		title_function.setVisibility(View.INVISIBLE);

		title_right_text = (TextView) findViewById(R.id.title_right_text);
		title_right_text.setVisibility(View.VISIBLE);
		title_right_text.setText("消息管理");
		title_right_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(SchoolMarketActivity.this,
						SchoolMarketManageActivity.class));
			}
		});

		// Footer shown while a further page is being fetched; it stays hidden until the list holds
		// more than 9 rows.
		getMoreView = LayoutInflater.from(SchoolMarketActivity.this).inflate(
				R.layout.list_get_more, null);
		getMoreView.setVisibility(View.GONE);

		progress_layout = (LinearLayout) findViewById(R.id.school_market_progress_layout);
		progress_layout.setVisibility(View.VISIBLE);

		listview = (ListView) findViewById(R.id.school_market_list);
		// The footer is added before the adapter is set, as older ListView versions require; it
		// occupies the position just after the last row.
		listview.addFooterView(getMoreView);
		myAdapter = new Myadapter(this);
		listview.setAdapter(myAdapter);
		listview.setOnScrollListener(onScrolllistener);
		listview.setOnItemClickListener(onItemClickListener);
		
		searchEdit = (EditText) findViewById(R.id.school_market_search_edit);
		searchEdit.addTextChangedListener(textWatcherListener);

		spinner = (Spinner) findViewById(R.id.school_market_select_category);
		spinner.setOnItemSelectedListener(itemSelectedListener);

		// Both requests run in parallel; the first goods page loads unfiltered, since no category
		// is chosen yet.
		getGoodsList();
		getGoodsCatagory();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Returning to this screen reloads from the first page; the old rows stay visible until a
		// successful reply replaces them.
		curPage = 1;
		mDataList.clear();
		getGoodsList();
	}
	
	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> adapter, View view,
				int position, long id) {
			// Position indexes the parallel category arrays, so position 0 clears the filter; a
			// category change restarts paging from page 1.
			selectCateId = categoryIds[position];
			curPage = 1;
			mDataList.clear();
			getGoodsList();
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapter) {
		}
	};
	
	TextWatcher textWatcherListener = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
			// Every edit, each keystroke included, restarts the search from page 1; replies to
			// requests started by earlier keystrokes are dropped by the load check in the handler.
			curPage = 1;
			mDataList.clear();
			getGoodsList();
		}
	};
	
	/**
	 * listview点击
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The footer position yields null because it has no data item, so tapping the footer
			// is ignored.
			Object item = parent.getItemAtPosition(position);
			if (item == null) {
				return;
			}
			Intent intent = new Intent(SchoolMarketActivity.this, SchoolMarketDetailActivity.class);
			// The row is the one the list shows, which stays until a reload replaces it.
			intent.putExtra("id", ((Map<?, ?>) item).get("id").toString());
			startActivity(intent);
		}
	};

	/**
	 * 滚动到底部时加载下一页
	 */
	AbsListView.OnScrollListener onScrolllistener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView arg0, int scrollState) {
			// Checks only when scrolling stops. With more than 9 rows the footer sits at position
			// mDataList.size(); when it is the last visible item the next page is requested.
			// Example: 10 rows fill positions 0 to 9, so seeing position 10 triggers a load of
			// page curPage.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (mDataList.size() > 9) {
					if (arg0.getLastVisiblePosition() == mDataList.size()) {
						getGoodsList();
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	/**
	 * Binds rows to list items through a view holder, rendering its own snapshot of the rows as
	 * last given to setData.
	 */
	public class Myadapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();
		private Context context;

		public Myadapter(Context c) {
			this.context = c;
			inflater = LayoutInflater.from(c);
		}

		/**
		 * Copies the given list, so later changes to the activity's list reach the screen only
		 * after this is called again and followed by notifyDataSetChanged.
		 */
		public void setData(List<Map<String, Object>> mDataList) {
			this.mDataList = new ArrayList<Map<String, Object>>(mDataList);
		}

		@Override
		public int getCount() {

			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {

			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {

			// Ids are positions, not goods ids; the click listener reads the goods id from the row
			// map instead.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// A new item view is inflated only when no recycled one is offered; its child views
			// are looked up once and cached in the tag.
			if (convertView == null) {

				holder = new ViewHolder();

				convertView = inflater.inflate(
						R.layout.activity_school_market_list_item, null);

				holder.iconIV = (ImageView) convertView
						.findViewById(R.id.school_market_item_icon);
				holder.nameTV = (TextView) convertView
						.findViewById(R.id.school_market_item_name);
				holder.moneyTV = (TextView) convertView
						.findViewById(R.id.school_market_item_money);
				holder.telTV = (TextView) convertView
						.findViewById(R.id.school_market_item_tel);
				holder.saletypeTV = (TextView) convertView
						.findViewById(R.id.school_market_item_saletype);
				holder.statusIV = (ImageView) convertView
						.findViewById(R.id.school_market_item_status);

				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			
			// Every field is set on each call because a recycled view still shows the previous
			// row's values. The row map must hold each key read here; the handler puts all of
			// them.
			ImageLoader.getInstance().displayImage(mDataList.get(position).get("img").toString(), holder.iconIV);
			holder.nameTV.setText(mDataList.get(position).get("name").toString());
			holder.moneyTV.setText("￥" + mDataList.get(position).get("money").toString());
			holder.telTV.setText(mDataList.get(position).get("tel").toString());
			holder.saletypeTV.setText("交易方式：" + mDataList.get(position).get("saletype").toString());
			// Status "1" shows the status badge; both branches set visibility so a recycled view
			// does not keep the badge from another row.
			if ("1".equals(mDataList.get(position).get("status").toString())) {
				holder.statusIV.setVisibility(View.VISIBLE);
			}
			else {
				holder.statusIV.setVisibility(View.GONE);
			}

			return convertView;
		}

		private class ViewHolder {
			ImageView iconIV;
			TextView nameTV;
			TextView moneyTV;
			TextView telTV;
			TextView saletypeTV;
			ImageView statusIV;
		}

	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Goods replies stamped with a load number other than the latest are discarded, so a
			// slow reply to a superseded search or category cannot mix into the list. Category
			// replies carry no stamp and always pass.
			if ((msg.what == GET_GOODS_SUCCESS || msg.what == GET_GOODS_FAIL) && msg.arg1 != loads) return;
			// Any applied reply ends the initial progress display and the footer's loading state.
			progress_layout.setVisibility(View.GONE);
			getMoreView.setVisibility(View.GONE);
			switch (msg.what) {
			case GET_GOODS_SUCCESS:
				// The page advances even when the reply holds no rows, so a later scroll asks for
				// the following page.
				curPage++;
				JSONArray jsonarray = (JSONArray) msg.obj;
				// A row missing any field throws, which skips only that row; the others are still
				// appended. The image path is prefixed with the site host to form a full URL.
				for (int i = 0; i < jsonarray.length(); i++) {
					try {
						Map<String, Object> data = new HashMap<String, Object>();
						data.put("id", jsonarray.getJSONObject(i).getString("id"));
						data.put("name", jsonarray.getJSONObject(i).getString("name"));
						data.put("money", jsonarray.getJSONObject(i).getString("money"));
						data.put("tel", jsonarray.getJSONObject(i).getString("tel"));
						data.put("saletype", jsonarray.getJSONObject(i).getString("saletype"));
						data.put("img", "http://h.campus-market.example/" + jsonarray.getJSONObject(i).getString("img"));
						data.put("description", jsonarray.getJSONObject(i).getString("description"));
						data.put("status", jsonarray.getJSONObject(i).getString("status"));
						mDataList.add(data);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Hands the adapter a fresh copy of all rows, earlier pages included, then
				// redraws.
				myAdapter.setData(mDataList);
				myAdapter.notifyDataSetChanged();
				break;
			case GET_GOODS_FAIL:
				Toast.makeText(SchoolMarketActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
				break;
			case GET_GOODS_CATEGORY_SUCCESS:
				JSONArray categoryArray = (JSONArray) msg.obj;
				// One extra slot for the all-categories entry: a reply with 3 categories gives
				// arrays of length 4.
				categoryNames = new String[categoryArray.length() + 1];
				categoryIds = new String[categoryArray.length() + 1];
				categoryNames[0] = "全部";
				categoryIds[0] = "";
				
				for (int i = 0; i < categoryArray.length(); i ++) {
					try {
						categoryNames[i + 1] = categoryArray.getJSONObject(i).getString("name");
						categoryIds[i + 1] = categoryArray.getJSONObject(i).getString("cateId");
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}
				
				final ArrayAdapter<String> adapter = new ArrayAdapter<String>(SchoolMarketActivity.this,
						R.layout.lcy_spinner_item, categoryNames);
				spinner.setAdapter(adapter);
				// Sets the filter to the first entry's empty id, that is no filter.
				if (categoryArray.length() > 0) {
					selectCateId = categoryIds[0];
				}
				break;
			case GET_GOODS_CATEGORY_FAIL:
				break;
			}
		};
	};
	
	/**
	 * 获取物品列表
	 */
	private void getGoodsList() {
		// Each call takes a new load number before the thread starts; the reply carries it in arg1
		// so the handler can tell whether a newer request has begun since.
		final int load = ++loads;
		// The footer shows only when earlier rows exist, that is when loading a further page
		// rather than the first.
		if (mDataList.size() > 9) {
			getMoreView.setVisibility(View.VISIBLE);
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The URL is built on the worker thread, so it uses the page, search text and
				// category as they are when the thread runs.
				String path = "http://h.campus-market.example/"
						+ "index.php?g=mobile&m=sale&a=index";
				try {
					path += "&curPage=" + curPage;
					// Search text is URL-encoded as UTF-8; empty text sends no keyword.
					if (searchEdit.getText().toString().length() != 0) {
						path += "&keyword=" + URLEncoder.encode(searchEdit.getText().toString(), "utf-8");						
					}
					if (!"".equals(selectCateId)) {
						path += "&cateId=" + selectCateId;
					}
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				
			    JsonData jsonData = new JsonData(path);
				String json = jsonData.getJson();
				Message msg = handler.obtainMessage();
				msg.arg1 = load;
				// A null body, a status other than 1 or malformed JSON each become a failure
				// message; only status 1 carries the list array.
				if (json != null) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						if (jsonObject.getInt("status") != 1) {
							msg.what = GET_GOODS_FAIL;
						} else {
							msg.what = GET_GOODS_SUCCESS;
							msg.obj = jsonObject.getJSONArray("list");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what = GET_GOODS_FAIL;
					}
				} else {
					msg.what = GET_GOODS_FAIL;
				}

				// Delivered to the handler, which was created on the main thread and does all list
				// and view updates.
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * 获取物品分类
	 */
	private void getGoodsCatagory() {
		
		// Same request and reply handling as the goods list but with no load stamp; a failure
		// leaves the spinner empty and the list unfiltered.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String path = "http://h.campus-market.example/" + "index.php?g=mobile&m=sale&a=category";
				JsonData jsonData = new JsonData(path);
				String json = jsonData.getJson();
				Message msg = handler.obtainMessage();
				if (json != null) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						if (jsonObject.getInt("status") != 1) {
							msg.what = GET_GOODS_CATEGORY_FAIL;
						}
						else {							
							msg.what = GET_GOODS_CATEGORY_SUCCESS;
							msg.obj = jsonObject.getJSONArray("category");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what = GET_GOODS_CATEGORY_FAIL;
					}
				}
				else {
					msg.what = GET_GOODS_CATEGORY_FAIL;
				}
				
				handler.sendMessage(msg);
			}
		}).start();
	}
}
