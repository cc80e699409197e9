/*
 * Offers a traffic menu that leads to three places: a train timetable web page opened in
 * WebLoadUrlt, the bus-route screen and the traffic-map screen. The title bar is set up as in
 * those screens, except that the heading text comes from the "title" extra of the launching
 * intent. Each of the three rows gets a click listener that builds an intent and starts the next
 * activity. This screen stays on the back stack beneath whichever one is opened.
 */
package com.bridaren;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class JiashanTrafficActivity extends ParentActivity {
	
	private ImageView title_return; 
	private TextView title_text;
	private ImageView title_function;
	private TextView title_option;
	private TextView title_right_text;

	private RelativeLayout Jiashan_Traffic;
	private RelativeLayout Jiashan_Bus;
	private RelativeLayout Jiashan_Rail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiashan_traffic);
		
		title_return = (ImageView)findViewById(R.id.title_return); 
		title_return.setVisibility(View.VISIBLE);
		title_return.setImageResource(R.drawable.return_button);
		title_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JiashanTrafficActivity.this.finish();
			}
		});
		title_text = (TextView)findViewById(R.id.title_text);
		// If the starter supplied no "title" extra, getStringExtra returns null and the heading is
		// left empty.
		title_text.setText(getIntent().getStringExtra("title"));
		title_option = (TextView)findViewById(R.id.title_option); 
		title_option.setVisibility(View.GONE);
		title_function = (ImageView)findViewById(R.id.title_function);
		title_function.setVisibility(View.GONE);
		title_right_text = (TextView)findViewById(R.id.title_right_text);
		title_right_text.setVisibility(View.GONE);
		
		// init RelativeLayout
		Jiashan_Traffic = (RelativeLayout)findViewById(R.id.jiashan_traffic);
		Jiashan_Bus = (RelativeLayout)findViewById(R.id.jiashan_bus);
		Jiashan_Rail = (RelativeLayout)findViewById(R.id.jiashan_rail);
		
		Jiashan_Traffic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(JiashanTrafficActivity.this, WebLoadUrlt.class);
				// The page address goes under the key "newsUrl" and the heading under "text".
				// WebLoadUrlt receives both only through these extras.
				intent.putExtra("newsUrl", "http://m.huoche.com.cn/");
				intent.putExtra("text", "列车时刻表");
				startActivity(intent);
			}
		});
		Jiashan_Bus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The bus and map screens need no extras because their headings are hard-coded in
				// their own onCreate.
				Intent intent = new Intent(JiashanTrafficActivity.this, JiashanBusActivity.class);
				startActivity(intent);
			}
		});
		Jiashan_Rail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(JiashanTrafficActivity.this, JiashanRailActivity.class);
				startActivity(intent);
			}
		});
		
	}
	
}
