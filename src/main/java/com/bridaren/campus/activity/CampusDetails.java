/*
 * Shows a camp's detail text under a title bar with the camp name, both taken from intent extras,
 * plus a back button that closes the screen.
 */
package com.bridaren.campus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridaren.R;

public class CampusDetails extends Activity {
	private LinearLayout mHeadBar;
	private ImageButton mGoback;		//返回按钮
	private TextView mTitle;          //标题栏标题;		
	private String details,camp_name;
	private TextView content;
	@Override
	protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.campus_details);
        iniData();
        initViews();
	}
	
	/**
	 * Runs before initViews because the extras read here become the title and body text.
	 */
	private void iniData() {
		Intent intent=getIntent();
		details = intent.getStringExtra("details");
		camp_name = intent.getStringExtra("camp_name");
		
	}

	private void initViews() {
		mHeadBar = (LinearLayout)findViewById(R.id.linearlayout_headbar);
		// The title and back button are looked up inside the head bar view, not across the whole
		// layout.
		mTitle = (TextView)mHeadBar.findViewById(R.id.text_title);
		mGoback = (ImageButton)mHeadBar.findViewById(R.id.button_goback);
		mTitle.setText(camp_name);
		mGoback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		content = (TextView)findViewById(R.id.content);
		content.setText(details);
	}
}
