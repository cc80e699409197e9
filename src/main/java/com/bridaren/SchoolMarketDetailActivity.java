/*
 * Shows one market item. onCreate sets up the title bar and sizes the picture, then getGoodsDetail
 * fetches the item named by the launching intent's "id" extra on a background thread. The thread
 * posts the outcome to handler, which fills the text views and loads the image on the thread that
 * built the activity. A non-null reply with status 1 yields the "info" array; every other outcome
 * yields the failure toast.
 */
package com.bridaren;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.common.JsonData;
import com.bridaren.common.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolMarketDetailActivity extends ParentActivity {
	
	private ImageView title_return;
	private TextView title_text;
	private TextView title_option;
	private ImageView  title_function;
	
	/**
	 * Message codes that getGoodsDetail's thread puts in msg.what and handler switches on.
	 */
	private static final int GET_GOODS_DETAIL_SUCCESS = 1004;
	private static final int GET_GOODS_DETAIL_FAIL = 1005;
	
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
		setContentView(R.layout.activity_school_market_detail);
		title_return = (ImageView)findViewById(R.id.title_return);
		title_return.setVisibility(View.VISIBLE);
		title_return.setImageResource(R.drawable.return_button);
		title_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		title_text = (TextView)findViewById(R.id.title_text);
		title_text.setText("物品详细");
		
		title_option = (TextView)findViewById(R.id.title_option);
		title_option.setVisibility(View.INVISIBLE);
		
		title_function = (ImageView)findViewById(R.id.title_function);
		title_function.setVisibility(View.INVISIBLE);
		
		// The icon's height is fixed to the shared default before any image arrives; the width
		// stays as the layout gives it.
		ViewGroup.LayoutParams params = ((ImageView)findViewById(R.id.school_market_detail_icon)).getLayoutParams();
		params.height = Utils.defaultAdImageheight;
		((ImageView)findViewById(R.id.school_market_detail_icon)).setLayoutParams(params);
		 
		getGoodsDetail();
	}
	
	/**
	 * Created with the no-argument constructor while the activity is built, so it is bound to the
	 * main looper and handleMessage may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_GOODS_DETAIL_SUCCESS:
				JSONArray jsonarray = (JSONArray)msg.obj;
				// Only the first object of the array is read. An empty array or a missing key
				// throws JSONException, which is logged, and the views already set stay as they
				// are.
				try{
					((TextView)findViewById(R.id.school_market_detail_name)).setText(jsonarray.getJSONObject(0).getString("name"));
					((TextView)findViewById(R.id.school_market_detail_saletype)).setText("交易方式："+jsonarray.getJSONObject(0).getString("saletype"));
					((TextView)findViewById(R.id.school_market_detail_money)).setText("￥"+jsonarray.getJSONObject(0).getString("money"));
					((TextView)findViewById(R.id.school_market_detail_salename)).setText("出售人："+jsonarray.getJSONObject(0).getString("salename"));
					((TextView)findViewById(R.id.school_market_detail_tel)).setText("联系人："+jsonarray.getJSONObject(0).getString("tel"));
					((TextView)findViewById(R.id.school_market_detail_description)).setText(jsonarray.getJSONObject(0).getString("description"));
					// The reply's img field is a relative path, so it is joined to the server base
					// before the loader fetches it into the icon view.
					ImageLoader.getInstance().displayImage("http://h.campusapp.example/" + jsonarray.getJSONObject(0).getString("img"), 
							(ImageView)findViewById(R.id.school_market_detail_icon));
				}catch(JSONException e){
					e.printStackTrace();
				}
				break;
			case GET_GOODS_DETAIL_FAIL:
				Toast.makeText(SchoolMarketDetailActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	private void getGoodsDetail(){
		new Thread(new Runnable() {
			public void run() {
				// Runs off the main thread because JsonData fetches over the network; the id comes
				// from the extra the list screen put on the intent.
				String path = "http://h.campusapp.example/index.php?g=mobile&m=sale&a=myShopInfo";
				path = path + "&id="+getIntent().getStringExtra("id");
				JsonData jsonData = new JsonData(path);
				
				String json = jsonData.getJson();
				Message msg = handler.obtainMessage();
				// Three outcomes all become failure: no reply (json is null), a status other than
				// 1, and a body that is not the expected JSON.
				if (json != null) {
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(json);
						if (jsonObj.getInt("status") != 1) {
							msg.what = GET_GOODS_DETAIL_FAIL;
						} else {
							msg.what = GET_GOODS_DETAIL_SUCCESS;
							msg.obj = jsonObj.getJSONArray("info");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what = GET_GOODS_DETAIL_FAIL;
					}
				} else {
					msg.what = GET_GOODS_DETAIL_FAIL;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
}
