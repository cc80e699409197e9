/*
 * Lets the user type a text post and submit it to a remote endpoint. The send button rejects empty
 * text, shows the progress layout, and starts a worker thread that posts the URL-encoded content
 * through JsonData. The worker sends SUCCESS or FAIL to the handler, which hides the progress
 * layout, shows a toast and closes the screen only on success. Resume and pause also report to the
 * analytics agent.
 */
package com.bridaren;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.common.JsonData;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DriveReplyActivity extends ParentActivity{
	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking; it is paired with the onPause call below.
		MobclickAgent.onResume(this);		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private ImageView title_return;
	private ImageView title_function;
	private TextView title_text;
	private EditText drive_reply_edit;
	private LinearLayout drive_reply_progress_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drive_reply);
		
		title_return=(ImageView) findViewById(R.id.title_return);
		title_function=(ImageView) findViewById(R.id.title_function);
		title_text=(TextView) findViewById(R.id.title_text);
		title_return.setVisibility(View.VISIBLE);
		title_return.setImageResource(R.drawable.return_button);
		title_return.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}			
		});
		title_text.setText("发布信息");
		title_function.setVisibility(View.VISIBLE);
		title_function.setImageResource(R.drawable.reply_send);
		title_function.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String talkContent=drive_reply_edit.getText().toString();
				// Only a zero-length string is rejected, so text made only of spaces is still
				// sent.
				if(talkContent.equals("")){
					Toast.makeText(DriveReplyActivity.this,"文字内容不能为空",Toast.LENGTH_LONG).show();					
				}else{
					sendMessage(talkContent);
				}
			}		
		});
		// The edit field is looked up after the send listener is registered; this works because
		// the listener reads it only on a click, after onCreate has returned.
		drive_reply_edit=(EditText) findViewById(R.id.drive_reply_edit);
		drive_reply_progress_layout=(LinearLayout) findViewById(R.id.drive_reply_progress_layout);
		drive_reply_progress_layout.setVisibility(View.GONE);
	}
	
	private void sendMessage(final String content){
		// Shown before the worker starts; both the SUCCESS and FAIL cases in the handler hide it
		// again.
		drive_reply_progress_layout.setVisibility(View.VISIBLE);
		new Thread(){
			public void run(){
				final String path="http://h.campus.example/index.php?g=mobile&m=car&a=qAdd";
				JsonData jsonData=new JsonData(path);
				String param="";
				try {
					// Builds a form body, e.g. the text "a b" becomes "content=a+b", because
					// URLEncoder turns spaces into plus signs.
					param = "content="+URLEncoder.encode(content, "utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				// A null response counts as a network failure. Any status other than 1, or a reply
				// that is not JSON, is treated the same way.
				String jsonString=jsonData.getJsonByPost(param);
				if(jsonString==null)
					handler.sendEmptyMessage(FAIL);
				else {
					try {
						JSONObject jsonObject=new JSONObject(jsonString);
						// getInt throws JSONException when "status" is missing or not a number,
						// which sends FAIL from the catch below.
						int status=jsonObject.getInt("status");
						if(status==1){
							handler.sendEmptyMessage(SUCCESS);
						}else {
							handler.sendEmptyMessage(FAIL);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(FAIL);
					}
				}
			}
		}.start();
	}
	
	private final int SUCCESS=1;
	private final int FAIL=0;
	/**
	 * The handler is built during construction on the main thread, so messages from the worker run
	 * here on the UI thread, where views may be touched.
	 */
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case SUCCESS:
				drive_reply_progress_layout.setVisibility(View.GONE);
				Toast.makeText(DriveReplyActivity.this, "发布成功", Toast.LENGTH_LONG).show();
				// The screen closes only on success; after a failure the typed text stays in the
				// field so it can be sent again.
				finish();
				break;
			case FAIL:
				drive_reply_progress_layout.setVisibility(View.GONE);
				Toast.makeText(DriveReplyActivity.this, "网络有问题哦，请稍后再试╮(╯﹏╰）╭", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}	
	};
}
