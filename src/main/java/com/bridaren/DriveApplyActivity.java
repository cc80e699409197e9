/*
 * Collects a sign-up form and submits it to a server, after first loading the list of choices for
 * its spinner. onCreate binds the views, wires the submit button and starts getAgent. The getAgent
 * worker thread parses the list into mData and posts SUCCESS to handler, which fills the spinner;
 * choosing an entry writes its carId into drive_apply_agent_id. The submit click checks the fields
 * and, if they pass, locks the button and calls apply, which posts the form on another worker
 * thread. Both threads report only through handler message codes, so all view changes happen on
 * the thread that created handler.
 */
package com.bridaren;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.common.JsonData;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriveApplyActivity extends ParentActivity {
	private ArrayAdapter<String> mAdapter;
	/**
	 * One map per list entry, holding its "name" and "carId" as strings; its order matches the
	 * spinner positions, which is how a selection is turned back into an id.
	 */
	private List<Map<String,String>> mData = new ArrayList<Map<String,String>>();
	private String drive_apply_name;
	private String drive_apply_school;
	private String drive_apply_phone;
	private String drive_apply_grade;
	private String drive_apply_id;
	private String drive_apply_message;
	/**
	 * Starts empty so that submitting is refused until a spinner entry is selected; it is set back
	 * to empty when the spinner reports no selection.
	 */
	private String drive_apply_agent_id = new String();
	private ImageView title_return ;
	private TextView title_text;
	private EditText drive_apply_name_edit;
	private EditText drive_apply_school_edit;
	private EditText drive_apply_phone_edit;
	private EditText drive_apply_grade_edit;
	private EditText drive_apply_id_edit;
	private EditText drive_apply_message_edit;
	private Spinner drive_apply_agent_spinner;
	private Button drive_apply_complete;
	private LinearLayout progressBar;
	
	/**
	 * Message codes the worker threads send to handler: FAIL from either request, SUCCESS after
	 * the list loads, APPLY_SUCCESS after a submission is accepted.
	 */
	private final int FAIL = 0;
	private final int SUCCESS = 1;
	private final int APPLY_SUCCESS =3;
	
	/**
	 * Report each resume and pause to the MobclickAgent analytics library so it can track visits
	 * to this screen.
	 */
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
		setContentView(R.layout.activity_drive_apply);
		
		title_return = (ImageView) findViewById(R.id.title_return);
		title_return.setVisibility(View.VISIBLE);
		title_return.setImageResource(R.drawable.return_button);
		title_return.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View arg0) {
				DriveApplyActivity.this.finish();
			}
		});
		
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("报名");
		drive_apply_name_edit = (EditText) findViewById(R.id.drive_apply_name_edit);
		drive_apply_school_edit = (EditText) findViewById(R.id.drive_apply_school_edit);
		drive_apply_phone_edit = (EditText) findViewById(R.id.drive_apply_phone_edit);
		drive_apply_grade_edit = (EditText) findViewById(R.id.drive_apply_grade_edit);
		drive_apply_id_edit = (EditText) findViewById(R.id.drive_apply_id_edit);
		drive_apply_message_edit = (EditText) findViewById(R.id.drive_apply_message_edit);
		drive_apply_agent_spinner = (Spinner) findViewById(R.id.drive_apply_agent_spinner);
		progressBar = (LinearLayout) findViewById(R.id.load_progress_layout);
		drive_apply_complete = (Button) findViewById(R.id.drive_apply_complete);
		drive_apply_complete.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View arg0) {
				// Field values are copied into members here because apply later reads them from
				// its worker thread.
				drive_apply_name = drive_apply_name_edit.getText().toString();
				drive_apply_school = drive_apply_school_edit.getText().toString();
				drive_apply_phone = drive_apply_phone_edit.getText().toString();
				drive_apply_grade = drive_apply_grade_edit.getText().toString();
				drive_apply_id = drive_apply_id_edit.getText().toString();
				drive_apply_message = drive_apply_message_edit.getText().toString();
				// Checks run in order and stop at the first failure: a chosen entry, a name and a
				// school must be non-empty, then the phone must be exactly 11 characters and the
				// id exactly 18, counted as characters and not checked for digits; grade and
				// message may stay empty. For example, a 10-character phone "1381234567" shows the
				// phone toast and sends nothing.
				if ((drive_apply_agent_id.length() == 0)
						|| ( drive_apply_name.length() == 0 )
						|| ( drive_apply_school.length() == 0 )) {
					Toast.makeText(DriveApplyActivity.this, "信息填写不完整", Toast.LENGTH_LONG).show();
				} else if (drive_apply_phone.length() != 11) {
					Toast.makeText(DriveApplyActivity.this, "手机号不对，应该11位", Toast.LENGTH_LONG).show();
				} 
				else if (drive_apply_id.length() != 18) {
					Toast.makeText(DriveApplyActivity.this, "身份证号不对，应该18位", Toast.LENGTH_LONG).show();
				} 
				
				else {
					// Disabling the button prevents a second submission while the first is in
					// flight; handler re-enables it whatever the outcome.
					drive_apply_complete.setEnabled(false);
					progressBar.setVisibility(View.VISIBLE);
					apply();
				}
			}
		});
		// The list request starts as soon as the form is shown; until it succeeds the spinner is
		// empty and submission is blocked.
		getAgent();
	}
	
	private void getAgent() {
		new Thread() {
			public void run() {
				JsonData jsonData = new JsonData("http://h.campus.example/index.php?g=mobile&m=car&a=seCar");
				String json = jsonData.getJson();
				// Only status 1 with a carlist array counts as success; a null body, any other
				// status or a JSON parse error posts FAIL, which the user sees as a network toast.
				if (json != null) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(json);
						int status = jsonObject.getInt("status");
						if (status == 1) {
							JSONArray carlist = jsonObject
									.getJSONArray("carlist");
							for (int i = 0; i < carlist.length(); i++) {
								JSONObject curObject = carlist
										.getJSONObject(i);
								String name = curObject.getString("name");
								int carId = curObject.getInt("carId");
								Map<String,String> temp = new HashMap<String,String>();
								temp.put("name", name);
								temp.put("carId", String.valueOf(carId));
								// mData is filled on this worker thread and read by handler only
								// after SUCCESS is posted, so the spinner is built from the
								// complete list.
								mData.add(temp);
							}
							handler.sendEmptyMessage(SUCCESS);
						} else {
							handler.sendEmptyMessage(FAIL);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(FAIL);
					}
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			}
		}.start();
	}
	
	private void apply() {
		new Thread() {
			public void run() {
				String path = "http://h.campus.example/index.php?g=mobile&m=car&a=carAddDo";
				JsonData jsonData = new JsonData(path);
				// Each non-empty field is appended as "&key=value", so empty optional fields such
				// as grade or memo are left out of the body; the text fields are URL-encoded as
				// UTF-8.
				StringBuffer params = new StringBuffer();
				try {
					if (drive_apply_name.length() != 0 )
						params.append("&name=" + URLEncoder.encode(drive_apply_name, "utf-8") );
					if (drive_apply_school.length() != 0 )
						params.append("&school=" + URLEncoder.encode(drive_apply_school, "utf-8") );
					if (drive_apply_phone.length() != 0 )
						params.append("&tel=" + URLEncoder.encode(drive_apply_phone, "utf-8"));
					if (drive_apply_grade.length() != 0 )
						params.append("&grade=" + URLEncoder.encode(drive_apply_grade, "utf-8"));
					if (drive_apply_id.length() != 0 )
						params.append("&ip=" + drive_apply_id);
					if (drive_apply_message.length() != 0 )
						params.append("&memo=" + URLEncoder.encode(drive_apply_message, "utf-8") );
					if (drive_apply_agent_id.length() != 0 )
						params.append("&carId=" + drive_apply_agent_id );
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				// Only status 1 in the reply is treated as success; any other status, an
				// unparsable reply or a null reply posts FAIL and leaves the form open for another
				// try.
				String json = jsonData.getJsonByPost(params.toString());
				Log.v("Kite", path);
				Log.v("Kite", String.valueOf(json));
				if (json != null) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(json);
						int status = jsonObject.getInt("status");
						if (status == 1) {
							handler.sendEmptyMessage(APPLY_SUCCESS);
						} else {
							handler.sendEmptyMessage(FAIL);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(FAIL);
					}
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			}
		}.start();
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			
			// Runs for every message, including the list-load SUCCESS, so the button and progress
			// bar are reset before the case is handled.
			drive_apply_complete.setEnabled(true);
			progressBar.setVisibility(View.GONE);
			
			switch (msg.what) {	
			case FAIL:
				Toast.makeText(DriveApplyActivity.this, "请检查网络连接是否正确",
						Toast.LENGTH_LONG).show();
				break;
			case SUCCESS:
				// Names are copied in mData order so that spinner position i matches mData.get(i)
				// in the selection listener.
				String[] agents = new String[mData.size()];
				for (int i = 0; i < mData.size(); i++) {
					agents[i] = mData.get(i).get("name");
				}
				mAdapter = new ArrayAdapter<String>(DriveApplyActivity.this, android.R.layout.simple_spinner_item, agents);
				mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				drive_apply_agent_spinner.setAdapter(mAdapter);
				drive_apply_agent_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						drive_apply_agent_id = mData.get(position).get("carId");
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						drive_apply_agent_id = new String();
					}
				});
				break;
			case APPLY_SUCCESS:
				Toast.makeText(DriveApplyActivity.this, "报名成功",
						Toast.LENGTH_LONG).show();
				// After the success toast the screen closes, which returns the user to the
				// previous activity.
				finish();
				break;
			default:
				break;
			}
		}
	};

}
