/*
 * Shows one news item in a WebView. It reads the item id (cyid) and title from the intent, loads
 * the page for that id, and fills a progress bar that hides at 100. The back image closes the
 * screen, and links open inside the same WebView.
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

public class CYDetailsActivity extends ParentActivity
{


	private WebView mWebView;
	private ProgressBar job_detail_pb;
	private int recruitId;
	private String recruitName;
	private TextView title_text;
	private ImageView title_return;



	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);


	}

	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);


	}


	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_details);

		// cyid arrives as a string extra; a missing or non-numeric value makes parseInt throw
		// NumberFormatException, and onCreate fails.
		recruitId = Integer.parseInt(getIntent().getStringExtra("cyid"));

		recruitName = getIntent().getStringExtra("recruitTltie");

		mWebView = (WebView) findViewById(R.id.webview);
		job_detail_pb = (ProgressBar) findViewById(R.id.jobs_details_pb);
		title_text = (TextView) findViewById(R.id.txet_back);
		title_text.setText(recruitName);
		title_return = (ImageView) findViewById(R.id.webview_back);
		// Drawable alpha runs from 0 to 255, so 80 leaves the back button's background about 31%
		// opaque.
		title_return.getBackground().setAlpha(80);


		title_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CYDetailsActivity.this.finish();
			}
		});
		job_detail_pb.setMax(100);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Progress callbacks come from the chrome client, so this class, not the WebViewClient
		// below, drives the bar.
		mWebView.setWebChromeClient(new NewWebViewClient(){

		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {//重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				view.loadUrl("");

			}

		});
		mWebView.loadUrl("http://news.example/index.php/?g=mobile&m=cynews&a=newsinfoHTML&id=" + recruitId);




	}

	/**
	 * Copies load progress (0 to 100, matching the max set in onCreate) into the bar and hides it
	 * at 100; nothing here shows the bar again for later page loads.
	 */
	private class NewWebViewClient extends WebChromeClient
	{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			job_detail_pb.setProgress(newProgress);

			if (newProgress == 100) {

				job_detail_pb.setVisibility(View.GONE);

			}

			super.onProgressChanged(view, newProgress);
		}

	}


}
