package com.bridaren.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off; pages can still be changed with setCurrentItem.
 */
public class FlipSettableViewPager extends ViewPager {

	private boolean flipable = true;

	public FlipSettableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFlipable(boolean flipable) {
		this.flipable = flipable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return flipable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return flipable && super.onTouchEvent(ev);
	}
}
