/*
 * Shows a fixed ticket-failure screen: it sets the header title and makes the back button finish
 * the activity, without loading any data.
 */
package com.bridaren.society.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridaren.R;

public class LoseTicket extends Activity implements View.OnClickListener {
	private LinearLayout mHeadBar;
	private TextView mTitle;
	private ImageButton mGoback;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.society_lose_ticket);
		initView();
	}
	private void initView(){
		mHeadBar = (LinearLayout) findViewById(R.id.linearlayout_headbar);
		// The title and back button are looked up inside the header bar, so the layout must nest
		// text_title and button_goback under linearlayout_headbar.
		mTitle = (TextView) mHeadBar.findViewById(R.id.text_title);
		mGoback = (ImageButton) mHeadBar.findViewById(R.id.button_goback);
		mTitle.setText("抢票失败");
		mGoback.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
	}

	@Override
	public void onClick(View v) {
	}
	
}
