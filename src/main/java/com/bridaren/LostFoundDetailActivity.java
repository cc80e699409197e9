/*
 * Shows a read-only view of one found item. The title bar keeps only its return button, which
 * finishes the activity, and six text views are filled from the starting intent's string extras:
 * name, place, gettime, pickupname, tel and description, the same keys the modify screen reads.
 */
package com.bridaren;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class LostFoundDetailActivity extends ParentActivity {

	private TextView title_text, title_option;
	private ImageView title_return, title_function;

	/**
	 * Resume and pause are reported to the Umeng analytics agent so the time spent on this screen
	 * is tracked.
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
		setContentView(R.layout.activity_lostfound_detail);
		// The shared title bar is reused here: return is shown with its icon, while the option
		// text and function icon are set INVISIBLE, which hides them but keeps their space in the
		// layout.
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
		title_text.setText("失物招领详细");
		title_option = (TextView) findViewById(R.id.title_option);
		title_option.setVisibility(View.INVISIBLE);
		title_function = (ImageView) findViewById(R.id.title_function);
		title_function.setVisibility(View.INVISIBLE);

		((TextView) findViewById(R.id.lostfound_detail_name))
				.setText(getIntent().getStringExtra("name"));
		((TextView) findViewById(R.id.lostfound_detail_address))
				.setText(getIntent().getStringExtra("place"));
		((TextView) findViewById(R.id.lostfound_detail_time))
				.setText(getIntent().getStringExtra("gettime"));
		((TextView) findViewById(R.id.lostfound_detail_pickupname))
				.setText(getIntent().getStringExtra("pickupname"));
		((TextView) findViewById(R.id.lostfound_detail_tel))
				.setText(getIntent().getStringExtra("tel"));
		((TextView) findViewById(R.id.lostfound_detail_description))
				.setText(getIntent().getStringExtra("description"));
	}
}
