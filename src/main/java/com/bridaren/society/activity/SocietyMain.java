/*
 * An activity with two modes: an activity list split into three category tabs, and a social view.
 * Header labels switch between the modes, and the three tab buttons pick a category. Pressing the
 * tab that is already selected flips that tab's sort order between 1 and 2. Each of the seven
 * fragments is created once on first use and added to the R.id.tab container; after that, every
 * switch hides all of them in one transaction and shows the chosen one. The state that all
 * handlers share is curTab, sort_type1 to sort_type3, and the fragment fields that hideFragments
 * walks.
 */
package com.bridaren.society.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.Volley;
import com.bridaren.R;
import com.bridaren.society.SingletonGlobalVariable_Society;
import com.bridaren.society.fragment.ActivityListFrg1;
import com.bridaren.society.fragment.ActivityListFrg2;
import com.bridaren.society.fragment.ActivityListFrg3;
import com.bridaren.society.fragment.ActivityListFrg4;
import com.bridaren.society.fragment.ActivityListFrg5;
import com.bridaren.society.fragment.ActivityListFrg6;
import com.bridaren.society.fragment.SocialFrg;

public class SocietyMain extends FragmentActivity implements View.OnClickListener {

	private final static String headTag ="FragmentActivity";
	private final static String bodyTag ="<SocietyMain>";
	
	/**
	 * Category buttons; the arrow drawn on each one's right side shows that tab's sort order.
	 */
	private Button btn_tab1, btn_tab2, btn_tab3;
	/**
	 * Blue is for the selected tab and gray for the others; change_tab uses the down arrow for
	 * sort type 1 and the up arrow for sort type 2.
	 */
	private Drawable gray_up, gray_down, blue_up, blue_down;
	/**
	 * Bar that holds the three tab buttons; setChioceItem(2) hides it for the social view and
	 * every list path shows it again.
	 */
	private LinearLayout category;
	/**
	 * Sort state of each tab, either 1 or 2. Tab1 maps to order1 or order2, tab2 to order3 or
	 * order4, and tab3 to order5 or order6.
	 */
	private int sort_type1 = 1, sort_type2 = 1, sort_type3 = 1;
	/**
	 * Starts at "tab2" because setChioceItem(1) first shows order3 and initData highlights
	 * btn_tab2.
	 */
	private String curTab = "tab2";
	
	/**
	 * initData sets it to 0, so before any header click it matches neither mode.
	 */
	private int SwitchFlag; // 表明当前我们是在 2-活动  或  1-社交
	
	/**
	 * Both are rebuilt on every header click, so each slide gets a fresh listener.
	 */
	TranslateAnimation translateAnimation;
	AnimationSet animationSet;
	/**
	 * Underline below the header labels; it slides between the activity label (left margin 0) and
	 * the social label (left margin DpToPx).
	 */
	private ImageView blue_line;
	private TextView TextSocial, TextActivity;
	
	int blue, gray;
	/**
	 * Left margin of the underline under the social label: 60dp in pixels. It is static, so all
	 * instances share it, and each initData sets it again.
	 */
	static int DpToPx;
	
	
	FragmentManager fManager;
	/**
	 * Holds the latest transaction; every path begins a new one before it hides, shows or adds,
	 * then commits it.
	 */
	FragmentTransaction transaction;
	/**
	 * Social fragment, created on the first setChioceItem(2).
	 */
	SocialFrg fg2;
	
	// 六个请求fragment
	ActivityListFrg1 order1 = null;
	/**
	 * Like order1, each stays null until first needed. After that it is only hidden, never
	 * removed, so it keeps its state across tab switches.
	 */
	ActivityListFrg2 order2 = null;
	ActivityListFrg3 order3 = null;
	ActivityListFrg4 order4 = null;

	ActivityListFrg5 order5 = null;
	ActivityListFrg6 order6 = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null instead of savedInstanceState means no saved fragment state is restored, so
		// every fragment field starts null and is created fresh here.
		super.onCreate(null);
		setContentView(R.layout.society_layout_society_main);
		fManager =  getSupportFragmentManager();
		
		// The order matters: initData uses the buttons found by initViews, and setChioceItem needs
		// both category and fManager.
		initGlobalVariable();
		initViews();	
		initData();
		setChioceItem(1);
		
	}
	

	/**
	 * Copies schoolId and cookie from shared preferences into the singleton; each one is null if
	 * it was never stored.
	 */
	private void initGlobalVariable() {

		SingletonGlobalVariable_Society  singletonTest = SingletonGlobalVariable_Society.getInstance();
		String temp = "";
		
		SharedPreferences settings = getSharedPreferences(getString(R.string.preference_file_key), 0);
		temp = settings.getString("schoolId", null);
		singletonTest.setSchoolId(temp);
		
		// 获取到当前的cookie
		temp=settings.getString("cookie",null);
		singletonTest.setmTempCookie(temp);
		
		// A request queue is created only once and then reused across activity instances. It is
		// built on the application context so it does not hold this activity.
		if(singletonTest.getRequestQueue() == null)
			singletonTest.setRequestQueue(Volley.newRequestQueue(getApplicationContext()));
	};
	
	
	
	/**
	 * Finds the header labels, the underline, the category bar and the tab buttons, and sends all
	 * their clicks to onClick. The back button closes the activity.
	 */
	private void initViews() {

		blue_line = (ImageView) findViewById(R.id.blue_line);
		TextSocial = (TextView) findViewById(R.id.social);
		TextActivity = (TextView) findViewById(R.id.activity);
		category = (LinearLayout) findViewById(R.id.category);
		btn_tab1 = (Button) findViewById(R.id.btn_tab1);
		btn_tab2 = (Button) findViewById(R.id.btn_tab2);
		btn_tab3 = (Button) findViewById(R.id.btn_tab3);

		btn_tab1.setOnClickListener(this);
		btn_tab2.setOnClickListener(this);
		btn_tab3.setOnClickListener(this);
		TextSocial.setOnClickListener(this);
		TextActivity.setOnClickListener(this);
		
		ImageButton mGoback = (ImageButton) findViewById(R.id.button_goback);
		mGoback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	
	/**
	 * Prepares the colors, the 60dp margin and four arrow drawables. Bounds are set on each
	 * drawable because setCompoundDrawables draws a drawable using the bounds it already has.
	 */
	private void initData()
	{
		fg2 = null;
		SwitchFlag = 0;
		
		
		animationSet = new AnimationSet(true);

		
		blue = getResources().getColor(R.color.blue_campus);          //选中颜色
		gray = getResources().getColor(R.color.gray);			      //未选中颜色	
		// For example, at density 2.0 this gives 60 * 2 + 0.5 = 120.5, truncated to 120 px.
		DpToPx = dip2px(this, 60);


		gray_up = getResources().getDrawable(R.drawable.society_gray_up);
		gray_up.setBounds(0, 0, gray_up.getMinimumWidth(), gray_up.getMinimumHeight());
		gray_down = getResources().getDrawable(R.drawable.society_gray_down);
		gray_down.setBounds(0, 0, gray_down.getMinimumWidth(), gray_down.getMinimumHeight());
		blue_up = getResources().getDrawable(R.drawable.sort1);
		blue_up.setBounds(0, 0, blue_up.getMinimumWidth(), blue_up.getMinimumHeight());
		blue_down = getResources().getDrawable(R.drawable.sort);
		blue_down.setBounds(0, 0, blue_down.getMinimumWidth(), blue_down.getMinimumHeight());

		// Initial look: tab2 is blue with the down arrow (sort type 1), matching curTab and
		// order3. Tab1 and tab3 get no arrow until change_tab runs.
		btn_tab2.setTextColor(Color.parseColor("#0A98EE"));
		btn_tab2.setCompoundDrawables(null, null, blue_down, null);
		btn_tab1.setTextColor(Color.parseColor("#bbbbbb"));
		btn_tab3.setTextColor(Color.parseColor("#bbbbbb"));
		
	}
	
	
	
	/**
	 * Sends each click by view id: the two header labels switch mode with an animation, and the
	 * three buttons select or re-sort a category.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		// Activity label: slides the underline left, recolors the labels when the slide starts,
		// and when it ends pins the line at margin 0 and shows the list fragment for the
		// remembered tab.
		case R.id.activity: {
			
			SwitchFlag = 2;
			
			if ( SwitchFlag == 2 ) {
				 
				animationSet = new AnimationSet(true);
				 
				 // Moves from 0 to -1 times the line's own width along x, with no vertical move,
				 // over the 200 ms set below.
				 translateAnimation = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
							-1f, Animation.RELATIVE_TO_SELF, 0f,
							Animation.RELATIVE_TO_SELF, 0f);
					animationSet.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation arg0) {

						
							TextSocial.setTextColor(gray);
							TextActivity.setTextColor(blue);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation arg0) {
	  
							// 把动画图片移到新的位置去
							final TranslateAnimation ta2 = new TranslateAnimation(
									0, 0, 0, 0);

							// A zero-offset animation replaces the finished slide, so the line is
							// drawn only at the position its new layout params give it.
							blue_line.setAnimation(ta2);

							// Keeps the line's current size, puts it at left margin 0 under the
							// activity label, and aligns it to the parent's bottom.
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
									blue_line.getWidth(),
									blue_line.getHeight());
							layoutParams.leftMargin = 0;
							layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							blue_line.setLayoutParams(layoutParams);
							
							// Uses the same fragment choice as the tab buttons but never flips a
							// sort type. The category bar is shown again because the social view
							// had hidden it.
							transaction = fManager.beginTransaction();
							hideFragments(transaction);
							category.setVisibility(View.VISIBLE);
							
							// Shows the fragment for the remembered tab and its sort type. For
							// example, with curTab "tab3" and sort_type3 2, order6 is shown, and
							// created first if it is still null.
							if ( curTab == "tab1") {
								if (sort_type1 == 1) {

									if (order1 == null) {
										order1 = new ActivityListFrg1();
										transaction.add(R.id.tab, order1);
									} else
										transaction.show(order1);
								} else {
									if (order2 == null) {
										order2 = new ActivityListFrg2();
										transaction.add(R.id.tab, order2);
									} else
										transaction.show(order2);
								}
							}
							else if ( curTab == "tab2" ) {
								if (sort_type2 == 1) {
									if (order3 == null) {
										order3 = new ActivityListFrg3();
										transaction.add(R.id.tab, order3);
									} else
										transaction.show(order3);
								} else {
									if (order4 == null) {
										order4 = new ActivityListFrg4();
										transaction.add(R.id.tab, order4);
									} else
										transaction.show(order4);
								}
							}
							else if ( curTab == "tab3" ) {
								if (sort_type3 == 1) {
									if (order5 == null) {
										order5 = new ActivityListFrg5();
										transaction.add(R.id.tab, order5);
									} else
										transaction.show(order5);
								} else {
									if (order6 == null) {
										order6 = new ActivityListFrg6();
										transaction.add(R.id.tab, order6);
									} else
										transaction.show(order6);
								}
							} 
							
						    transaction.commit();
				
						}
					});
					translateAnimation.setDuration(200);
					animationSet.addAnimation(translateAnimation);

					blue_line.clearAnimation();
					blue_line.startAnimation(animationSet);
			
			}
		}
		break;
		// Social label: slides the underline right by its own width, then moves it to the DpToPx
		// margin and lets setChioceItem(2) show the social fragment.
		case R.id.social: {
			
			SwitchFlag = 1;
			
			if ( SwitchFlag == 1 ) {
				 
			

				animationSet = new AnimationSet(true);
				 
				 translateAnimation = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
							1f, Animation.RELATIVE_TO_SELF, 0f,
							Animation.RELATIVE_TO_SELF, 0f);
					animationSet.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation arg0) {
							// 动画开始
							TextSocial.setTextColor(blue);
							TextActivity.setTextColor(gray);

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation arg0) {
							// 把动画图片移到新的位置去
							final TranslateAnimation ta2 = new TranslateAnimation(
									0, 0, 0, 0);

							blue_line.setAnimation(ta2);

							// Copies the line's existing params (size and margins) before
							// replacing the left margin.
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
									blue_line.getLayoutParams());
							layoutParams.leftMargin = DpToPx;
							layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							blue_line.setLayoutParams(layoutParams);

							// Called only from the animation end, so the fragment swap waits until
							// the 200 ms slide has finished.
							setChioceItem(2);
				
						}
					});
					translateAnimation.setDuration(200);
					animationSet.addAnimation(translateAnimation);

					blue_line.clearAnimation();
					blue_line.startAnimation(animationSet);
			}
		}
		break;
			
			
		// If tab1 is already selected, a click flips its sort type, sets the arrow and shows the
		// other fragment. Coming from another tab, it shows the fragment for the stored sort type
		// and leaves that type alone.
		case R.id.btn_tab1: {
			category.setVisibility(View.VISIBLE);
			transaction = fManager.beginTransaction();
			btn_tab1.setTextColor(Color.parseColor("#0A98EE"));
			btn_tab2.setTextColor(Color.parseColor("#bbbbbb"));
			btn_tab3.setTextColor(Color.parseColor("#bbbbbb"));
			hideFragments(transaction);
			
			// Worked case: sort_type1 is 1 and curTab is "tab2", so order1 is shown and the type
			// stays 1. A second click finds curTab "tab1", sets the type to 2 and shows order2.
			if (sort_type1 == 1) {

				if (!curTab.equals("tab1")) {
					// In this branch sort_type1 is 1, so order1 is the fragment shown.
					if (sort_type1 == 1) {

						if (order1 == null) {
							order1 = new ActivityListFrg1();
							transaction.add(R.id.tab, order1);
						} else
							transaction.show(order1);
					} else {
						if (order2 == null) {
							order2 = new ActivityListFrg2();
							transaction.add(R.id.tab, order2);
						} else
							transaction.show(order2);
					}
				} else {
					sort_type1 = 2;
					Drawable now_up = getResources().getDrawable(R.drawable.sort1);
					now_up.setBounds(0, 0, now_up.getMinimumWidth(), now_up.getMinimumHeight());
					btn_tab1.setCompoundDrawables(null, null, now_up, null);
					if (order2 == null) {
						order2 = new ActivityListFrg2();
						transaction.add(R.id.tab, order2);
					} else
						transaction.show(order2);
				}
			} else if (sort_type1 == 2) {
				if (!curTab.equals("tab1")) {
					// In this branch sort_type1 is 2, so order2 is the fragment shown.
					if (sort_type1 == 1) {

						if (order1 == null) {
							order1 = new ActivityListFrg1();
							transaction.add(R.id.tab, order1);
						} else
							transaction.show(order1);
					} else {
						if (order2 == null) {
							order2 = new ActivityListFrg2();
							transaction.add(R.id.tab, order2);
						} else
							transaction.show(order2);
					}
				} else {
					sort_type1 = 1;
					Drawable now_down = getResources().getDrawable(R.drawable.sort);
					now_down.setBounds(0, 0, now_down.getMinimumWidth(), now_down.getMinimumHeight());
					btn_tab1.setCompoundDrawables(null, null, now_down, null);
					if (order1 == null) {
						order1 = new ActivityListFrg1();
						transaction.add(R.id.tab, order1);
					} else
						transaction.show(order1);
				}
			}
			// curTab is set only after the branch, so the check above compared against the
			// previous tab. change_tab then repaints all three arrows before the commit.
			curTab = "tab1";
			change_tab();
			transaction.commit();
		}
			break;
		// Same logic as tab1, using order3 for sort type 1 and order4 for sort type 2.
		case R.id.btn_tab2: {
			category.setVisibility(View.VISIBLE);
			btn_tab2.setTextColor(Color.parseColor("#0A98EE"));
			btn_tab1.setTextColor(Color.parseColor("#bbbbbb"));
			btn_tab3.setTextColor(Color.parseColor("#bbbbbb"));
			
			transaction = fManager.beginTransaction();
			hideFragments(transaction);
			if (sort_type2 == 1) {
				if (!curTab.equals("tab2")) {
					if (sort_type2 == 1) {
						if (order3 == null) {
							order3 = new ActivityListFrg3();
							transaction.add(R.id.tab, order3);
						} else
							transaction.show(order3);
					} else {
						if (order4 == null) {
							order4 = new ActivityListFrg4();
							transaction.add(R.id.tab, order4);
						} else
							transaction.show(order4);
					}

				} else {
					sort_type2 = 2;

					Drawable now_up = getResources().getDrawable(R.drawable.sort1);
					now_up.setBounds(0, 0, now_up.getMinimumWidth(), now_up.getMinimumHeight());
					btn_tab2.setCompoundDrawables(null, null, now_up, null);
					if (order4 == null) {
						order4 = new ActivityListFrg4();
						transaction.add(R.id.tab, order4);
					} else
						transaction.show(order4);
				}
			} else if (sort_type2 == 2) {
				if (!curTab.equals("tab2")) {
					if (sort_type2 == 1) {
						if (order3 == null) {
							order3 = new ActivityListFrg3();
							transaction.add(R.id.tab, order3);
						} else
							transaction.show(order3);
					} else {
						if (order4 == null) {
							order4 = new ActivityListFrg4();
							transaction.add(R.id.tab, order4);
						} else
							transaction.show(order4);
					}
				} else {
					sort_type2 = 1;
					Drawable now_down = getResources().getDrawable(R.drawable.sort);
					now_down.setBounds(0, 0, now_down.getMinimumWidth(), now_down.getMinimumHeight());
					btn_tab2.setCompoundDrawables(null, null, now_down, null);
					if (order3 == null) {
						order3 = new ActivityListFrg3();
						transaction.add(R.id.tab, order3);
					} else
						transaction.show(order3);
				}
			}
			curTab = "tab2";
			change_tab();
			transaction.commit();
		}
			break;
		// Same logic as tab1, using order5 for sort type 1 and order6 for sort type 2.
		case R.id.btn_tab3: {
			category.setVisibility(View.VISIBLE);
			btn_tab3.setTextColor(Color.parseColor("#0A98EE"));
			btn_tab2.setTextColor(Color.parseColor("#bbbbbb"));
			btn_tab1.setTextColor(Color.parseColor("#bbbbbb"));
			
			transaction = fManager.beginTransaction();
			hideFragments(transaction);
			if (sort_type3 == 1) {

				if (!curTab.equals("tab3")) {
					if (sort_type3 == 1) {

						if (order5 == null) {
							order5 = new ActivityListFrg5();
							transaction.add(R.id.tab, order5);
						} else
							transaction.show(order5);
					} else {
						if (order6 == null) {
							order6 = new ActivityListFrg6();
							transaction.add(R.id.tab, order6);
						} else
							transaction.show(order6);
					}

				} else {
					sort_type3 = 2;

					Drawable now_up = getResources().getDrawable(R.drawable.sort1);
					now_up.setBounds(0, 0, now_up.getMinimumWidth(), now_up.getMinimumHeight());
					btn_tab3.setCompoundDrawables(null, null, now_up, null);
					if (order6 == null) {
						order6 = new ActivityListFrg6();
						transaction.add(R.id.tab, order6);
					} else
						transaction.show(order6);
				}
			} else if (sort_type3 == 2) {
				if (!curTab.equals("tab3")) {
					if (sort_type3 == 1) {
						if (order5 == null) {
							order5 = new ActivityListFrg5();
							transaction.add(R.id.tab, order5);
						} else
							transaction.show(order5);
					} else {
						if (order6 == null) {
							order6 = new ActivityListFrg6();
							transaction.add(R.id.tab, order6);
						} else
							transaction.show(order6);
					}
				} else {
					sort_type3 = 1;
					Drawable now_down = getResources().getDrawable(R.drawable.sort);
					now_down.setBounds(0, 0, now_down.getMinimumWidth(), now_down.getMinimumHeight());
					btn_tab3.setCompoundDrawables(null, null, now_down, null);
					if (order5 == null) {
						order5 = new ActivityListFrg5();
						transaction.add(R.id.tab, order5);
					} else
						transaction.show(order5);
				}
			}
			curTab = "tab3";
			change_tab();
			transaction.commit();
		}
			break;
		}
	}

	/**
	 * Repaints all three arrows: blue for the tab in curTab and gray for the others; down for sort
	 * type 1 and up for type 2. Example: curTab "tab3" with types 2, 1, 1 gives tab1 gray_up, tab2
	 * gray_down and tab3 blue_down.
	 */
	private void change_tab() {
		if (curTab == "tab1") {
			if (sort_type1 == 1) {
				btn_tab1.setCompoundDrawables(null, null, blue_down, null);
			} else if (sort_type1 == 2) {
				btn_tab1.setCompoundDrawables(null, null, blue_up, null);
			}
			if (sort_type2 == 1) {
				btn_tab2.setCompoundDrawables(null, null, gray_down, null);
			} else if (sort_type2 == 2) {
				btn_tab2.setCompoundDrawables(null, null, gray_up, null);
			}
			if (sort_type3 == 1) {
				btn_tab3.setCompoundDrawables(null, null, gray_down, null);
			} else if (sort_type3 == 2) {
				btn_tab3.setCompoundDrawables(null, null, gray_up, null);
			}

		} else if (curTab == "tab2") {
			if (sort_type2 == 1) {
				btn_tab2.setCompoundDrawables(null, null, blue_down, null);
			} else if (sort_type2 == 2) {
				btn_tab2.setCompoundDrawables(null, null, blue_up, null);
			}
			if (sort_type1 == 1) {
				btn_tab1.setCompoundDrawables(null, null, gray_down, null);
			} else if (sort_type1 == 2) {
				btn_tab1.setCompoundDrawables(null, null, gray_up, null);
			}
			if (sort_type3 == 1) {
				btn_tab3.setCompoundDrawables(null, null, gray_down, null);
			} else if (sort_type3 == 2) {
				btn_tab3.setCompoundDrawables(null, null, gray_up, null);
			}
		} else if (curTab == "tab3") {
			if (sort_type3 == 1) {
				btn_tab3.setCompoundDrawables(null, null, blue_down, null);
			} else if (sort_type3 == 2) {
				btn_tab3.setCompoundDrawables(null, null, blue_up, null);
			}
			if (sort_type1 == 1) {
				btn_tab1.setCompoundDrawables(null, null, gray_down, null);
			} else if (sort_type1 == 2) {
				btn_tab1.setCompoundDrawables(null, null, gray_up, null);
			}
			if (sort_type2 == 1) {
				btn_tab2.setCompoundDrawables(null, null, gray_down, null);
			} else if (sort_type2 == 2) {
				btn_tab2.setCompoundDrawables(null, null, gray_up, null);
			}
		}
	}

	/**
	 * Index 1 shows order3 (tab2, sort type 1) with the category bar, and index 2 shows the social
	 * fragment with the bar hidden. Any other index only hides everything and commits.
	 */
	private void setChioceItem(int index) {
		transaction = fManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 1:
			category.setVisibility(View.VISIBLE);
			if (order3 == null) {
				order3 = new ActivityListFrg3();
				transaction.add(R.id.tab, order3);
			} else

				transaction.show(order3);
			break;
		case 2:
			category.setVisibility(View.GONE);
			if (fg2 == null) {
				fg2 = new SocialFrg();
				transaction.add(R.id.tab, fg2);
			} else
				transaction.show(fg2);
			break;
		}
		transaction.commit();
	}

	/**
	 * Hides every fragment created so far within the given transaction, so the show or add that
	 * follows leaves exactly one visible. It must run before that show or add, on the same
	 * transaction.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (fg2 != null)
			transaction.hide(fg2);
		if (order1 != null)
			transaction.hide(order1);
		if (order2 != null)
			transaction.hide(order2);
		if (order3 != null)
			transaction.hide(order3);
		if (order4 != null)
			transaction.hide(order4);
		if (order5 != null)
			transaction.hide(order5);
		if (order6 != null)
			transaction.hide(order6);
	}

	/**
	 * Multiplies by the screen density; adding 0.5 before the int cast rounds non-negative values
	 * to the nearest pixel.
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Inverse of dip2px with the same rounding: 120 px at density 2.0 gives 60.5, truncated to 60.
	 */
	public int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
