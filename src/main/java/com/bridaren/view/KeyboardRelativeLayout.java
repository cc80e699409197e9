package com.bridaren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that tells when the soft keyboard shows (state 1) or hides (state 0), seen as
 * the layout losing or regaining more than a quarter of its tallest height.
 */
public class KeyboardRelativeLayout extends RelativeLayout {

	public interface OnKeyboardStateChangedListener {
		void onChanged(int state);
	}

	private OnKeyboardStateChangedListener listener;
	private int maxHeight;
	private int state = 0;

	public KeyboardRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardStateChangedListener(OnKeyboardStateChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		maxHeight = Math.max(maxHeight, h);
		int newState = h < maxHeight * 3 / 4 ? 1 : 0;
		if (newState != state) {
			state = newState;
			if (listener != null) {
				listener.onChanged(state);
			}
		}
	}
}
