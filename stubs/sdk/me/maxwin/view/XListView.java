package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Replacement for the Maxwin XListView: a ListView whose header, pulled down at the top, asks its
 * listener to refresh, and whose footer, tapped or pulled up at the bottom, asks it to load more.
 * Header and footer are built in code.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private final TextView mHeader;
	private final TextView mFooter;
	private final int mTrigger;
	private boolean mPullLoading;
	private boolean mRefreshing;
	private boolean mLoading;
	private float mLastY = -1;
	private float mPulledUp;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTrigger = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeader = row(context);
		mHeader.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(wrap(context, mHeader), null, false);
		mFooter = row(context);
		mFooter.setText("查看更多");
		mFooter.setMinHeight(mTrigger * 2 / 3);
		mFooter.setVisibility(GONE);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(wrap(context, mFooter), null, false);
	}

	private static TextView row(Context context) {
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		return text;
	}

	private static View wrap(Context context, View child) {
		LinearLayout box = new LinearLayout(context);
		box.addView(child, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return box;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoading = enable;
		mFooter.setVisibility(enable ? VISIBLE : GONE);
	}

	/**
	 * The header drops to zero height at once here, also when a pull is released short of the
	 * trigger, while the Maxwin XListView scrolls it back with a Scroller animation.
	 */
	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooter.setText("查看更多");
	}

	private int headerHeight() {
		return mHeader.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		mHeader.getLayoutParams().height = Math.max(height, 0);
		mHeader.setText(height >= mTrigger ? "松开刷新数据" : "下拉刷新");
		mHeader.requestLayout();
	}

	private void startLoadMore() {
		if (!mPullLoading || mLoading) {
			return;
		}
		mLoading = true;
		mFooter.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPulledUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (!mRefreshing && getFirstVisiblePosition() == 0 && (headerHeight() > 0 || dy > 0)) {
				setHeaderHeight(headerHeight() + (int) (dy / 2));
				setSelection(0);
			} else if (getLastVisiblePosition() == getCount() - 1 && dy < 0) {
				// The footer only counts the pull-up distance here and stays in place, while the
				// Maxwin list raises it with a growing bottom margin and shows a release hint.
				mPulledUp -= dy;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (!mRefreshing && headerHeight() >= mTrigger) {
				mRefreshing = true;
				setHeaderHeight(mTrigger);
				mHeader.setText("正在刷新...");
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (!mRefreshing) {
				setHeaderHeight(0);
			}
			if (mPulledUp >= mTrigger) {
				startLoadMore();
			}
			mPulledUp = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
