/*
 * Shows a three-page swipeable feed with a tab strip above it and a send panel that opens the
 * writing screen. onCreate binds every view and turns swiping on. It then calls initTitle to wire
 * the title bar and send panel, and initView to build the pager and tabs. Both must run after the
 * views are found, since they use those fields. The send panel's visibility is mirrored in
 * send_layout_show, which the title button, initView and onKeyDown read or reset, so the flag and
 * the view must change together.
 */
package com.bridaren;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridaren.view.FlipSettableViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FriendsCircleActivity extends ParentFragmentActivity{
	
	private ImageView title_return;
	private ImageView title_function;
	private TextView title_text;
	private FlipSettableViewPager friend_circle_pager;
	private LinearLayout friend_circle_tab_layout;
	private LinearLayout friend_circle_college_tab;
	private TextView friend_circle_college_text;
	private View friend_circle_college_view;
	private LinearLayout friend_circle_follow_tab;
	private TextView friend_circle_follow_text;
	private View friend_circle_follow_view;
	private LinearLayout friend_circle_spread_tab;
	private TextView friend_circle_spread_text;
	private View friend_circle_spread_view;
	private LinearLayout friend_circle_send_layout;
	private RelativeLayout friend_circle_send_edit_layout;//编辑框
	private RelativeLayout friend_circle_send_gallery_layout;//相册
	private RelativeLayout friend_circle_send_take_photo_layout;//拍照
	/**
	 * Records whether friend_circle_send_layout is shown. The toggle and the back-key handling
	 * test this flag rather than the view's visibility, so every change to that layout here also
	 * updates it.
	 */
	private boolean send_layout_show=false;
	
	@Override
	public void onResume() {
		super.onResume();
		// Pairs with the onPause call so the Umeng analytics agent can track this screen's
		// session.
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
		setContentView(R.layout.activity_friend_circle);
		this.title_return=(ImageView) this.findViewById(R.id.title_return);
		this.title_function=(ImageView) this.findViewById(R.id.title_function);
		this.title_text=(TextView) this.findViewById(R.id.title_text);
		this.friend_circle_tab_layout=(LinearLayout) this.findViewById(R.id.friend_circle_tab_layout);
		this.friend_circle_college_tab=(LinearLayout) this.findViewById(R.id.friend_circle_college_tab);
		this.friend_circle_college_text=(TextView) this.findViewById(R.id.friend_circle_college_text);
		this.friend_circle_college_view=this.findViewById(R.id.friend_circle_college_view);
		this.friend_circle_follow_tab=(LinearLayout) this.findViewById(R.id.friend_circle_follow_tab);
		this.friend_circle_follow_text=(TextView) this.findViewById(R.id.friend_circle_follow_text);
		this.friend_circle_follow_view=this.findViewById(R.id.friend_circle_follow_view);
		this.friend_circle_spread_tab=(LinearLayout) this.findViewById(R.id.friend_circle_spread_tab);
		this.friend_circle_spread_text=(TextView) this.findViewById(R.id.friend_circle_spread_text);
		this.friend_circle_spread_view=this.findViewById(R.id.friend_circle_spread_view);
		this.friend_circle_send_layout=(LinearLayout) this.findViewById(R.id.friend_circle_send_layout);
		this.friend_circle_send_edit_layout=(RelativeLayout) this.findViewById(R.id.friend_circle_send_edit_layout);
		this.friend_circle_send_gallery_layout=(RelativeLayout) this.findViewById(R.id.friend_circle_send_gallery_layout);
		this.friend_circle_send_take_photo_layout=(RelativeLayout) this.findViewById(R.id.friend_circle_send_take_photo_layout);
		this.friend_circle_pager=(FlipSettableViewPager) this.findViewById(R.id.friend_circle_pager);
		// Swiping between pages starts enabled; setFlipable below can turn it off later.
		friend_circle_pager.setFlipable(true);
		// Both init methods use the fields bound above, so they must stay after the findViewById
		// calls.
		this.initTitle();
		this.initView();
	}
	
	private void initTitle(){
		this.title_return.setImageResource(R.drawable.return_button);
		this.title_return.setVisibility(View.VISIBLE);
		this.title_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FriendsCircleActivity.this.finish();
			}
		});
		this.title_text.setText("校友圈");
		this.title_function.setImageResource(R.drawable.take_photo_selector);
		this.title_function.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips the panel: hidden becomes visible and visible becomes hidden,
				// with send_layout_show kept in step.
				if(send_layout_show==false){
					friend_circle_send_layout.setVisibility(View.VISIBLE);
					send_layout_show=true;
				}else{
					friend_circle_send_layout.setVisibility(View.GONE);
					send_layout_show=false;					
				}
				
			}
		});
		// The three send options open the same writing screen and differ only in the "type" extra.
		// The edit option sends 0, the gallery option sends 1 and the take-photo option sends 2.
		this.friend_circle_send_edit_layout.setOnClickListener(new View.OnClickListener() {//编辑
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(FriendsCircleActivity.this,WriteFriendCircleActivity.class);
				intent.putExtra("type", 0);
				FriendsCircleActivity.this.startActivity(intent);
			}
		});
		this.friend_circle_send_gallery_layout.setOnClickListener(new View.OnClickListener() {//相册
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(FriendsCircleActivity.this,WriteFriendCircleActivity.class);
				intent.putExtra("type", 1);
				FriendsCircleActivity.this.startActivity(intent);
			}
		});
		this.friend_circle_send_take_photo_layout.setOnClickListener(new View.OnClickListener() {//拍照
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(FriendsCircleActivity.this,WriteFriendCircleActivity.class);
				intent.putExtra("type", 2);
				FriendsCircleActivity.this.startActivity(intent);
			}
		});
	}
	
	private void initView(){
		// The send panel starts hidden whatever the layout declares, matching the false flag.
		this.friend_circle_send_layout.setVisibility(View.GONE);
		send_layout_show=false;
		// The list order fixes page indices: college fragment at 0, follow at 1 and spread at 2.
		// The tab listeners and the onPageSelected cases rely on these numbers.
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new FriendCircleCollegeFragment());//校园圈
		fragments.add(new FriendCircleFollowFragment());//我的关注
		fragments.add(new FriendCircleSpreadFragment());//传播圈
		MyPagerAdapter mAdapter = new MyPagerAdapter(getSupportFragmentManager(),fragments);
		this.friend_circle_pager.setAdapter(mAdapter);
		this.friend_circle_pager.setCurrentItem(0);
		// The page listener is attached only after setCurrentItem(0), so it never styles the first
		// page. This block sets that state by hand: the first tab gets 0xFF55BB22 text and a
		// visible indicator view, and the others get 0xFF333333 text with their views gone.
		this.friend_circle_college_text.setTextColor(0xFF55BB22);
		this.friend_circle_college_view.setVisibility(View.VISIBLE);
		this.friend_circle_follow_text.setTextColor(0xFF333333);
		this.friend_circle_follow_view.setVisibility(View.GONE);
		this.friend_circle_spread_text.setTextColor(0xFF333333);
		this.friend_circle_spread_view.setVisibility(View.GONE);
		this.friend_circle_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Each case styles exactly one tab as selected and resets the other two. For
				// example, moving to position 1 sets college and spread back to 0xFF333333 with
				// their views gone, and shows the follow view. Any position outside 0 to 2 changes
				// nothing.
				switch (position) {
				case 0:
					FriendsCircleActivity.this.friend_circle_college_text.setTextColor(0xFF55BB22);
					FriendsCircleActivity.this.friend_circle_college_view.setVisibility(View.VISIBLE);
					FriendsCircleActivity.this.friend_circle_follow_text.setTextColor(0xFF333333);
					FriendsCircleActivity.this.friend_circle_follow_view.setVisibility(View.GONE);
					FriendsCircleActivity.this.friend_circle_spread_text.setTextColor(0xFF333333);
					FriendsCircleActivity.this.friend_circle_spread_view.setVisibility(View.GONE);
					break;
				case 1:
					FriendsCircleActivity.this.friend_circle_college_text.setTextColor(0xFF333333);
					FriendsCircleActivity.this.friend_circle_college_view.setVisibility(View.GONE);
					FriendsCircleActivity.this.friend_circle_follow_text.setTextColor(0xFF55BB22);
					FriendsCircleActivity.this.friend_circle_follow_view.setVisibility(View.VISIBLE);
					FriendsCircleActivity.this.friend_circle_spread_text.setTextColor(0xFF333333);
					FriendsCircleActivity.this.friend_circle_spread_view.setVisibility(View.GONE);
					break;
				case 2:
					FriendsCircleActivity.this.friend_circle_college_text.setTextColor(0xFF333333);
					FriendsCircleActivity.this.friend_circle_college_view.setVisibility(View.GONE);
					FriendsCircleActivity.this.friend_circle_follow_text.setTextColor(0xFF333333);
					FriendsCircleActivity.this.friend_circle_follow_view.setVisibility(View.GONE);
					FriendsCircleActivity.this.friend_circle_spread_text.setTextColor(0xFF55BB22);
					FriendsCircleActivity.this.friend_circle_spread_view.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Tab taps only move the pager. The tab restyling then comes from onPageSelected, which
		// runs when the page actually changes.
		this.friend_circle_college_tab.setOnClickListener(new MyOnClickListener(0));
		this.friend_circle_follow_tab.setOnClickListener(new MyOnClickListener(1));
		this.friend_circle_spread_tab.setOnClickListener(new MyOnClickListener(2));
	}
	
	/**
	 * Stores the page index its tab maps to, fixed at construction.
	 */
	private class MyOnClickListener implements View.OnClickListener{
		private int index=0;
		public MyOnClickListener(int i){
			index=i;
		}
		@Override
		public void onClick(View v) {
			FriendsCircleActivity.this.friend_circle_pager.setCurrentItem(index);
		}
	};
	
	/**
	 * Serves pages from the prebuilt list. The same three fragment instances are handed out by
	 * index, and getCount is the list size.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter{
		
		private List<Fragment> fragments;

		public MyPagerAdapter(FragmentManager fm,List<Fragment> fragments) {
			super(fm);
			this.fragments=fragments;
		}
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		@Override
		public Fragment getItem(int position) {
			// Position must lie within the list, 0 to 2 here; a larger index would throw from
			// List.get.
			return fragments.get(position);
		}
		@Override
		public int getCount() {
			return fragments.size();
		}
	}
	/*
	 * 设置翻页是否可滑动
	 */
	public void setFlipable(boolean f){
		// Forwards to the pager so swiping can be switched on or off after onCreate.
		this.friend_circle_pager.setFlipable(f);
	}
	/*
	 * 按返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the send panel is open, back closes it and consumes the event instead of finishing
		// the activity. Other keys, and back with the panel closed, fall through to the default
		// handling.
		if(send_layout_show==true){
			if (keyCode == KeyEvent.KEYCODE_BACK ) {
				this.friend_circle_send_layout.setVisibility(View.GONE);
				send_layout_show=false;
				return true;
			} 
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	
}
