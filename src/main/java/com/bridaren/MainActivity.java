/*
 * Runs the app's main screen: a four-tab pager of fragments, a left drawer with the user's profile
 * counts and shortcuts, and a title bar that changes with the selected tab. Worker threads fetch
 * the school name and the profile JSON, write them into shared preferences, and post message codes
 * to the handler, which updates views on the UI thread. The map temp is filled by loadUserData or
 * by the getUserData thread and read by the handler's case 1000. Activity results either close
 * this screen after settings or send the chosen school to the server and then rebuild the pager.
 */
package com.bridaren;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.easemob.chatuidemo.DemoApplication;
import com.bridaren.campus.activity.NavigationMyRemind;
import com.bridaren.common.JsonData;
import com.bridaren.common.SocialImpletation;
import com.bridaren.common.UpdateManager;
import com.bridaren.common.Utils;
import com.bridaren.push.ServiceManager;
import com.bridaren.view.FlipSettableViewPager;
import com.bridaren.view.PopMenu;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ParentFragmentActivity implements OnClickListener{
	
	/**
	 * Opened on the same preference file as preferences; used only to store the cookie returned by
	 * the editSchool request.
	 */
	private SharedPreferences sharedPref;
	private DrawerLayout mDrawerLayout = null;
	private Button persion_headimage;
	
	//主界面四个pager的变量
	private FlipSettableViewPager mainPager;//viewPager的主类
	private MyPagerAdapter pageAdapter;
	private LinearLayout tab_college;
	private ImageView tab_college_image;
	private TextView tab_college_text;
	private LinearLayout tab_message;
	private ImageView tab_message_image;
	private TextView tab_message_text;
	private LinearLayout tab_info;
	private ImageView tab_info_image;
	private TextView tab_info_text;
	private LinearLayout tab_social;
	private ImageView tab_social_image;
	private TextView tab_social_text;
	public ImageView title_function;
	public ImageView title_return;
	private TextView title_option;
	private TextView title_text;
	public PopMenu popMenu;
	//携带学校信息
	public static String schoolName ;
	public String [] menuArray =  
        {"全部", "社团", "班级", "其他" }; 
	//学校选择界面的requestCode
	private static final int SCHOOL_CHOOSE = 4;
	private static final int REQUESTCODE = 1;
	private static final int SETTINGS_RESULT = 5;
	//获取的消息的code
	private static final int GET_DATA = -1;
	/**
	 * Raw cached profile JSON that loadUserData reads from the "social_fragment" key.
	 */
	private String jsonString;
	private SocialImpletation socialManager = new SocialImpletation();
	/**
	 * Profile values keyed by JSON field name, written by loadUserData on the UI thread or by the
	 * getUserData worker thread, and read by the handler when it fills the drawer.
	 */
	Map<String,Object> temp = new HashMap<String, Object>();
	public int[] menuids = {0,3,4,5};
	/**
	 * preferences is the private file named by preference_file_key and holds "schoolName" and
	 * "social_fragment"; preferences1 is the default file and holds only "mode".
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private SharedPreferences preferences1;
	private SharedPreferences.Editor editor1;
	/**
	 * Set from the "delete" extra in onActivityResult; the GET_DATA handler case checks whether it
	 * equals 1.
	 */
	int request=0;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				//设置title
				Log.i("Activity","<MainActivity> In Handler(case 100)");
				// Runs after the server accepts a new school; the pager is rebuilt with fresh
				// fragments, and the title is read from preferences, falling back to "浙江大学" when
				// no name is stored.
				initPager();
				schoolName =preferences.getString("schoolName", "浙江大学");
				title_text.setText(schoolName);
				break;
			// Picks the title for the tab to show after getData. request is 1 only after the
			// activity started with request code 1 returns result 2 with a "delete" extra of 1.
			// Sent once the profile map is filled: the drawer shows the name, school and counts.
			case 1000:
				// String.valueOf and string concatenation turn a missing key into the text "null",
				// so the drawer shows "null" rather than throwing.
				persion_headimage.setText(String.valueOf(temp.get("username")));
				((TextView)findViewById(R.id.persion_school)).setText(temp.get("School")+" "+temp.get("college")+" "+temp.get("class"));
				((Button)findViewById(R.id.persion_my_follow)).setText("我的关注 "+temp.get("attentionCnt"));
				((Button)findViewById(R.id.persion_my_notice)).setText("通知回复 "+temp.get("noticeCnt"));
				((Button)findViewById(R.id.persion_my_message)).setText("资讯回复 "+temp.get("messageCnt"));
				((Button)findViewById(R.id.persion_my_organization)).setText("我的组织 "+temp.get("organizationCnt"));
				((Button)findViewById(R.id.persion_my_favourite)).setText("我的收藏 "+temp.get("collectCnt"));
				break;
			case GET_DATA:
				// Only the message tab keeps its own title here; on tabs 2 or 3 this still applies
				// the college title.
				if(request==1&&mainPager.getCurrentItem()==1)initTitle(1);
				else initTitle(0);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Registers this activity with the application object's activity list.
		DemoApplication.getInstance().addActivity(this);
		
		PushManager.getInstance().initialize(getApplicationContext());
		// A null adapter makes the first initPager call create a new adapter instead of swapping
		// fragments.
		pageAdapter = null;	
		sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		// The night-mode button always shows the mode it will switch to, so normal mode displays
		// "夜间模式".
		preferences1=PreferenceManager.getDefaultSharedPreferences(this); 
		editor1 = preferences1.edit();
		//判断是否为夜间模式
		if(preferences1.getString("mode", "normal").equals("normal"))
		{  ((Button)findViewById(R.id.persion_night_mod)).setText("夜间模式");}
		else
		{  ((Button)findViewById(R.id.persion_night_mod)).setText("普通模式");}
		// Result code 1 goes back to any caller that started this activity for a result, unless a
		// later setResult replaces it.
		setResult(REQUESTCODE);
		
		title_return=(ImageView)findViewById(R.id.title_return);
		title_text = (TextView)findViewById(R.id.title_text);
		title_option =(TextView)findViewById(R.id.title_option);	
		title_function = (ImageView)findViewById(R.id.title_function);
		persion_headimage=(Button)findViewById(R.id.persion_headimage);
		
		persion_headimage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MainActivity.this,PersonalInfoActivity.class);
				startActivity(intent);
			}
		});
		mainPager = (FlipSettableViewPager)findViewById(R.id.main_pager);
		// With four pages, a limit of 4 keeps every page alive, so switching tabs does not destroy
		// and recreate fragment views.
		mainPager.setOffscreenPageLimit(4);
		// initPager does not touch preferences, but getData does, so preferences and editor must
		// be assigned before getData runs.
		initPager();	
		preferences = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		editor = preferences.edit();
		getData();
		UpdateManager updateManager = new UpdateManager(this);
		// The flag is set before checkUpdate so the update check can tell it was started from the
		// main screen.
		Utils.mainEntry = true;
		updateManager.checkUpdate();
		//侧边栏控制显示变量
		((ImageButton)findViewById(R.id.people_info_btn)).setOnClickListener(this);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.main_person_layout);
		((Button)findViewById(R.id.persion_my_organization)).setOnClickListener(this);
		((Button)findViewById(R.id.persion_my_class)).setOnClickListener(this);
		((Button)findViewById(R.id.persion_my_follow)).setOnClickListener(this);
		((Button)findViewById(R.id.persion_my_notice)).setOnClickListener(this);
		((Button)findViewById(R.id.persion_my_message)).setOnClickListener(this);
		((Button)findViewById(R.id.persion_my_favourite)).setOnClickListener(this);
		((Button)findViewById(R.id.persion_my_remind)).setOnClickListener(this);
		((Button)findViewById(R.id.persion_settings)).setOnClickListener(this);
		((Button)findViewById(R.id.persion_night_mod)).setOnClickListener(this);
		//初始化右上角按钮
		popMenu = new PopMenu(this);
		// The popup menu gets the four labels of menuArray in order.
		popMenu.addItems(menuArray);

		// Each selected position highlights its own tab with 0xff54aeeb and greys the other three
		// with 0xff7b7b7b; the drawer button is visible only on position 0.
		mainPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					((ImageButton)findViewById(R.id.people_info_btn)).setVisibility(View.VISIBLE);
					
					tab_college_image.setImageResource(R.drawable.college_selected);
					tab_college_text.setTextColor(0xff54aeeb);

					tab_message_image.setImageResource(R.drawable.message_unselected);
					tab_message_text.setTextColor(0xff7b7b7b);

					tab_info_image.setImageResource(R.drawable.info_unselected);
					tab_info_text.setTextColor(0xff7b7b7b);

					tab_social_image.setImageResource(R.drawable.social_unselected);
					tab_social_text.setTextColor(0xff7b7b7b);
					
					// getData refreshes the school name in the background, while initTitle(0)
					// shows the current name at once; the GET_DATA message later sets the title
					// again.
					getData();
					initTitle(0);
					break;
				case 1:
					((ImageButton)findViewById(R.id.people_info_btn)).setVisibility(View.GONE);
					
					tab_college_image.setImageResource(R.drawable.college_unselected);
					tab_college_text.setTextColor(0xff7b7b7b);

					tab_message_image.setImageResource(R.drawable.message_selected);
					tab_message_text.setTextColor(0xff54aeeb);

					tab_info_image.setImageResource(R.drawable.info_unselected);
					tab_info_text.setTextColor(0xff7b7b7b);

					tab_social_image.setImageResource(R.drawable.social_unselected);
					tab_social_text.setTextColor(0xff7b7b7b);
			
					initTitle(1);
					break;
				case 2:
					((ImageButton)findViewById(R.id.people_info_btn)).setVisibility(View.GONE);
					
					tab_college_image.setImageResource(R.drawable.college_unselected);
					tab_college_text.setTextColor(0xff7b7b7b);

					tab_message_image.setImageResource(R.drawable.message_unselected);
					tab_message_text.setTextColor(0xff7b7b7b);

					tab_info_image.setImageResource(R.drawable.info_selected);
					tab_info_text.setTextColor(0xff54aeeb);

					tab_social_image.setImageResource(R.drawable.social_unselected);
					tab_social_text.setTextColor(0xff7b7b7b);
					
					initTitle(2);
					break;
				case 3:
					((ImageButton)findViewById(R.id.people_info_btn)).setVisibility(View.GONE);
					
					tab_college_image.setImageResource(R.drawable.college_unselected);
					tab_college_text.setTextColor(0xff7b7b7b);

					tab_message_image.setImageResource(R.drawable.message_unselected);
					tab_message_text.setTextColor(0xff7b7b7b);

					tab_info_image.setImageResource(R.drawable.info_unselected);
					tab_info_text.setTextColor(0xff7b7b7b);

					tab_social_image.setImageResource(R.drawable.social_selected);
					tab_social_text.setTextColor(0xff54aeeb);		
					
					initTitle(3);
					break;
				default:
					break;
				}				
			}
		});
	}
	
	@Override
    public void onPause() {
		super.onPause();
		// Pause and resume are reported to the analytics SDK as a pair.
		MobclickAgent.onPause(this);
	}
    @Override
    protected void onResume() {
        super.onResume();
        
        MobclickAgent.onResume(this);
        // Runs on every resume, so the drawer counts refresh whenever the user comes back to this
        // screen.
        getUserData();
        Log.v("mmg", "onresume");
        // A new ServiceManager is created and the push service is started on each resume.
        ServiceManager sManager = new ServiceManager(this);
		sManager.setNotificationIcon(R.drawable.notification);
		sManager.startService();
    }
	
	/**
	 * 初始化页面的内容
	 */
	private void initPager(){
		// The fragment list order 0 to 3 (college, message, info, social) must match the indices
		// given to MyOnClickListener and handled in onPageSelected.
		Log.i("Activity","<MainActivity>: initPager");
		tab_college = (LinearLayout)findViewById(R.id.tab_college);
		tab_college_image = (ImageView)tab_college.findViewById(R.id.tab_college_image);
		tab_college_text = (TextView)tab_college.findViewById(R.id.tab_college_text);

		tab_message = (LinearLayout)findViewById(R.id.tab_message);
		tab_message_image = (ImageView)tab_message.findViewById(R.id.tab_message_image);
		tab_message_text = (TextView)tab_message.findViewById(R.id.tab_message_text);

		tab_info = (LinearLayout)findViewById(R.id.tab_info);
		tab_info_image = (ImageView)tab_info.findViewById(R.id.tab_info_image);
		tab_info_text = (TextView)tab_info.findViewById(R.id.tab_info_text);

		tab_social = (LinearLayout)findViewById(R.id.tab_social);
		tab_social_image = (ImageView)tab_social.findViewById(R.id.tab_social_image);
		tab_social_text = (TextView)tab_social.findViewById(R.id.tab_social_text);

		tab_college.setOnClickListener(new MyOnClickListener(0));
		tab_message.setOnClickListener(new MyOnClickListener(1));
		tab_info.setOnClickListener(new MyOnClickListener(2));
		tab_social.setOnClickListener(new MyOnClickListener(3));
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new CollegeFragment());
		fragments.add(new MessageFragment());
		fragments.add(new InfoFragment());
		fragments.add(new SocialFragment());
		// Later calls, from the handler's case 100, go through setFragments, which first removes
		// the old fragments from the manager.
		if(pageAdapter == null){
			pageAdapter = new MyPagerAdapter(getSupportFragmentManager(),
					fragments);
			mainPager.setAdapter(pageAdapter);			
		}
		else{
			pageAdapter.setFragments(fragments);
			pageAdapter.notifyDataSetChanged();			
		}			  
		// Assigning the adapter again resets the pager's pages, so the setCurrentItem call below
		// decides which tab is shown.
		mainPager.setAdapter(pageAdapter);		
		// The "ListDle" extra "delete" opens on the message tab; any other value, or none, opens on
		// the college tab with the drawer button shown.
		if("delete".equals(getIntent().getStringExtra("ListDle")))
		{
			mainPager.setCurrentItem(1);
			((ImageButton)findViewById(R.id.people_info_btn)).setVisibility(View.GONE);
			
			tab_college_image.setImageResource(R.drawable.college_unselected);
			tab_college_text.setTextColor(0xff7b7b7b);

			tab_message_image.setImageResource(R.drawable.message_selected);
			tab_message_text.setTextColor(0xff54aeeb);

			tab_info_image.setImageResource(R.drawable.info_unselected);
			tab_info_text.setTextColor(0xff7b7b7b);

			tab_social_image.setImageResource(R.drawable.social_unselected);
			tab_social_text.setTextColor(0xff7b7b7b);
		}
		else
		{
		mainPager.setCurrentItem(0);
		tab_college_image.setImageResource(R.drawable.college_selected);
		tab_college_text.setTextColor(0xff54aeeb);
		((ImageButton)findViewById(R.id.people_info_btn)).setVisibility(View.VISIBLE);
		
		tab_message_image.setImageResource(R.drawable.message_unselected);
		tab_message_text.setTextColor(0xff7b7b7b);

		tab_info_image.setImageResource(R.drawable.info_unselected);
		tab_info_text.setTextColor(0xff7b7b7b);

		tab_social_image.setImageResource(R.drawable.social_unselected);
		tab_social_text.setTextColor(0xff7b7b7b);
		}
	}
	
	/**
	 * 从服务器获取学校名称并保存到本地
	 */
	 private void getData(){
		 // The request runs on a new thread so the network call stays off the UI thread; only the
		 // handler message touches views.
		 new Thread( new Runnable() {
			 public void run() {
				 
					  String seg = "/index.php?g=mobile&m=index&a=homepage";
					  JsonData jsonData = new JsonData(Utils.UrlPrefix + seg);
					  String json = jsonData.getJson();
					   // A null response sends no message, so the title keeps its old text; a
					   // JSONException still falls through to send GET_DATA with the previous
					   // schoolName.
					   if(json != null){
						  try {
							  // This local temp shadows the profile map field of the same name.
							  JSONObject temp = new JSONObject(json);
							  //获取学校名称
						      MainActivity.schoolName = temp.getString("schoolName");
							  //存入本地保存数据
                              editor.putString("schoolName",MainActivity.schoolName);
                              editor.commit();
						  } catch (JSONException e) {
							  e.printStackTrace();
						  }
						  handler.sendEmptyMessage(GET_DATA);
		                 }
	     }}).start();
		}
	 
	 /**
	  * 初始化界面标题
	  */
	private void initTitle(int index){
		// Only index 0 attaches click listeners; they stay on title_text after switching tabs
		// because the other cases never clear them.
		switch (index) {
		case 0:
			title_return.setVisibility(View.GONE);
			title_text.setText(schoolName);
			title_function.setBackgroundResource(R.drawable.comment_selector);
			title_function.setVisibility(View.INVISIBLE);//这个地方让右上角图标不可见
			title_option.setVisibility(View.VISIBLE);
			title_option.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both the option text and the title start the school chooser with
					// SCHOOL_CHOOSE as the request code and as the "requestCode" extra, so
					// onActivityResult can recognise the reply.
					Intent intent = new Intent(MainActivity.this, SchoolChooseActivity.class);
					intent.putExtra("requestCode", SCHOOL_CHOOSE);
					startActivityForResult(intent, SCHOOL_CHOOSE);
				}
			});
			title_text.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(MainActivity.this, SchoolChooseActivity.class);
					intent.putExtra("requestCode", SCHOOL_CHOOSE);
					startActivityForResult(intent, SCHOOL_CHOOSE);
				}
			});
			break;
		case 1:
			title_return.setVisibility(View.GONE);
			title_text.setText("消息");
			title_option.setVisibility(View.GONE);
			title_function.setVisibility(View.VISIBLE);
			title_function.setBackgroundResource(R.drawable.notice_menu_icon);
			break;
		case 2:
			title_return.setVisibility(View.GONE);
			title_text.setText("资讯");
			
			title_function.setVisibility(View.GONE);
			title_option.setVisibility(View.GONE);
			
			break;
		case 3:
			title_return.setVisibility(View.GONE);
			title_text.setText("发现");
			title_function.setVisibility(View.GONE);
			title_option.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}
	
	private class MyOnClickListener implements OnClickListener{
		/**
		 * Tab position passed to setCurrentItem; onPageSelected then applies the tab colours and
		 * the title.
		 */
		private int index = 0;
		public MyOnClickListener(int i ){
			index = i;
		}
		
		@Override
		public void onClick(View arg0) {
			mainPager.setCurrentItem(index);
		}	
		
	}
	
	/**
	 * 两秒内连按两次返回键才退出
	 */
	private long exitTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Example: a press at 10000 ms shows the toast and stores 10000; a press at 11500 ms is
		// 1500 ms later, not over 2000, so the activity finishes.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)){
			if((System.currentTimeMillis() - exitTime) > 2000){
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			}else{
				finish();
				setResult(REQUESTCODE);
			}
		// Returning true consumes the back key, so the default handling never closes the activity
		// on the first press.
		return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 用于更新学校界面等
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Settings was started with SETTINGS_RESULT; RESULT_OK from it closes this screen as well.
		if(requestCode == SETTINGS_RESULT){
			if(resultCode == Activity.RESULT_OK){
				finish();
			}
		}
		else if(requestCode == SCHOOL_CHOOSE){
			if(resultCode==Activity.RESULT_OK){
				Log.i("Activity","<MainActivity>: In onActivityResult MARK");
				//参数更新以后再获取服务器数据
				final DemoApplication mApp = (DemoApplication)getApplication();
				// Utils.schoolid is expected to hold the chosen school by the time this result
				// arrives.
				String url = Utils.UrlPrefix+"/index.php/?g=mobile&m=index&a=editSchool&schoolid="+Utils.schoolid;
				// The cookie is read from the application's "key" preference file; null means no
				// cookie is sent.
				final String mCookie = DemoApplication.getInstance().getSharedPreferences("key", Context.MODE_PRIVATE).getString("cookie", null);
				RequestQueue newRequestQueue = mApp.getRequestQueue();
				StringRequest  stringRequest = new StringRequest(Request.Method.POST, url,
		                new Response.Listener<String>() {
		            @Override
		            public void onResponse(String response) 
		            {
		            	// The response body is ignored; success only triggers the pager rebuild
		            	// and title refresh in the handler's case 100.
		            	handler.sendEmptyMessage(100);
		            }
		        }, new Response.ErrorListener() 
		        {
		            @Override
		            public void onErrorResponse(VolleyError error) 
		            	{
		                	Toast.makeText(getApplicationContext(), "连接服务器失败"+error, Toast.LENGTH_LONG).show();
		                }
		                }) 
		                {
		            @Override
		            protected Map<String, String> getParams() throws AuthFailureError {
				        Map<String, String> params = new HashMap<String, String>();
				        // The cookie goes into the POST form parameters that getParams returns.
				        if (mCookie != null) params.put("Cookie", mCookie);
				        return params;
					}
		            @Override
		            protected Response<String> parseNetworkResponse(NetworkResponse response) {
		            	Log.d("headers", "wa"+response.headers.keySet());
		            	String rawCookies = response.headers.get("Set-Cookie");
		            	Log.d("cookie", "cookie received");
		            	if (rawCookies != null) {
		            		mApp.setCookie(rawCookies);
		            		SharedPreferences.Editor editor = sharedPref.edit();
		            		editor.putString("cookie",rawCookies);
		            		editor.commit();
		            	}
		            	String parsed;
		                try {
		                    // The body is decoded with the charset from the response headers; if
		                    // that charset is unsupported, the platform default is used.
		                    parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		                } catch (UnsupportedEncodingException e) {
		                    parsed = new String(response.data);
		                }

		                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
		            }
		            }; 
		        newRequestQueue.add(stringRequest); 
			}
		
		}
		else if(resultCode==2){
			if(requestCode==1){
				request =data.getIntExtra("delete", 0);
			}
		}
	}

	 /**
	  * Wraps the fragment list and keeps the FragmentManager so that setFragments can remove the
	  * old fragments before the list is replaced.
	  */
	 private class MyPagerAdapter extends FragmentPagerAdapter {
         private FragmentManager fm;
		 private List<Fragment>fragments;
	
		 public void updateList(List<Fragment> fragments){
			 // Unlike setFragments, this leaves the old fragments in the manager, where
			 // FragmentPagerAdapter finds them by tag and reattaches them instead of calling
			 // getItem.
			 this.fragments = fragments;
		 }

		 public MyPagerAdapter(FragmentManager fm,List<Fragment> fragments){
			 super(fm);
             this.fm = fm;
			 this.fragments = fragments;
	     }

		 @Override
		 public int getCount() {
			 return fragments.size();
		 }
		 @Override
		 public int getItemPosition(Object arg0) {
			 // Delegates to the default, which reports every item as unchanged.
			 return super.getItemPosition(arg0);
		 }

		
		 @Override
		 public Fragment getItem(int arg0) {
			 return fragments.get(arg0);
		 }
		 public void setFragments(List<Fragment> fragments) {
			 // FragmentPagerAdapter looks up an existing fragment by tag before calling getItem,
			 // so the old ones must be removed first. executePendingTransactions makes the removal
			 // finish now, before the pager asks for the new fragments.
			 if (this.fragments != null) {
	   		    FragmentTransaction ft = fm.beginTransaction();
                for (Fragment f : this.fragments) {
	    		ft.remove(f);
	    }
	    ft.commit();
	    fm.executePendingTransactions();
	   }
	   this.fragments = fragments;
	  }
		
	}
	 @Override
	public void onClick(View v) {
		   
		    // Drawer buttons open their screens; settings is started for a result so that
		    // RESULT_OK can close this activity.
		    switch(v.getId()){
		    case R.id.persion_my_organization:
		    	startActivity(new Intent(MainActivity.this,OrganizationActivity.class));
		    	break;
		    case R.id.persion_my_class:
		    	startActivity(new Intent(MainActivity.this, ClassActivity.class));
		    	break;
		    case R.id.persion_my_follow:
		    	startActivity(new Intent(MainActivity.this, FollowActivity.class));
		    	break;
		    case R.id.persion_my_notice:
		    	startActivity(new Intent(MainActivity.this, MyMessageReplyActivity.class));
		    	break;
		    case R.id.persion_my_message:
		    	startActivity(new Intent(MainActivity.this, MyInfoReplyActivity.class));
		    	break;
		    case R.id.persion_my_favourite:
		    	startActivity(new Intent(MainActivity.this, MyfavActivity.class));
		    	break;
		    case R.id.persion_my_remind:
		    	startActivity(new Intent(MainActivity.this, NavigationMyRemind.class));
		    	break;
		   //夜间模式
		    case R.id.persion_night_mod:
		    	// The button label shows the current mode, so the stored mode is flipped and
		    	// recreate() reruns onCreate to apply the new mode.
		    	if(((Button)findViewById(R.id.persion_night_mod)).getText().toString().equals("夜间模式"))
		    	{   editor1.putString("mode", "night");
			        editor1.commit();
			    	recreate();
		    	}
		    	else
		    	{   editor1.putString("mode", "normal");
			        editor1.commit();
		    		recreate();
		    	}
		    	break;
		    case R.id.persion_settings:
		    	startActivityForResult(new Intent(MainActivity.this,SettingActivity.class), SETTINGS_RESULT);
		    	break;
		    case R.id.people_info_btn:
		    	mDrawerLayout.openDrawer(Gravity.LEFT);
		    	break;
		   
		}

	}
	 private void loadUserData(){
			// "logout already" is stored in the same key as the profile JSON, so it is checked for
			// before parsing.
			jsonString = preferences.getString("social_fragment", null);
			if(jsonString !=null&&!jsonString.equals("logout already")){
				try {
					  JSONObject temp = new JSONObject(jsonString);
					  
					  Utils.userId = temp.getString("userId");
					  this.temp.put("userId", temp.getString("userId"));
					  
					  Utils.nickName = temp.getString("username");
					  this.temp.put("username", temp.getString("username"));
					  
					  // headImage is stored relative to a fixed image host, while friImgUrl below
					  // is built from Utils.UrlPrefix.
					  this.temp.put("headImage", "http://h.campus.example/"+temp.getString("headImage"));
					  Utils.userHeadImage = "http://h.campus.example/"+temp.getString("headImage");
					  
					  this.temp.put("sex", temp.getInt("sex"));
					  
					  this.temp.put("School", temp.getString("School"));
					 
					  this.temp.put("college", temp.getString("college"));
					
					  this.temp.put("class", temp.getString("class"));
					  
					  Utils.group_chat_nameString = temp.getString("class");
					  
					  this.temp.put("friCnt", temp.getInt("friCnt"));
					  
					  this.temp.put("friId", temp.getInt("friId"));
					  
					  this.temp.put("friImgUrl", Utils.UrlPrefix+"/"+temp.getString("friImgUrl"));

					  this.temp.put("organizationCnt", temp.getInt("organizationCnt"));
					 
					  this.temp.put("noticeCnt", temp.getInt("noticeCnt"));
					  
					  this.temp.put("messageCnt", temp.getInt("messageCnt"));
					  
					  this.temp.put("privateCnt", temp.getInt("privateCnt"));
					  
					  // Unread total is the sum of three counts; for example noticeCnt 2,
					  // messageCnt 3 and privateCnt 1 give mymsgcnt 6.
					  this.temp.put("mymsgcnt", temp.getInt("noticeCnt")+temp.getInt("messageCnt")+temp.getInt("privateCnt"));
					  
					  this.temp.put("attentionCnt", temp.getInt("attentionCnt"));
					
					  this.temp.put("collectCnt", temp.getInt("collectCnt"));
					
					  handler.sendEmptyMessage(1000);
				} catch (JSONException e) {
					// A missing key throws before message 1000 is sent, so the drawer keeps its
					// old text, but the fields read before the failure stay in the map and in
					// Utils.
					e.printStackTrace();
				}
			}
		}
		
	private void getUserData() {
		// Reassigned on every resume because getUserData is called from onResume, and the worker
		// thread below writes the cache through editor.
		preferences = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		editor = preferences.edit();
		ConnectivityManager mConnectivity = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		//不走网络的情况
		if(info==null||!info.isAvailable()){
			// Offline, only the cached profile is shown and no request is made.
			loadUserData();
			return;
		}
		// The cached profile fills the drawer at once; when the network result arrives, message
		// 1000 may be sent a second time with fresh values.
		loadUserData();
		new Thread(){
			public void run() {
				super.run();
				// socialManager.SocialList() is called on this worker thread, away from the UI
				// thread; its result can be null, the "logout already" text, or the profile JSON.
				String jsonString_internet = socialManager.SocialList();
				// The cache is overwritten with whatever came back, including "logout already",
				// but a null result keeps the old cache. loadUserData skips the sentinel on the next run.
				if(jsonString_internet != null){
					editor.putString("social_fragment", jsonString_internet);
					editor.commit();
				}
				// Same field mapping as loadUserData, but the map is written from this worker
				// thread while the handler reads it on the UI thread.
				if(jsonString_internet !=null&&!jsonString_internet.equals("logout already")){
					try {
				
						  JSONObject temp = new JSONObject(jsonString_internet);
						  Utils.userId = temp.getString("userId");
						  MainActivity.this.temp.put("userId", temp.getString("userId"));
						  Utils.nickName = temp.getString("username");
						  MainActivity.this.temp.put("username", temp.getString("username"));
						  MainActivity.this.temp.put("headImage", "http://h.campus.example/"+temp.getString("headImage"));
						  Utils.userHeadImage = "http://h.campus.example/"+temp.getString("headImage");
						  MainActivity.this.temp.put("sex", temp.getInt("sex"));
						  MainActivity.this.temp.put("School", temp.getString("School"));
						  MainActivity.this.temp.put("college", temp.getString("college"));
						  MainActivity.this.temp.put("class", temp.getString("class"));
						  MainActivity.this.temp.put("friCnt", temp.getInt("friCnt"));
						  MainActivity.this.temp.put("friId", temp.getInt("friId"));
						  MainActivity.this.temp.put("friImgUrl", Utils.UrlPrefix + "/"+temp.getString("friImgUrl"));
						  
						  MainActivity.this.temp.put("organizationCnt", temp.getInt("organizationCnt"));
						 
						  MainActivity.this.temp.put("noticeCnt", temp.getInt("noticeCnt"));
						  
						  MainActivity.this.temp.put("messageCnt", temp.getInt("messageCnt"));
						  
						  MainActivity.this.temp.put("privateCnt", temp.getInt("privateCnt"));
						  
						  MainActivity.this.temp.put("mymsgcnt", temp.getInt("noticeCnt")+temp.getInt("messageCnt")+temp.getInt("privateCnt"));
						 
						  MainActivity.this.temp.put("attentionCnt", temp.getInt("attentionCnt"));
						  
						  MainActivity.this.temp.put("collectCnt", temp.getInt("collectCnt"));
						  
						  handler.sendEmptyMessage(1000);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		}.start();
		}
	}
