/*
 * Shows a paged profile feed for the userId passed in the intent: one header row of profile data
 * followed by that user's posts. refresh() loads page pageIndex, from the server on a worker
 * thread or, when offline, from JSON cached in shared preferences under a per-page key. It posts
 * the parsed rows to handler, which appends them to mData and ids, rebuilds the adapter and
 * advances pageIndex. Scrolling the footer into view while idle triggers the next refresh, and a
 * long press deletes a post through DeleteDialog and deleteTalk, whose result also returns through
 * handler. Picking a gallery image for the header background downsamples it for display, uploads
 * it through socialManager and reports the result through handler1.
 */
package com.bridaren;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.adapters.HomePageListAdapter;
import com.bridaren.common.JsonData;
import com.bridaren.common.SocialImpletation;
import com.bridaren.common.Utils;
import com.bridaren.interfaces.SocialInterface;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "deprecation", "deprecation", "deprecation",
		"deprecation", "deprecation" })
public class HomePageActivity extends ParentActivity {
	// Request code passed to startActivityForResult by the background popup menu and matched again
	// in onActivityResult.
	private static final int GALLERY_ACTIVITY_REQUEST_CODE = 1;
	private ImageView title_return;
	private TextView title_text;
	private ImageView title_function;
	private LinearLayout home_page_send_layout;
	private ImageView home_page_send_edit;
	private ImageView home_page_send_gallery;
	private ImageView home_page_send_take_photo;
	private ListView home_page_list;
	private View getMoreView;
	private TextView getMoreText;
	private ProgressBar getMoreProgressBar;
	private LinearLayout home_page_progress_layout;
	// Index of the last visible list row, updated in onScroll; it is used both to detect the
	// footer and to restore the scroll position after the adapter is replaced.
	private int lastItemIndex;
	private static final int NO_MORE_PAGE = 4;
	private HomePageListAdapter mAdapter; // 数据适配器
	private boolean send_layout_show = false;
	// Row 0 is the profile header map and every later row is one post, so ids is offset by one:
	// ids.get(i) holds the talkId of mData row i + 1.
	private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private ArrayList<Integer> ids = new ArrayList<Integer>();
	private JsonData jsonData;
	private Context context;
	private static final int SUCCESS = 1;
	private static final int FAIL = 0;
	private static final int DELETE_TALK_FAIL = 2;
	private static final int DELETE_TALK_SUCCESS = 3;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private String userId;// 用户id

	// Static, so it outlives this activity instance; initView resets it to 1, and only a SUCCESS
	// message advances it.
	private static int pageIndex = 1;
	private SocialInterface socialManager;
	private static boolean hasMorePages = true;
	// Set by refresh and cleared by the FAIL, SUCCESS and NO_MORE_PAGE cases, so that the scroll
	// listener cannot start a second load while one is running.
	private boolean loading;
	// Indexed by the month number minus one, so a month field of "05" maps to index 4, the fifth
	// entry.
	private static final String[] MONTH_CAST_TABLE = new String[] {"一月","二月","三月",
			"四月","五月","六月","七月","八月","九月","十月","十一月","十二月"};
	// Target size in pixels used to compute the sample ratio for the picked background image.
	private static final int IMAGE_WIDTH = 64;
	private static final int IMAGE_HEIGHT = 64;
	// Downsampled copy of the picked image; handler1 shows it once the upload reports code 1.
	private Bitmap compressedBmp;
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	PopupMenu popup = null;
	// Picked image file, read later by the upload thread.
	private File file;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_page);
		socialManager=new SocialImpletation();
		context = HomePageActivity.this;
		userId = getIntent().getStringExtra("userId");
		title_return = (ImageView) findViewById(R.id.title_return);
		title_text = (TextView) findViewById(R.id.title_text);
		title_function = (ImageView) findViewById(R.id.title_function);
		home_page_send_layout = (LinearLayout) findViewById(R.id.home_page_send_layout);
		home_page_send_edit = (ImageView) findViewById(R.id.home_page_send_edit);
		home_page_send_gallery = (ImageView) findViewById(R.id.home_page_send_gallery);
		home_page_send_take_photo = (ImageView) findViewById(R.id.home_page_send_take_photo);
		home_page_list = (ListView) findViewById(R.id.home_page_list);
		home_page_progress_layout = (LinearLayout) findViewById(R.id.home_page_progress_layout);
		// Views must be looked up first because both init methods attach listeners to them, and
		// initView must run before refresh because refresh uses getMoreView.
		initTitle();
		initView();
		// Clearing both lists makes mData empty, so the first parsed page adds the header row.
		mData.clear();
		ids.clear();
		refresh();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == GALLERY_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
			if (data != null) {
				Uri uri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };  
				// Resolves the picked content URI to a file path through the DATA column of the
				// first row.
				Cursor cursor = managedQuery(uri, proj, null, null, null); 
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				  
				String fileName = cursor.getString(index); 
				file = new File(fileName); 
				// read only the image size to pick the sample ratio
				BitmapFactory.Options opts=new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;  
				BitmapFactory.decodeFile(fileName, opts);  
				int ratio;
				// The longer side is divided by 64 with integer division. For example, 1280x960
				// gives 20, which the decoder rounds down to the power of two 16, so the bitmap
				// comes out as 80x60. A ratio of 0 or 1 decodes at full size.
				if(opts.outWidth>opts.outHeight){
					ratio=opts.outWidth/IMAGE_WIDTH;
				}else{
					ratio=opts.outHeight/IMAGE_HEIGHT;
				}
				BitmapFactory.Options opts1=new BitmapFactory.Options();
				opts1.inSampleSize=ratio;
				opts1.inJustDecodeBounds=false;
				compressedBmp = BitmapFactory.decodeFile(fileName, opts1);  
				 // Uploads on a worker thread. handler1 already exists by now, because it is
				 // assigned in the same background-click callback whose menu item starts the
				 // gallery pick.
				 new Thread(){

						@Override
						public void run() {
							super.run();
							// Only the result code travels on, as the what of an empty message to
							// handler1.
							Message msg=new Message();
							msg.what=socialManager.TopImage(file);
							handler1.sendEmptyMessage(msg.what);
						}
						 
					 }.start();
					
			}
		}
	}

	// Requests page pageIndex and turns its talkList into row maps plus matching talkIds. It posts
	// SUCCESS with Object[]{rows, ids}, NO_MORE_PAGE when paging ends, or FAIL when the server
	// returns nothing.
	private void refresh() {
		getMoreView.setVisibility(View.VISIBLE);
		// Raised before any work starts, so scroll events during the load are ignored.
		loading = true;
		preferences = context.getSharedPreferences(
				getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		editor = preferences.edit();
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// Online path. The fetch and parse run off the main thread, and the result reaches the UI
		// only through handler.
		if (networkInfo != null && networkInfo.isAvailable()) {
			new Thread() {

				@Override
				public void run() {
					String path = Utils.UrlPrefix
							+ "/index.php?g=mobile&m=gossip&a=dynamicState&typeId=4"
							+ "&userId=" + userId + "&curPage=" + pageIndex;
					Log.v("@@@@@@", "path: " + path);
					jsonData = new JsonData(path);
					json = jsonData.getJson();
					Log.i("yxh", "个人主页json:"+json);
					// The raw response is cached under "HomePageActivity" plus the page number, so
					// the offline branch can replay the same page later.
					editor.putString("HomePageActivity"
							+ pageIndex, json);
					editor.commit();
					ArrayList<Map<String, Object>> moreData = new ArrayList<Map<String, Object>>();
					ArrayList<Integer> moreIds = new ArrayList<Integer>();
					if (json != null) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							Map<String, Object> temp;
							JSONArray jsonArray = jsonObject
									.getJSONArray("talkList");
							JSONObject curObject;
							// The header row is built only while the list is still empty, which
							// means only from the first loaded page. Its name comes from
							// Utils.nickName rather than from the JSON.
							if (mData.isEmpty()) {
								temp = new HashMap<String, Object>();
								temp.put("home_page_background_image", Utils.UrlPrefix + "/" + jsonObject.getString("photoUrl")); 
								temp.put("home_page_avatar_image", Utils.UrlPrefix + "/" + jsonObject.getString("headImage"));
								temp.put("home_page_gender", jsonObject.getInt("sex"));
								temp.put("home_page_university_text", jsonObject.getString("school"));
								temp.put("home_page_class_text", jsonObject.getString("college"));
								temp.put("home_page_name_text", Utils.nickName);
								mData.add(temp);
							}
							for (int i = 0; i < jsonArray.length(); i++) {
								curObject = jsonArray.getJSONObject(i);
								temp = new HashMap<String, Object>();
								String talkTime = curObject.getString("talkTime");
								// talkTime is read as "year-month-day time". The day is the text
								// between the last '-' and the first space, and the month is the
								// text between the first and last '-'.
								String day = (String) talkTime.subSequence(talkTime.lastIndexOf("-") + 1, talkTime.indexOf(" "));
								temp.put("day", day);
								String month = (String) talkTime.subSequence(
										talkTime.indexOf("-") + 1,
										talkTime.lastIndexOf("-"));
								int monthIndex = Integer.parseInt(month) - 1;
								temp.put("month", MONTH_CAST_TABLE[monthIndex]);
								temp.put("content", curObject.getString("talkcontent"));
								JSONArray imgList = curObject.getJSONArray("imgList");
								// Only the first image of a post is kept; an empty string marks a
								// post without an image.
								if (imgList.length() != 0) {
									JSONObject imgObject = imgList
											.getJSONObject(0);
									temp.put("image",Utils.UrlPrefix + "/" + imgObject.getString("imgUrl")); 
								} else {
									temp.put("image", "");
								}
								
								moreData.add(temp);
								// Each talkId is added in the same order as its row, which keeps
								// the one-row offset against mData.
								moreIds.add(curObject.getInt("talkId"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Log.i("yxh", "pageindex: " + pageIndex);
						// An empty page after the first ends paging and resets pageIndex. An empty
						// first page still posts SUCCESS, so the header row is shown.
						if (moreData.isEmpty() && pageIndex != 1) {
							Log.v("&&&&&&", "no more.");
							pageIndex = 1;
							hasMorePages = false;
							Log.v("@@@@@@", "NO_MORE_PAGE");
							handler.sendEmptyMessage(NO_MORE_PAGE);
						} else {
							Log.v("@@@@@@", "SUCCESS");
							// The two lists travel as an Object[] pair, which the SUCCESS case
							// unpacks in the same order.
							handler.obtainMessage(SUCCESS, new Object[] { moreData, moreIds }).sendToTarget();
						}
					} else {
						handler.sendEmptyMessage(FAIL);
					}
				}

			}.start();
		} else {
			// Offline path. It parses the cached page synchronously on the main thread, and here
			// an empty page ends paging even on page 1. When nothing is cached for the page, no
			// message is sent.
			json = preferences.getString("HomePageActivity"
					+ pageIndex, null);
			ArrayList<Map<String, Object>> moreData = new ArrayList<Map<String, Object>>();
			ArrayList<Integer> moreIds = new ArrayList<Integer>();
			if (json != null) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					Map<String, Object> temp;
					JSONArray jsonArray = jsonObject.getJSONArray("talkList");
					JSONObject curObject;
					if (mData.isEmpty()) {
						temp = new HashMap<String, Object>();
						temp.put("home_page_background_image", Utils.UrlPrefix + "/" + jsonObject.getString("photoUrl")); 
						temp.put("home_page_avatar_image", Utils.UrlPrefix + "/" + jsonObject.getString("headImage"));
						temp.put("home_page_gender", jsonObject.getInt("sex"));
						temp.put("home_page_university_text", jsonObject.getString("school"));
						temp.put("home_page_class_text", jsonObject.getString("college"));
						temp.put("home_page_name_text", Utils.nickName);
						mData.add(temp);
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						curObject = jsonArray.getJSONObject(i);
						temp = new HashMap<String, Object>();
						String talkTime = curObject.getString("talkTime");
						String day = (String) talkTime.subSequence(talkTime
								.lastIndexOf("-") + 1, talkTime.indexOf(" "));
						temp.put("day", day);
						String month = (String) talkTime.subSequence(
								talkTime.indexOf("-") + 1,
								talkTime.lastIndexOf("-"));
						int monthIndex = Integer.parseInt(month) - 1;
						temp.put("month", MONTH_CAST_TABLE[monthIndex]);
						temp.put("content", curObject.getString("talkcontent"));
						JSONArray imgList = curObject.getJSONArray("imgList");
						if (imgList.length() != 0) {
							JSONObject imgObject = imgList.getJSONObject(0);
							temp.put("image", Utils.UrlPrefix + "/" + imgObject.getString("imgUrl")); 
						} else {
							temp.put("image", "");
						}
						moreData.add(temp);
						moreIds.add(curObject.getInt("talkId"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (moreData.isEmpty()) {
					Log.v("&&&&&&", "no more.");
					pageIndex = 1;
					hasMorePages = false;
					Log.v("@@@@@@", "NO_MORE_PAGE");
					handler.sendEmptyMessage(NO_MORE_PAGE);
				} else {
					Log.v("@@@@@@", "SUCCESS");
					handler.obtainMessage(SUCCESS, new Object[] { moreData, moreIds }).sendToTarget();
				}
			}
		}
	}

	private void initTitle() {
		title_return.setImageResource(R.drawable.return_button);
		title_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_text.setText("我的主页");
		title_function.setImageResource(R.drawable.take_photo_selector);
		title_function.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the panel that holds the three send buttons; onKeyDown also reads this
				// flag.
				if (send_layout_show == false) {
					home_page_send_layout.setVisibility(View.VISIBLE);
					send_layout_show = true;
				} else {
					home_page_send_layout.setVisibility(View.GONE);
					send_layout_show = false;
				}
			}
		});
	}

	// Because pageIndex and hasMorePages are static, they are reset here so that a new activity
	// starts again from page 1.
	private void initView() {
		home_page_progress_layout.setVisibility(View.VISIBLE);
		home_page_send_layout.setVisibility(View.GONE);
		send_layout_show = false;
		getMoreView = LayoutInflater.from(this).inflate(
				R.layout.list_get_more, null);
		getMoreText = (TextView) (getMoreView.findViewById(R.id.getMoreText));
		getMoreText.setText("加载更多...");
		getMoreProgressBar = (ProgressBar) (getMoreView
				.findViewById(R.id.getMoreProgressBar));
		getMoreProgressBar.setVisibility(View.VISIBLE);
		hasMorePages = true;
		pageIndex = 1;
		getMoreView.setVisibility(View.VISIBLE);
		// The footer is added before any adapter is set, which older Android versions require for
		// addFooterView.
		home_page_list.addFooterView(getMoreView);
		home_page_list.setSelected(true);
		home_page_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The footer sits at position mData.size(). For example, a header plus 10 posts
				// gives size 11, so lastItemIndex equals 11 exactly when the footer is visible.
				lastItemIndex = firstVisibleItem + visibleItemCount - 1;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Loads the next page only once scrolling stops with the footer in view, paging
				// has not ended and no page is loading.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastItemIndex == mData.size() && hasMorePages && !loading) {
					Log.i("@@@@@@", "hasMorePages refresh");
					refresh();
				}
			}
		});
		// All three send buttons open WriteFriendCircleActivity and differ only in the type extra:
		// 0 for edit, 1 for gallery, 2 for photo.
		home_page_send_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomePageActivity.this,
						WriteFriendCircleActivity.class);
				intent.putExtra("type", 0);
				startActivity(intent);
			}
		});
		home_page_send_gallery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomePageActivity.this,
						WriteFriendCircleActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});
		home_page_send_take_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomePageActivity.this,
						WriteFriendCircleActivity.class);
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		});
	}

	// Runs on the main thread and applies the results of the load, delete and paging-end messages
	// to the list and footer.
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@SuppressLint("HandlerLeak")
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			Log.i("yxh", "个人主页msg.what="+msg.what);
			switch (msg.what) {
			case FAIL: {
				loading = false;
				home_page_progress_layout.setVisibility(View.GONE);
				Toast.makeText(HomePageActivity.this, "网络有问题哦，请稍后再试╮(╯︾╰）╭", Toast.LENGTH_LONG).show();
				break;
			}

			case SUCCESS: {
				loading = false;
				Object[] pageRows = (Object[]) msg.obj;
				// The new page is appended after the existing rows, and its ids after the existing
				// ids, so the offset between the two lists is kept.
				mData.addAll((List<Map<String, Object>>) pageRows[0]);
				ids.addAll((List<Integer>) pageRows[1]);
				home_page_progress_layout.setVisibility(View.GONE);
				// The adapter is recreated over the whole list for every page, and
				// setSelection(lastItemIndex) below keeps the user near where they scrolled.
				mAdapter = new HomePageListAdapter(HomePageActivity.this, mData);
				mAdapter.setOnBackGroundClickListener(new HomePageListAdapter.onBackgroundClickListener() {
					
					@Override
					public void onClick(final ImageView v) {
						// Clicking the header background opens a popup menu whose modifybg item
						// starts the gallery pick handled in onActivityResult.
						popup = new PopupMenu(HomePageActivity.this, v);
						getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
						popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							public boolean onMenuItemClick(MenuItem item) {
								switch (item.getItemId()) {
								case R.id.modifybg:
									Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
									startActivityForResult(intent,GALLERY_ACTIVITY_REQUEST_CODE);
									break;
								}
								return true;
							}
							
						});
						popup.show();
						// Bound to the clicked image view. Upload code 1 shows compressedBmp in
						// it, while codes 400 and 100 only show a toast.
						handler1=new Handler(){
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what) {
								case 1:
									v.setImageBitmap(compressedBmp);
									break;
								case 400:
									Toast.makeText(HomePageActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
									break;
								case 100:
									Toast.makeText(HomePageActivity.this, "尚未登录",Toast.LENGTH_SHORT).show();
									break;
								default:
									break;
								}
							}
						};
					}
				});
				home_page_list.setAdapter(mAdapter);
				Log.i("yxh", "个人主页adapter set");
				home_page_list.setSelection(lastItemIndex);
				home_page_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position 0 is the header and positions at or past mData.size() are the
						// footer, so only post rows open details, using ids at position - 1.
						if (position != 0 && position < mData.size()) {
							Intent intent = new Intent(HomePageActivity.this,
									FriendCircleDetailActivity.class);
							intent.putExtra("talkId", ids.get(position - 1));
							startActivity(intent);
						}
					}
				});
				home_page_list
						.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

							@Override
							public boolean onItemLongClick(
									AdapterView<?> parent, View view,
									final int position, long id) {
								if (position != 0 && position < mData.size()) {
									DeleteDialog(position);
								}
								return true;
							}
						});
				// After a page loads the footer is hidden; refresh makes it visible again.
				getMoreView.setVisibility(View.GONE);
				getMoreText.setText("加载更多...");
				getMoreProgressBar.setVisibility(View.VISIBLE);
				pageIndex++;
				break;
			}

			case DELETE_TALK_FAIL: {
				Toast.makeText(HomePageActivity.this, "删除失败",
						Toast.LENGTH_LONG).show();
				break;
			}

			case DELETE_TALK_SUCCESS: {
				// arg1 is the list position. mData drops that row and ids drops index pos - 1,
				// which keeps both lists aligned.
				int pos = msg.arg1;
				mData.remove(pos);
				ids.remove(pos - 1);
				mAdapter.notifyDataSetChanged();
				break;
			}

			// The footer stays in place with its end text. hasMorePages is already false, so
			// scrolling starts no further loads.
			case NO_MORE_PAGE: {
				loading = false;
				home_page_progress_layout.setVisibility(View.GONE);
				getMoreText.setText("没有更多了");
				getMoreProgressBar.setVisibility(View.GONE);
				break;
			}
			}
		}
	};
	// Response text shared by both branches of refresh.
	private String json=null;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Back first closes an open send panel and consumes the key; otherwise default handling
		// applies.
		if (send_layout_show && keyCode == KeyEvent.KEYCODE_BACK) {
			send_layout_show = false;
			home_page_send_layout.setVisibility(View.GONE);
			return true;
		} else {
			return super.onKeyDown(keyCode, msg);
		}
	}

	// Null until the header background has been clicked once.
	private Handler handler1;
	// Asks for confirmation before deleting; only the positive button calls deleteTalk, and cancel
	// just closes the dialog.
	private void DeleteDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(HomePageActivity.this);
		builder.setMessage("确定删除?");
		builder.setTitle("提示");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteTalk(position);
					}
				});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.create().show();
	}

	// On a worker thread, looks up the talkId at pos - 1 and calls the delete endpoint. Status 1
	// sends DELETE_TALK_SUCCESS with pos in arg1, and any other status sends DELETE_TALK_FAIL. A
	// null response sends FAIL, which shows the network toast, and a parse error sends nothing.
	private void deleteTalk(final int pos) {
		new Thread() {

			@Override
			public void run() {
				int talkId = ids.get(pos - 1);
				String path = Utils.UrlPrefix
						+ "/index.php?g=mobile&m=gossip&a=dynamicStateDel"
						+ "&talkId=" + talkId;
				JsonData jsonData = new JsonData(path);
				String json = jsonData.getJson();
				Log.v("@@@@@@", "json is " + json);
				if (json != null) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						int status = jsonObject.getInt("status");
						if (status == 1) {
							Message msg = new Message();
							msg.arg1 = pos;
							msg.what = DELETE_TALK_SUCCESS;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(DELETE_TALK_FAIL);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			}
		}.start();
	}
}
