/*
 * Shows a fixed traffic-map screen using the same title-bar setup as the bus screen: the back
 * arrow is visible and the heading is fixed. The other title slots are hidden, and no intent
 * extras are read. The layout has to be inflated first, because all five title views are found
 * inside it.
 */
package com.bridaren;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class JiashanRailActivity extends ParentActivity {
	
	private ImageView title_return; 
	private TextView title_text;
	private ImageView title_function;
	private TextView title_option;
	private TextView title_right_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiashan_rail);
		
		title_return = (ImageView)findViewById(R.id.title_return); 
		title_return.setVisibility(View.VISIBLE);
		title_return.setImageResource(R.drawable.return_button);
		// The back arrow closes only this activity. The menu screen beneath it on the back stack
		// becomes visible again.
		title_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JiashanRailActivity.this.finish();
			}
		});
		title_text = (TextView)findViewById(R.id.title_text); 
		title_text.setText("交通地图");
		title_option = (TextView)findViewById(R.id.title_option); 
		// Hiding these slots with GONE lets the heading use the space left free in the title bar.
		title_option.setVisibility(View.GONE);
		title_function = (ImageView)findViewById(R.id.title_function);
		title_function.setVisibility(View.GONE);
		title_right_text = (TextView)findViewById(R.id.title_right_text);
		title_right_text.setVisibility(View.GONE);
	}
}
