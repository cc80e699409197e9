/*
 * Generic web view screen: it loads the "newsUrl" extra into a JavaScript-enabled WebView, keeps
 * followed links inside it, and fills a progress bar that hides at 100.
 */
package com.bridaren;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * Shows the web page of the "newsUrl" extra, with the "text" extra as its title when given.
 */
public class WebLoadUrl extends ParentActivity {

	/**
	 * Both are set in onCreate; the progress callback reads the bar after that.
	 */
	private ProgressBar web_load_pb;
	private WebView mWebView;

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

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load_web_url);
		mWebView = (WebView) findViewById(R.id.web_load_view);
		web_load_pb = (ProgressBar) findViewById(R.id.web_load_pb);
		ImageView title_return = (ImageView) findViewById(R.id.title_return);
		title_return.setImageResource(R.drawable.return_button);
		title_return.setVisibility(View.VISIBLE);
		title_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		// Without the extra, the title keeps whatever the layout sets.
		String text = getIntent().getStringExtra("text");
		if (text != null)
			((TextView) findViewById(R.id.title_text)).setText(text);

		// Max 100 matches the 0 to 100 range onProgressChanged reports.
		web_load_pb.setMax(100);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				web_load_pb.setProgress(newProgress);
				// Once hidden, the bar is not shown again, so later navigations show no progress.
				if (newProgress == 100)
					web_load_pb.setVisibility(View.GONE);
			}
		});
		// 跳转链接时在当前webview中加载
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loadUrl tells the WebView this URL has been handled here.
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.loadUrl(getIntent().getStringExtra("newsUrl"));
	}
}
