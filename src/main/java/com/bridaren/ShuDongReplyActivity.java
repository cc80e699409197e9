/*
 * Lets the user write a reply to a hole post and submit it. The submit button checks that the
 * input is not empty and that no submission is pending. submit then sends top_id, b_uid and contid
 * from the launching intent, plus the typed text, on a worker thread. handler reports the outcome
 * on the main thread and finishes the activity on success.
 */
package com.bridaren;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.common.JsonData;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ShuDongReplyActivity extends ParentActivity {
	private ImageView title_return; // 定义标题栏左侧的返回箭头
	private TextView title_text; // 定义标题栏文字
	private LinearLayout progress_layout; // 进度条view
	private static final int SUCCESS = 1000;
	private static final int FAIL = 1001;
	private EditText editText;
	/**
	 * Set in submit and cleared in handler for either outcome, so taps while a request is pending
	 * are ignored.
	 */
	private boolean submitting; // 是否正在提交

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
		setContentView(R.layout.activity_shudong_reply);

		title_return = (ImageView) findViewById(R.id.title_return); // 标题栏左侧的返回箭头
		title_return.setVisibility(View.VISIBLE);
		title_return.setImageResource(R.drawable.return_button);
		title_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_text = (TextView) findViewById(R.id.title_text); // 标题栏文字
		title_text.setText("回复");
		
		progress_layout = (LinearLayout) findViewById(R.id.shudong_reply_progress_layout); // 进度条view
		editText = (EditText) findViewById(R.id.shudong_reply_input);
		Button button = (Button) findViewById(R.id.shudong_reply_submit);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (submitting) {
					return;
				}
				// Only zero length is rejected; text made only of spaces counts as non-empty and
				// is sent.
				if (editText.getText().toString().length() != 0) {
					submit();
				} else {
					editText.setFocusable(true);
					Toast.makeText(ShuDongReplyActivity.this, "信息不能为空",
							Toast.LENGTH_SHORT).show();
				}		

			}
		});
	}

	private void submit() {
		submitting = true;
		progress_layout.setVisibility(View.VISIBLE);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				String path = "http://h.campus.example/index.php?g=mobile&m=hole&a=add_hole_reply";
				// String.valueOf turns a missing extra into the text null. If encoding throws, the
				// remaining parameters are left off and the partial URL is still requested.
				try {
					path += "&top_id="
							+ URLEncoder.encode(String.valueOf(getIntent().getStringExtra("top_id")),
									"utf-8");
					path += "&b_uid="
							+ URLEncoder.encode(String.valueOf(getIntent().getStringExtra("b_uid")),
									"utf-8");
					path += "&contid="
							+ URLEncoder.encode(String.valueOf(getIntent().getStringExtra("contid")),
									"utf-8");
					path += "&reply_cont="
							+ URLEncoder.encode(editText.getText().toString(),
									"utf-8");

				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

				JsonData jsonData = new JsonData(path);
				String json = jsonData.getJson();
				Message msg = handler.obtainMessage();
				if (json != null) {
					try {
						JSONObject jsonobject = new JSONObject(json);
						// A status other than 1, a missing status, unparsable text or no response
						// all become FAIL.
						if (jsonobject.getInt("status") != 1) {
							msg.what = FAIL;
						} else {
							msg.what = SUCCESS;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what = FAIL;
					}
				} else {
					msg.what = FAIL;
				}
				handler.sendMessage(msg);

			}
		});
		thread.start();
	}

	/**
	 * Bound to the main thread where the activity is created. Progress is hidden and submitting is
	 * cleared before the result is shown, so a failed reply can be sent again.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progress_layout.setVisibility(View.GONE); // 隐藏进度的view
			submitting = false;
			switch (msg.what) {
			case SUCCESS:
				Toast.makeText(ShuDongReplyActivity.this, "回复成功",
						Toast.LENGTH_SHORT).show();
				// Finishing returns to the screen that started this one; when that is
				// ShuDongDetailActivity, its onRestart reloads the replies from page 1.
				finish();
				break;
			case FAIL:
				Toast.makeText(ShuDongReplyActivity.this, "回复失败",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};
}
