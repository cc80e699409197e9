/*
 * Shows a ticket-success screen with a fixed header title and the "stub" intent extra as its body
 * text; the back button finishes the activity.
 */
package com.bridaren.society.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridaren.R;

public class GetTicket extends Activity implements View.OnClickListener {
	private LinearLayout mHeadBar;
	private TextView mTitle;
	private ImageButton mGoback;

	private TextView no;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.society_get_ticket);
		initView();
		// initData writes into the no view, so it must run after initView has looked that view up.
		initData();
	}
	private void initData(){
		// Null when the extra is absent, which leaves the text view empty.
		String stub=getIntent().getStringExtra("stub");
		no.setText(stub);
	}
	private void initView(){
		mHeadBar = (LinearLayout) findViewById(R.id.linearlayout_headbar);
		mTitle = (TextView) mHeadBar.findViewById(R.id.text_title);
		mGoback = (ImageButton) mHeadBar.findViewById(R.id.button_goback);
		mTitle.setText("抢票成功");
		mGoback.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		no=(TextView)findViewById(R.id.no);
	}

	@Override
	public void onClick(View v) {
	}
	
}
