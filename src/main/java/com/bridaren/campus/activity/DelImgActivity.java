/*
 * Previews one local image file. The delete button returns its position and path with result code
 * 2 and finishes.
 */
package com.bridaren.campus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bridaren.R;
import com.bridaren.society.utils.ImageViewUtils;

/**
 * Shows one chosen image ("uri", a file path); the delete button hands "position" and "uri" back
 * with result code 2.
 */
public class DelImgActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.campus_delimg);
		// A missing position extra becomes 0.
		final int position = getIntent().getIntExtra("position", 0);
		final String uri = getIntent().getStringExtra("uri");
		new ImageViewUtils().displayImage(this, "file://" + uri, (ImageView) findViewById(R.id.delimg_image));
		((Button) findViewById(R.id.delimg_delete)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("position", position);
				intent.putExtra("uri", uri);
				setResult(2, intent);
				finish();
			}
		});
	}
}
