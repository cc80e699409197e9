/*
 * Shows a feedback screen with a return button and a send button in the title bar. Sending with an
 * empty field shows a custom centred toast. Otherwise a standard confirmation toast appears and
 * the screen closes. Resume and pause report to the analytics agent.
 */
package com.bridaren;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

public class FeedBackActivity extends ParentActivity {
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

	private ImageView title_return;
	private TextView title_text;
	private ImageView title_function;
	private EditText feed_back_edit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		title_return=(ImageView) findViewById(R.id.title_return);
		title_text=(TextView) findViewById(R.id.title_text);
		title_function=(ImageView) findViewById(R.id.title_function);
		feed_back_edit=(EditText) findViewById(R.id.feed_back_edit);
		// initTitle uses the views found above, so it must run after those lookups.
		initTitle();
	}
	
	private void initTitle(){
		title_return.setVisibility(View.VISIBLE);
		title_return.setImageResource(R.drawable.return_button);
		title_return.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		title_text.setText("反馈");
		title_function.setVisibility(View.VISIBLE);
		title_function.setImageResource(R.drawable.reply_send);
		title_function.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				String feed=feed_back_edit.getText().toString();
				// isEmpty is true only for zero length, so whitespace-only input passes.
				if(feed.isEmpty())
					showToast(R.drawable.toast_fail,"内容不能为空");
				else{
					Toast.makeText(FeedBackActivity.this, "您的建议已经反馈成功，感谢您的反馈", Toast.LENGTH_LONG).show();
					finish();
				}
			}
		});
	}
	
	/**
	 * Inflates toast_layout with no parent, so the layout_ attributes on its root are not applied.
	 * The toast is then placed at the screen centre with zero offsets and a long duration.
	 */
	private void showToast(int image_resource,String textString){
		LayoutInflater layoutInflater=getLayoutInflater();
		View toast_layout=layoutInflater.inflate(R.layout.toast_layout, null);
		ImageView toast_image=(ImageView) toast_layout.findViewById(R.id.toast_image);
		TextView toast_text=(TextView) toast_layout.findViewById(R.id.toast_text);
		toast_image.setImageResource(image_resource);
		toast_text.setText(textString);
		Toast toast=new Toast(FeedBackActivity.this);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(toast_layout);
		toast.show();
	}
}
