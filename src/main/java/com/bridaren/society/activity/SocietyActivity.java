package com.bridaren.society.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridaren.R;
import com.bridaren.society.fragment.ActivityListFrg1;

/**
 * 社团活动: one club's activities (extra "mid"), in the activity square's list, rows and detail
 * screens.
 */
public class SocietyActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.society_layout_society_activity);
		LinearLayout headBar = (LinearLayout) findViewById(R.id.linearlayout_headbar);
		((TextView) headBar.findViewById(R.id.text_title)).setText("社团活动");
		headBar.findViewById(R.id.button_goback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.tab, new ClubActivityList()).commit();
		}
	}

	/** The activity square of the club in the extra "mid". */
	public static class ClubActivityList extends ActivityListFrg1 {
		@Override
		protected String sort() {
			return super.sort() + "&mid=" + getActivity().getIntent().getStringExtra("mid");
		}
	}
}
