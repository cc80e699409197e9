/*
 * Detail screen for one entry, built only from intent extras with no network call; the time line
 * shows IntervalUtil's text for the formatted add time.
 */
package com.bridaren;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridaren.common.IntervalUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One YiXu entry, shown from the extras the list hands on: "name", "content", "addtime" (epoch
 * seconds) and "Tsum" (the reply count).
 */
public class YiXuDetailActivity extends ParentActivity {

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
		setContentView(R.layout.activity_yixu_detail);
		ImageView title_return = (ImageView) findViewById(R.id.title_return);
		title_return.setVisibility(View.VISIBLE);
		title_return.setImageResource(R.drawable.return_button);
		title_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title_text)).setText("一绪");

		// Name, content and Tsum are joined into text as passed, so a missing extra appears as
		// "null".
		Intent intent = getIntent();
		// addtime must be a numeric string; a missing or malformed value makes parseLong throw.
		long time = Long.parseLong(intent.getStringExtra("addtime"));
		// Seconds become milliseconds for Date, e.g. 1500000000 gives 1500000000000 ms, formatted
		// in the device's default time zone.
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time * 1000L));
		((TextView) findViewById(R.id.yixu_detail_time)).setText(IntervalUtil.getInterval(date));
		((TextView) findViewById(R.id.yixu_detail_content))
				.setText(intent.getStringExtra("name") + "：" + intent.getStringExtra("content"));
		((TextView) findViewById(R.id.yixu_detail_tsum)).setText(intent.getStringExtra("Tsum") + "条回复");
	}
}
