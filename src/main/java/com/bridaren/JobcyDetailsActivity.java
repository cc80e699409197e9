/*
 * Shows one recruitment news item as a web page. The id and title arrive as string extras from
 * JobcyActivity; the id is appended to the detail URL and the title fills the header. JavaScript
 * is enabled, links open inside the same WebView, and the inner chrome client drives the progress
 * bar until loading completes.
 */
package com.bridaren;

import android.annotation.SuppressLint;
import android.content.Intent;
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

/**
 * 招聘详情
 */
public class JobcyDetailsActivity extends ParentActivity {
	private WebView mWebView;
	private ProgressBar job_detail_pb;
	private TextView title_text;
	private ImageView title_return;
	/**
	 * Parsed from the string extra, so a missing or non-numeric id throws NumberFormatException
	 * during onCreate.
	 */
	private int recruitId;
	private String recruitName;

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

		Intent intent = getIntent();
		recruitId = Integer.parseInt(intent.getStringExtra("recruitId")); // 招聘信息ID
		recruitName = intent.getStringExtra("recruitTltie"); // 招聘标题

		mWebView = (WebView) findViewById(R.id.webview);
		job_detail_pb = (ProgressBar) findViewById(R.id.jobs_details_pb);
		title_text = (TextView) findViewById(R.id.txet_back);
		title_text.setText(recruitName);
		title_return = (ImageView) findViewById(R.id.webview_back);
		// Alpha ranges from 0 to 255, so 80 makes the back icon's background about 31% opaque.
		title_return.getBackground().setAlpha(80);
		title_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		// A max of 100 matches the 0 to 100 progress range the chrome client reports.
		job_detail_pb.setMax(100);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new NewWebViewClient());
		mWebView.setWebViewClient(new WebViewClient() { // handle request itself
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// Loading the link here and returning true keeps navigation inside this
						// WebView rather than handing it to another app.
						view.loadUrl(url);
						return true;
					}

					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						view.loadUrl("");
					}

				});
		mWebView.loadUrl("http://h.jobportal.example/index.php/?g=mobile&m=cyjobnews&a=jobnewsinfoHTML&id=" + recruitId);
	}
	
	/**
	 * WebChromeClient，用于更新加载进度条
	 */
	private class NewWebViewClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar follows each progress report and is hidden once a page reaches 100.
			job_detail_pb.setProgress(newProgress);
			if (newProgress == 100) {
				job_detail_pb.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
}
