/*
 * Shows the user's class roster as a searchable list with a letter index down the side. onCreate
 * first draws whatever reply was cached under "ClassActivity" (loadData), then getData fetches a
 * fresh reply on a worker thread, parses it into a new Classes and posts it to handler, which
 * swaps it in and rebuilds the views on the UI thread. Each classmate's fields sit at the same
 * index across the parallel lists of Classes. List rows carry that index as their id, and a tap
 * uses it to read every field for the detail screen. The search box filters the sorted rows by
 * name substring or pinyin prefix.
 */
package com.bridaren;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import com.bridaren.common.ACache;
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

@SuppressLint("HandlerLeak")
public class ClassActivity extends ParentActivity{
	/**
	 * Under key "ClassActivity" this holds the last server reply that parsed fully in getData.
	 */
	private ACache mCache;
	private ListView sortListView;
	private ClearEditText mClearEditText;
	private CharacterParser characterParser;
	/**
	 * Full sorted row list built by filledData; filterData always filters from this list, so
	 * clearing the search text brings every row back.
	 */
	private List<SortModel> SourceDateList;
	private PinyinComparator pinyinComparator;
	private SortAdapter adapter;
	private SideBar sideBar; 
	private TextView dialog;
	/**
	 * Result holder for getIndex; it keeps its value between calls and starts at 0.
	 */
	private int temp;
	private String jsonString;
	private Classes classes = new Classes();
	private Context context;
	/**
	 * Position in the parallel lists of the most recently tapped row, or -1 before any tap.
	 */
	private int index=-1;
	private SocialInterface socialManager = new SocialImpletation();
	/**
	 * The "hid" value from the last reply that reached that key; stays "-1" until one does.
	 */
	private String groupId = "-1";
	/**
	 * Created during field initialisation on the thread that builds the activity, so handleMessage
	 * runs there and may touch views.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch(msg.what){
				case 1:
					// The field is replaced before initViews because filledData and the row click
					// listener both read this field.
					classes = (Classes) msg.obj;
					initViews();
					closeInputMethod();
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class);
		context = this;
		// The cache must exist before loadData and before the worker thread in getData writes to
		// it.
		mCache = ACache.get(context);
		initTitle();
		// Cached data is drawn first so the list appears without waiting for the network;
		// getData's result later replaces it.
		loadData();
		getData();
	}
	
	private void loadData(){
		jsonString = mCache.getAsString("ClassActivity");			
		// Nothing cached (null) and the literal reply "Internet Error" both skip parsing, leaving
		// the screen empty.
		if(!(jsonString == null || jsonString.equals("Internet Error"))){			
			JSONArray jsonArray = new JSONArray();
			JSONObject originalObject = null;
			try{
				originalObject = new JSONObject(jsonString);
			}catch(JSONException e){e.printStackTrace();return;}
			try {			
				groupId = originalObject.getString("hid");
				jsonArray = originalObject.getJSONArray("classmates");
				// All eleven lists are cleared so indexes restart at 0 and stay aligned across
				// lists.
				classes.contact_headImages.clear();
				classes.contact_inStatus.clear();
				classes.contact_zjStatus.clear();
				classes.contact_memo.clear();
				classes.contact_names.clear();
				classes.contact_phoneNum.clear();
				classes.contact_schoolNum.clear();
				classes.contact_sex.clear();
				classes.contact_shortnum.clear();
				classes.contact_startYear.clear();
				classes.contact_userId.clear();				
				for(int i = 0; i < jsonArray.length(); i++){
					JSONObject object = (JSONObject) jsonArray.get(i);										
					// The two branches differ only in the sex key: "sex" when inStatus is 1,
					// "sexD" otherwise; every other field is read the same way.
					if(object.getInt("inStatus") == 1){
						classes.contact_names.add(object.getString("userNameD").toString());
						// Head image path is Utils.UrlPrefix, a slash, then the reply's headImage
						// value.
						classes.contact_headImages.add(Utils.UrlPrefix+"/"+object.getString("headImage").toString());
						classes.contact_userId.add(object.get("userId"));
						classes.contact_sex.add(object.getString("sex").toString());
						classes.contact_memo.add(object.getString("memo").toString());
						// An empty startyear is stored as 0; for example "2012" becomes 2012 and
						// "" becomes 0.
						if(!object.getString("startyear").toString().equals(""))
							classes.contact_startYear.add(Integer.valueOf(object.getString("startyear").toString()));
						else
							classes.contact_startYear.add(Integer.valueOf(0));
						classes.contact_phoneNum.add(object.getString("phoneNum").toString());
						classes.contact_shortnum.add(object.getString("shortNum").toString());
						classes.contact_schoolNum.add(object.getString("schoolNum").toString());
						classes.contact_inStatus.add(object.getInt("inStatus"));
						classes.contact_zjStatus.add(object.getInt("zjStatus"));
					} else{
						classes.contact_names.add(object.getString("userNameD").toString());
						classes.contact_headImages.add(Utils.UrlPrefix+"/"+object.getString("headImage").toString());
						classes.contact_userId.add(object.get("userId"));
						classes.contact_sex.add(object.getString("sexD").toString());
						classes.contact_memo.add(object.getString("memo").toString());
						if(!object.getString("startyear").toString().equals(""))
							classes.contact_startYear.add(Integer.valueOf(object.getString("startyear").toString()));
						else
							classes.contact_startYear.add(Integer.valueOf(0));
						classes.contact_phoneNum.add(object.getString("phoneNum").toString());
						classes.contact_shortnum.add(object.getString("shortNum").toString());
						classes.contact_schoolNum.add(object.getString("schoolNum").toString());
						classes.contact_inStatus.add(object.getInt("inStatus"));
						classes.contact_zjStatus.add(object.getInt("zjStatus"));
					}
				}
				// Views are built only after every classmate parsed; a JSONException part way
				// through skips this and leaves the lists partly filled.
				initViews();
				// Must follow initViews, which assigns mClearEditText whose window token is used
				// to hide the keyboard.
				closeInputMethod();
			} catch (JSONException e) {
				e.printStackTrace();Log.i("yxh", "classActivity loadData error:"+e.toString());
			}
		}
	}
	
	/**
	 * Parses into a local Classes, not the field, so the list the UI thread is showing is never
	 * changed mid-parse; the new lists reach the UI thread only through the message.
	 */
	private void getData(){
		new Thread(){
			public void run(){
				super.run();
				Message msg = new Message();				
				Classes classes = new Classes();
				// MyClass performs the request and blocks this worker thread until the reply
				// string is returned.
				jsonString = socialManager.MyClass();
				Log.i("yxh", "classjson:"+jsonString);
				// The raw reply is cached only once it parses, so an "Internet Error" or unparsable
				// reply keeps the previous cache entry.
				if(jsonString != null){
					if(!jsonString.equals("Internet Error")){											
						JSONArray jsonArray = new JSONArray();
						JSONObject originalObject = null;
						try{
							originalObject = new JSONObject(jsonString);
						}catch(JSONException e){e.printStackTrace();return;}
						try {			
							groupId = originalObject.getString("hid");
							jsonArray = originalObject.getJSONArray("classmates");
							classes.contact_headImages.clear();
							classes.contact_inStatus.clear();
							classes.contact_zjStatus.clear();
							classes.contact_memo.clear();
							classes.contact_names.clear();
							classes.contact_phoneNum.clear();
							classes.contact_schoolNum.clear();
							classes.contact_sex.clear();
							classes.contact_shortnum.clear();
							classes.contact_startYear.clear();
							classes.contact_userId.clear();				
							for(int i = 0; i < jsonArray.length(); i++){
								JSONObject object = (JSONObject) jsonArray.get(i);										
								if(object.getInt("inStatus") == 1){
									classes.contact_names.add(object.getString("userNameD").toString());
									classes.contact_headImages.add(Utils.UrlPrefix+"/"+object.getString("headImage").toString());
									classes.contact_userId.add(object.get("userId"));
									classes.contact_sex.add(object.getString("sex").toString());
									classes.contact_memo.add(object.getString("memo").toString());
									if(!object.getString("startyear").toString().equals(""))
										classes.contact_startYear.add(Integer.valueOf(object.getString("startyear").toString()));
									else
										classes.contact_startYear.add(Integer.valueOf(0));
									classes.contact_phoneNum.add(object.getString("phoneNum").toString());
									classes.contact_shortnum.add(object.getString("shortNum").toString());
									classes.contact_schoolNum.add(object.getString("schoolNum").toString());
									classes.contact_inStatus.add(object.getInt("inStatus"));
									classes.contact_zjStatus.add(object.getInt("zjStatus"));
								} else{
									classes.contact_names.add(object.getString("userNameD").toString());
									classes.contact_headImages.add(Utils.UrlPrefix+"/"+object.getString("headImage").toString());
									classes.contact_userId.add(object.get("userId"));
									classes.contact_sex.add(object.getString("sexD").toString());
									classes.contact_memo.add(object.getString("memo").toString());
									if(!object.getString("startyear").toString().equals(""))
										classes.contact_startYear.add(Integer.valueOf(object.getString("startyear").toString()));
									else
										classes.contact_startYear.add(Integer.valueOf(0));
									classes.contact_phoneNum.add(object.getString("phoneNum").toString());
									classes.contact_shortnum.add(object.getString("shortNum").toString());
									classes.contact_schoolNum.add(object.getString("schoolNum").toString());
									classes.contact_inStatus.add(object.getInt("inStatus"));
									classes.contact_zjStatus.add(object.getInt("zjStatus"));
								}
							}		
							mCache.put("ClassActivity", jsonString);
							msg.what = 1;
							// The refilled lists and the redraw are posted to the UI thread together.
							handler.sendMessage(handler.obtainMessage(1, classes));
						} catch (JSONException e) {
							e.printStackTrace();
							Log.i("yxh", "class err: "+e.toString());
						}				
					} else {
						// The handler's switch has no case for 0, so the list already drawn from
						// the cache stays as it is.
						handler.sendEmptyMessage(0);
					}									
				}
			}
		}.start();
	}
	
	/**
	 * Scans every phone number and returns the last matching position; for ["a","b","a"] and "a"
	 * it returns 2, and with no match it returns temp's earlier value.
	 */
	private int getIndex(String Num){
		int i = 0;
		while(i < classes.contact_phoneNum.size()){
			if(Num.equals(classes.contact_phoneNum.get(i)))
				temp = i;
			i++;
		}
		return temp;
	}
	
	/**
	 * Wires the side letter index, row taps, the sorted adapter and the search box; it runs again
	 * on each data load, replacing the adapter and adding another text listener.
	 */
	private void initViews() {
		//实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		
		pinyinComparator = new PinyinComparator();
		
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		
		//设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if(position != -1){
					sortListView.setSelection(position);
				}
				
			}
		});
		
		sortListView = (ListView) findViewById(R.id.contacts_list);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//这里要利用adapter.getItem(position)来获取当前position所对应的对象
				index = Integer.parseInt(adapter.getItem(position).getId());
				Intent intent = new Intent(ClassActivity.this,ContactDetailsActivity.class);
				intent.putExtra("index", index);
				// The userid extra is added only when a userId is present and inStatus is 1;
				// otherwise the detail screen gets no userid extra.
				if(classes.contact_userId.get(index)!= null && classes.contact_inStatus.get(index) == 1){
					intent.putExtra("userid", classes.contact_userId.get(index).toString());
				}
				intent.putExtra("zjStatus", classes.contact_zjStatus.get(index));
				intent.putExtra("name", classes.contact_names.get(index));
				intent.putExtra("memo", classes.contact_memo.get(index));
				intent.putExtra("headImage", classes.contact_headImages.get(index));
				intent.putExtra("sex", classes.contact_sex.get(index));
				intent.putExtra("phonenum", classes.contact_phoneNum.get(index));
				intent.putExtra("shortnum", classes.contact_shortnum.get(index));
				intent.putExtra("inum", classes.contact_schoolNum.get(index));
				intent.putExtra("status", classes.contact_inStatus.get(index));
				startActivity(intent);
			}
		});
		
		SourceDateList = filledData();
		// Rows must be sorted before the adapter is built, since section positions for the side
		// bar come from the list order.
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new SortAdapter(this, SourceDateList);
		sortListView.setAdapter(adapter);
		
		
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		
		//根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Refilters on every keystroke, including deletions down to empty text.
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
			
		});
	}
	
	public void initTitle(){
		((TextView)findViewById(R.id.title_text)).setText("我的班级");
		ImageView titleReturn = (ImageView) findViewById(R.id.title_return);
		titleReturn.setImageResource(R.drawable.return_button);
		titleReturn.setVisibility(View.VISIBLE);
		titleReturn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				ClassActivity.this.finish();
			}
		});	
	}
	
	/**
	 * 为ListView填充数据
	 * @return
	 */
	private List<SortModel> filledData(){
		List<SortModel> mSortList = new ArrayList<SortModel>();
		String pinyin;
		for(int i=0; i<classes.contact_names.size(); i++){
			SortModel sortModel = new SortModel();
			sortModel.setName(classes.contact_names.get(i));
			//添加名字 -- 图片地址 -- 性别 -- 电话
			sortModel.setImageResourcesPath(classes.contact_headImages.get(i));
			sortModel.setSex(classes.contact_sex.get(i).equals("0")?0:1);
			sortModel.setNum(classes.contact_phoneNum.get(i));
			sortModel.setId(String.valueOf(i));
			//将汉字转化为拼音
			pinyin = characterParser.getSelling(classes.contact_names.get(i));
			sortModel.setPinyin(pinyin);
			if(!pinyin.equals("")){
				String sortString = pinyin.substring(0, 1).toUpperCase(Locale.US);
				//正则表达式，判断首字母是否为A-Z
				if(sortString.matches("[A-Z]")){
					sortModel.setSortLetters(sortString.toUpperCase(Locale.US));
				}else{
					sortModel.setSortLetters("#");
				}
			} else {
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
		return mSortList;
	}
	
	/**
	 * 根据输入框中的值来过滤数据并更新listview
	 * @param filterStr
	 */
	private void filterData(String filterStr){
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		
		if(TextUtils.isEmpty(filterStr)){
			// Empty text reuses SourceDateList itself rather than a copy; sorting it again leaves
			// its order unchanged.
			filterDateList = SourceDateList;
		}else{
			filterDateList.clear();
			for(SortModel sortModel : SourceDateList){
				String name = sortModel.getName();
				// A row matches if its name contains the text or its pinyin starts with it, case
				// sensitive; "zh" matches a name whose pinyin is "zhangsan".
				if(name.indexOf(filterStr.toString()) != -1 || 
						characterParser.getSelling(name).startsWith(filterStr.toString())){
					filterDateList.add(sortModel);
				}
			}
		}
		
		//根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}
	
	private void closeInputMethod(){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// isActive() reports whether an input method is active at all; only then is the keyboard
		// hidden using the search box's window token.
		boolean isOpen = imm.isActive();
		if(isOpen)
			imm.hideSoftInputFromWindow(mClearEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public void onResume(){
		super.onResume();
		// Paired with onPause so the analytics library can time each visit to this screen.
		MobclickAgent.onResume(this);
	}

	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
