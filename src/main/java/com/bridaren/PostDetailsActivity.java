/*
 * Shows one job post as a web page. The title goes in the header, and a WebView loads the page
 * built by pageUrl while a progress bar tracks loading and disappears once it reaches 100.
 * Subclasses change only the host and route, by overriding pageUrl.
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

import com.bridaren.common.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * A job post's page, by the extras "postId" and "recruitTltie" (the title).
 */
public class PostDetailsActivity extends ParentActivity {
	private ProgressBar progressBar;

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

	/** The page of the post with this id. */
	protected String pageUrl(int postId) {
		// Overridable hook; onCreate passes it the parsed post id and loads whatever it returns.
		return Utils.UrlPrefix + "/index.php/?g=mobile&m=index&a=jobinfoHTML&id=" + postId;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_details);
		// The id arrives as a string extra; a missing or non-numeric value makes parseInt throw.
		int postId = Integer.parseInt(getIntent().getStringExtra("postId"));
		((TextView) findViewById(R.id.txet_back)).setText(getIntent().getStringExtra("recruitTltie"));
		ImageView back = (ImageView) findViewById(R.id.webview_back);
		// Alpha 80 of 255 leaves the back button's background about one third opaque.
		back.getBackground().setAlpha(80);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.jobs_details_pb);
		progressBar.setMax(100);
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading in this view and returning true keeps followed links inside the screen.
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(pageUrl(postId));
	}
}
