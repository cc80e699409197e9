package com.bridaren;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * The poster shown after signing in. It opens the main screen on the college tab and passes the
 * main screen's result 1 on to the screen that started it.
 */
public class PosterActivity extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poster);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent intent = new Intent(PosterActivity.this, MainActivity.class);
				intent.putExtra("ListDle", "college");
				startActivityForResult(intent, 0);
			}
		}, 1500);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == 1) {
			setResult(1);
			finish();
		}
	}
}
