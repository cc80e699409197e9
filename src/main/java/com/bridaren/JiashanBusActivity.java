/*
 * Shows a fixed bus-route screen from its own layout. The shared title bar keeps only a back arrow
 * and a fixed heading, and nothing is read from the launching intent. onCreate must call
 * setContentView before any findViewById call, because the title views are looked up in that
 * inflated layout.
 */
package com.bridaren;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class JiashanBusActivity extends ParentActivity {
	
	private ImageView title_return; 
	private TextView title_text;
	private ImageView title_function;
	private TextView title_option;
	private TextView title_right_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiashan_bus);
		
		title_return = (ImageView)findViewById(R.id.title_return); 
		title_return.setVisibility(View.VISIBLE);
		title_return.setImageResource(R.drawable.return_button);
		// Tapping the back arrow finishes this activity, so the user returns to the screen that
		// started it.
		title_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JiashanBusActivity.this.finish();
			}
		});
		title_text = (TextView)findViewById(R.id.title_text); 
		title_text.setText("公交路线");
		title_option = (TextView)findViewById(R.id.title_option); 
		// The option, function and right-text slots are set to GONE rather than INVISIBLE, so they
		// take up no space in the title bar.
		title_option.setVisibility(View.GONE);
		title_function = (ImageView)findViewById(R.id.title_function);
		title_function.setVisibility(View.GONE);
		title_right_text = (TextView)findViewById(R.id.title_right_text);
		title_right_text.setVisibility(View.GONE);
	}
	
}
