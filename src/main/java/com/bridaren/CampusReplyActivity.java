/*
 * Lets the user write text and then either post a new message to a campus group or reply to an
 * existing one, chosen by the boolean extra new. The send button rejects empty text and, through
 * the BUTONKEY flag, ignores taps while a request is pending. sendMessage or sendReply then talks
 * to the server on a worker thread and reports the status through the handler. On success the
 * screen returns result code 2 with ok set to ok and closes; the return button also returns code
 * 2, but with nos.
 */
package com.bridaren;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

/**
 * 圈子信息的发布与回复界面
 */
public class CampusReplyActivity extends ParentActivity {
	private final int SUCCESS = 1;
	private final int FAIL = 0;
	private Button photoCancelBtn;
	private Button photoGalleryBtn;
    private ImageView addAvatar;
	private LinearLayout campus_reply_progress_layout;
	private EditText campus_reply_edit;
	private ImageView title_return;
	private ImageView title_function;
	private TextView title_text;
	/**
	 * 0 when idle and 1 while a send is pending. The send button sets it, and the handler clears
	 * it on both success and failure.
	 */
	private int BUTONKEY = 0; 

	private static final int RESULT_REQUEST_CODE = 6;
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 0; // 拍摄照片
	private static final int GALLERY_ACTIVITY_REQUEST_CODE = 1; // 从相册获得

	private Handler handler = new Handler(){
    	// Runs on the UI thread. Both outcomes clear BUTONKEY and hide the progress layout, so a
    	// failed send can be retried.
    	public void handleMessage(Message msg) {
    			switch (msg.what) {
    			case SUCCESS:
    		        BUTONKEY = 0;
    				campus_reply_progress_layout.setVisibility(View.GONE);
    				Toast.makeText(CampusReplyActivity.this, "发布成功", Toast.LENGTH_LONG).show();
    				Intent intent = new Intent();  
	                intent.putExtra("ok", "ok");
	                // Result code 2 with ok set to ok tells a caller that reads the result that
	                // something was published.
	                setResult(2, intent);
					finish();
	    			break;
	    		case FAIL:
	    			BUTONKEY = 0;
    		    	campus_reply_progress_layout.setVisibility(View.GONE);
	    			Toast.makeText(CampusReplyActivity.this, "回复失败", Toast.LENGTH_LONG).show();
	    			break;
	    		default:
	    			break;
	    		}
    	};
    };
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campus_reply);

		title_return = (ImageView) findViewById(R.id.title_return);// 左标题
		title_function = (ImageView) findViewById(R.id.title_function);// 右上按钮，发送
		title_text = (TextView) findViewById(R.id.title_text);// 标题

		title_return.setVisibility(android.view.View.VISIBLE);
		title_return.setImageResource(R.drawable.return_button);
		title_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent = new Intent();  
                intent.putExtra("ok", "nos");
				setResult(2, intent);
				finish();
			}
		});

		title_text.setText("信息回复");
		
		title_function.setVisibility(android.view.View.VISIBLE);
		title_function.setImageResource(R.drawable.reply_send);
		title_function.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String talkContent=campus_reply_edit.getText().toString();
				if(talkContent.equals("")){
					Toast.makeText(CampusReplyActivity.this, "文字内容不能为空", Toast.LENGTH_LONG).show();
				}else{
					// CampusMessageActivity's compose button sets new to true; without the extra,
					// the send is treated as a reply.
					boolean isNew = getIntent().getBooleanExtra("new", false);
	                if (BUTONKEY == 0) {
	                    BUTONKEY = 1;
	                    if(isNew){
		                    sendMessage(talkContent);
	                    }else{
		                    sendReply(talkContent);
	                    }
	                }
				}
			}
		});

		campus_reply_edit = (EditText)findViewById(R.id.campus_reply_edit);
		campus_reply_progress_layout = (LinearLayout)findViewById(R.id.campus_reply_progress_layout);
		campus_reply_progress_layout.setVisibility(View.GONE);
	}
	
	/**
	 * Posts the text as a form-encoded body, with the group id from the campus_id extra in the
	 * query string.
	 */
	private void sendMessage(final String content){
		campus_reply_progress_layout.setVisibility(View.VISIBLE);
		new Thread(){
			public void run() {
				String path = "http://h.campusapp.example/index.php?g=mobile&m=camp&a=addcamp_news";
				String campus_id = getIntent().getStringExtra("campus_id");
				path = path+"&campid="+campus_id;
				JsonData jsonData = new JsonData(path);
				String param = "";
				// UTF-8 is a charset that every Java runtime must support, so this catch is not
				// reached in practice.
				try {
					param = "content=" + URLEncoder.encode(content, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String json = jsonData.getJsonByPost(param);
				// A null response, a status other than 1 and unparsable JSON all end as FAIL.
				if(json != null){
					try {
						JSONObject jsObject = new JSONObject(json);
						int status = jsObject.getInt("status");
						if(status==1){
	    					handler.sendEmptyMessage(SUCCESS);
						}else{
							handler.sendEmptyMessage(FAIL);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(FAIL);
					}
				}else{
					handler.sendEmptyMessage(FAIL);
				}
			};
		}.start();
	}
	/**
	 * Puts every value in the query string and calls getJson rather than sending a post body. The
	 * group id comes from the campid extra, not from campus_id as in sendMessage, and only the
	 * content is URL-encoded.
	 */
	private void sendReply(final String content){
		campus_reply_progress_layout.setVisibility(View.VISIBLE);
		new Thread(){
			public void run() {
				String path = "http://h.campusapp.example/index.php?g=mobile&m=camp&a=add_camp_reply";
				String campus_id = getIntent().getStringExtra("campid");
				String con_id = getIntent().getStringExtra("con_id");
				String b_uid = getIntent().getStringExtra("b_uid");
				String top_id = getIntent().getStringExtra("top_id");
				try {
					path = path + "&campid="+campus_id+"&con_id="+con_id+"&b_uid="+b_uid+"&top_id="+top_id 
							+ "&content=" + URLEncoder.encode(content,"utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				JsonData jsonData = new JsonData(path);
				String json = jsonData.getJson();
				Log.v("CampusLog","sendReply json is "+json);
				if(json != null){
					try {
						JSONObject jsObject = new JSONObject(json);
						int status = jsObject.getInt("status");
						if(status==1){
	    					handler.sendEmptyMessage(SUCCESS);
						}else{
							handler.sendEmptyMessage(FAIL);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(FAIL);
					}
				}else{
					handler.sendEmptyMessage(FAIL);
				}
			};
		}.start();
	}
}
