/*
 * Shows a driving school's name from the extras. It then fills price, view count and picture from
 * a POST to the school list, which sends the name as a parameter, and picks the entry by carId.
 * The request carries the application's session cookie. The apply button passes carId and name on
 * unchanged.
 */
package com.bridaren;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.easemob.chatuidemo.DemoApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * One driving school (extras carId and name), found through the school search; its button opens
 * the application form with the same two extras.
 */
public class JX_Activity_JxDetail extends Activity {
	private static final String mUrl = "http://h.campus.example/index.php?g=mobile&m=carlist&a=getCarList";
	private static final String hostUrl = "http://h.campus.example/";
	private String carId;
	private String name;
	private String mCookie;
	private NetworkImageView image;
	private TextView price;
	private TextView count;
	/**
	 * One loader serves this screen. It is used once the matching entry gives its thumbnail path.
	 */
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jx_layout_jxdetail);
		carId = getIntent().getStringExtra("carId");
		name = getIntent().getStringExtra("name");
		DemoApplication application = (DemoApplication) getApplication();
		mCookie = application.getCookie();
		imageLoader = new ImageLoader(application.getRequestQueue(), new BitmapCache());
		((TextView) findViewById(R.id.text_jxdetail_name)).setText(name);
		image = (NetworkImageView) findViewById(R.id.image_jxdetail);
		image.setDefaultImageResId(R.drawable.banner);
		image.setErrorImageResId(R.drawable.banner);
		price = (TextView) findViewById(R.id.text_jxdetail_price);
		count = (TextView) findViewById(R.id.text_jxdetail_count);
		((ImageButton) findViewById(R.id.button_jxdetail_goback)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.button_jxdetail_apply).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(JX_Activity_JxDetail.this, JX_Activity_Apply.class);
				intent.putExtra("carId", carId);
				intent.putExtra("name", name);
				startActivity(intent);
			}
		});
		StringRequest request = new StringRequest(Request.Method.POST, mUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				JSONObject all = JSONObject.parseObject(response);
				if (!"1".equals(all.getString("status")))
					return;
				JSONArray list = all.getJSONArray("carlist");
				for (int i = 0; i < list.size(); i++) {
					JSONObject item = list.getJSONObject(i);
					// The request sends the name, but the entry is chosen by carId. If several
					// entries share the carId, the last one's values stay; if none match, the
					// fields are left as they were.
					if (item.getString("carId").equals(carId)) {
						price.setText(item.getString("price"));
						count.setText("浏览人数: " + item.getString("clicks"));
						// thumb_img is relative to hostUrl, which ends in a slash, so "u/1.jpg"
						// becomes hostUrl + "u/1.jpg".
						image.setImageUrl(hostUrl + item.getString("thumb_img"), imageLoader);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed request only shows a toast. The name from the extras stays on screen.
				Toast.makeText(JX_Activity_JxDetail.this, "数据获取失败", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", name);
				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", mCookie);
				return headers;
			}
		};
		// The request goes on the shared application queue. Volley delivers both listeners on the
		// UI thread, so they may set views directly.
		application.getRequestQueue().add(request);
	}
}
