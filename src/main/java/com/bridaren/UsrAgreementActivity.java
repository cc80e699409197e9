/*
 * Shows the user-agreement screen: it inflates the agreement layout, sets up a title bar with a
 * back button that closes the screen and a hidden function icon, and reports resume and pause to
 * Umeng analytics.
 */
package com.bridaren;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class UsrAgreementActivity extends ParentActivity {

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause report below, so the analytics agent sees when this screen
		// starts and stops being shown.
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
		setContentView(R.layout.activity_agreement);

		// Must run after setContentView, since findViewById searches the inflated layout and would
		// return null before it.
		initTitle();

	}

	private ImageView title_return;
	private TextView title_text;
	private ImageView title_function;

	/*** 初始化标题栏 */
	private void initTitle() {
		title_return = (ImageView) findViewById(R.id.title_return);
		title_text = (TextView) findViewById(R.id.title_text);
		title_function = (ImageView) findViewById(R.id.title_function);

		title_return.setImageResource(R.drawable.return_button);
		title_return.setVisibility(View.VISIBLE);
		title_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		title_text.setText("用户协议");
		// GONE rather than INVISIBLE, so the unused icon takes no space in the title bar.
		title_function.setVisibility(View.GONE);
	}

}
