/*
 * Tracks a drag that starts while both the caller-reported first row and the list's own first
 * visible position are 0. The drag distance is divided by RATIO and reveals the header by growing
 * its top padding up from -headHeight. While dragging, the state moves between DONE,
 * PULL_TO_REFRESH and RELEASE_TO_REFRESH. Releasing in RELEASE_TO_REFRESH enters REFRESHING and
 * calls the listener; releasing earlier snaps back to DONE. changeHeaderViewByState is the single
 * place that sets the tip text, spinner and padding for each state.
 */
package com.bridaren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridaren.R;

/**
 * A ListView that refreshes when pulled down from its top. Its pull header is row 0, so the
 * caller's items start at position 1. Pulling works only once a listener is set; the caller ends
 * the refresh with onRefreshComplete.
 */
public class MyListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int RATIO = 3;
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private View headView;
	private TextView tipsTextview;
	private ProgressBar progressBar;
	private int headHeight;
	private int startY;
	private boolean isRecored;
	private int state = DONE;
	private int firstItemIndex;
	private OnRefreshListener refreshListener;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.head, null);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		// Measuring with UNSPECIFIED specs gives the header's natural height before any layout.
		// headHeight is both the padding that hides the header and the pull distance that arms a
		// refresh.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		// The header is not selectable, so taps on it are not item clicks. The initial DONE state
		// hides it with a top padding of -headHeight.
		addHeaderView(headView, null, false);
		changeHeaderViewByState();
	}

	/** The caller's scroll listener reports the first visible row here. */
	public void setFirstItemIndex(int firstItemIndex) {
		this.firstItemIndex = firstItemIndex;
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void onRefreshComplete() {
		state = DONE;
		changeHeaderViewByState();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshListener != null) {
			boolean atTop = firstItemIndex == 0 && getFirstVisiblePosition() == 0;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (atTop) {
					isRecored = true;
					startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				// A drag that began lower in the list starts recording when it reaches the top,
				// and startY is taken at that moment.
				if (!isRecored && atTop) {
					isRecored = true;
					startY = tempY;
				}
				// Moves change nothing while a refresh runs; only onRefreshComplete leaves
				// REFRESHING.
				if (isRecored && state != REFRESHING) {
					// With RATIO 3 and a 60 px header, a 90 px drag gives pulled 30, which is
					// PULL_TO_REFRESH. A 180 px drag gives 60, which reaches RELEASE_TO_REFRESH.
					// Moving back above startY gives DONE.
					int pulled = (tempY - startY) / RATIO;
					int newState = pulled <= 0 ? DONE
							: pulled >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					if (newState != state) {
						state = newState;
						changeHeaderViewByState();
					}
					if (state != DONE) {
						// A top padding of pulled - headHeight shows pulled pixels of the header.
						// setSelection(0) keeps the list at its top during the drag.
						headView.setPadding(0, pulled - headHeight, 0, 0);
						setSelection(0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					refreshListener.onRefresh();
				} else if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				}
				isRecored = false;
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case PULL_TO_REFRESH:
			tipsTextview.setText(R.string.pull_to_refresh);
			progressBar.setVisibility(View.GONE);
			break;
		case RELEASE_TO_REFRESH:
			tipsTextview.setText(R.string.release_to_refresh);
			progressBar.setVisibility(View.GONE);
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			tipsTextview.setText(R.string.refreshing);
			progressBar.setVisibility(View.VISIBLE);
			break;
		default:
			headView.setPadding(0, -headHeight, 0, 0);
			break;
		}
	}
}
