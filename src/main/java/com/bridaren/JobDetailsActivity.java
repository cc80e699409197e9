/*
 * Shows one recruitment notice as a web page. JobActivity passes the id and title as intent
 * extras, the id is appended to the page address, and a WebView loads it with JavaScript enabled
 * while a progress bar tracks loading. Links followed from the page open inside the same WebView.
 */
package com.bridaren;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class JobDetailsActivity extends ParentActivity {

	private ImageView title_return;
	private TextView title_text;
	private String recruitName;
	private ProgressBar job_detail_pb;
	private WebView mWebView;
	private int recruitId;
	// 运用友盟分析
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

	
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_details);
		// The extra carries the id as text; a missing or non-numeric value makes parseInt throw
		// and the screen fail to open.
		recruitId = Integer.parseInt(getIntent().getStringExtra("recruitId"));
		recruitName = getIntent().getStringExtra("recruitTltie");
		mWebView = (WebView) findViewById(R.id.webview);
		job_detail_pb = (ProgressBar) findViewById(R.id.jobs_details_pb);
		// 顶部标题栏标题
		title_text = (TextView) findViewById(R.id.txet_back);
		title_text.setText(recruitName);
		// 顶部标题栏返回键
		title_return = (ImageView) findViewById(R.id.webview_back);
		// Drawable alpha runs from 0 to 255, so 80 leaves the back button's background about one
		// third opaque.
		title_return.getBackground().setAlpha(80);
		title_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				JobDetailsActivity.this.finish();
			}
		});
		// WebChromeClient reports progress from 0 to 100, which matches this maximum.
		job_detail_pb.setMax(100);
		// 启用JavaScript
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 设置WebChromeClient类
		mWebView.setWebChromeClient(new NewWebViewClient() {
		});
		// 设置WebViewClient类，在跳转链接时强制在当前webview中加载
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every followed link inside this
				// WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
	
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				view.loadUrl("");
			}
		});
		mWebView.loadUrl("http://h.campus.example/index.php/?g=mobile&m=news&a=newsinfoHTML&id="+recruitId);
	}

	/**
	 * WebChromeClient子类 处理网页加载进度
	 */
	private class NewWebViewClient extends WebChromeClient {
	
		// 加载进度回调
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar fills with each progress report and is hidden at 100; nothing in this class
			// shows it again.
			job_detail_pb.setProgress(newProgress);
			if (newProgress == 100) 
				job_detail_pb.setVisibility(View.GONE);
			super.onProgressChanged(view, newProgress);
		}
	}
}
