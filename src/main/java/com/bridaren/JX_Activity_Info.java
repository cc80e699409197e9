/*
 * Shows one driving-school news item. The picture loads at once through Volley from hostUrl plus
 * the img extra. The title and text come from a POST for the whole news list, from which the entry
 * whose nid matches the extra is picked. The request carries the session cookie held by the
 * application.
 */
package com.bridaren;

import android.app.Activity;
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
 * News item of the driving-school hub: extras nid and img. Title and text come from the hub's
 * news list, the picture from img.
 */
public class JX_Activity_Info extends Activity {
	private static final String hostUrl = "http://api.drivingschool.example/";
	private static final String mUrl = "http://api.drivingschool.example/index.php?g=mobile&m=carlist&a=newList";
	private String nid;
	private String mCookie;
	private TextView title;
	private TextView content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jx_layout_info);
		nid = getIntent().getStringExtra("nid");
		DemoApplication application = (DemoApplication) getApplication();
		// The cookie is read once here, and getHeaders sends this value.
		mCookie = application.getCookie();
		title = (TextView) findViewById(R.id.text_info_title);
		content = (TextView) findViewById(R.id.text_info_content);
		ImageButton back = (ImageButton) findViewById(R.id.button_info_goback);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		NetworkImageView image = (NetworkImageView) findViewById(R.id.image_info);
		image.setDefaultImageResId(R.drawable.banner);
		image.setErrorImageResId(R.drawable.banner);
		// img is a path relative to hostUrl. The banner shows while loading and on failure. A new
		// BitmapCache is made per screen, so its memory cache lasts only as long as this loader.
		image.setImageUrl(hostUrl + getIntent().getStringExtra("img"),
				new ImageLoader(application.getRequestQueue(), new BitmapCache()));
		StringRequest request = new StringRequest(Request.Method.POST, mUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				JSONObject all = JSONObject.parseObject(response);
				// Any status other than "1" leaves the title and text empty, with no message.
				if (!"1".equals(all.getString("status")))
					return;
				JSONArray list = all.getJSONArray("carnewlist");
				for (int i = 0; i < list.size(); i++) {
					JSONObject item = list.getJSONObject(i);
					// Every entry with a matching nid is written, so if several match the last one
					// wins. If none match, the fields stay blank.
					if (item.getString("nid").equals(nid)) {
						title.setText(item.getString("title"));
						content.setText(item.getString("abstract"));
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network or HTTP errors only show a toast. The screen keeps the picture and empty
				// text.
				Toast.makeText(JX_Activity_Info.this, "数据获取失败", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", mCookie);
				return headers;
			}
		};
		application.getRequestQueue().add(request);
	}
}
