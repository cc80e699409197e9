/*
 * Shows one image full-screen from the URL in the launching intent's "url" extra, loaded by
 * ImageViewUtils into the ImageView over a half-transparent container, and closes on a touch.
 */
package com.bridaren.campus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridaren.R;
import com.bridaren.society.utils.ImageViewUtils;

/**
 * 爱大学
 * ImgView
 */

public class CampusImgView extends Activity implements View.OnClickListener {

	/** View */
	private ImageView view;
	private RelativeLayout container;
	
	ImageViewUtils imageViewUtls = new ImageViewUtils();

	private LinearLayout mHeadBar;
	private TextView mTitle;
	private ImageButton mGoback;

	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.campus_img_view);
		initViews();
		initData();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		view = (ImageView)findViewById(R.id.img_view);
		container = (RelativeLayout)findViewById(R.id.container);
		// Alpha 100 out of 255 leaves the container's background about 39% opaque, so the screen
		// behind stays partly visible.
		container.getBackground().setAlpha(100);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		url = getIntent().getStringExtra("url");
		imageViewUtls.displayImage(this, url, view);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity, which means one no child view consumed, closes the
		// viewer at once.
		finish();
		return true;
	}
}
