/*
 * Contest voting screen that identifies the device by a UUID built from telephony and Android ids
 * and talks to a vote server over HTTP on worker threads. init runs from onCreate and fetches the
 * remaining vote count and the contest window. Input stays disabled unless the current time lies
 * strictly inside that window. Submitting calls vote, and both threads report to one Handler by
 * message code, which updates the progress bar, toasts and remaining-vote label on the main
 * thread.
 */
package com.bridaren;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.common.JsonData;
import com.umeng.analytics.MobclickAgent;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class VoteActivity extends ParentActivity{
	private ImageView title_return;
	private TextView title_text;
	TextView vote_text,vote_link,vote_rest;
	EditText vote_edit;
	String vote_num;
	Button vote_complete;
	LinearLayout vote_progress_layout;
	String device_id;
	/**
	 * Votes left today, set from the status field of init's reply and decremented after each
	 * successful vote; the submit button refuses when it is 0 or less.
	 */
	int rest = 0;
	/**
	 * True only when start < now < end by string comparison in init; SUCCESS enables input only
	 * then.
	 */
	boolean valid = false;
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote);
		// Computed before init, which puts the id into its request URL.
		device_id = getDevideId();
		
		
		title_return = (ImageView)findViewById(R.id.title_return);
		title_return.setVisibility(View.VISIBLE);
		title_return.setImageResource(R.drawable.return_button);
		title_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		title_text = (TextView)findViewById(R.id.title_text);
		title_text.setText("服装大赛投票");
		
		vote_text = (TextView)findViewById(R.id.vote_text);
		vote_link = (TextView)findViewById(R.id.vote_link);
		vote_link.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(VoteActivity.this,WebLoadUrl.class);
				intent.putExtra("newsUrl", "http://m.vote-portal.example");
				startActivity(intent);
			}
		});
		vote_rest = (TextView)findViewById(R.id.vote_rest);
		vote_edit = (EditText)findViewById(R.id.vote_edit);
		// Stays disabled with a notice until a SUCCESS message arrives with valid true.
		vote_edit.setEnabled(false);
		vote_edit.setText("未到比赛时间");
		vote_complete = (Button)findViewById(R.id.vote_complete);
		vote_complete.setEnabled(false);
		vote_complete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vote_num = vote_edit.getText().toString();
				if(vote_num.length() == 0)
					Toast.makeText(VoteActivity.this, "请填写作品序号", Toast.LENGTH_LONG).show();
				else if(rest <= 0)
					Toast.makeText(VoteActivity.this, "今天的票数已用完", Toast.LENGTH_LONG).show();	
				else{
					vote(vote_num);
				}			
			}
		});
		vote_progress_layout = (LinearLayout)findViewById(R.id.vote_progress_layout);
		init();

	}
	private String getDevideId(){
		final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice, tmSerial, androidId;
        // The "" + prefix turns a null id into the text "null", so the later hashCode calls do not
        // throw.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // The Android id's hash fills the high 64 bits; the device id's hash, shifted into the
        // upper 32 bits and ORed with the SIM serial's hash, fills the low 64 bits.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String uniqueId = deviceUuid.toString();
        return uniqueId;
	}
	/**
	 * Message codes for handler; SUCCESS is also compared with the server's status in vote.
	 */
	private  final int FAIL = 0;
	private  final int SUCCESS = 1;
	private  final int VOTE_SUCCESS = 3;
	private  final int NOT_EXIT = 2;
	private  final int NOT_CONTINUE_VOTE = 4;
	/**
	 * Created as a field while the activity is constructed on the main thread, so every message is
	 * handled there.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case FAIL:
				vote_progress_layout.setVisibility(View.GONE);
				Toast.makeText(VoteActivity.this, "请检查网络连接是否正确", Toast.LENGTH_LONG).show();
				break;
			case SUCCESS:
				vote_progress_layout.setVisibility(View.GONE);
				if(valid){
					vote_edit.setText("");
					vote_edit.setEnabled(true);
					vote_rest.setText("您今日的剩余票数为"+rest+"票");
					vote_complete.setEnabled(true);
				}
				break;
			case NOT_EXIT:
				Toast.makeText(VoteActivity.this, "作品不存在", Toast.LENGTH_LONG).show();
				break;
			case VOTE_SUCCESS:
				Toast.makeText(VoteActivity.this, "投票成功", Toast.LENGTH_LONG).show();
				// Pre-decrement updates rest before display: rest 3 shows 2 remaining.
				vote_rest.setText("您今日的剩余票数为"+(--rest)+"票");
				break;	
			case NOT_CONTINUE_VOTE:
				Toast.makeText(VoteActivity.this, "今天票数已经用完", Toast.LENGTH_LONG).show();
				break;
			}
		}	
	};
	private void init(){
		
		vote_progress_layout.setVisibility(View.VISIBLE);
		new Thread(){
			@Override
			public void run() {
				String path = "http://m.vote-portal.example/index.php?action=votets&android="+device_id;
				JsonData jsonData = new JsonData(path);
				String json = jsonData.getJson();
				Log.v("Vote", "vote json is "+json);
				if(json!=null){

					try {
						JSONObject j = new JSONObject(json);
						int status = j.getInt("status");
						// Status 400 means failure; any other status doubles as the remaining vote
						// count.
						if(status==400){
							handler.sendEmptyMessage(FAIL);
						}else{
							String start = j.getString("starttime");
							String finish = j.getString("endtime");
							// The first ten digits of a 13-digit millisecond count give whole
							// seconds, such as "1700000000".
							String current =String.valueOf(System.currentTimeMillis()).substring(0, 10);
							// Plain string comparison orders these numbers correctly only when all
							// three have the same number of digits; valid is false when start ≥
							// now or end ≤ now.
							valid = (start.compareTo(current)>=0 || finish.compareTo(current)<=0)?false:true;
							rest = status;
							handler.sendEmptyMessage(SUCCESS);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(FAIL);
					}
					
				}else{
					handler.sendEmptyMessage(FAIL);
				}
			}
		}.start();
	}
	private void vote(String num){
		
		new Thread(){
			@Override
			public void run() {
				String path ="http://m.vote-portal.example/index.php?action=vote&android="+device_id+"&shop_id="+num;
				JsonData jsonData = new JsonData(path);
				String json = jsonData.getJson();
				Log.v("Vote", "vote complete json is "+json);
				if(json!=null){
					try {
						JSONObject j = new JSONObject(json);
						int status = j.getInt("status");
						// Status 1 means the vote counted, 408 that the entry does not exist, -1
						// that today's votes are used up; anything else, a parse error or a null
						// reply sends FAIL.
						if(status==SUCCESS){
							handler.sendEmptyMessage(VOTE_SUCCESS);
						}else if(status==408){
							handler.sendEmptyMessage(NOT_EXIT);
						}else if(status==-1){
							handler.sendEmptyMessage(NOT_CONTINUE_VOTE);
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
			}
		}.start();
	}
	

}
