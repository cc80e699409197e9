/*
 * Pages through four full-screen guide images. The start button is shown only on the last page.
 * Tapping it clears the first-run flag in first_pref, opens the login and closes the guide.
 */
package com.bridaren;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

/**
 * The guide pages shown on the first start. Leaving it records that the guide was seen, so the
 * splash screen goes on to the login next time.
 */
public class GuideActivity extends ParentActivity {
	private static final int[] PAGES = { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3,
			R.drawable.guide4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		final Button start = (Button) findViewById(R.id.guide_start);
		ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
		pager.setAdapter(new PagerAdapter() {
			public int getCount() {
				return PAGES.length;
			}

			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its ImageView itself, so a view matches only itself.
				return view == object;
			}

			public Object instantiateItem(ViewGroup container, int position) {
				ImageView page = new ImageView(GuideActivity.this);
				page.setScaleType(ImageView.ScaleType.FIT_XY);
				page.setImageResource(PAGES[position]);
				// The pager does not attach pages on its own. instantiateItem must add the view
				// and destroyItem must remove it, or pages stay blank or pile up.
				container.addView(page);
				return page;
			}

			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			public void onPageSelected(int position) {
				// Selecting index 3, the last of four, shows the button, and any other index hides
				// it. The layout's own visibility applies until the first swipe.
				start.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
		start.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getSharedPreferences("first_pref", MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
				startActivity(new Intent(GuideActivity.this, LoginActivity.class));
				finish();
			}
		});
	}
}
