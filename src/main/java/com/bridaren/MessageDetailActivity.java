/*
 * Shows a notice at once from the list's extras, then fetches its full content, its collect state
 * and, when the extras lacked a title, the header fields. Three kinds of worker thread (detail,
 * collect, delete) each post a message with their own what code to handler, which updates the
 * screen on the UI thread. The result is set to 2 up front, so leaving by any path reports it. A
 * successful delete replaces it with "delete" 1.
 */
package com.bridaren;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.common.MessageImplementation;
import com.bridaren.contextmessage.TimeDate;
import com.bridaren.interfaces.MessageInterfaces;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One notice ("id" extra; the notice list also sends "title", "from" and "time"). It is fetched,
 * and can be collected or deleted. The caller gets result code 2, with "delete" 1 once deleted.
 */
public class MessageDetailActivity extends ParentActivity {

	/**
	 * These are the handler's what codes. DETAIL carries the reply string in obj, while COLLECT
	 * and DELETE carry the server status in arg1.
	 */
	private static final int DETAIL = 100;
	private static final int COLLECT = 101;
	private static final int DELETE = 102;
	private String id;
	private boolean collected;
	private TextView message_detail_title;
	private TextView message_detail_from;
	private TextView message_detail_time;
	private TextView message_detail_content;
	private TextView message_detail_collect;
	private MessageInterfaces appManager = new MessageImplementation();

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

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DETAIL:
				try {
					JSONObject jo = new JSONObject((String) msg.obj);
					// The header fields are taken from the reply only when the caller sent no
					// title, so values from the list are not overwritten. sendDate is turned into
					// a friendly time.
					if (getIntent().getStringExtra("title") == null) {
						message_detail_title.setText(jo.getString("title"));
						message_detail_from.setText(jo.getString("inforUserName"));
						message_detail_time.setText(new TimeDate().friendly_time(jo.getString("sendDate")));
					}
					message_detail_content.setText(jo.getString("content"));
					// The server's isCollected value replaces the uncollected label shown until
					// the reply arrives.
					collected = jo.getInt("isCollected") == 1;
					showCollected();
				} catch (JSONException | NullPointerException e) {
					Toast.makeText(MessageDetailActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case COLLECT:
				if (msg.arg1 == 1) {
					// The flag flips only when the server reports success, so the label keeps
					// matching the server.
					collected = !collected;
					showCollected();
					Toast.makeText(MessageDetailActivity.this, collected ? "收藏成功" : "已取消收藏",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MessageDetailActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case DELETE:
				if (msg.arg1 == 1) {
					// This replaces the earlier result so the list learns that the notice was
					// removed.
					setResult(2, new Intent().putExtra("delete", 1));
					finish();
				} else {
					Toast.makeText(MessageDetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		id = getIntent().getStringExtra("id");
		ImageView title_return = (ImageView) findViewById(R.id.title_return);
		title_return.setImageResource(R.drawable.return_button);
		title_return.setVisibility(View.VISIBLE);
		title_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title_text)).setText("消息详情");
		message_detail_title = (TextView) findViewById(R.id.message_detail_title);
		message_detail_from = (TextView) findViewById(R.id.message_detail_from);
		message_detail_time = (TextView) findViewById(R.id.message_detail_time);
		message_detail_content = (TextView) findViewById(R.id.message_detail_content);
		message_detail_collect = (TextView) findViewById(R.id.message_detail_collect);
		message_detail_title.setText(getIntent().getStringExtra("title"));
		message_detail_from.setText(getIntent().getStringExtra("from"));
		message_detail_time.setText(getIntent().getStringExtra("time"));
		// The uncollected label shows until the detail reply gives the real state.
		showCollected();
		// The notice list reloads on result 2, and so shows this notice as read.
		setResult(2, new Intent().putExtra("delete", 0));

		message_detail_collect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new Thread() {
					public void run() {
						// notificationCollect's status goes into arg1 for the COLLECT case.
						handler.obtainMessage(COLLECT, appManager.notificationCollect(id), 0).sendToTarget();
					}
				}.start();
			}
		});
		findViewById(R.id.message_detail_delete).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new Thread() {
					public void run() {
						handler.obtainMessage(DELETE, appManager.notificationDelete(id), 0).sendToTarget();
					}
				}.start();
			}
		});
		// The detail fetch starts after every view is bound. Its reply is applied on the UI thread
		// by the DETAIL case.
		new Thread() {
			public void run() {
				handler.obtainMessage(DETAIL, appManager.notificationDetails(id)).sendToTarget();
			}
		}.start();
	}

	private void showCollected() {
		message_detail_collect.setText(collected ? "已收藏" : "收藏");
	}
}
