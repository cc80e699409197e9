/*
 * Lets the user compose a post and submit it to the remote endpoint. A button click checks that
 * the text is non-empty and calls submit, which shows the progress layout and sends the
 * URL-encoded text from a worker thread. The JSON status comes back to handler as SUCCESS or FAIL.
 * Success closes the screen, after which the list screen reloads from page 1 on restart; failure
 * keeps the text so it can be sent again.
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

public class ShuDongAddActivity extends ParentActivity {

	private EditText editText;

	private ImageView title_return;

	private TextView title_text;

	private LinearLayout progress_layout;

	private static final int SUCCESS = 1000;

	private static final int FAIL = 1001;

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
		setContentView(R.layout.activity_shudong_add);

		title_return = (ImageView) findViewById(R.id.title_return);
		title_return.setVisibility(View.VISIBLE);
		title_return.setImageResource(R.drawable.return_button);
		title_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("创建树洞");

		progress_layout = (LinearLayout) findViewById(R.id.shudong_add_progress_layout);
		editText = (EditText) findViewById(R.id.shudong_add_input);
		Button btn = (Button) findViewById(R.id.shudong_add_submit);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty input never reaches the network; only the toast is shown.
				if (editText.getText().toString().length() == 0) {
					editText.setFocusable(true);
					Toast.makeText(ShuDongAddActivity.this, "信息不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					submit();
				}
			}
		});

	}

	private void submit() {
		progress_layout.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The post text travels as a URL query parameter; if encoding throws, the
				// parameter is left off and the request still goes out.
				String path = "http://api.campus.example/index.php?g=mobile&m=hole&a=hole_add";
				try {
					path += "&content="
							+ URLEncoder.encode(editText.getText().toString(),
									"utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				JsonData jsonData = new JsonData(path);
				String json = jsonData.getJson();
				Message msg = handler.obtainMessage();
				// A null reply, malformed JSON, or any status other than 1 all map to FAIL.
				if (json != null) {
					JSONObject result;
					try {
						result = new JSONObject(json);
						int status = result.getInt("status");
						if (status != 1) {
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
		}).start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The progress layout is hidden on either outcome, before the toast appears.
			progress_layout.setVisibility(View.GONE);
			switch (msg.what) {
			case SUCCESS:
				Toast.makeText(ShuDongAddActivity.this, "发布成功",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case FAIL:
				Toast.makeText(ShuDongAddActivity.this, "发布失败",
						Toast.LENGTH_SHORT).show();
				// The screen stays open with the text intact, so the button can be pressed again.
				break;
			default:
				break;
			}
		}
	};

}
