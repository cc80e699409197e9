/*
 * Shows one club's details, using the club id passed in the "id" intent extra. onCreate fills up
 * to three hot-activity slots straight from the shared JSON string in Utils, then starts
 * getSheTuanXiangXi on a background thread. That thread posts SUCCESS or FAIL to the handler,
 * which fills in the title, banner image and description on the UI thread. When the club's status
 * field is "1", the handler also shows the sign-up button. The image tap listeners read the slot
 * ids that onCreate set.
 */
package com.bridaren;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.common.JsonData;
import com.bridaren.common.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 社团详细页面
public class SheTuanDetailActivity extends ParentActivity {
	private TextView title_text, title_option;
	private ImageView title_return, title_function;
	private ImageView reImage1, reImage2, reImage3;
	private TextView reTxt1, reTxt2, reTxt3;
	/**
	 * Activity ids for the three hot-activity slots. An id stays null when there is no activity
	 * for that slot, and a tap on the slot then does nothing.
	 */
	String re1Id = null, re2Id = null, re3Id = null;
	private final static int SUCCESS = 1000;
	private final static int FAIL = 1001;
	private LinearLayout progress_layout;

	/*
	 * 友盟页面统计
	 */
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

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress overlay is hidden for both outcomes.
			progress_layout.setVisibility(View.GONE);
			switch (msg.what) {
			case SUCCESS:
				// 如果成功获取到社团详细信息,将其显示在UI界面
				JSONArray jbarray = (JSONArray) msg.obj;
				JSONObject jb;
				try {
					// Only the first element of the view array is used. An empty array leaves the
					// default title and empty content in place.
					if (jbarray.length() > 0) {
						jb = jbarray.getJSONObject(0);
						title_text.setText(jb.getString("name"));
						
						ImageLoader
						.getInstance()
						.displayImage("http://h.campus.example/"+jb.getString("img"),
								(ImageView) findViewById(R.id.shetuan_detail_top_bg));
						((TextView) findViewById(R.id.shetuan_detail_details)).setText(jb.getString("content"));
						// The sign-up button is made visible and wired only when stutas is "1".
						// Otherwise it keeps whatever visibility the layout gives it.
						if("1".equals(jb.getString("stutas"))){
							((Button) findViewById(R.id.shetuan_detail_baomingbtn)).setVisibility(View.VISIBLE);
							((Button) findViewById(R.id.shetuan_detail_baomingbtn)).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent mIntent = new Intent(SheTuanDetailActivity.this, NaXinBaoMingActivity.class);
									// The club id from this screen's own intent is forwarded under
									// the key mid.
									mIntent.putExtra("mid", getIntent().getStringExtra("id"));
									startActivity(mIntent);
								}
							});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case FAIL:
				Toast.makeText(SheTuanDetailActivity.this, "获取信息失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_she_tuan_detail);

		// 初始化标题
		title_return = (ImageView) findViewById(R.id.title_return);
		title_return.setVisibility(View.VISIBLE);
		title_return.setImageResource(R.drawable.return_button);
		title_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("社团详细");
		title_option = (TextView) findViewById(R.id.title_option);
		title_option.setVisibility(View.INVISIBLE);
		title_function = (ImageView) findViewById(R.id.title_function);
		title_function.setVisibility(View.INVISIBLE);

		// 初始化顶部图片高度
		ViewGroup.LayoutParams params = ((ImageView) findViewById(R.id.shetuan_detail_top_bg)).getLayoutParams();
		// The banner height is fixed from Utils before any image loads, so the layout does not
		// jump when the image arrives.
		params.height = Utils.defaultAdImageheight;
		((ImageView) findViewById(R.id.shetuan_detail_top_bg)).setLayoutParams(params);

		// 初始化更多活动
		((TextView) findViewById(R.id.shetuan_detail_more)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SheTuanDetailActivity.this,SheTuanHuoDongActivity.class));
			}
		});
		
		// 初始化最新热门活动
		reImage1 = (ImageView) findViewById(R.id.shetuan_detail_re_image1);
		reImage1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stays null when the shared list had no entry for this slot, so the tap is
				// ignored.
				if (re1Id == null) return;
				Intent sgIntent = new Intent(SheTuanDetailActivity.this,SheTuanHuoDongDetailActivity.class);
				sgIntent.putExtra("id", re1Id);
				startActivity(sgIntent);
			}
		});
		reImage2 = (ImageView) findViewById(R.id.shetuan_detail_re_image2);
		reImage2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (re2Id == null) return;
				Intent sgIntent = new Intent(SheTuanDetailActivity.this,SheTuanHuoDongDetailActivity.class);
				sgIntent.putExtra("id", re2Id);
				startActivity(sgIntent);
			}
		});
		reImage3 = (ImageView) findViewById(R.id.shetuan_detail_re_image3);
		reImage3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (re3Id == null) return;
				Intent sgIntent = new Intent(SheTuanDetailActivity.this,SheTuanHuoDongDetailActivity.class);
				sgIntent.putExtra("id", re3Id);
				startActivity(sgIntent);
			}
		});
		reTxt1 = (TextView) findViewById(R.id.shetuan_detail_re_txt1);
		reTxt2 = (TextView) findViewById(R.id.shetuan_detail_re_txt2);
		reTxt3 = (TextView) findViewById(R.id.shetuan_detail_re_txt3);
		// The hot-activity list is parsed here on the UI thread, not fetched. When the shared
		// string is empty, all three slots stay blank.
		if (!"".equals(Utils.hot_activityJSON)) {
			JSONArray jsonarray;
			try {
				jsonarray = new JSONArray(Utils.hot_activityJSON);
				// Slot n is filled only when the array has more than n−1 entries. For example, a
				// two-element array fills slots 1 and 2 and leaves re3Id null. A JSONException
				// stops the filling, and later slots stay empty.
				if(jsonarray.length()>0){
					re1Id = jsonarray.getJSONObject(0).getString("hid");
					reTxt1.setText(jsonarray.getJSONObject(0).getString("name"));
					ImageLoader
							.getInstance()
							.displayImage("http://h.campus.example/"+jsonarray.getJSONObject(0).getString("img"),
									reImage1);
				}
				if(jsonarray.length()>1){
					re2Id = jsonarray.getJSONObject(1).getString("hid");
					reTxt2.setText(jsonarray.getJSONObject(1).getString("name"));
					ImageLoader
							.getInstance()
							.displayImage("http://h.campus.example/"+jsonarray.getJSONObject(1).getString("img"),
									reImage2);
				}
				if(jsonarray.length()>2){
					re3Id = jsonarray.getJSONObject(2).getString("hid");
					reTxt3.setText(jsonarray.getJSONObject(2).getString("name"));
					ImageLoader
							.getInstance()
							.displayImage("http://h.campus.example/"+jsonarray.getJSONObject(2).getString("img"),
									reImage3);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}

		// 初始化进度条
		progress_layout = (LinearLayout) findViewById(R.id.shetuan_detail_progress_layout);
		progress_layout.setVisibility(View.VISIBLE);
		
		getSheTuanXiangXi();
	}
	/**
	 * Fetches this club's detail on a new thread and reports the result to the handler. It must
	 * run after handler and progress_layout exist, which is why onCreate calls it last.
	 */
	private void getSheTuanXiangXi(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = "http://h.campus.example/index.php?g=mobile&m=community&a=community_view";
					// The club id is appended as the mid query parameter, exactly as it arrived in
					// the intent.
					path += "&mid="
							+ getIntent().getStringExtra("id");
				JsonData jsonData = new JsonData(path);
				String json = jsonData.getJson();
				Message msg = handler.obtainMessage();
				if (json != null) {
					try {
						JSONObject object = new JSONObject(json);
						// Any status other than 1, a parse error, or a null reply becomes FAIL.
						// Only status 1 passes the view array on.
						if (object.getInt("status") != 1) {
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
				handler.sendMessage(msg);
			}
		}).start();
	}
}
