/*
 * Screen that shows school news in five tabs, each backed by its own fragment in a swipeable
 * pager. onCreate sets up a title bar with only a back button and a title, then getData and
 * FiveButton. getData loads the tab names for the topic id from the intent on a worker thread and
 * writes them to the labels on the UI thread. FiveButton links each label to its page in both
 * directions: a tap selects the page and a page change restyles the labels so that the selected
 * one stands out.
 */
package com.bridaren;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridaren.PHPServic.CSxueyuan;
import com.bridaren.mode.TypeOnews;
import com.bridaren.view.FlipSettableViewPager;

import java.util.ArrayList;
import java.util.List;

public class LShoolNewsActivity extends ParentFragmentActivity{
	/**
	 * Topic id taken from the intent; it selects which set of tab names getData loads.
	 */
	private String topicId;
	
	private ImageView title_return;
	private TextView title_text,title_option;
	private ImageView title_function ;
	
	private TextView lnewshool_one,lnewshool_two,lnewshool_theer,lnewshool_four,lnewshool_five;
	/**
	 * Tab categories returned for the topic; written on the worker thread and read in the runnable
	 * it posts to the UI thread.
	 */
	private List<TypeOnews> mData ;
	
	private FlipSettableViewPager mainPager;
	
	/**
	 * Opaque ARGB colours: the selected tab uses blue text on white, every other tab white text on
	 * blue.
	 */
	int bule = 0xff54AEEB,white=0xffffffff;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lshoolnews);
		
		// If the extra is missing, topicId is null and is still passed to the loader.
		topicId = getIntent().getStringExtra("topicId");
		title_return = (ImageView) findViewById(R.id.title_return);
		title_return.setVisibility(View.VISIBLE);
		title_return.setImageResource(R.drawable.return_button);
		title_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("校园讯息");
		
		title_option = (TextView) findViewById(R.id.title_option);
		title_option.setVisibility(View.INVISIBLE);
		
		title_function = (ImageView) findViewById(R.id.title_function);
		title_function.setVisibility(View.INVISIBLE);
		
		mainPager = (FlipSettableViewPager) findViewById(R.id.frame);
		lnewshool_one = (TextView)findViewById(R.id.lnewshool_one);
		lnewshool_two = (TextView)findViewById(R.id.lnewshool_two);
		lnewshool_theer = (TextView)findViewById(R.id.lnewshool_theer);
		lnewshool_four = (TextView)findViewById(R.id.lnewshool_four);
		lnewshool_five = (TextView)findViewById(R.id.lnewshool_five);
		
		getData();
		
		FiveButton();
	}
	/**
	 * Labels are set for as many entries as are returned; the catch covers only the worker thread, not the
	 * runnable posted to the UI thread.
	 */
	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Loads on a worker thread; the label update below is posted to the UI thread
					// because views can only be changed there.
					mData = CSxueyuan.PhPJsonCSDZ(topicId);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Labels are filled in order, so category i names tab i and pager page
							// i.
							TextView[] tabs = {lnewshool_one, lnewshool_two, lnewshool_theer, lnewshool_four, lnewshool_five};
							for (int i = 0; i < tabs.length && i < mData.size(); i++) {
								tabs[i].setText(mData.get(i).getTypename());
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Indexes 0 to 4 tie each label to the fragment at the same place in the list below; changing
	 * the order of one without the other makes tabs open the wrong page.
	 */
	private void FiveButton() {
		
		lnewshool_one.setOnClickListener(new MyOnClickListener(0));
		lnewshool_two.setOnClickListener(new MyOnClickListener(1));
		lnewshool_theer.setOnClickListener(new MyOnClickListener(2));
		lnewshool_four.setOnClickListener(new MyOnClickListener(3));
		lnewshool_five.setOnClickListener(new MyOnClickListener(4));
		
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new LSFragmentOne());
		fragments.add(new LSFragmentTwo());
		fragments.add(new LSFragmentTheer());
		fragments.add(new LSFragmentFour());
		fragments.add(new LSFragmentFive());
		mainPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), fragments));
		
		// Page 0 is styled here directly because the page change listener is attached only after
		// this point.
		mainPager.setCurrentItem(0);
		lnewshool_one.setTextColor(bule);
		lnewshool_two.setTextColor(white);
		lnewshool_theer.setTextColor(white);
		lnewshool_four.setTextColor(white);
		lnewshool_five.setTextColor(white);
		
		lnewshool_one.setBackgroundColor(white);
		lnewshool_two.setBackgroundColor(bule);
		lnewshool_theer.setBackgroundColor(bule);
		lnewshool_four.setBackgroundColor(bule);
		lnewshool_five.setBackgroundColor(bule);

		
		// Only onPageSelected is used: it runs whether the page changed by a swipe or by a tab
		// tap, and it restyles all five labels so exactly one stands out.
		mainPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageSelected(int arg0) {
				switch (arg0) {
				case 0:
					lnewshool_one.setTextColor(bule);
					lnewshool_two.setTextColor(white);
					lnewshool_theer.setTextColor(white);
					lnewshool_four.setTextColor(white);
					lnewshool_five.setTextColor(white);
					
					lnewshool_one.setBackgroundColor(white);
					lnewshool_two.setBackgroundColor(bule);
					lnewshool_theer.setBackgroundColor(bule);
					lnewshool_four.setBackgroundColor(bule);
					lnewshool_five.setBackgroundColor(bule);
					break;
				case 1:
					lnewshool_one.setTextColor(white);
					lnewshool_two.setTextColor(bule);
					lnewshool_theer.setTextColor(white);
					lnewshool_four.setTextColor(white);
					lnewshool_five.setTextColor(white);
					
					lnewshool_one.setBackgroundColor(bule);
					lnewshool_two.setBackgroundColor(white);
					lnewshool_theer.setBackgroundColor(bule);
					lnewshool_four.setBackgroundColor(bule);
					lnewshool_five.setBackgroundColor(bule);
					break;
				case 2:
					lnewshool_one.setTextColor(white);
					lnewshool_two.setTextColor(white);
					lnewshool_theer.setTextColor(bule);
					lnewshool_four.setTextColor(white);
					lnewshool_five.setTextColor(white);
					
					lnewshool_one.setBackgroundColor(bule);
					lnewshool_two.setBackgroundColor(bule);
					lnewshool_theer.setBackgroundColor(white);
					lnewshool_four.setBackgroundColor(bule);
					lnewshool_five.setBackgroundColor(bule);
					break;
				case 3:
					lnewshool_one.setTextColor(white);
					lnewshool_two.setTextColor(white);
					lnewshool_theer.setTextColor(white);
					lnewshool_four.setTextColor(bule);
					lnewshool_five.setTextColor(white);
					
					lnewshool_one.setBackgroundColor(bule);
					lnewshool_two.setBackgroundColor(bule);
					lnewshool_theer.setBackgroundColor(bule);
					lnewshool_four.setBackgroundColor(white);
					lnewshool_five.setBackgroundColor(bule);
					break;
				case 4:
					lnewshool_one.setTextColor(white);
					lnewshool_two.setTextColor(white);
					lnewshool_theer.setTextColor(white);
					lnewshool_four.setTextColor(white);
					lnewshool_five.setTextColor(bule);
					
					lnewshool_one.setBackgroundColor(bule);
					lnewshool_two.setBackgroundColor(bule);
					lnewshool_theer.setBackgroundColor(bule);
					lnewshool_four.setBackgroundColor(bule);
					lnewshool_five.setBackgroundColor(white);
					break;

				default:
					break;
				}
			}
		});
		
	}

	/**
	 * Each label gets its own instance holding the page index it selects.
	 */
	private class MyOnClickListener implements View.OnClickListener{
		private int index ;
		public MyOnClickListener(int i) {
			index = i;
		}
		
		@Override
		public void onClick(View v) {
			mainPager.setCurrentItem(index);
		}
	}
	
	/**
	 * Serves fragment instances built once in FiveButton, so each page keeps the same object while
	 * the activity lives.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragments;
		public MyPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
			super(fragmentManager);
			this.fragments = fragments;
		}
		@Override
		public int getCount() {
			return fragments.size();
		}
		@Override
		public int getItemPosition(Object object) {
			// Defers to the parent class, so the pager keeps existing pages in place rather than
			// rebuilding them.
			return super.getItemPosition(object);
		}
		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}
	}

	
	}
