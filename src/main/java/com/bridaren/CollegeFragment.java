/*
 * Builds a home screen with an image carousel on top and a grid of service entries below, both
 * drawn from one JSON document. onActivityCreated sizes the layout and draws at once from a cached
 * copy keyed by "CollegeFragment" plus MainActivity.schoolName. It then fetches fresh JSON on a
 * worker thread, whose reply reaches the main thread as a GET_DATA message that runs initGrid.
 * initGrid fills mData for the grid and ImageData for the carousel, and sends LOAD_PIC_FINISHED
 * messages that run initPictures to build one page per image. Between onStart and onStop a
 * single-thread scheduler advances currentItem every two seconds, and picHandler moves the pager.
 * A local JX_PUSH broadcast, registered in onActivityCreated and unregistered in onDestroyView,
 * rebuilds the grid so the consult icon can change its badge.
 */
package com.bridaren;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrerio.barcodescanner.CaptureActivity;
import com.bridaren.adapters.CollegeGridAdapter;
import com.bridaren.common.ACache;
import com.bridaren.common.JsonData;
import com.bridaren.common.Utils;
import com.bridaren.financialschool.activity.FinancialSchool;
import com.bridaren.society.activity.SocietyMain;
import com.koushikdutta.ion.Ion;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollegeFragment extends ParentFragment {
	/**
	 * Message codes for handler: GET_DATA runs initGrid and LOAD_PIC_FINISHED runs initPictures;
	 * picHandler ignores what and uses neither.
	 */
	private static final int GET_DATA = -1;
	private static final int LOAD_PIC_FINISHED = -2;
	/**
	 * One map per grid cell, with keys newsUrl, topicImgId, topicId, imageResId, type, insideId
	 * and title; the "more" cell has only topicImgId, imageResId and title. Replaced by a new list
	 * on every initGrid call.
	 */
	private List<Map<String, Object>> mData;
	/**
	 * One map per carousel image, with keys imgId, title, imgPath (made absolute in initGrid),
	 * newsUrl and newsId; index i here is page i in imageViews and titles[i].
	 */
	private List<Map<String, Object>> ImageData;
	private CollegeGridAdapter mAdapter;
	private GridView home_grid;
	private View mainView;
	/**
	 * Last homepage JSON, taken from the cache or from the network; it is also handed whole to
	 * MoreGridActivity from the grid's default click branch.
	 */
	private String jsonString;
	private ACache mCache;
	/**
	 * Height in pixels of one grid row, computed in initView from the screen height left after the
	 * title bar, tab bar and carousel.
	 */
	private int grid_item_height;
	/**
	 * The height left below the carousel is divided by this many rows.
	 */
	private final int GRID_ROWS = 3;
	private LinearLayout college_progress_layout;
	// 轮播图片相关
	private List<View> dots; // 图片标题正文的那些点
	private List<ImageView> imageViews;// 滑动的图片集合
	private String[] titles;// 图片标题
	private TextView tv_title;
	/** 当前图片的索引号 */
	private int currentItem = 0;
	private ViewPager viewPager;
	MyAdapter myadapter = null;

	/**
	 * Set from the JSON "schoolName" in initGrid and readable by other classes; the cache key uses
	 * MainActivity.schoolName instead.
	 */
	public static String schoolName;
	FrameLayout frameLayout;
	private int socialUp;//记录是否有红点
	private int noticeUp;//记录是否有新通知

	/**
	 * A new executor is made in each onStart and shut down in each onStop.
	 */
	private ScheduledExecutorService scheduledExecutorService;

	public JxPushReceiver jxPushReceiver;

	/**
	 * Registers with LocalBroadcastManager, so only broadcasts sent in-process through that
	 * manager arrive. Each call creates a new receiver and replaces the field, so it is called
	 * once per view, from onActivityCreated, to match the one unregister in onDestroyView.
	 */
	public void RegisterJxPushReceiver(){
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
				.getInstance(getActivity());
		jxPushReceiver = new JxPushReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.JX_PUSH");
		localBroadcastManager.registerReceiver(jxPushReceiver, intentFilter);
	}

	@Override
	public void onDestroyView() {
		// Unregisters the receiver made in RegisterJxPushReceiver so no push can call initGrid on
		// a destroyed view.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(jxPushReceiver);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page analytics: onPageStart here and onPageEnd in onPause bracket the time the page
		// named "MainScreen" is in front.
		MobclickAgent.onPageStart("MainScreen");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mainView was inflated in onCreateView, which runs before onActivityCreated, so these
		// lookups find the layout's views.
		home_grid = (GridView) mainView.findViewById(R.id.home_grid);
		college_progress_layout = (LinearLayout) mainView
				.findViewById(R.id.college_progress_layout);
		// The adapter exists before any initPictures run, which attaches this same instance to the
		// pager each time.
		myadapter = new MyAdapter();
		// initView sizes the carousel and sets Utils.grid_image_height before initGrid builds the
		// grid from the cache.
		initView();
		// The cache key includes the school name, so each school keeps its own copy of the
		// homepage JSON.
		jsonString = mCache.getAsString("CollegeFragment"
				+ MainActivity.schoolName);
		// With a cached copy the grid appears at once; without one the progress layout stays
		// visible until a network reply arrives.
		if (jsonString != null) {
			initGrid();
		}
		// The network fetch always runs; a good reply overwrites the cache and redraws both the
		// grid and the carousel.
		getData();
		RegisterJxPushReceiver();
		
	}

	// 初始化图片
	public void initPictures() {
		//解析json后 初始化imageData 在initGrid中

		titles = new String[ImageData.size()];
		// titles runs parallel to ImageData; concatenating "" turns any title object into text,
		// and a Java null becomes "null".
		for (int i = 0; i < ImageData.size(); i++) {
			titles[i] = ImageData.get(i).get("title") + "";
		}

		// A new list is built on each run, so pages from the previous run are dropped once the
		// adapter is set again.
		imageViews = new ArrayList<ImageView>();

		for (int i = 0; i < ImageData.size(); i++) {

			// The loop index is copied into a final local so each click listener keeps its own
			// image position.
			final int index = i;

			ImageView imageView = new ImageView(getActivity());
			// Ion loads the image asynchronously into the view and shows the banner drawable until
			// it arrives.
			Ion.with(imageView).placeholder(R.drawable.banner)
					.load(ImageData.get(i).get("imgPath").toString());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// Click routing: a title equal to "设计大赛" opens VoteActivity; otherwise a non-empty
			// newsUrl opens WebLoadUrlt; otherwise InfoDetailActivity is opened with the newsId.
			// For example, newsUrl "" has length 0 and goes to the third branch.
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (ImageData.get(index).get("title").equals("设计大赛")) {
						Intent intent = new Intent(getActivity(),
								VoteActivity.class);
						startActivity(intent);
					} else if (ImageData.get(index).get("newsUrl") != null
							&& !((ImageData.get(index).get("newsUrl") + "")
									.length() == 0)) {
						Intent intent = new Intent(getActivity(),
								WebLoadUrlt.class);
						// Utils.userId is appended straight onto the end of newsUrl with no
						// separator, so a newsUrl ending "uid=" and userId "7" give "uid=7".
						intent.putExtra("newsUrl",
								ImageData.get(index).get("newsUrl")
										+ Utils.userId);
						intent.putExtra("text", "i大学");
						startActivity(intent);
					} else if (ImageData.get(index).get("newsUrl") == null
							|| (ImageData.get(index).get("newsUrl") + "")
									.length() == 0) {
						Intent intent = new Intent(getActivity(),
								InfoDetailActivity.class);
						intent.putExtra("id", ImageData.get(index).get("newsId")
								.toString());
						startActivity(intent);
					}
				}
			});

			imageViews.add(imageView);
		}

		if (ImageData.size() == 0) {
			new ImageView(getActivity()).setImageResource(R.drawable.banner);
		}
		// dots holds only the dot views for this image count, in order, so dots.get(i) belongs to
		// page i.
		dots = new ArrayList<View>();

		// The layout has dot views for up to six images. A count from 1 to 6 shows that many dots,
		// and any other count adds none.
		switch (ImageData.size()) {
		case 1:
			dots.add(mainView.findViewById(R.id.v_dot0));
			mainView.findViewById(R.id.v_dot0).setVisibility(View.VISIBLE);
			break;

		case 2:
			dots.add(mainView.findViewById(R.id.v_dot0));
			mainView.findViewById(R.id.v_dot0).setVisibility(View.VISIBLE);
			dots.add(mainView.findViewById(R.id.v_dot1));
			mainView.findViewById(R.id.v_dot1).setVisibility(View.VISIBLE);
			break;

		case 3:
			dots.add(mainView.findViewById(R.id.v_dot0));
			mainView.findViewById(R.id.v_dot0).setVisibility(View.VISIBLE);
			dots.add(mainView.findViewById(R.id.v_dot1));
			mainView.findViewById(R.id.v_dot1).setVisibility(View.VISIBLE);
			dots.add(mainView.findViewById(R.id.v_dot2));
			mainView.findViewById(R.id.v_dot2).setVisibility(View.VISIBLE);
			break;

		case 4:
			dots.add(mainView.findViewById(R.id.v_dot0));
			mainView.findViewById(R.id.v_dot0).setVisibility(View.VISIBLE);
			dots.add(mainView.findViewById(R.id.v_dot1));
			mainView.findViewById(R.id.v_dot1).setVisibility(View.VISIBLE);
			dots.add(mainView.findViewById(R.id.v_dot2));
			mainView.findViewById(R.id.v_dot2).setVisibility(View.VISIBLE);
			dots.add(mainView.findViewById(R.id.v_dot3));
			mainView.findViewById(R.id.v_dot3).setVisibility(View.VISIBLE);
			break;

		case 5:
			dots.add(mainView.findViewById(R.id.v_dot0));
			mainView.findViewById(R.id.v_dot0).setVisibility(View.VISIBLE);
			dots.add(mainView.findViewById(R.id.v_dot1));
			mainView.findViewById(R.id.v_dot1).setVisibility(View.VISIBLE);
			dots.add(mainView.findViewById(R.id.v_dot2));
			mainView.findViewById(R.id.v_dot2).setVisibility(View.VISIBLE);
			dots.add(mainView.findViewById(R.id.v_dot3));
			mainView.findViewById(R.id.v_dot3).setVisibility(View.VISIBLE);
			dots.add(mainView.findViewById(R.id.v_dot4));
			mainView.findViewById(R.id.v_dot4).setVisibility(View.VISIBLE);
			break;
		case 6:
			dots.add(mainView.findViewById(R.id.v_dot0));
			mainView.findViewById(R.id.v_dot0).setVisibility(View.VISIBLE);
			dots.add(mainView.findViewById(R.id.v_dot1));
			mainView.findViewById(R.id.v_dot1).setVisibility(View.VISIBLE);
			dots.add(mainView.findViewById(R.id.v_dot2));
			mainView.findViewById(R.id.v_dot2).setVisibility(View.VISIBLE);
			dots.add(mainView.findViewById(R.id.v_dot3));
			mainView.findViewById(R.id.v_dot3).setVisibility(View.VISIBLE);
			dots.add(mainView.findViewById(R.id.v_dot4));
			mainView.findViewById(R.id.v_dot4).setVisibility(View.VISIBLE);
			dots.add(mainView.findViewById(R.id.v_dot5));
			mainView.findViewById(R.id.v_dot5).setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}

		// The title changes only when there is at least one image; with none, the text view keeps
		// what it showed before.
		tv_title = (TextView) mainView.findViewById(R.id.tv_title);

		if (titles.length > 0) {
			tv_title.setText(titles[0]);
		}

		viewPager = (ViewPager) mainView.findViewById(R.id.vp);
		// Setting the adapter again makes the pager re-read getCount from the imageViews list just
		// built.
		viewPager.setAdapter(myadapter);
		// The listener keeps currentItem, the title and the dots in step with both swipes and the
		// automatic scroll.
		viewPager.setOnPageChangeListener(new MyPageChangeListener());

	}

	/**
	 * 初始化 fragment
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The activity is passed to ParentFragment's four-argument onCreateView.
		super.onCreateView(inflater, container, savedInstanceState, getActivity());
		// mCache must be set here because onActivityCreated reads the cached JSON through it.
		mCache = ACache.get(getActivity());
		// Inflated with a null parent, so the layout's root is not attached to the container here
		// and its layout params are not taken from it.
		mainView = inflater.inflate(R.layout.fragment_college, null);
		return mainView;
	}

	private void initView() {

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The sizes below are computed from the application resources' display metrics, which
		// replace the values read from the window just above.
		dm = getActivity().getApplicationContext().getResources()
				.getDisplayMetrics();
		// Screen sizes are kept in static Utils fields for use outside this class.
		Utils.screenWidth = dm.widthPixels;
		Utils.screenHeight = dm.heightPixels;

		// 设置轮播图版块的高度
		frameLayout = (FrameLayout) mainView.findViewById(R.id.pics);
		ViewGroup.LayoutParams params = frameLayout.getLayoutParams();
		// The carousel takes one third of the screen height minus 40dp. For example, 1920 px high
		// at density 3 gives 640 - 120 = 520 px.
		int home_news_image_height = (int) (Utils.screenHeight / 3 - 40
				* dm.density);
		params.height = home_news_image_height;
		frameLayout.setLayoutParams(params);

		// 标题栏和底部导航栏高度为46+52dp
		int common_title_height = (int) (46 * dm.density);
		int tab_height = (int) (52 * dm.density);

		// grid每个Item的高度
		grid_item_height = (Utils.screenHeight - common_title_height
				- tab_height - home_news_image_height) / GRID_ROWS;
		int grid_padding = (int) (10 * dm.density);
		int grid_text_size = (int) (14 * dm.scaledDensity);
		int offset = (int) (40 * dm.density);
		// Image height per cell is the row height less the padding on both sides, one line of 14sp
		// text and a 40dp offset. For example, 368 - 60 - 42 - 120 = 146 px at density and scaled
		// density 3.
		Utils.grid_image_height = grid_item_height - grid_padding * 2
				- grid_text_size - offset;
	}

	/**
	 * 当Activity显示出来时，每两秒钟切换一次图片显示
	 */
	@Override
	public void onStart() {
		// 通过定时器定时读秒安排任务
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 第一参数：图片播放task 第二参数：多长时间后开始播放图片，
		// 第三个：图片播放的时间间隔
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 2,
				TimeUnit.SECONDS);
		// The executor is created anew here because a shut-down executor accepts no tasks. The
		// first tick comes after one second and the ticks then repeat every two seconds.
		super.onStart();
	}

	/**
	 * 当Activity不显示的时候停止切换
	 */
	@Override
	public void onStop() {
		// 停止图片滚动任务
		scheduledExecutorService.shutdown();
		// shutdown stops further ticks from starting; onStart creates a new executor when the
		// fragment is shown again.
		super.onStop();
	}

	/**
	 * Runs the request on a plain new thread because JsonData.getJson is called synchronously;
	 * only a GET_DATA message comes back to the main thread.
	 */
	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The homepage URL is Utils.UrlPrefix followed by a fixed query string.
				String path = Utils.UrlPrefix
						+ "/index.php?g=mobile&m=index&a=homepage";
				JsonData jsonData = new JsonData(path);
				String json = jsonData.getJson();
				if (json != null && json.startsWith("{")) {
					// jsonString is written here on the worker thread and read by initGrid on the
					// main thread after the message arrives.
					jsonString = json;
					mCache.put("CollegeFragment" + MainActivity.schoolName,
							jsonString);
					// initGrid touches views, so it is posted to the main-thread handler instead
					// of being called from this worker thread. On a null or non-JSON reply nothing
					// is cached or redrawn, and the cached grid stays.
					handler.sendEmptyMessage(GET_DATA);
				}
			}
		}).start();
	}

	// 得到每个item的imageResId
	private int getImageResId(int topicImgId) {
		int resId = 0;
		Log.i("resId", resId + "");
		// Maps a topicImgId from 1 to 25 to a drawable; any other id leaves resId at 0.
		switch (topicImgId) {

		case 1:
			resId = R.drawable.ebook_read;
			break;
		case 2:
			resId = R.drawable.bar_code;
			break;
		case 3:
			resId = R.drawable.hua_shu_video;
			break;
		case 4:
			// MODE_MULTI_PROCESS makes the preferences reload, so a flag written by another
			// process is seen. true picks the icon with a dot and false picks the one without.
			SharedPreferences jxPreferences = getActivity()
					.getSharedPreferences("jx_module",
							Context.MODE_MULTI_PROCESS);
			boolean ispushed = jxPreferences.getBoolean(
					"isPushedInJxConsult", false);
			Log.i("In CollegeFragment", "isPushed of JX: "
					+ String.valueOf(ispushed));
			resId = ispushed ? R.drawable.icon_collegefragment_car_point
					: R.drawable.icon_collegefragment_car_nopoint;
			break;
		case 5:
			resId = R.drawable.icon_collegefragment_7_new_new;
			break;
		case 6:
			resId = R.drawable.internship;
			break;
		case 7:
			resId = R.drawable.icon_collegefragment_3_new;
			break;
		case 8:
			resId = R.drawable.mental_health;
			break;
		case 9:
			resId = R.drawable.icon_collegefragment_2_new;
			break;
		case 10:
			resId = R.drawable.spare_icon1;
			break;
		case 11:
			resId = R.drawable.icon_collegefragment_1_new_new;
			break;
		case 12:
			resId = R.drawable.xiami_music;
			break;
		case 13:
			resId = R.drawable.zbank_card;
			break;
		case 14:
			resId = R.drawable.xiami;
			break;
		case 15:
			resId = R.drawable.city_micro_movie;
			break;
		case 16:
			resId = R.drawable.icon_collegefragment_9_new;
			break;
		case 17:
			resId = R.drawable.icon_collegefragment_6_new;
			break;
		case 18:
			resId = R.drawable.ltshug;
			break;
		case 19:
			resId = R.drawable.lxshend;
			break;
		case 20:
			resId = R.drawable.lxyuanz;
			break;
		case 21:// 教育质量
			resId = R.drawable.educationquality;
			break;
		case 22:
			resId = R.drawable.secondclass;
			break;
		case 23:// 交通路线图
			resId = R.drawable.themap;
			break;
		case 24:
			resId = R.drawable.icon_collegefragment_5_new;
			break;
		case 25:
			resId = R.drawable.icon_finance;
			break;
		default:
			break;
		}
		return resId;
	}

	/**
	 * 初始化九宫格菜单
	 */
	private synchronized void initGrid() {
		// Called from the handler, from JxPushReceiver and from grid click case 4; synchronized on
		// the fragment so two rebuilds never interleave.
		college_progress_layout.setVisibility(View.GONE);
		// Fresh lists each call, so the new adapter and click listener below work on this build's
		// data only.
		mData = new ArrayList<Map<String, Object>>();
		ImageData = new ArrayList<Map<String, Object>>();

		if (jsonString != null) {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				// getString and getInt throw JSONException for a missing key, which skips the rest
				// of parsing. The grid is then built from whatever mData holds so far; if
				// "socialUp" is missing, for example, both lists stay empty.
				schoolName = jsonObject.getString("schoolName");// 记录当前学校名称
				Utils.schoolid = jsonObject.getString("schoolid");
				socialUp = jsonObject.getInt("socialUp"); // 记录当前学校新闻动态是否有未读数据
				noticeUp = jsonObject.getInt("noticeUp"); // 记录当前学校消息盒子是否有未读数据
				JSONArray jsonArray = jsonObject.getJSONArray("topicArr");
				// The first eight topics each become a cell. At the ninth one a single "more" cell
				// is added and the loop ends. For example, 12 topics give 9 cells: 8 real ones and
				// "更多服务".
				for (int i1 = 0; i1 < jsonArray.length(); i1++) {
					if (i1 < 8) {
						Map<String, Object> temp = new HashMap<String, Object>();
						JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i1); // 得到topicArr中的某一个topic

						temp.put("newsUrl", jsonObject2.get("newsUrl"));
						temp.put("topicImgId", jsonObject2.get("topicImgId"));
						temp.put("topicId", jsonObject2.get("topid"));
						// The cell's icon is chosen from topicImgId by getImageResId; case 4 also
						// reads the push flag at this moment.
						temp.put("imageResId",
								getImageResId(jsonObject2.getInt("topicImgId"))); // 得到每个item的imageResId
						temp.put("type", jsonObject2.get("type"));
						temp.put("insideId", jsonObject2.get("insideId"));
						temp.put("title", jsonObject2.get("topicName"));
						mData.add(temp);
					} else {
						// 超过8项时以“更多服务”入口代替
						Map<String, Object> temp = new HashMap<String, Object>();
						// topicImgId -1 matches no case in the click switch, so this cell reaches
						// the default branch and opens MoreGridActivity.
						temp.put("topicImgId", -1);
						temp.put("imageResId", R.drawable.icon_collegefragment_8_new);
						temp.put("title", "更多服务");
						mData.add(temp);
						break;
					}

				}

				JSONArray jsonArray2 = jsonObject.getJSONArray("imageArr"); // 准备Image的数据

				for (int j = 0; j < jsonArray2.length(); j++) {
					JSONObject jsonObject3 = (JSONObject) jsonArray2.opt(j);
					Map<String, Object> temp2 = new HashMap<String, Object>();
					temp2.put("imgId", jsonObject3.get("imgId"));
					temp2.put("title", jsonObject3.get("title"));
					// An imgPath starting with the fixed absolute prefix is kept as it is; any
					// other path is joined to Utils.UrlPrefix with a "/".
					if (jsonObject3.get("imgPath").toString()
							.startsWith("http://h.campus.example")) {
						temp2.put("imgPath", jsonObject3.get("imgPath"));
					} else {
						temp2.put("imgPath", Utils.UrlPrefix + "/"
								+ jsonObject3.get("imgPath"));

					}

					temp2.put("newsUrl", jsonObject3.get("newsUrl"));
					temp2.put("newsId", jsonObject3.get("newsId"));
					ImageData.add(temp2);

					// One message is sent per image entry, so initPictures runs once per image,
					// and each run rebuilds the carousel from the whole ImageData list as it
					// stands then. With no images, one message after the loop empties it.
					handler.sendEmptyMessage(LOAD_PIC_FINISHED);
				}
				// Without this message, an empty imageArr would leave the carousel from an earlier
				// build in place.
				if (jsonArray2.length() == 0)
					handler.sendEmptyMessage(LOAD_PIC_FINISHED);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The adapter is set even when there is no JSON or parsing failed, so the grid then shows
		// whatever mData holds, possibly nothing.
		mAdapter = new CollegeGridAdapter(getActivity(), mData);
		home_grid.setAdapter(mAdapter);

		home_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i("idxxxxxxxxxxxxxxxx", mData.get(position).get(
						"topicImgId")
						+ "");
				// The stored topicImgId is turned into text and parsed back, so an Integer 5 from
				// the JSON becomes "5" and then 5.
				switch (Integer.parseInt(mData.get(position).get("topicImgId")
						+ "")) {
					case 1:
						// Case 1 opens the web page only for a non-empty newsUrl; otherwise the
						// click does nothing.
						if (mData.get(position).get("newsUrl") != null
								&& !((mData.get(position).get("newsUrl") + "")
										.length() == 0)) {
							Intent intent = new Intent(getActivity(),
									WebLoadUrl.class);
							intent.putExtra("newsUrl", mData.get(position)
									.get("newsUrl") + "");
							startActivity(intent);
						}
						break;
					case 2:
						// intent is declared here but is in scope for every later case in the
						// switch, each of which assigns it before use.
						Intent intent = new Intent(getActivity(),
								CaptureActivity.class);
						startActivity(intent);
						break;
					case 3:
						// Rule used by many cases below: type 1 opens SpecialActivity with topicId
						// and title; any other type opens WebLoadUrl when newsUrl is non-empty,
						// and otherwise nothing happens.
						if (Integer.parseInt(mData.get(position).get("type")
								+ "") == 1) {
							intent = new Intent(getActivity(),
									SpecialActivity.class);
							intent.putExtra("topicId", mData.get(position)
									.get("topicId") + "");
							intent.putExtra("title", mData.get(position).get(
									"title")
									+ "");
							startActivity(intent);
						} else {
							if (mData.get(position).get("newsUrl") != null
									&& !((mData.get(position).get("newsUrl") + "")
											.length() == 0)) {
								intent = new Intent(getActivity(),
										WebLoadUrl.class);
								intent.putExtra("newsUrl", mData.get(position)
										.get("newsUrl") + "");
								startActivity(intent);
							}
						}
						break;
					case 4:
						SharedPreferences jxPreferences = getActivity()
								.getSharedPreferences("jx_module",
										Context.MODE_MULTI_PROCESS);
						boolean ispushed = jxPreferences.getBoolean(
								"isPushedInJxConsult", false);
						Log.i("ispushed InFragment", String.valueOf(ispushed));
						// With the push flag set, the flag is cleared and saved before the
						// activity opens, and the grid is rebuilt so getImageResId now returns the
						// icon without the dot.
						if (ispushed) {
							intent = new Intent(getActivity(),
									JX_Activity_Home.class);
							intent.putExtra("isPush", true);
							SharedPreferences.Editor jxEditor = getActivity().getSharedPreferences("jx_module",Context.MODE_MULTI_PROCESS).edit();
							jxEditor.putBoolean("isPushedInJxConsult", false);
							// commit writes synchronously, so the initGrid call right after it
							// reads false.
							jxEditor.commit();
							initGrid();
						} else {
							intent = new Intent(getActivity(),
									JX_Activity_Home.class);
							intent.putExtra("type", Integer
									.parseInt(mData.get(position).get("type")
											+ ""));
							intent.putExtra("isPush", false);
							// This checks only for Java null; a missing newsUrl is sent as "" and
							// any other value as its text.
							if (mData.get(position).get("newsUrl") == null) {
								intent.putExtra("newsUrl", "");

							} else {
								intent.putExtra("newsUrl", mData.get(position)
										.get("newsUrl")
										+ "");
							}
							intent.putExtra("topicId", mData.get(position).get("topicId")+ "");
						}
						startActivity(intent);
						break;

					case 5:
						intent = new Intent(getActivity(),SocietyMain.class);
						startActivity(intent);
						break;

					case 6:
						// Utils.schoolid comes from the JSON in initGrid; the value "2" chooses
						// JobcyActivity, and any other value chooses JobActivity.
						if (Utils.schoolid.equals("2")) {
							intent = new Intent(getActivity(),
									JobcyActivity.class);
							startActivity(intent);
						} else {
							intent = new Intent(getActivity(),
									JobActivity.class);
							startActivity(intent);
						}
						break;
					case 7:
						// Case 7 opens its activity without reading any field of the cell.
						intent = new Intent(getActivity(),
								YellowPageActivity.class);
						startActivity(intent);
						break;
					case 8:
						// Same type and newsUrl rule as case 3.
						if (Integer.parseInt(mData.get(position).get("type")
								+ "") == 1) {
							intent = new Intent(getActivity(),
									SpecialActivity.class);
							intent.putExtra("topicId", mData.get(position)
									.get("topicId") + "");
							intent.putExtra("title", mData.get(position).get(
									"title")
									+ "");
							startActivity(intent);
						} else {
							if (mData.get(position).get("newsUrl") != null
									&& !((mData.get(position).get("newsUrl") + "")
											.length() == 0)) {
								intent = new Intent(getActivity(),
										WebLoadUrl.class);
								intent.putExtra("newsUrl", mData.get(position)
										.get("newsUrl") + "");
								startActivity(intent);
							}
						}
						break;
					case 9:
						// Same type and newsUrl rule as case 3.
						if (Integer.parseInt(mData.get(position).get("type")
								+ "") == 1) {
							intent = new Intent(getActivity(),
									SpecialActivity.class);
							intent.putExtra("topicId", mData.get(position)
									.get("topicId") + "");
							intent.putExtra("title", mData.get(position).get(
									"title")
									+ "");
							startActivity(intent);
						} else {
							if (mData.get(position).get("newsUrl") != null
									&& !((mData.get(position).get("newsUrl") + "")
											.length() == 0)) {
								intent = new Intent(getActivity(),
										WebLoadUrl.class);
								intent.putExtra("newsUrl", mData.get(position)
										.get("newsUrl") + "");
								startActivity(intent);
							}
						}
						break;
					case 10:
						// Same type and newsUrl rule as case 3.
						if (Integer.parseInt(mData.get(position).get("type")
								+ "") == 1) {
							intent = new Intent(getActivity(),
									SpecialActivity.class);
							intent.putExtra("topicId", mData.get(position)
									.get("topicId") + "");
							intent.putExtra("title", mData.get(position).get(
									"title")
									+ "");
							startActivity(intent);
						} else {
							if (mData.get(position).get("newsUrl") != null
									&& !((mData.get(position).get("newsUrl") + "")
											.length() == 0)) {
								intent = new Intent(getActivity(),
										WebLoadUrl.class);
								intent.putExtra("newsUrl", mData.get(position)
										.get("newsUrl") + "");
								startActivity(intent);
							}
						}
						break;
					case 11:
						// Same rule as case 3, with the two extras put in the other order.
						if (Integer.parseInt(mData.get(position).get("type")
								+ "") == 1) {
							intent = new Intent(getActivity(),
									SpecialActivity.class);
							intent.putExtra("title",
									mData.get(position).get("title") + "");
							intent.putExtra("topicId", mData.get(position)
									.get("topicId") + "");
							startActivity(intent);
						} else {
							if (mData.get(position).get("newsUrl") != null
									&& !((mData.get(position).get("newsUrl") + "")
											.length() == 0)) {
								intent = new Intent(getActivity(),
										WebLoadUrl.class);
								intent.putExtra("newsUrl", mData.get(position)
										.get("newsUrl") + "");
								startActivity(intent);
							}
						}
						break;
					case 12:
						// Same rule as case 3, with the two extras put in the other order.
						if (Integer.parseInt(mData.get(position).get("type")
								+ "") == 1) {
							intent = new Intent(getActivity(),
									SpecialActivity.class);
							intent.putExtra("title",
									mData.get(position).get("title") + "");
							intent.putExtra("topicId", mData.get(position)
									.get("topicId") + "");
							startActivity(intent);
						} else {
							if (mData.get(position).get("newsUrl") != null
									&& !((mData.get(position).get("newsUrl") + "")
											.length() == 0)) {
								intent = new Intent(getActivity(),
										WebLoadUrl.class);
								intent.putExtra("newsUrl", mData.get(position)
										.get("newsUrl") + "");
								startActivity(intent);
							}
						}
						break;
					// 银行卡申请入口
					case 13:
						intent = new Intent(getActivity(),
								MplusApplyActivity.class);
						startActivity(intent);
						break;
					case 14:
						// Same type and newsUrl rule as case 3.
						if (Integer.parseInt(mData.get(position).get("type")
								+ "") == 1) {
							intent = new Intent(getActivity(),
									SpecialActivity.class);
							intent.putExtra("topicId", mData.get(position)
									.get("topicId") + "");
							intent.putExtra("title", mData.get(position).get(
									"title")
									+ "");
							startActivity(intent);
						} else {
							if (mData.get(position).get("newsUrl") != null
									&& !((mData.get(position).get("newsUrl") + "")
											.length() == 0)) {
								intent = new Intent(getActivity(),
										WebLoadUrl.class);
								intent.putExtra("newsUrl", mData.get(position)
										.get("newsUrl") + "");
								startActivity(intent);
							}
						}
						break;
					case 15:
						// Same type and newsUrl rule as case 3.
						if (Integer.parseInt(mData.get(position).get("type")
								+ "") == 1) {
							intent = new Intent(getActivity(),
									SpecialActivity.class);
							intent.putExtra("topicId", mData.get(position)
									.get("topicId") + "");
							intent.putExtra("title", mData.get(position).get(
									"title")
									+ "");
							startActivity(intent);
						} else {
							if (mData.get(position).get("newsUrl") != null
									&& !((mData.get(position).get("newsUrl") + "")
											.length() == 0)) {
								intent = new Intent(getActivity(),
										WebLoadUrl.class);
								intent.putExtra("newsUrl", mData.get(position)
										.get("newsUrl") + "");
								startActivity(intent);
							}
						}
						break;
					case 16:
						// Cases 16 and 17 open fixed activities and ignore the cell's fields.
						startActivity(new Intent(getActivity(),SchoolMarketActivity.class));
						break;
					case 17:
						startActivity(new Intent(getActivity(),LostFoundActivity.class));
					break;
				case 18:
					// Same type and newsUrl rule as case 3.
					if (Integer.parseInt(mData.get(position).get("type")
							+ "") == 1) {
						intent = new Intent(getActivity(),
								SpecialActivity.class);
						intent.putExtra("topicId", mData.get(position)
								.get("topicId") + "");
						intent.putExtra("title", mData.get(position).get(
								"title")
								+ "");
						startActivity(intent);
					} else {
						if (mData.get(position).get("newsUrl") != null
								&& !((mData.get(position).get("newsUrl") + "")
										.length() == 0)) {
							intent = new Intent(getActivity(),
									WebLoadUrl.class);
							intent.putExtra("newsUrl", mData.get(position)
									.get("newsUrl") + "");
							startActivity(intent);
						}
					}
					break;
				case 19:
					// Same type and newsUrl rule as case 3.
					if (Integer.parseInt(mData.get(position).get("type")
							+ "") == 1) {
						intent = new Intent(getActivity(),
								SpecialActivity.class);
						intent.putExtra("topicId", mData.get(position)
								.get("topicId") + "");
						intent.putExtra("title", mData.get(position).get(
								"title")
								+ "");
						startActivity(intent);
					} else {
						if (mData.get(position).get("newsUrl") != null
								&& !((mData.get(position).get("newsUrl") + "")
										.length() == 0)) {
							intent = new Intent(getActivity(),
									WebLoadUrl.class);
							intent.putExtra("newsUrl", mData.get(position)
									.get("newsUrl") + "");
							startActivity(intent);
						}
					}
					break;
				case 20:
					// Unlike the shared rule, any type other than 1 opens LShoolNewsActivity with
					// the topicId and never checks newsUrl.
					if (Integer.parseInt(mData.get(position).get("type")+ "") == 1) {
							intent = new Intent(getActivity(),SpecialActivity.class);
							intent.putExtra("topicId", mData.get(position).get("topicId") + "");
							intent.putExtra("title", mData.get(position).get("title")+ "");
							startActivity(intent);
						} else {
								intent = new Intent(getActivity(),LShoolNewsActivity.class);
								intent.putExtra("topicId", mData.get(position).get("topicId")+ "");
								startActivity(intent);
						}
						break;
					case 21:
						// Same type and newsUrl rule as case 3.
						if (Integer.parseInt(mData.get(position).get("type")
								+ "") == 1) {
							intent = new Intent(getActivity(),
									SpecialActivity.class);
							intent.putExtra("topicId", mData.get(position)
									.get("topicId") + "");
							intent.putExtra("title", mData.get(position).get(
									"title")
									+ "");
							startActivity(intent);
						} else {
							if (mData.get(position).get("newsUrl") != null
									&& !((mData.get(position).get("newsUrl") + "")
											.length() == 0)) {
								intent = new Intent(getActivity(),
										WebLoadUrl.class);
								intent.putExtra("newsUrl", mData.get(position)
										.get("newsUrl") + "");
								startActivity(intent);
							}
						}
						break;
					case 22:
						// Same type and newsUrl rule as case 3.
						if (Integer.parseInt(mData.get(position).get("type")
								+ "") == 1) {
							intent = new Intent(getActivity(),
									SpecialActivity.class);
							intent.putExtra("topicId", mData.get(position)
									.get("topicId") + "");
							intent.putExtra("title", mData.get(position).get(
									"title")
									+ "");
							startActivity(intent);
						} else {
							if (mData.get(position).get("newsUrl") != null
									&& !((mData.get(position).get("newsUrl") + "")
											.length() == 0)) {
								intent = new Intent(getActivity(),
										WebLoadUrl.class);
								intent.putExtra("newsUrl", mData.get(position)
										.get("newsUrl") + "");
								startActivity(intent);
							}
						}
						break;

					case 23:// 交通路线图
						// Here the test is inverted: type 0 opens JiashanTrafficActivity, and any
						// other type, such as 1, follows the newsUrl web rule.
						if (Integer.parseInt(mData.get(position).get("type")
								+ "") == 0) {
							intent = new Intent(getActivity(),
									JiashanTrafficActivity.class);
							intent.putExtra("topicId", mData.get(position)
									.get("topicId") + "");
							intent.putExtra("title", mData.get(position).get(
									"title")
									+ "");
							startActivity(intent);
						} else {
							if (mData.get(position).get("newsUrl") != null
									&& !((mData.get(position).get("newsUrl") + "")
											.length() == 0)) {
								intent = new Intent(getActivity(),
										WebLoadUrl.class);
								intent.putExtra("newsUrl", mData.get(position)
										.get("newsUrl") + "");
								startActivity(intent);
							}
						}

						break;
					case 24:
						// Same type and newsUrl rule as case 3.
						if (Integer.parseInt(mData.get(position).get("type")
								+ "") == 1) {
							intent = new Intent(getActivity(),
									SpecialActivity.class);
							intent.putExtra("topicId", mData.get(position)
									.get("topicId") + "");
							intent.putExtra("title", mData.get(position).get(
									"title")
									+ "");
							startActivity(intent);
						} else {
							if (mData.get(position).get("newsUrl") != null
									&& !((mData.get(position).get("newsUrl") + "")
											.length() == 0)) {
								intent = new Intent(getActivity(),
										WebLoadUrl.class);
								intent.putExtra("newsUrl", mData.get(position)
										.get("newsUrl") + "");
								startActivity(intent);
							}
						}
						break;
					case 25:
						startActivity(new Intent(getActivity(),FinancialSchool.class));// 理财学院
						break;
					default:
						// Reached by the "more" cell (-1) and by any id outside 1 to 25; the whole
						// homepage JSON is handed on.
						intent = new Intent(getActivity(), MoreGridActivity.class);
						intent.putExtra("json", jsonString);
						startActivity(intent);
				}
			}
		});

	}

	/**
	 * 图片切换任务
	 * 
	 */
	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			// 轮播图尚未加载时跳过本次切换
			if (viewPager == null || imageViews == null || imageViews.isEmpty()) {
				return;
			}
			// The lock on viewPager is taken only here in this class, so it orders scroll ticks
			// against each other and not against main-thread updates.
			synchronized (viewPager) {

				// Wraps around the page count. For example, with 3 images currentItem 2 becomes 0.
				currentItem = (currentItem + 1) % imageViews.size();
				// This runs on the scheduler thread, so it posts to picHandler rather than
				// touching the pager directly.
				picHandler.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}
	}

	/**
	 * 轮播图片的监听器
	 * 
	 * 
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		// 当前页面被滑动时调用
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		// 当新的页面被选中时调用
		@Override
		public void onPageSelected(int position) {
			{
				// 切换当前显示的图片
				currentItem = position;
				// titles and imageViews are built from the same ImageData, so every pager position
				// has a title.
				tv_title.setText(titles[position]);// 设置图片滚动时的标题
				// 切换图片的时候更新其他的照片的背景
				if (position < dots.size()) {
					// Only pages that have a dot view change dots; the last focused dot is reset
					// and the new one is highlighted.
					dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
					dots.get(position).setBackgroundResource(R.drawable.dot_focused);
				}
				// Saved so the next selection can reset this page's dot.
				oldPosition = position;
			}
		}

		@Override
		// 当滑动状态改变时调用
		public void onPageScrollStateChanged(int arg0) {

		}

		// 定义初始显示的页面位置
		private int oldPosition = 0;
	}

	/**
	 * 执行图片切换任务
	 */
	private Handler picHandler = new Handler() {
		// Runs on the handler's thread. Changing the page calls onPageSelected, which updates the
		// title and the dots.
		public void handleMessage(android.os.Message msg) {
			viewPager.setCurrentItem(currentItem);
		};
	};

	/**
	 * 填充ViewPager的数据适配器
	 * 
	 * 
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The page count follows imageViews, which instantiateItem reads; initPictures rebuilds
			// it and sets the adapter again, so the count never changes behind the pager.
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its ImageView, so a view belongs to a page exactly when
			// the two are the same object.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(View container, int position) {// 返回这个位置的视图
			((ViewPager) container).addView(imageViews.get(position));

			// The view itself is returned as the key that isViewFromObject and destroyItem later
			// receive.
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {// 表示移除
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to read.
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public void finishUpdate(View container) {

		}

	}

	/*** 获取广播消息的内部类 */

	public class JxPushReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter registers only this action, and the check repeats it before rebuilding
			// the grid.
			if(intent.getAction().equals("android.intent.action.JX_PUSH"))
			{
		       Log.i("Receiver InHomeFragment", "Received Push info:android.intent.action.JX_PUSH");	
			   // LocalBroadcastManager delivers on the main thread, so initGrid can touch views
			   // here; the rebuild re-reads the push flag for the consult icon.
			   initGrid();
			}
		}
	}
	
	
	/**
	 * Bound to the looper of the thread that constructs the fragment, which is where initGrid and
	 * initPictures run.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that arrives after the fragment has left its activity draws nothing.
			if (!isAdded())
				return;
			// GET_DATA redraws the whole grid; each LOAD_PIC_FINISHED rebuilds the carousel from
			// ImageData as it stands at that moment.
			switch (msg.what) {
			case GET_DATA:
				initGrid();
				break;
			case LOAD_PIC_FINISHED:
				initPictures();
				break;
			default:
				break;
			}
		}
	};
}
