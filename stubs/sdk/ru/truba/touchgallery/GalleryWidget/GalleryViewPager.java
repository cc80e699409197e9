package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** Replacement for TouchGallery's pager: a ViewPager of full images that reports a tap on a page. */
public class GalleryViewPager extends ViewPager {

	public interface OnItemClickListener {
		void onItemClicked(View view, int position);
	}

	OnItemClickListener mOnItemClickListener;

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}
}
