/*
 * Shows a screen whose header back button closes it and whose two panels each open another
 * activity. onCreate inflates the layout and then initViews looks up the views and attaches
 * listeners. The activity itself handles clicks on both panels and picks the target by view id.
 */
package com.bridaren.financialschool.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridaren.R;

public class FinancialSchool extends Activity implements OnClickListener {
	private ImageButton mGoback;
	private TextView mTitle;
	private LinearLayout apply, query, mHeadBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews runs, because findViewById only finds views in
		// the inflated content.
		setContentView(R.layout.financial_credit_inquire);

		initViews();
	}

	private void initViews() {
		apply = (LinearLayout) findViewById(R.id.apply);
		query = (LinearLayout) findViewById(R.id.query);
		mHeadBar = (LinearLayout) findViewById(R.id.linearlayout_headbar);
		// The title and back button are searched for inside the header bar, not in the whole
		// layout.
		mTitle = (TextView) mHeadBar.findViewById(R.id.text_title);
		mGoback = (ImageButton) mHeadBar.findViewById(R.id.button_goback);
		mTitle.setText("学分查询");
		mGoback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		apply.setOnClickListener(this);
		query.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A click from any view other than the two panels goes to default and does nothing.
		switch (v.getId()) {
		case R.id.apply:
			startActivity(new Intent(FinancialSchool.this,
					FinancialSchoolApply.class));
			break;
		case R.id.query:
			startActivity(new Intent(FinancialSchool.this,
					FinancialSchoolQuery.class));
			break;
		default:
			break;
		}
	}

}
