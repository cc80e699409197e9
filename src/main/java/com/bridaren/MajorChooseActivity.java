/*
 * Loads a list of majors on a background thread and shows it, then records the tapped major.
 * Message 0 from the loader makes the handler build the list adapter from the parsed rows. Message
 * 1 makes it show a network toast. A tap either saves the major to shared preferences or returns
 * it to the caller, depending on whether a requestCode extra was passed.
 */
package com.bridaren;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.adapters.MajorChooseListAdapter;
import com.bridaren.common.SocialImpletation;
import com.bridaren.common.Utils;
import com.bridaren.interfaces.SocialInterface;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MajorChooseActivity extends ParentActivity {	
	
	private Context context = this;
	
	/**
	 * The source of the major list JSON. Its MajorList method is called on the loader thread.
	 */
	private SocialInterface appManger = new SocialImpletation();
	
	private View progressBar;
	private Handler handler;
	
	private String jsonString; // 远程获取后，返回的JSON串
	private Map<String, String> temp;
	/**
	 * Parsed rows with the keys majorName and majorId. The loader thread fills them, and the
	 * handler and the click listener read them after message 0.
	 */
	private List<Map<String, String>> data;
	
	private MajorChooseListAdapter major_choose_adap;
	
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
		setContentView(R.layout.activity_major_choose);
		progressBar = findViewById(R.id.load_progress_layout);
		((TextView) findViewById(R.id.title_text)).setText("专业选择");
		ImageView titleReturn = ((ImageView) findViewById(R.id.title_return));
		titleReturn.setImageResource(R.drawable.return_button);
		titleReturn.setVisibility(View.VISIBLE);
		titleReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});


		// The loader is created here but started only at the end of onCreate, after handler is
		// assigned, so the handler field is set when run sends to it.
		Thread loader = new Thread() {
			@Override
			public void run() {
				super.run();
				jsonString = appManger.MajorList();
				// A null reply or an error text from MajorList is sent as 1, which shows the network error toast.
				if (jsonString == null || jsonString.equals("Fail to get the server data")
						|| jsonString.equals("internet error")) {				
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				} else {
					// A JSON error stops parsing at the bad entry. Rows parsed before it are kept
					// and message 0 is still sent, so the list can be partial or empty.
					data = new ArrayList<Map<String, String>>();
					Map<String, String> temp = new HashMap<String, String>();
					try {
						JSONArray jsonarray = new JSONArray(jsonString);
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject jsonobj = (JSONObject) jsonarray.get(i);
							temp = new HashMap<String, String>();
							temp.put("majorName", jsonobj.getString("majorName"));
							temp.put("majorId", jsonobj.getString("majorId"));
							data.add(temp);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				}
			}
		};
		

		handler = new Handler() {
			@SuppressWarnings("deprecation")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The spinner is hidden for both outcomes.
				progressBar.setVisibility(View.GONE);
		
				if (msg.what == 0) {
					ListView listview = (ListView) findViewById(R.id.major_list);

					
					major_choose_adap = new MajorChooseListAdapter(
							context, data);

					listview.setAdapter(major_choose_adap);
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Log.i("qqqq", "进入专业选择");
							// -1 means the caller passed no requestCode extra.
							int requestCode = getIntent().getIntExtra("requestCode", -1);
							
							if (requestCode == -1 ) {
								// With no requestCode, the choice is saved to preferences and the
								// screen stays open. With one, the choice is returned through the
								// Utils fields and RESULT_OK, and the screen closes.
								SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key),
									    MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedPref.edit();
								// The name comes from the tapped row's text view, while the id
								// comes from data at the same position.
								editor.putString("majorName", ((TextView) view.findViewById(R.id.major_list_item_text)).getText().toString());
								
								String major_id = data.get(position).get("majorId");
								Log.i("qqqq", "专业代码"+major_id);
								editor.putString("majorId", major_id);
								// commit writes the preferences synchronously before returning.
								editor.commit();
								
							} else {
							
								Utils.major = data.get(position).get("majorName");
								Utils.majorid = data.get(position).get("majorId");
								setResult(RESULT_OK);
								finish();
							}
							
							
						}
					});
				} else {
					Toast.makeText(context,
							"网络有问题哦，请稍后再试╮(╯﹏╰）╭", Toast.LENGTH_LONG).show();
				}
			}
		};
		progressBar.setVisibility(View.VISIBLE);
		loader.start();
	}
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        Log.v("@@@@@@", "MajorChooseActivity: requestCode:" + requestCode + " resultCode:" + resultCode);
        // When a result for request code 0 arrives with result code 1, that same code is passed up
        // to this screen's caller and this screen closes too.
        if (requestCode == 0 && resultCode == 1) {
            this.setResult(1);
            finish();
        }

	}
}
