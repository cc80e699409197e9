/*
 * Shows a swipeable full-screen image viewer. Each URL becomes an ImageDetailFragment page, and a
 * "n/total" label follows the selected page.
 */
package com.bridaren;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Pages full screen through the "image_urls" extra, starting at "image_index".
 */
public class ImagePagerActivity extends ParentFragmentActivity {

	private ViewPager mPager;
	private TextView indicator;
	private ArrayList<String> urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		urls = getIntent().getStringArrayListExtra("image_urls");
		mPager = (ViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
		// The adapter must be set before setCurrentItem, or the index has no pages to move to.
		mPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager()));
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// A jump to index 0 changes nothing, so no selection event fires. The explicit
		// showIndicator call sets the label in every case.
		int index = getIntent().getIntExtra("image_index", 0);
		mPager.setCurrentItem(index);
		showIndicator(index);
	}

	private void showIndicator(int position) {
		// Shows a 1-based position, so position 2 of 5 URLs reads "3/5".
		indicator.setText((position + 1) + "/" + urls.size());
	}

	/**
	 * FragmentStatePagerAdapter drops the fragments of pages far from view and keeps only their
	 * saved state.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public Fragment getItem(int position) {
			return ImageDetailFragment.newInstance(urls.get(position));
		}
	}
}
