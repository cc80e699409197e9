/*
 * Social tab with four image buttons; each one opens a different activity through the single
 * onClick switch. onCreateView inflates the layout and keeps the host activity as context.
 * onActivityCreated runs after that, so mainView exists when the buttons are looked up. Page
 * analytics for "MainScreen" start on resume and end on pause.
 */
package com.bridaren;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.bridaren.campus.activity.CampusMain;
import com.umeng.analytics.MobclickAgent;

public class SocialFragment extends ParentFragment implements View.OnClickListener {

	private View mainView;
	private Context context;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// These lookups depend on mainView, which onCreateView set just before.
		ImageButton xyxx = (ImageButton) mainView.findViewById(R.id.social_xyxx);
		ImageButton ahzyd = (ImageButton) mainView.findViewById(R.id.social_ahzyd);
		ImageButton yixu = (ImageButton) mainView.findViewById(R.id.social_yixu);
		ImageButton suhdong = (ImageButton) mainView.findViewById(R.id.social_suhdong); // 树洞
		xyxx.setOnClickListener(this);
		ahzyd.setOnClickListener(this);
		yixu.setOnClickListener(this);
		suhdong.setOnClickListener(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState, getActivity());

		// Kept as the host activity and used as the context for every Intent that onClick builds.
		context = getActivity();
		mainView = inflater.inflate(R.layout.fragment_social, null);
		
		return mainView;
	}

	@Override
	public void onClick(View v) {
		// Ids outside the four buttons are ignored, and each click starts exactly one activity.
		switch (v.getId()) {
		case R.id.social_xyxx:
			startActivity(new Intent(context, FriendsCircleActivity.class));
			break;
		case R.id.social_ahzyd:
			startActivity(new Intent(context, CampusMain.class));
			break;
		case R.id.social_yixu:
			startActivity(new Intent(context, YiXuActivity.class));
			break;
		case R.id.social_suhdong:
			startActivity(new Intent(context, ShuDongActivity.class));
			break;
		default:
			break;
		}
	}
}
