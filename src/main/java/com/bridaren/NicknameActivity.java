/*
 * Lets the user change the name kept in Utils.nickName. onCreate looks up the views, forces the
 * soft keyboard up and calls initTitle and initView. initView fills the field with the stored
 * name, wires the save button and creates handler. The button sends a name of 2 to 10 characters
 * to socialManager on a worker thread, and the return code comes back to handler; code 1 stores
 * the new name, returns RESULT_OK and closes the screen. onResume also runs initView, so it keeps
 * the typed text across that reset.
 */
package com.bridaren;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.common.SocialImpletation;
import com.bridaren.common.Utils;
import com.umeng.analytics.MobclickAgent;

public class NicknameActivity extends ParentActivity {

	private ImageView title_return;
	private TextView title_text;
	private ImageView title_function;
	private EditText nickname_edit;
	private Button nickname_button;
	private TextView nickname_text;
	/**
	 * Replaced on every initView call; the worker thread reads this field at the moment it sends,
	 * so it reaches the latest instance.
	 */
	private Handler handler;
	private SocialImpletation socialManager = new SocialImpletation();

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// initView overwrites the field with Utils.nickName, so the current input is saved first
		// and put back afterwards. On first launch onResume follows onCreate, so initView runs
		// twice.
		String typed = nickname_edit.getText().toString();
		initView();
		nickname_edit.setText(typed);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nickname);
		title_return = (ImageView) findViewById(R.id.title_return);
		title_text = (TextView) findViewById(R.id.title_text);
		title_function = (ImageView) findViewById(R.id.title_function);

		nickname_edit = (EditText) findViewById(R.id.nickname_edit);
		nickname_text = (TextView) findViewById(R.id.nickname_text);

		nickname_button = (Button) findViewById(R.id.nickname_button);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

		initTitle();
		initView();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitle() {
		title_return.setImageResource(R.drawable.return_button);
		title_return.setVisibility(View.VISIBLE);
		title_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(nickname_edit.getWindowToken(), 0);
				finish();

			}
		});
		title_text.setText("姓名");
		title_function.setVisibility(View.GONE);
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		//初始化输入框
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
		nickname_edit.setSingleLine(true);
		// The cast needs the field's parent to be a RelativeLayout; the height is set to wrap
		// content to fit the single line.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) nickname_edit.getLayoutParams();
		params.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		nickname_edit.setLayoutParams(params);
		nickname_edit.setText(Utils.nickName);
		//全选原有昵称
		nickname_edit.setSelectAllOnFocus(true);
		nickname_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String str = nickname_edit.getText().toString();
				// Length counts Java chars: "ab" and a ten-character name pass, while one or
				// eleven characters get the toast and nothing is sent.
				if (str.length() >= 2 && str.length() <= 10) {
					new Thread() {
						public void run() {
							super.run();
							Message msg = new Message();
							// The name sent is read again from the field on this thread, while
							// msg.obj carries the text captured at the click; the call's return
							// value becomes the message code.
							msg.what = socialManager.UserName(nickname_edit
									.getText().toString());
							msg.obj = str;
							handler.sendMessage(msg);
						};
					}.start();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(nickname_edit.getWindowToken(),
							0);
				} else {
					Toast.makeText(NicknameActivity.this, "昵称长度应在2-10之间",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					Toast.makeText(NicknameActivity.this, "姓名修改成功",
							Toast.LENGTH_LONG).show();
					// Stored only after code 1, so other screens reading Utils.nickName see the
					// new name; the caller gets RESULT_OK.
					Utils.nickName = (String) msg.obj;
					setResult(RESULT_OK);
					finish();
					break;
				// Code 100 and any code not listed are ignored, leaving the screen open with no
				// message.
				case 100:
					break;
				case 400:
					Toast.makeText(NicknameActivity.this, "网络有问题哦，请稍后再试╮(╯﹏╰）╭",
							Toast.LENGTH_LONG).show();
					break;
				}
			};
		};
	}
}
