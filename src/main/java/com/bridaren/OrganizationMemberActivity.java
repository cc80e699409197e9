/*
 * Shows an organization's members as a list grouped and sorted by pinyin initial, with a letter
 * side bar and a search box. onCreate first parses the reply cached in shared preferences under
 * the key "OrganizationMemberActivity" into parallel lists held in classes. If a network is
 * active, it then fetches a fresh reply for the "orgId" extra on a background thread, caches it
 * and reparses it on the main thread. Each successful parse posts message 1 to handler, whose
 * initViews rebuilds the sorted rows from classes and attaches a new adapter. Tapping a row opens
 * ContactDetailsActivity with that member's fields as extras.
 */
package com.bridaren;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridaren.adapters.SortAdapter;
import com.bridaren.common.CharacterParser;
import com.bridaren.common.PinyinComparator;
import com.bridaren.common.SocialImpletation;
import com.bridaren.common.SortModel;
import com.bridaren.common.Utils;
import com.bridaren.interfaces.SocialInterface;
import com.bridaren.view.ClearEditText;
import com.bridaren.view.SideBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrganizationMemberActivity extends ParentActivity{
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private ClearEditText mClearEditText;
	private TextView unreadLabel;
	/**
	 * Parallel per-member lists: position i in every contact_ list describes the same member, so
	 * all of them must be appended to in the same order and read with the same index.
	 */
	private Classes classes = new Classes();
	/**
	 * Result holder for getIndex; it keeps its value between calls.
	 */
	private int temp;
	/**
	 * Member position in the contact_ lists for the last tapped row, -1 until a row is tapped.
	 */
	private int index = -1 ;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private Context context;
	/**
	 * Last reply text, shared by loadData, the fetching thread and the main-thread parser; the
	 * parser reads this field when it runs rather than a copy taken by the thread.
	 */
	private String jsonString;
	private SocialInterface socialManager = new SocialImpletation();

	private String groupId;

	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * Full sorted row list built by initViews; filterData selects from it, and an empty filter
	 * shows it unchanged.
	 */
	private List<SortModel> SourceDateList;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_organization_member);
		context = this;
		// loadData runs before the network fetch so cached members can show at once; initTitle
		// reads only intent extras and views, so its place does not affect the list.
		loadData();
		initTitle();
		getData();

	}


	/**
	 * Parses the cached reply; nothing happens when the key is absent or holds "Internet Error",
	 * and a reply that is not a JSON object is only logged. When memberList or an entry lacks a
	 * field, the exception is logged and no message is sent, so the list is not built from the
	 * cache.
	 */
	private void loadData(){
		preferences = context.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		jsonString = preferences.getString("OrganizationMemberActivity",null);
		Message msg = new Message();
		if(jsonString!=null && !jsonString.equals("Internet Error")){
			JSONArray jsonArray = new JSONArray();
			JSONObject originalObject = null;
			try {
				originalObject = new JSONObject(jsonString);
			} catch (JSONException e2) {
				e2.printStackTrace();
				return;
			}
			try {
				jsonArray = originalObject.getJSONArray("memberList");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);
					// Each entry adds one value to every list, so index i stays aligned across
					// them.
					classes.contact_names.add(jsonObject.getString("userNameD").toString());
					// The head image becomes a full URL, e.g. headImage "a.jpg" gives
					// Utils.UrlPrefix + "/a.jpg".
					classes.contact_headImages.add(Utils.UrlPrefix + "/"+ jsonObject.getString("headImage").toString());
					// get rather than getString keeps the raw JSON value, number or string; it is
					// turned into text with toString only when passed on.
					classes.contact_userId.add(jsonObject.get("userId"));
					// For inStatus 1 the "sex" field is used, for any other status "sexD"; the
					// field for that case must exist or the entry throws.
					if (Integer.valueOf(jsonObject.getInt("inStatus")) == 1) {
							classes.contact_sex.add(jsonObject.getString("sex").toString());
					}else {
							classes.contact_sex.add(jsonObject.getString("sexD").toString());
					}
					classes.contact_memo.add(jsonObject.getString("memo").toString());
					classes.contact_phoneNum.add(jsonObject.getString("phoneNum").toString());
					classes.contact_shortnum.add(jsonObject.getString("shortNum").toString());
					classes.contact_schoolNum.add(jsonObject.getString("schoolNum").toString());
					classes.contact_inStatus.add(Integer.valueOf(jsonObject.getInt("inStatus")));
				}
				msg.what = 1;
				// handler was created on the main thread, so initViews runs there.
				handler.sendEmptyMessage(msg.what);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Fetches fresh members only when the active network reports available; the reply goes into
	 * the cache and then, if usable, replaces classes.
	 */
	private void getData(){
		preferences = context.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		editor = preferences.edit();
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// without a network the cached list loaded in onCreate stays shown
		if (networkInfo != null && networkInfo.isAvailable()) {
			new Thread(){
				@Override
				public void run() {
					super.run();
					Message msg = new Message();
					// The "orgId" extra is passed to OrgMember as is.
					String id = getIntent().getStringExtra("orgId");
					jsonString = socialManager.OrgMember(id);
					// The reply is cached before it is checked, so "Internet Error" replaces the
					// cached entry; loadData skips it on the next start. A null reply keeps it.
					if (jsonString != null) {
						editor.putString("OrganizationMemberActivity", jsonString);
						editor.commit();
					}
					// A null reply posts nothing, so the cached list stays.
					if(jsonString != null){
						if(!jsonString.equals("Internet Error")){
							// The lists are replaced on the main thread, which also reads them for the list shown.
							runOnUiThread(new Runnable() {
								public void run() {
									JSONArray jsonArray = new JSONArray();
									JSONObject originalObject = null;
									try {
										originalObject = new JSONObject(jsonString);
									} catch (JSONException e2) {
										e2.printStackTrace();
										return;
									}
									// The members are read into new lists, and the loaded ones come back
									// when memberList or one of its entries cannot be parsed.
									Classes loaded = classes;
									try {
										jsonArray = originalObject.getJSONArray("memberList");
										classes = new Classes();
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonObject = (JSONObject) jsonArray.get(i);
											classes.contact_names.add(jsonObject.getString("userNameD").toString());
											classes.contact_headImages.add(Utils.UrlPrefix + "/"+ jsonObject.getString("headImage").toString());
											if(Integer.valueOf(jsonObject.getInt("inStatus")) == 1){
												classes.contact_sex.add(jsonObject.getString("sex").toString());
											}else{
												classes.contact_sex.add(jsonObject.getString("sexD").toString());
											}
											classes.contact_userId.add(jsonObject.get("userId"));
											classes.contact_memo.add(jsonObject.getString("memo").toString());
											classes.contact_phoneNum.add(jsonObject.getString("phoneNum").toString());
											classes.contact_shortnum.add(jsonObject.getString("shortNum").toString());
											classes.contact_schoolNum.add(jsonObject.getString("schoolNum").toString());
											classes.contact_inStatus.add(Integer.valueOf(jsonObject.getInt("inStatus")));
										}
										// Posting 1 makes initViews run again, rebuilding rows and
										// adapter from the new lists and setting the listeners
										// afresh.
										msg.what = 1;
										handler.sendEmptyMessage(msg.what);
									} catch (JSONException e) {
										e.printStackTrace();
										classes = loaded;
									}
								}
							});
						}else{
							// Message 0 is a no-op in handler, so on "Internet Error" the screen
							// keeps what the cache produced.
							msg.what = 0;
							handler.sendEmptyMessage(msg.what);
						}
					}
				}
			}.start();
		}


	}
	/**
	 * Scans all phone numbers and returns the position of the last equal one; with no match it
	 * returns whatever temp held before, 0 at first. Num must not be null.
	 */
	private int getIndex(String Num){
		for (int i = 0; i < classes.contact_phoneNum.size(); i++) {
			if (Num.equals(classes.contact_phoneNum.get(i))) {
				temp = i;
			}
		}
		return temp;
	}
	/**
	 * Must run after classes is filled: filledData reads it, and characterParser, used by
	 * filledData and filterData, is first created here.
	 */
	private void initViews() {
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.organization_members_sidebar);
		dialog = (TextView) findViewById(R.id.organization_members_dialog);
		sideBar.setTextView(dialog);

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String choosedLetter) {
				// The adapter gives the first row for the touched letter, or -1 when no row has
				// that letter, in which case the list does not move.
				int position = adapter.getPositionForSection(choosedLetter.charAt(0));
				if(position != -1){
					sortListView.setSelection(position);
				}

			}
		});

		sortListView = (ListView) findViewById(R.id.organization_members_list);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Adapter positions follow the sorted and filtered list, not the contact_ lists,
				// so the tapped row is mapped back through the index kept in its id.
				index = Integer.parseInt(adapter.getItem(position).getId());
				Intent it = new Intent(OrganizationMemberActivity.this, ContactDetailsActivity.class);
				it.putExtra("index", index);
				// The userid extra is added only for members with inStatus 1 and a non-null
				// userId, so other members open the details screen without it.
				if(classes.contact_userId.get(index) != null){
					if(classes.contact_inStatus.get(index) == 1){
						it.putExtra("userid", classes.contact_userId.get(index).toString());
					}

				}
				it.putExtra("name", classes.contact_names.get(index));
				it.putExtra("memo", classes.contact_memo.get(index));
				it.putExtra("headImage", classes.contact_headImages.get(index));
				it.putExtra("sex", classes.contact_sex.get(index));
				it.putExtra("phonenum", classes.contact_phoneNum.get(index));
				it.putExtra("shortnum", classes.contact_shortnum.get(index));
				it.putExtra("inum", classes.contact_schoolNum.get(index));
				it.putExtra("status", classes.contact_inStatus.get(index));
				startActivity(it);
			}
		});

		// Rows are built and sorted before the adapter gets them, so the first display is already
		// in pinyin order.
		SourceDateList = filledData();
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new SortAdapter(this, SourceDateList);
		sortListView.setAdapter(adapter);

		mClearEditText = (ClearEditText) findViewById(R.id.organization_members_filter_edit);


		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each text change refilters from the full list.
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}
	/**
	 * Message 1 follows a successful parse of cached or fetched members; it builds the list and
	 * then hides the keyboard. Message 0 marks a failed fetch and changes nothing.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				break;

			case 1:
				initViews();
				// Needs mClearEditText, which initViews has just looked up, for its window token.
				closeInputMethod();


			default:
				break;
			}
		};
	};


	/**
	 * The title is the "orgName" extra followed by "成员"; the back arrow finishes the screen and
	 * the function icon is hidden.
	 */
	public void initTitle() {
		TextView title_text = (TextView) findViewById(R.id.title_text);
		String orgName = getIntent().getStringExtra("orgName");
		title_text.setText(orgName+"成员");
		ImageView titleReturn = (ImageView) findViewById(R.id.title_return);
		titleReturn.setImageResource(R.drawable.return_button);
		titleReturn.setVisibility(View.VISIBLE);
		titleReturn.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View arg0) {
				OrganizationMemberActivity.this.finish();
			}
		});

		ImageView titleFunction = (ImageView) findViewById(R.id.title_function);
		titleFunction.setVisibility(View.GONE);

		unreadLabel = (TextView) findViewById(R.id.unread_msg_number_inmyclass);
	}


	/**
	 * 为ListView填充数据
	 */
	private List<SortModel> filledData() {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < classes.contact_names.size(); i ++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(classes.contact_names.get(i));
			sortModel.setImageResourcesPath(classes.contact_headImages.get(i));
			sortModel.setNum(classes.contact_phoneNum.get(i));
			// The id is the member's position i in the contact_ lists as text; onItemClick parses
			// it back after sorting and filtering have moved rows.
			sortModel.setId(String.valueOf(i));
			//汉字转换成拼音
			String pinyin = characterParser.getSelling(classes.contact_names.get(i));
			sortModel.setPinyin(pinyin);
			// The sort letter is the upper-cased first pinyin letter, e.g. pinyin "zhangsan" gives
			// "Z"; an empty pinyin or one starting outside A-Z, such as with a digit, goes under
			// "#".
			if(!pinyin.equals("")){
				String sortString = pinyin.substring(0, 1).toUpperCase(Locale.US);

				// 正则表达式，判断首字母是否是英文字母
				if(sortString.matches("[A-Z]")){
					sortModel.setSortLetters(sortString.toUpperCase(Locale.US));
				}else{
					sortModel.setSortLetters("#");
				}
			}else{
				sortModel.setSortLetters("#");
			}


			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * Builds rows for the given names with the default head image, their pinyin and the sort
	 * letter "0"; no id, number or image path is set on them.
	 */
	private List<SortModel> fillClassLeader(String[] leaders) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for(int i=0; i<leaders.length; i++){
			SortModel sortModel = new SortModel();
			sortModel.setName(leaders[i]);
			sortModel.setImageResources(R.drawable.default_head);
			//汉字转换成拼音
			String pinyin = characterParser.getSelling(leaders[i]);
			sortModel.setPinyin(pinyin);
			sortModel.setSortLetters("0");

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * @param filterStr
	 */
	private void filterData(String filterStr){
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		// An empty filter reuses SourceDateList itself, so the sort below sorts the full list in
		// place.
		if(TextUtils.isEmpty(filterStr)){
			filterDateList = SourceDateList;
		}else{
			filterDateList.clear();
			for(SortModel sortModel : SourceDateList){
				String name = sortModel.getName();

				// not only start with the chars, but also contains it
				if(name.indexOf(filterStr.toString())!=-1 || characterParser.getSelling(name).startsWith(filterStr.toString())){
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}
	/*
	 * 强制关闭键盘
	 */
	private void closeInputMethod(){
		// isActive with no argument reports whether any view is attached to the input method; flag
		// 2 is InputMethodManager.HIDE_NOT_ALWAYS.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		boolean isOpen=imm.isActive();

		if(isOpen)
		{
			imm.hideSoftInputFromWindow(mClearEditText.getWindowToken(), 2); //强制隐藏键盘
			Log.i("qqqq", "已关闭");
		}
	}


	@Override
	public void onResume(){
		super.onResume();
		// The Umeng analytics session for this screen starts here and ends in onPause; the two
		// calls must stay paired.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
