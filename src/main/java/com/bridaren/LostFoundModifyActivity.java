/*
 * Edits an existing found item. onCreate fills six text fields from the starting intent's extras,
 * and the submit button sends the edited values plus the intent's id extra to the server.
 * addLostFound checks the fields on the UI thread, shows the progress layout and posts from a
 * worker thread through JsonData. Handler then receives SUCCESS or FAIL on the main thread, hides
 * the progress layout, and either finishes the activity or shows a toast. The flow matches
 * LostFoundAddActivity except for the prefilled fields, the id parameter and the request action.
 */
package com.bridaren;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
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

public class LostFoundModifyActivity extends ParentActivity implements
		OnClickListener {

	/**
	 * Codes passed from the worker thread to handler; only their difference matters.
	 */
	private static final int SUCCESS = 1000;
	private static final int FAIL = 1001;
	private TextView title_text, title_option;
	private ImageView title_return, title_function;

	private LinearLayout progress_layout;

	private TextView nameTV, placeTV, gettimeTV, pickupnameTV, telTV,
			descriptionTV;

	/**
	 * Session timing is reported to the Umeng analytics agent on each resume and pause.
	 */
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
		setContentView(R.layout.activity_lostfound_modify);
		title_return = (ImageView) findViewById(R.id.title_return);
		title_return.setVisibility(View.VISIBLE);
		title_return.setImageResource(R.drawable.return_button);
		title_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("编辑信息");
		title_option = (TextView) findViewById(R.id.title_option);
		title_option.setVisibility(View.INVISIBLE);
		title_function = (ImageView) findViewById(R.id.title_function);
		title_function.setVisibility(View.INVISIBLE);

		progress_layout = (LinearLayout) findViewById(R.id.lostfound_modify_progress_layout);

		Button submitButton = (Button) findViewById(R.id.lostfound_modify_submit);
		submitButton.setOnClickListener(this);

		// Because the fields start filled, an unchanged field still passes the empty checks in
		// addLostFound, as long as its extra was non-empty.
		nameTV = (TextView) findViewById(R.id.lostfound_modify_name);
		nameTV.setText(getIntent().getStringExtra("name"));
		placeTV = (TextView) findViewById(R.id.lostfound_modify_place);
		placeTV.setText(getIntent().getStringExtra("place"));
		gettimeTV = (TextView) findViewById(R.id.lostfound_modify_gettime);
		gettimeTV.setText(getIntent().getStringExtra("gettime"));
		pickupnameTV = (TextView) findViewById(R.id.lostfound_modify_pickupname);
		pickupnameTV.setText(getIntent().getStringExtra("pickupname"));
		telTV = (TextView) findViewById(R.id.lostfound_modify_tel);
		telTV.setText(getIntent().getStringExtra("tel"));
		descriptionTV = (TextView) findViewById(R.id.lostfound_modify_description);
		descriptionTV.setText(getIntent().getStringExtra("description"));
	}

	/**
	 * Built on the main thread during construction, so handleMessage may update views; the
	 * progress layout is hidden first so both outcomes end the progress display.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progress_layout.setVisibility(View.GONE);
			switch (msg.what) {
			case SUCCESS:
				Toast.makeText(LostFoundModifyActivity.this, "发布成功！",
						Toast.LENGTH_SHORT).show();
				// Only success leaves the screen; on failure the edited text stays for another
				// try.
				finish();
				break;
			case FAIL:
				Toast.makeText(LostFoundModifyActivity.this, "发布失败！",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Validates fields in order and stops at the first empty one with its toast, sending nothing;
	 * only when all six are non-empty does it show progress and start the request thread.
	 */
	private void addLostFound() {
		if (nameTV.getText().toString().length() == 0) {
			nameTV.setFocusable(true);
			Toast.makeText(this, "物品名不能为空！", Toast.LENGTH_SHORT).show();
		} else if (placeTV.getText().toString().length() == 0) {
			placeTV.setFocusable(true);
			Toast.makeText(this, "拾得地点不能为空！", Toast.LENGTH_SHORT).show();
		} else if (gettimeTV.getText().toString().length() == 0) {
			gettimeTV.setFocusable(true);
			Toast.makeText(this, "拾得时间不能为空！", Toast.LENGTH_SHORT).show();
		} else if (pickupnameTV.getText().toString().length() == 0) {
			pickupnameTV.setFocusable(true);
			Toast.makeText(this, "拾得者不能为空！", Toast.LENGTH_SHORT).show();
		} else if (telTV.getText().toString().length() == 0) {
			telTV.setFocusable(true);
			Toast.makeText(this, "联系方式不能为空！", Toast.LENGTH_SHORT).show();
		} else if (descriptionTV.getText().toString().length() == 0) {
			descriptionTV.setFocusable(true);
			Toast.makeText(this, "描述不能为空！", Toast.LENGTH_SHORT).show();
		} else {
			progress_layout.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {

				@Override
				public void run() {
					String path = "http://h.campus.example/index.php?g=mobile&m=shop&a=editMyShopInfo";
					String params = "";
					try {
						// The id is read from the intent on the worker thread and appended as is,
						// without URL encoding; a missing extra is concatenated as the text null.
						params += "&id="
								+ getIntent().getStringExtra("id");
						// Each value is UTF-8 URL-encoded, so a place of Room 1 becomes Room+1,
						// and the body reads &id=...&name=...&place=Room+1 and so on.
						params += "&name="
								+ URLEncoder.encode(nameTV.getText()
										.toString(), "utf-8");
						params += "&place="
								+ URLEncoder.encode(placeTV.getText()
										.toString(), "utf-8");
						params += "&gettime="
								+ URLEncoder.encode(gettimeTV.getText()
										.toString(), "utf-8");
						params += "&pickupname="
								+ URLEncoder.encode(pickupnameTV.getText()
										.toString(), "utf-8");
						params += "&tel="
								+ URLEncoder.encode(telTV.getText().toString(),
										"utf-8");
						params += "&description="
								+ URLEncoder.encode(descriptionTV.getText()
										.toString(), "utf-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}

					JsonData jsonData = new JsonData(path);
					String json = jsonData.getJsonByPost(params);
					Message msg = handler.obtainMessage();
					// Only a JSON reply with integer status 1 gives SUCCESS; a null reply, another
					// status such as 0, or unparsable JSON or a missing status gives FAIL.
					if (json != null) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							if (jsonObject.getInt("status") != 1) {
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
					// Queues the result on the main thread, where handler shows the toast.
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the submit button is bound to this listener; any other id does nothing.
		switch (v.getId()) {
		case R.id.lostfound_modify_submit:
			addLostFound();
			break;

		default:
			break;
		}
	}
}
