package com.bridaren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that takes the full height of its items, so that it can sit inside a ScrollView.
 */
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The grid shows all its items at once, so it has no top to track. */
	public void setFirstItemIndex(int firstItemIndex) {
	}

	/** Measures again for the items that the refresh brought. */
	public void onRefreshComplete() {
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
