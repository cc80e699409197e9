/*
 * Splits its height into equal bands, one for each entry of b, and draws each letter centred in
 * its band, with the band in choose highlighted. A touch maps its y to a band index. A new valid
 * index updates choose, the listener and the dialog text; lifting or cancelling clears choose and
 * hides the dialog. Every touch redraws the view and is consumed.
 */
package com.bridaren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bridaren.R;

/**
 * A vertical A-Z and # index. Touching or sliding over it reports the letter under the finger and
 * shows it in the given TextView until the finger lifts.
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] b = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private int choose = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextView mTextDialog;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(getResources().getDimension(R.dimen.sidebar_text_size));
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float singleHeight = getHeight() / (float) b.length;
		for (int i = 0; i < b.length; i++) {
			paint.setColor(i == choose ? Color.rgb(0x33, 0x66, 0xcc) : Color.GRAY);
			float x = (getWidth() - paint.measureText(b[i])) / 2;
			// The baseline sits half a text size below the band centre, which roughly centres the
			// glyph. For example, at 540 px tall each band is 20 px, and band 1's baseline is 20 +
			// (20 + size) / 2.
			float y = singleHeight * i + (singleHeight + paint.getTextSize()) / 2;
			canvas.drawText(b[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// At 540 px tall, y 95 gives 95 / 540 * 27 = 4.75, which is index 4 (E). A y past the
		// bottom gives 27 or more and is ignored below. The cast truncates toward zero, so a
		// slightly negative y still maps to A.
		int c = (int) (event.getY() / getHeight() * b.length);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
		} else if (c != choose && c >= 0 && c < b.length) {
			choose = c;
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(b[c]);
			}
			if (mTextDialog != null) {
				mTextDialog.setText(b[c]);
				mTextDialog.setVisibility(View.VISIBLE);
			}
		}
		invalidate();
		// Returning true keeps the move and up events of the gesture coming to this view.
		return true;
	}
}
