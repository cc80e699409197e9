/*
 * Shows a driving-school screen: a banner image fetched in the background, a WebView with the
 * school content, and three bottom actions that open the apply, detail and feedback screens.
 * onCreate starts getImage before the WebView is set up. getImage's worker thread stores the
 * returned path in image_path and signals the main-thread handler, which loads the banner with
 * Ion. The detail action picks its target from the type, topicId and newsUrl extras of the
 * launching intent.
 */
package com.bridaren;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridaren.common.JsonData;
import com.bridaren.common.Utils;
import com.koushikdutta.ion.Ion;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class DriveActivity extends ParentActivity {

	private ImageView title_return;
	private TextView title_text;
	private WebView drive_webview;
	private ImageView drive_image;
	private String image_path;
	private TextView drive_bottom_apply;
	private ImageView drive_bottom_detail;
	private ImageView drive_bottom_feedback;
	/**
	 * Message codes sent from getImage to handler; only SUCCESS leads to any work, and FAIL falls
	 * to the default branch.
	 */
	private final int FAIL = 0;
	private final int SUCCESS = 1;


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
		setContentView(R.layout.activity_drive);
		
		title_return = (ImageView) findViewById(R.id.title_return);
		title_return.setVisibility(View.VISIBLE);
		title_return.setImageResource(R.drawable.return_button);
		title_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DriveActivity.this.finish();
			}
		});
		
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("驾校直通车");
		
		drive_image = (ImageView) findViewById(R.id.drive_image);
		getImage();
		
		drive_webview = (WebView) findViewById(R.id.drive_webview);
		
		WebSettings webSettings = drive_webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true); 
		webSettings.setLoadWithOverviewMode(true);
		
		// Every link followed inside the page is loaded in this same WebView rather than handed to
		// another app.
		drive_webview.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				view.loadUrl("");
			}
			
		});
		drive_webview.loadUrl("http://h.campus-app.example/index.php?g=mobile&m=car&a=carcontent");
		
		
		drive_bottom_apply = (TextView) findViewById(R.id.drive_bottom_apply);
		drive_bottom_apply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DriveActivity.this, DriveApplyActivity.class);
				startActivity(intent);
			}
		});
		
		drive_bottom_detail = (ImageView) findViewById(R.id.drive_bottom_detail);
		drive_bottom_detail.setOnClickListener(new View.OnClickListener() {
			
			// A type extra of 1 opens SpecialActivity with topicId. Otherwise a non-null,
			// non-empty newsUrl opens WebLoadUrl, and with no URL the tap does nothing.
			@Override
			public void onClick(View v) {
				//启动banner 专享统一页面
				if (getIntent().getIntExtra("type", -1) == 1) {
					//进入专享
					Intent intent = new Intent(DriveActivity.this, SpecialActivity.class);
					intent.putExtra("topicId", getIntent().getStringExtra("topicId"));
					startActivity(intent);
				} else {
					//进入网页
					if (getIntent().getStringExtra("newsUrl") != null && getIntent().getStringExtra("newsUrl").length() != 0) {
						Intent intent = new Intent(DriveActivity.this, WebLoadUrl.class);
						intent.putExtra("newsUrl", getIntent().getStringExtra("newsUrl"));
						startActivity(intent);
					}
					
				}
			}
		});
		
		drive_bottom_feedback = (ImageView) findViewById(R.id.drive_bottom_feedback);
		drive_bottom_feedback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DriveActivity.this, DriveFeedbackActivity.class);
				startActivity(intent);
			}
		});
		
	}
	
	/**
	 * The handler is created on the main thread, so handleMessage runs there and may touch
	 * drive_image. The worker writes image_path before sending SUCCESS, so the path is already set
	 * when the message arrives.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				//加载驾校图片，占位图为banner
				Ion.with(drive_image).placeholder(R.drawable.banner).load(Utils.UrlPrefix + "/" +image_path);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Expects a JSON object with status and carimg fields. Status 1 gives a path relative to
	 * Utils.UrlPrefix, so carimg "a/b.jpg" loads UrlPrefix + "/a/b.jpg". A null reply or a status
	 * other than 1 sends FAIL, and a reply that is not valid JSON only prints a stack trace and
	 * sends no message.
	 */
	private void getImage() {
		new Thread() {
			@Override
			public void run() {
				JsonData jsonData = new JsonData("http://h.campus-app.example/index.php?g=mobile&m=car&a=car");
				String json = jsonData.getJson();
				if (json != null) {
					Log.v("Drive", "drive_image url is " + json);
					try {
						JSONObject jsonObject = new JSONObject(json);
						int status = jsonObject.getInt("status");
						if (status == 1) {
							image_path = jsonObject.getString("carimg");
							handler.sendEmptyMessage(SUCCESS);
						} else {
							handler.sendEmptyMessage(FAIL);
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
