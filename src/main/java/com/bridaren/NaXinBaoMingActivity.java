/*
 * Shows a sign-up form with four questions for the item passed in the "mid" intent extra. onCreate
 * looks up the views and calls getQuestion, whose worker thread fetches the questions and sends
 * the outcome to handler. A successful reply fills the four question labels and sets rid. The
 * submit button runs submitBaoming, which checks the fields and rid and then posts the answers
 * from a second worker thread. Every reply from either thread comes back through handler on the
 * main thread, which hides the progress layout before acting on the message code, so a submit can
 * only go ahead after a question fetch has set rid.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NaXinBaoMingActivity extends ParentActivity {

	/**
	 * Message codes sent by the worker threads to handler; they only need to differ from one
	 * another.
	 */
	private static final int GET_QUESTION_SUCCESS = 1000;
	private static final int GET_QUESTION_FAIL = 1001;
	private static final int SUBMIT_SUCCESS = 1002;
	private static final int SUBMIT_FAIL = 1003;

	private ImageView title_return;
	private TextView title_text;
	private TextView title_option;
	private ImageView title_function;
	private LinearLayout progress_layout;

	private EditText nameET;
	private EditText telET;
	private EditText anwser1ET;
	private EditText anwser2ET;
	private EditText anwser3ET;
	private EditText anwser4ET;

	/**
	 * Set only by handler when the question fetch succeeds with a non-empty array; while it is
	 * null, submitBaoming refuses to post.
	 */
	private String rid = null;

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
		setContentView(R.layout.activity_she_tuan_na_xin);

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
		title_text.setText("社团报名");
		title_option = (TextView) findViewById(R.id.title_option);
		title_option.setVisibility(View.INVISIBLE);
		title_function = (ImageView) findViewById(R.id.title_function);
		title_function.setVisibility(View.INVISIBLE);

		progress_layout = (LinearLayout) findViewById(R.id.shetuan_naxin_progress_layout);
		// Stays visible until handler receives its first message, which hides it whatever the
		// outcome.
		progress_layout.setVisibility(View.VISIBLE);

		nameET = (EditText) findViewById(R.id.shetuan_naxin_name);
		telET = (EditText) findViewById(R.id.shetuan_naxin_tel);
		anwser1ET = (EditText) findViewById(R.id.shetuan_naxin_answer1);
		anwser2ET = (EditText) findViewById(R.id.shetuan_naxin_answer2);
		anwser3ET = (EditText) findViewById(R.id.shetuan_naxin_answer3);
		anwser4ET = (EditText) findViewById(R.id.shetuan_naxin_answer4);
		Button submit = (Button) findViewById(R.id.shetuan_naxin_submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				submitBaoming();
			}
		});

		// Called after every view is looked up, because handler reads progress_layout and the
		// question labels when the reply arrives.
		getQuestion();

	}

	/**
	 * Runs the request on a new thread and reports through handler. GET_QUESTION_SUCCESS, with the
	 * activity_bm array as msg.obj, is sent only when the reply parses and its status is 1. A null
	 * reply, any other status, a missing key or malformed JSON all give GET_QUESTION_FAIL.
	 */
	private void getQuestion() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = "http://h.campus-app.example/index.php?g=mobile&m=community&a=activity_bm";
				// The extra is appended without encoding; if it is absent, string concatenation
				// appends the text "null".
				path += "&mid=" + getIntent().getStringExtra("mid");
				JsonData jsonData = new JsonData(path);
				String json = jsonData.getJson();
				// obtainMessage ties the message to handler, so the result is handled on the main
				// thread rather than on this worker thread.
				Message msg = handler.obtainMessage();
				if (json != null) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						if (jsonObject.getInt("status") != 1) {
							msg.what = GET_QUESTION_FAIL;
						} else {
							msg.what = GET_QUESTION_SUCCESS;
							msg.obj = jsonObject.getJSONArray("activity_bm");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what = GET_QUESTION_FAIL;
					}
				} else {
					msg.what = GET_QUESTION_FAIL;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	private void submitBaoming() {
		// Fields are checked in screen order, and only the first empty one is reported, with a
		// single toast; a value made only of spaces has non-zero length and passes.
		if (nameET.getText().toString().length() == 0) {
			nameET.setFocusable(true);
			Toast.makeText(this, "名字不能为空！", Toast.LENGTH_SHORT).show();
		} else if (telET.getText().toString().length() == 0) {
			telET.setFocusable(true);
			Toast.makeText(this, "联系方式不能为空！", Toast.LENGTH_SHORT).show();
		} else if (anwser1ET.getText().toString().length() == 0) {
			anwser1ET.setFocusable(true);
			Toast.makeText(this, "问题1不能为空！", Toast.LENGTH_SHORT).show();
		} else if (anwser2ET.getText().toString().length() == 0) {
			anwser2ET.setFocusable(true);
			Toast.makeText(this, "问题2不能为空！", Toast.LENGTH_SHORT).show();
		} else if (anwser3ET.getText().toString().length() == 0) {
			anwser3ET.setFocusable(true);
			Toast.makeText(this, "问题3不能为空！", Toast.LENGTH_SHORT).show();
		} else if (anwser4ET.getText().toString().length() == 0) {
			anwser4ET.setFocusable(true);
			Toast.makeText(this, "问题4不能为空！", Toast.LENGTH_SHORT).show();
		} else if (rid == null) {
			Toast.makeText(this, "纳新id不能为空！", Toast.LENGTH_SHORT).show();
		} else {
			// Shown again for the post; handler hides it on either submit outcome.
			progress_layout.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					String path = "http://h.campus-app.example/index.php?g=mobile&m=community&a=activity_bmAdd";
					// Every pair begins with '&', so the body starts with '&'. Name, phone and the
					// four answers are URL-encoded as UTF-8 so that '&', '=' or Chinese text in
					// them cannot split the body, while mid and rid are sent unencoded. If
					// encoding throws, params keeps only the pairs added before the exception, and
					// the post still goes ahead.
					String params = "";
					try {
						params += "&mid="
								+ getIntent().getStringExtra("mid");
						params += "&uname="
								+ URLEncoder.encode(nameET.getText().toString(),
										"utf-8");
						params += "&tel="
								+ URLEncoder.encode(telET.getText().toString(),
										"utf-8");
						params += "&one_answer="
								+ URLEncoder.encode(anwser1ET.getText()
										.toString(), "utf-8");
						params += "&two_answer="
								+ URLEncoder.encode(anwser2ET.getText()
										.toString(), "utf-8");
						params += "&three_answer="
								+ URLEncoder.encode(anwser3ET.getText()
										.toString(), "utf-8");
						params += "&four_answer="
								+ URLEncoder.encode(anwser4ET.getText()
										.toString(), "utf-8");
						params += "&rid=" + rid;
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					JsonData jsonData = new JsonData(path);
					String json = jsonData.getJsonByPost(params);
					Message msg = handler.obtainMessage();
					if (json != null) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							// Only status 1 counts as success; a missing status throws and is
							// treated as failure too.
							if (jsonObject.getInt("status") != 1) {
								msg.what = SUBMIT_FAIL;
							} else {
								msg.what = SUBMIT_SUCCESS;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							msg.what = SUBMIT_FAIL;
						}
					} else {
						msg.what = SUBMIT_FAIL;
					}
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progress_layout.setVisibility(View.GONE);
			switch (msg.what) {
			case GET_QUESTION_SUCCESS:
				JSONArray jbarray = (JSONArray) msg.obj;
				try {
					// Only the first element is used; an empty array leaves rid null and the
					// labels unchanged.
					if (jbarray.length() > 0) {
						JSONObject jb = jbarray.getJSONObject(0);
						// rid is stored before the labels. If, say, three_question is missing, rid
						// and the first two labels are set, the rest stay as they were, and
						// submitting is still allowed.
						rid = jb.getString("rid");
						((TextView) findViewById(R.id.shetuan_naxin_question1))
								.setText(jb.getString("one_question"));
						((TextView) findViewById(R.id.shetuan_naxin_question2))
								.setText(jb.getString("two_question"));
						((TextView) findViewById(R.id.shetuan_naxin_question3))
								.setText(jb.getString("three_question"));
						((TextView) findViewById(R.id.shetuan_naxin_question4))
								.setText(jb.getString("four_question"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case GET_QUESTION_FAIL:
				Toast.makeText(NaXinBaoMingActivity.this, "获取信息失败",
						Toast.LENGTH_SHORT).show();
				break;
			case SUBMIT_SUCCESS:
				Toast.makeText(NaXinBaoMingActivity.this, "报名成功",
						Toast.LENGTH_SHORT).show();
				// Closes the form once the sign-up is accepted; on failure the form stays open so
				// the user can submit again.
				finish();
				break;
			case SUBMIT_FAIL:
				Toast.makeText(NaXinBaoMingActivity.this, "报名失败",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

}
