/*
 * Loads a news page into a WebView under a progress bar, and offers a collect toggle and a way to
 * the comments. The collect state starts from the extra, flips only when the server call returns
 * 1, and is displayed through showCollected. pageUrl is the one place the page address is built,
 * so a subclass such as InfonewsDetailActivity points the WebView elsewhere by overriding it.
 */
package com.bridaren;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.common.InfoImplementation;
import com.bridaren.common.Utils;
import com.bridaren.interfaces.InfoInterface;
import com.umeng.analytics.MobclickAgent;

/**
 * One news item ("id" extra) as its web page, with collect and the way to its comments. Callers
 * may add "isCollected" (a String "1"/"0" or a Boolean) and "info_comment_cnt".
 */
public class InfoDetailActivity extends ParentActivity {

	/**
	 * This is protected so subclasses' pageUrl can build on it.
	 */
	protected String id;
	private boolean collected;
	private TextView info_detail_collect;
	private ProgressBar info_detail_pb;
	private InfoInterface appManager = new InfoImplementation();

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

	/** The page that shows the item. */
	protected String pageUrl() {
		// An id of 42 ends the URL with "id=42". A missing id ends it with "id=null".
		return Utils.UrlPrefix + "/index.php/?g=mobile&m=news&a=newsinfoHTML&id=" + id;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_detail);
		id = getIntent().getStringExtra("id");
		// String.valueOf turns both forms into text. "1" and "true" count as collected; any other
		// value, including "null" for a missing key, counts as not collected.
		String isCollected = String.valueOf(getIntent().getExtras().get("isCollected"));
		collected = isCollected.equals("1") || isCollected.equals("true");

		ImageView title_return = (ImageView) findViewById(R.id.title_return);
		title_return.setImageResource(R.drawable.return_button);
		title_return.setVisibility(View.VISIBLE);
		title_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title_text)).setText("资讯详情");

		info_detail_collect = (TextView) findViewById(R.id.info_detail_collect);
		showCollected();
		// The handler is created here on the UI thread, so its messages are handled there. what is
		// InfoCollect's return code, and 1 means the toggle succeeded.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// The local flag flips only on success, so the label keeps matching the
					// server's state.
					collected = !collected;
					showCollected();
					Toast.makeText(InfoDetailActivity.this, collected ? "收藏成功" : "已取消收藏",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(InfoDetailActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		info_detail_collect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new Thread() {
					public void run() {
						handler.sendEmptyMessage(appManager.InfoCollect(id));
					}
				}.start();
			}
		});

		TextView info_detail_comment = (TextView) findViewById(R.id.info_detail_comment);
		String count = getIntent().getStringExtra("info_comment_cnt");
		// Without a count only the plain label shows.
		info_detail_comment.setText(count == null ? "跟帖" : "跟帖 " + count);
		info_detail_comment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(InfoDetailActivity.this, InfoCommentActivity.class);
				// The comment screen gets the item id under the key "InfoId".
				intent.putExtra("InfoId", id);
				startActivity(intent);
			}
		});

		info_detail_pb = (ProgressBar) findViewById(R.id.info_detail_pb);
		// Progress is reported from 0 to 100, and the bar hides once it reaches 100.
		info_detail_pb.setMax(100);
		WebView webView = (WebView) findViewById(R.id.info_detail_web);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				info_detail_pb.setProgress(newProgress);
				if (newProgress == 100)
					info_detail_pb.setVisibility(View.GONE);
			}
		});
		// Setting a plain WebViewClient keeps link navigation inside this WebView instead of
		// handing it to a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(pageUrl());
	}

	private void showCollected() {
		info_detail_collect.setText(collected ? "已收藏" : "收藏");
	}
}
