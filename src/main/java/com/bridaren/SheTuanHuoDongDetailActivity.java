/*
 * Shows one club activity's details, looked up by the "id" extra that the list screen passes.
 * onCreate sizes the header image and shows the progress layout, then a background thread requests
 * the record and posts SUCCESS, with the "view" array, or FAIL to a main-thread handler. The
 * handler hides the progress layout and fills the title, image, start and end times, place, type
 * and details from the first element of the array.
 */
package com.bridaren;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.common.JsonData;
import com.bridaren.common.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社团活动详情
 *
 */
public class SheTuanHuoDongDetailActivity extends ParentActivity{
	private static final int SUCCESS = 1000;
	private static final int FAIL = 1001;
	private LinearLayout progress_layout;
	
	private TextView title_option,title_text;
	private ImageView title_return,title_function;
	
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
		setContentView(R.layout.activity_she_tuan_huodong_detail);
		
		title_return = (ImageView) findViewById(R.id.title_return);
		title_return.setVisibility(View.VISIBLE);
		title_return.setImageResource(R.drawable.return_button);
		title_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		title_text  = (TextView) findViewById(R.id.title_text);
		title_text.setText("活动详细");
		
		title_option = (TextView) findViewById(R.id.title_option);
		title_option.setVisibility(View.INVISIBLE);
		
		title_function = (ImageView) findViewById(R.id.title_function);
		title_function.setVisibility(View.INVISIBLE);
		
		// Fixes the header image height to the shared value from Utils before any image is loaded
		// into it.
		ViewGroup.LayoutParams params=findViewById(R.id.shetuan_huodong_detail_bg).getLayoutParams();
		params.height=Utils.defaultAdImageheight;
		findViewById(R.id.shetuan_huodong_detail_bg).setLayoutParams(params);
		
		progress_layout = (LinearLayout) findViewById(R.id.shetuan_huodong_detail_progress_layout);
		progress_layout.setVisibility(View.VISIBLE);
		
		getHuodongXiangXi();
	}
	
	private void getHuodongXiangXi(){
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String path = "http://h.campus-portal.example/index.php?g=mobile&m=community&a=activity_view";
				
				// The "id" extra from the list screen is sent as the hid parameter.
				path+="&hid="+getIntent().getStringExtra("id");
				
				JsonData jsonData = new JsonData(path);
				String json = jsonData.getJson();
				Message msg = handler.obtainMessage();
				// As in the list screens, a null response, a status other than 1, or a JSON error
				// gives FAIL; success carries the "view" array.
				if (json != null) {
					try {
						JSONObject object = new JSONObject(json);
						int status = object.getInt("status");
						if (status != 1) {
							msg.what = FAIL;
						} else {
							msg.what = SUCCESS;
							msg.obj = object.getJSONArray("view");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what = FAIL;
					}
				} else {
					msg.what = FAIL;
				}

				// Posted through the handler so that the views are touched only on the main
				// thread.
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress layout is hidden on both outcomes.
			progress_layout.setVisibility(View.GONE);
			switch (msg.what) {
			case SUCCESS:
				JSONArray jbarray = (JSONArray) msg.obj;
				// A missing key or a non-numeric time stops filling at that field. Fields set
				// before it, such as the title, stay, and no message is shown.
				try {
				// Only the first element is used. An empty array leaves every field at its layout
				// default and shows no error.
				if(jbarray.length()>0){
					JSONObject jb = jbarray.getJSONObject(0);
						title_text.setText(jb.getString("name"));
						// The image path is relative to the site root and is loaded into the
						// header sized in onCreate.
						ImageLoader.getInstance().displayImage("http://h.campus-portal.example/"+jb.getString("img"), (ImageView)findViewById(R.id.shetuan_huodong_detail_bg));
						
						// 服务器返回的是秒级时间戳
						long stime=Long.parseLong(jb.getString("starttime"));
						// Times arrive in seconds, and multiplying by 1000L gives milliseconds.
						// For example, 86400 becomes 86,400,000 ms, one day after the epoch,
						// formatted in the device's default time zone.
						long otime=Long.parseLong(jb.getString("endtime"));
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
						String sdate=sdf.format(new Date(stime*1000L));
						String odate=sdf.format(new Date(otime*1000L));
						
						((TextView)findViewById(R.id.shetuan_huodong_sdetail_time)).setText(sdate);
						((TextView)findViewById(R.id.shetuan_huodong_detail_place)).setText(jb.getString("place"));
						((TextView)findViewById(R.id.shetuan_huodong_odetail_time)).setText(odate);
						
						((TextView)findViewById(R.id.shetuan_huodong_detail_typename)).setText(jb.getString("typename"));
						((TextView)findViewById(R.id.shetuan_huodong_detail_details)).setText(jb.getString("details"));
				}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				
				
				break;
			case FAIL:
				// A duration of 0 is Toast.LENGTH_SHORT, and the title keeps the text set in
				// onCreate.
				Toast.makeText(SheTuanHuoDongDetailActivity.this, "获取信息失败", 0).show();
				break;

			default:
				break;
			}
		}
	};
}
