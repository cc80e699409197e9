/*
 * Shows one organization's details and lets the user apply to join or quit it. The name and head
 * image come from the launching intent. News count, member count, creation date and leader phone
 * are fetched on a background thread, or read from a one-entry preferences cache when offline.
 * They are then pushed to the screen through the handler. Worker threads write plain fields and
 * then post a message code, and the handler reads those fields on the main thread, so every field
 * must be set before its message is sent.
 */
package com.bridaren;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.common.JsonData;
import com.bridaren.common.Utils;
import com.koushikdutta.ion.Ion;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class OrganizationDetailsActivity extends ParentActivity {
	private String tel_number;

	private TextView organization_details_name, organization_details_info_content,organization_details_data,organization_details_member_count_number;
	private ImageView organization_details_image;
	private Button quitButton;
	private RelativeLayout organization_details_info_layout,organization_details_introduction_layout,organization_details_member_count_layout,organization_details_leader_layout;
	private String jsonString, json, path;
	private TextView name, memberCount, data, content,leader_tel_number,sent_info_num;
	private JsonData jsonData;
	private int id;
	/**
	 * status copies the "applicateStatus" extra: 1 means member, -1 (also the default when the
	 * extra is absent) means not a member, and any other value is treated as a pending
	 * application.
	 */
	private int flag = 0, status;
	private LinearLayout orgnization_detail_progress_layout;

	private String leaderPhone, date; // 领导人电话和组织的创建时间

	private int newsNum, memberNum; // 组织的消息数量和成员数量
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private Context context;
	/**
	 * Message codes the handler switches on. FAIL is shared by a detail load that failed and a
	 * join or quit call that got no body back.
	 */
	private static final int FAIL = 0;
	private static final int SUCCESS = 1;
	private static final int JOIN_FAIL=2;
	private static final int JOIN_SUCCESS=3;
	private static final int QUIT_FAIL=4;
	private static final int QUIT_SUCCESS=5;
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 统计时长
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_organization_details);
		context = this;
		// Read before initView, because initView picks the button's label and tag from it.
		status = getIntent().getIntExtra("applicateStatus",-1);
		initView();
		getData();

	}

	private void initView() {
		orgnization_detail_progress_layout = (LinearLayout) findViewById(R.id.orgnization_detail_progress_layout);

		organization_details_name = (TextView) findViewById(R.id.organization_details_name);
		organization_details_name.setText(getIntent().getStringExtra("orgName"));

		organization_details_image = (ImageView) findViewById(R.id.organization_details_image);
		// The image is loaded only when the URL is neither empty nor exactly UrlPrefix plus "/",
		// the form with no file path after the prefix; otherwise the default drawable is set
		// directly.
		if (!getIntent().getStringExtra("headImage").equals("")&&!getIntent().getStringExtra("headImage").equals(Utils.UrlPrefix+"/")) {
			Ion.with(organization_details_image).placeholder(R.drawable.default_image).load(getIntent().getStringExtra("headImage"));
		} else {
			organization_details_image.setImageResource(R.drawable.default_image);
		}

		quitButton = (Button) findViewById(R.id.organization_details_quit_button);
		// For example, an extra of 0 matches neither 1 nor -1, so the button starts in the
		// "review" state with the pressed background.
		if(status==1){
			quitButton.setTag("quit");
			quitButton.setText("申请退出");
		}else if(status==-1){
			quitButton.setTag("join");
			quitButton.setText("申请加入");
		}else{
			quitButton.setTag("review");
			quitButton.setText("申请中");
			quitButton.setBackgroundResource(R.drawable.button_shape_pressedone);
		}
		
		quitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled at once so repeated taps cannot send duplicate requests. Only the JOIN,
				// QUIT and FAIL result messages enable it again. In the "review" state it stays
				// disabled.
				quitButton.setEnabled(false);
				// The tag, not the label, selects the action; the handler rewrites the tag after a
				// successful join or quit, so the next tap follows the new state.
				String tag = (String)quitButton.getTag();
				if(tag.equals("join")){
					joinOrg();
				}else if(tag.equals("quit")){
					quitOrg();
				}else if(tag.equals("review")){
					quitButton.setEnabled(false);
				}
			}
		});
		
		organization_details_info_content = (TextView) findViewById(R.id.organization_details_info_content);
		

		organization_details_info_layout = (RelativeLayout) findViewById(R.id.organization_details_info_layout);
		organization_details_info_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrganizationDetailsActivity.this, OrganizationInfoActivity.class);
				// orgId and orgName are forwarded unchanged from this activity's own intent.
				String id = getIntent().getStringExtra("orgId");
				intent.putExtra("orgId", id);
				intent.putExtra("orgName", getIntent().getStringExtra("orgName"));
				startActivity(intent);
			}
		});

		organization_details_introduction_layout=(RelativeLayout) findViewById(R.id.organization_details_introduction_layout);
		organization_details_introduction_layout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(OrganizationDetailsActivity.this, WebLoadUrl.class);
				String id = getIntent().getStringExtra("orgId");
				// For orgId "12" this opens the orgIntroduction page with id=12 in the web view.
				intent.putExtra("newsUrl", Utils.UrlPrefix+"/index.php?g=mobile&m=gossip&a=orgIntroduction&id="+id);
				startActivity(intent);
			}
			
		});
		

		organization_details_member_count_number = (TextView) findViewById(R.id.organization_details_member_count_number);
		
		organization_details_leader_layout=(RelativeLayout) findViewById(R.id.organization_details_leader_layout);
		organization_details_member_count_layout = (RelativeLayout) findViewById(R.id.organization_details_member_count_layout);
		organization_details_member_count_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The member list gets the same orgId and orgName extras as the info screen.
				Intent intent = new Intent(OrganizationDetailsActivity.this, OrganizationMemberActivity.class);
				intent.putExtra("orgId", getIntent().getStringExtra("orgId"));
				intent.putExtra("orgName", getIntent().getStringExtra("orgName"));
				
				startActivity(intent);
			
			}
		});

		organization_details_data = (TextView) findViewById(R.id.organization_details_data);
		((TextView) findViewById(R.id.title_text)).setText("组织详情");

		ImageView titleReturn = (ImageView) findViewById(R.id.title_return);
		titleReturn.setImageResource(R.drawable.return_button);
		titleReturn.setVisibility(View.VISIBLE);
		titleReturn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}
	private void getData() {
		// The cache key does not include the org id, so the single stored entry holds whichever
		// organization was fetched last; offline it is used only when the stored
		// "OrganizationDetailsActivityOrgId" matches this orgId.
		preferences = context.getSharedPreferences(getString(R.string.preference_file_key),
				Context.MODE_PRIVATE);
		editor = preferences.edit();
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		// Online: the progress layout is shown here and hidden by the handler on FAIL or SUCCESS.
		if (network!=null&&network.isAvailable()) {
					orgnization_detail_progress_layout.setVisibility(View.VISIBLE);
					new Thread() {
						@Override
						public void run() {
							// For orgId "12" the request is the orgDetail action with &id=12
							// appended.
							String id = getIntent().getStringExtra("orgId");
							String path = Utils.UrlPrefix+"/index.php?g=mobile&m=gossip&a=orgDetail" + "&id=" + id;
							JsonData jsonData = new JsonData(path);
							String json = jsonData.getJson();
							// A failed fetch (null) keeps the cache.
							if (json != null) {
								// The raw body is stored before it is parsed, so a body that later
								// fails to parse is still cached, and reading it offline then ends
								// in FAIL.
								editor.putString("OrganizationDetailsActivity",json);
								editor.putString("OrganizationDetailsActivityOrgId", id);
								editor.commit();
							}
							Log.v("@@@@@@", "json is " + json);
							if (json != null) {
								try {
									// Expects
									// {"orgInfo":{"newsNum":int,"leaderPhone":...,"date":...,"memberNum":int}};
									// any missing key throws JSONException, which sends FAIL and
									// skips SUCCESS.
									JSONObject jsonjbject = new JSONObject(json);
									JSONObject orgInfo = jsonjbject.getJSONObject("orgInfo");
									newsNum = orgInfo.getInt("newsNum");
									leaderPhone = orgInfo.getString("leaderPhone");
									date = orgInfo.getString("date");
									memberNum = orgInfo.getInt("memberNum");
								} catch (JSONException e) {
									e.printStackTrace();
									handler.sendEmptyMessage(FAIL);
									return;
								}
								// SUCCESS is sent only when parsing succeeds.
								handler.sendEmptyMessage(SUCCESS);
							} else {
								handler.sendEmptyMessage(FAIL);
							}
						}
					}.start();
		}else{
			// 无网络时使用缓存的数据
			json = preferences.getString("OrganizationDetailsActivity", null);
			// The stored id is compared with this intent's orgId, so details cached for another
			// organization are never shown.
			String cachedId = preferences.getString("OrganizationDetailsActivityOrgId", null);
			if (cachedId == null || !cachedId.equals(getIntent().getStringExtra("orgId"))) {
				json = null;
			}
			// With no matching cache no message is sent at all: no toast appears and the detail
			// views keep their layout text.
			if(json!=null){
				// Offline parsing runs on the main thread; the update still goes through the
				// handler, so it is applied after onCreate returns, by the same SUCCESS code as
				// the online path.
				try {
					JSONObject jsonjbject = new JSONObject(json);
					JSONObject orgInfo = jsonjbject.getJSONObject("orgInfo");
					newsNum = orgInfo.getInt("newsNum");
					leaderPhone = orgInfo.getString("leaderPhone");
					date = orgInfo.getString("date");
					memberNum = orgInfo.getInt("memberNum");
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(FAIL);
					return;
				}
				handler.sendEmptyMessage(SUCCESS);
			}
		}
	}
	/**
	 * Sends a join application on a worker thread and reports back through JOIN_SUCCESS, JOIN_FAIL
	 * or FAIL.
	 */
	private void joinOrg(){
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		if (network!=null&&network.isAvailable()) {
			new Thread() {
				@Override
				public void run() {
					String id = getIntent().getStringExtra("orgId");
					String path = "http://h.campusapp.example/index.php?g=mobile&m=gossip&a=orgApplication&id=" + id+"&type=join";
					Log.i("dev","addOrg url : "+path);
					JsonData jsonData = new JsonData(path);
					String json = jsonData.getJson();
					Log.v("@@@@@@", "json is " + json);
					if (json != null) {
						try {
							JSONObject jsonjbject = new JSONObject(json);
							// Only applicateStatus 1 counts as accepted. Any other number gives
							// JOIN_FAIL, and so does a missing key, through the JSONException.
							if(jsonjbject.getInt("applicateStatus")==1)
								handler.sendEmptyMessage(JOIN_SUCCESS);
							
							else
								handler.sendEmptyMessage(JOIN_FAIL);
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(JOIN_FAIL);
						}
						
					} else {
						// A null body sends the generic FAIL, which enables the button again and
						// shows the network toast.
						handler.sendEmptyMessage(FAIL);
					}
				}
			}.start();
		} else {
			Toast.makeText(context,"网络有问题哦，请稍后再试╮(╯﹏╰）╭", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Same flow as joinOrg but with type=quit, reporting QUIT_SUCCESS, QUIT_FAIL or FAIL.
	 */
	private void quitOrg(){
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		if (network!=null&&network.isAvailable()) {
			new Thread() {
				@Override
				public void run() {
					String id = getIntent().getStringExtra("orgId");
					String path = "http://h.campusapp.example/index.php?g=mobile&m=gossip&a=orgApplication&id=" + id+"&type=quit";
					JsonData jsonData = new JsonData(path);
					String json = jsonData.getJson();
					Log.v("@@@@@@", "json is " + json);
					if (json != null) {
						try {
							JSONObject jsonjbject = new JSONObject(json);
							// As with joining, only applicateStatus 1 is a success; other values
							// and unparseable bodies both give QUIT_FAIL.
							if(jsonjbject.getInt("applicateStatus")==1)
								handler.sendEmptyMessage(QUIT_SUCCESS);
							else
								handler.sendEmptyMessage(QUIT_FAIL);
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(QUIT_FAIL);
						}
					} else {
						handler.sendEmptyMessage(FAIL);
					}
				}
			}.start();
		} else {
			Toast.makeText(context,"网络有问题哦，请稍后再试╮(╯﹏╰）╭", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Created together with the activity on the main thread, so messages from the worker threads
	 * are handled on the main looper, where touching views is allowed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAIL:
				quitButton.setEnabled(true);
				orgnization_detail_progress_layout.setVisibility(View.GONE);
				Toast.makeText(OrganizationDetailsActivity.this, "网络有问题哦，请稍后再试╮(╯﹏╰）╭", Toast.LENGTH_LONG).show();
				break;
			case SUCCESS:
				orgnization_detail_progress_layout.setVisibility(View.GONE);
				// The leader number view is looked up here rather than in initView, since it is
				// only filled on SUCCESS.
				leader_tel_number=(TextView) findViewById(R.id.organization_details_leader_number);
				// setFlags replaces the paint's whole flag set with just the underline flag.
				leader_tel_number.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
				leader_tel_number.setText(leaderPhone);
				// The dial listener is attached only after data arrives, so before a successful
				// load a tap on the leader row does nothing.
				organization_details_leader_layout.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						// ACTION_DIAL opens the dialer with the number filled in but does not
						// place the call; leaderPhone "123" becomes "tel:123".
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" +leaderPhone));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
					
				});
				// Counts are turned into text with String.valueOf, e.g. newsNum 7 shows "7".
				organization_details_info_content.setText(String.valueOf(newsNum));
				organization_details_member_count_number.setText(String.valueOf(memberNum));
				organization_details_data.setText(date);
				break;
			case JOIN_FAIL:
				quitButton.setEnabled(true);
				Toast.makeText(OrganizationDetailsActivity.this, "申请失败", Toast.LENGTH_LONG).show();
				break;
			case JOIN_SUCCESS:
				quitButton.setEnabled(true);
				// The tag becomes "review": the button is enabled, but its next tap only disables
				// it again.
				quitButton.setTag("review");
				quitButton.setText("申请中");
				quitButton.setBackgroundResource(R.drawable.button_shape_pressedone);
				break;
			case QUIT_FAIL:
				quitButton.setEnabled(true);
				Toast.makeText(OrganizationDetailsActivity.this, "申请失败", Toast.LENGTH_LONG).show();
				break;
			case QUIT_SUCCESS:
				quitButton.setEnabled(true);
				quitButton.setTag("review");
				quitButton.setText("申请中");
				quitButton.setBackgroundResource(R.drawable.button_shape_pressedone);
				// Only a successful quit sets a result. The caller's own "pos" extra is handed
				// back with RESULT_OK, or -1 when it was not supplied.
				Intent intent = new Intent();
				int pos = getIntent().getIntExtra("pos", -1);
				intent.putExtra("pos", pos);
				setResult(RESULT_OK, intent);
				break;
			default:
				break;
			}

		};
	};
}
