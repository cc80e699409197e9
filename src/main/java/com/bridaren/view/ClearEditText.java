/*
 * Shows the clear icon in the right compound-drawable slot only while the field is focused and
 * non-empty, and checks this again on every focus change and text change. The left, top and bottom
 * drawables are passed through unchanged each time.
 */
package com.bridaren.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText that shows a clear icon at its right end while it has focus and text; tapping the
 * icon empties it. The icon is the layout's drawableRight, or the platform's clear icon.
 */
public class ClearEditText extends EditText {

	private Drawable mClearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		}
		// setCompoundDrawables uses the bounds exactly as set, so the icon needs bounds of its
		// intrinsic size before it is shown.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		setClearIconVisible(hasFocus() && length() > 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A release counts as a tap on the icon when its x falls between the start of the right
		// drawable area (width minus total right padding) and the plain right padding. This check
		// runs only while the icon is showing.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()
				&& event.getX() < getWidth() - getPaddingRight()) {
			// Clearing fires onTextChanged with empty text, which hides the icon again.
			setText("");
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setClearIconVisible(focused && length() > 0);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		setClearIconVisible(hasFocus() && text.length() > 0);
	}

	private void setClearIconVisible(boolean visible) {
		// TextView's constructor can call onTextChanged before mClearDrawable is assigned, so this
		// guard handles that first call.
		if (mClearDrawable == null) {
			return;
		}
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawables(d[0], d[1], visible ? mClearDrawable : null, d[3]);
	}
}
