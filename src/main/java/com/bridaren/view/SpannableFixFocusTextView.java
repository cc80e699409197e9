package com.bridaren.view;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView for list rows whose clickable spans work without taking the row's focus or clicks:
 * the row does not count it as focusable, and it keeps only the touches that hit a span.
 */
public class SpannableFixFocusTextView extends TextView {

	private boolean linkHit;

	public SpannableFixFocusTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** A link movement method makes the view focusable; the row must still take the clicks. */
	@Override
	public boolean hasExplicitFocusable() {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		linkHit = false;
		super.onTouchEvent(event);
		return linkHit;
	}

	/** Handles touches on clickable spans only, and lets every other touch go to the row. */
	public static class LocalLinkMovementMethod extends LinkMovementMethod {

		private static LocalLinkMovementMethod sInstance;
		private static LocalLinkMovementMethod sInstance2;

		public static MovementMethod getInstance() {
			if (sInstance == null) {
				sInstance = new LocalLinkMovementMethod();
			}
			return sInstance;
		}

		public static MovementMethod getInstance_2() {
			if (sInstance2 == null) {
				sInstance2 = new LocalLinkMovementMethod();
			}
			return sInstance2;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
				int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
				Layout layout = widget.getLayout();
				int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
				ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
				if (link.length != 0) {
					if (action == MotionEvent.ACTION_UP) {
						link[0].onClick(widget);
					} else {
						Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
					}
					if (widget instanceof SpannableFixFocusTextView) {
						((SpannableFixFocusTextView) widget).linkHit = true;
					}
					return true;
				}
				Selection.removeSelection(buffer);
			}
			return false;
		}
	}
}
