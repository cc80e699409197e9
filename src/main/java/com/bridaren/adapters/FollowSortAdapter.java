/*
 * Binds followed-user rows on top of SortAdapter, which holds the list and the section lookup. A
 * letter header shows only on the first row of each letter. Each row's button stores its position
 * in choosed_position before calling the listener, which then reads it back through
 * getChoosed_position.
 */
package com.bridaren.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridaren.R;
import com.bridaren.common.SortModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The followed users, sorted as in SortAdapter, with school and major. Each row's button records
 * its position (getChoosed_position) and tells the listener.
 */
public class FollowSortAdapter extends SortAdapter {
	/**
	 * Carries no arguments; the receiver learns which row was pressed from getChoosed_position.
	 */
	public interface OnAdapterButtonClickListener {
		void onAdapterButtonClick();
	}

	private Context mContext;
	/**
	 * -1 until any row's button is pressed, then the last pressed position.
	 */
	private int choosed_position = -1;
	private OnAdapterButtonClickListener listener;
	/**
	 * Loading, empty and failed avatars all show default_head; results are cached in memory and on
	 * disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_head)
			.showImageForEmptyUri(R.drawable.default_head)
			.showImageOnFail(R.drawable.default_head)
			.cacheInMemory(true).cacheOnDisk(true).build();

	public FollowSortAdapter(Context mContext, List<SortModel> list) {
		super(mContext, list);
		this.mContext = mContext;
	}

	public int getChoosed_position() {
		return choosed_position;
	}

	public void setOnAdapterButtonClickListener(OnAdapterButtonClickListener listener) {
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.follow_sort_item, null);
		SortModel model = getItem(position);
		TextView catalog = (TextView) convertView.findViewById(R.id.follow_sort_item_catalog);
		// The header shows only when this row is the position returned for its first sort letter;
		// an empty sort string makes charAt throw.
		if (position == getPositionForSection(model.getSortLetters().charAt(0))) {
			catalog.setVisibility(View.VISIBLE);
			catalog.setText(model.getSortLetters());
		} else {
			catalog.setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.follow_sort_item_name)).setText(model.getName());
		((TextView) convertView.findViewById(R.id.follow_sort_item_school)).setText(model.getSchool());
		((TextView) convertView.findViewById(R.id.follow_sort_item_major)).setText(model.getMajor());
		ImageLoader.getInstance().displayImage(model.getImageResourcesPath(),
				(ImageView) convertView.findViewById(R.id.follow_sort_item_head), options);
		// 0女1男, as in SortAdapter.
		((ImageView) convertView.findViewById(R.id.follow_sort_item_sex))
				.setImageResource(model.getSex() == 0 ? R.drawable.female : R.drawable.male);
		// The listener is reset on every bind, so a recycled view reports its current position.
		convertView.findViewById(R.id.follow_sort_item_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored before the callback so the listener reads the new value.
				choosed_position = position;
				if (listener != null)
					listener.onAdapterButtonClick();
			}
		});
		return convertView;
	}
}
