/*
 * Lets the user post a new entry: an empty input is refused with a toast, otherwise submit shows
 * progress and sends the URL-encoded text to the add endpoint on a background thread. The parsed
 * status is posted to a Handler on the main thread, which hides the progress view, shows a toast
 * and closes the screen on success.
 */
package com.bridaren;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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

public class YiXuAddActivity extends ParentActivity{
	
	private TextView title_text;
	private ImageView title_return;
	private LinearLayout progress_layout;
	private EditText editText;
	
	private static final int SUCCESS = 1000;
	private static final int FAIL = 1001;
	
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
		setContentView(R.layout.activity_yixu_add);
		
		//标题
		title_return=(ImageView) findViewById(R.id.title_return);
		title_return.setVisibility(View.VISIBLE);
		title_return.setImageResource(R.drawable.return_button);
		title_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_text=(TextView) findViewById(R.id.title_text);
		title_text.setText("创建一绪");
		
		progress_layout=(LinearLayout) findViewById(R.id.yixu_add_progress_layout);
		
		editText = (EditText)findViewById(R.id.yixu_add_input);
	
		Button submitButton = (Button)findViewById(R.id.yixu_add_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Only a zero-length input is refused; text made only of spaces is sent.
				if(editText.getText().toString().length()==0){
					editText.setFocusable(true);
					Toast.makeText(YiXuAddActivity.this, "信息不能为空", Toast.LENGTH_SHORT).show();
				}else{
					submit();
				}
			}
		});
				
	}
	
	private void submit(){
		progress_layout.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path="http://api.campus.example/index.php?g=mobile&m=syrian&a=syrian_add";
				try {
					// Form encoding turns a space into "+", e.g. "a b" is sent as "a+b".
					path+="&content="+URLEncoder.encode(editText.getText().toString(),"utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				JsonData jsonData=new JsonData(path);
				String result=jsonData.getJson();
				Message msg=handler.obtainMessage();
				// A null result, a status other than 1 and unparsable JSON all count as FAIL.
				if(result!=null){
					try {
						JSONObject object=new JSONObject(result);
						if(object.getInt("status")!=1){
							msg.what=FAIL;
						}else{
							msg.what=SUCCESS;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what=FAIL;
					}
				}else{
					msg.what=FAIL;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Created with the activity on the main thread, so it can update views and finish the
	 * activity.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			progress_layout.setVisibility(View.GONE);
			switch(msg.what){
			case SUCCESS:
				Toast.makeText(YiXuAddActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
				// Returning to YiXuActivity triggers its onRestart, which reloads the list from
				// page 1.
				finish();
				break;
			case FAIL:
				Toast.makeText(YiXuAddActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
				// On failure the screen stays open with the input intact, so the user can submit
				// again.
				break;
			}
		}
	};		
	
}
