/*
 * Collects the five M+ card application fields, checks that none is empty, and posts them as
 * URL-encoded form parameters from a background thread. The button handler first copies the fields
 * into the instance strings, and the worker thread reads those strings later, so the copy must
 * happen before apply(). The worker reads the reply's status and posts one message to handler,
 * which shows the toast on the UI thread. Success is reported only when status is 1. Any other
 * status, a null reply or unparseable JSON shows the network-error toast.
 */
package com.bridaren;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.common.JsonData;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MplusApplyActivity extends ParentActivity
{
	private EditText mplus_apply_name_edit, mplus_apply_school_edit,
			mplus_apply_phone_edit, mplus_apply_grade_edit,
			mplus_apply_ip_edit;
	private String mplus_apply_name, mplus_apply_school, mplus_apply_phone,
			mplus_apply_grade, mplus_apply_ip;
	private Button mplus_apply_complete;
	private ImageView title_return;
	private TextView title_text;
	/**
	 * These codes are used as Message.what values; handleMessage reacts to FAIL and APPLY_SUCCESS.
	 */
	private final int FAIL = 0;
	private final int SUCCESS = 1;
	private final int APPLY_SUCCESS = 3;

	/**
	 * The handler is created with the activity on the main thread, so toasts requested from the
	 * worker thread in apply() are shown on the UI thread.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case FAIL:
					Toast.makeText(MplusApplyActivity.this,
							"请检查网络连接是否正确", Toast.LENGTH_LONG).show();
					break;
				case APPLY_SUCCESS:
					Toast.makeText(MplusApplyActivity.this, "申请成功",
							Toast.LENGTH_LONG).show();
					break;
			}
		}
	};

	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mplus);
		title_return = (ImageView) findViewById(R.id.title_return);
		title_return.setVisibility(View.VISIBLE);
		title_return.setImageResource(R.drawable.return_button);
		title_return.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("M+卡申请");

		mplus_apply_name_edit = (EditText) findViewById(R.id.mplus_apply_name_edit);
		mplus_apply_school_edit = (EditText) findViewById(R.id.mplus_apply_school_edit);
		mplus_apply_phone_edit = (EditText) findViewById(R.id.mplus_apply_phone_edit);
		mplus_apply_grade_edit = (EditText) findViewById(R.id.mplus_apply_grade_edit);
		mplus_apply_ip_edit = (EditText) findViewById(R.id.mplus_apply_ip_edit);
		mplus_apply_complete = (Button) findViewById(R.id.mplus_apply_complete);
		mplus_apply_complete.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mplus_apply_name = mplus_apply_name_edit.getText().toString();
				mplus_apply_school = mplus_apply_school_edit.getText().toString();
				mplus_apply_phone = mplus_apply_phone_edit.getText().toString();
				mplus_apply_grade = mplus_apply_grade_edit.getText().toString();
				mplus_apply_ip = mplus_apply_ip_edit.getText().toString();

				// Every field is required. One empty field is enough to show the
				// incomplete-information toast, and then no request is sent.
				if (mplus_apply_name.length() == 0
						|| mplus_apply_school.length() == 0
						|| mplus_apply_phone.length() == 0
						|| mplus_apply_grade.length() == 0
						|| mplus_apply_ip.length() == 0)
				{
					Toast.makeText(MplusApplyActivity.this, "信息填写不完整",
							Toast.LENGTH_LONG).show();
				}
				else
				{
					apply();
				}
			}
		});
	}

	/**
	 * The network request runs on a new thread, and its outcome comes back only as a handler
	 * message.
	 */
	private void apply()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				String path = "http://h.campus-app.example/index.php?g=mobile&m=car&a=cmbAddDo";
				JsonData jsonData = new JsonData(path);
				String params = "";
				try
				{
					// Each non-empty field is appended as &key=value with UTF-8 form encoding, so
					// the body starts with a leading ampersand; for example, a name of "Li Wei"
					// adds &name=Li+Wei.
					if (mplus_apply_name.length() != 0)
					{
						params += "&name="
								+ URLEncoder.encode(mplus_apply_name, "utf-8");
					}
					if (mplus_apply_school.length() != 0)
					{
						params += "&school="
								+ URLEncoder.encode(mplus_apply_school, "utf-8");
					}
					if (mplus_apply_phone.length() != 0)
					{
						params += "&tel="
								+ URLEncoder.encode(mplus_apply_phone, "utf-8");
					}
					if (mplus_apply_grade.length() != 0)
					{
						params += "&grade="
								+ URLEncoder.encode(mplus_apply_grade, "utf-8");
					}
					if (mplus_apply_ip.length() != 0)
					{
						params += "&ip="
								+ URLEncoder.encode(mplus_apply_ip, "utf-8");
					}
				}
				catch (UnsupportedEncodingException e1)
				{
					e1.printStackTrace();
				}

				// A null result is treated the same as a failed request below.
				String json = jsonData.getJsonByPost(params);

				Log.v("AppLog", path);
				Log.v("AppLog", String.valueOf(json));

				if (json != null)
				{
					try
					{
						JSONObject jsonObject = new JSONObject(json);
						// getInt throws JSONException when status is missing or not numeric, and
						// that path also ends in FAIL.
						int status = jsonObject.getInt("status");
						if (status != 1)
						{
							handler.sendEmptyMessage(FAIL);
						}
						else
						{
							handler.sendEmptyMessage(APPLY_SUCCESS);
						}

					}
					catch (JSONException e)
					{
						e.printStackTrace();
						handler.sendEmptyMessage(FAIL);
					}

				}
				else
				{
					handler.sendEmptyMessage(FAIL);
				}
			}
		}.start();
	}
}
