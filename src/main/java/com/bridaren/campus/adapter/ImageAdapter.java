/*
 * Supplies square thumbnails of local image paths to a grid, building each cell in code instead of
 * inflating a layout.
 */
package com.bridaren.campus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bridaren.campus.activity.Add;
import com.bridaren.society.utils.ImageViewUtils;

import java.util.ArrayList;

/**
 * Thumbnails of the image files chosen for a new post, by path.
 */
public class ImageAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> paths = new ArrayList<String>();
	private ImageViewUtils imageViewUtils = new ImageViewUtils();

	public ImageAdapter(Context context, Add add) {
		this.context = context;
	}

	/**
	 * The list is stored by reference and nothing is notified, so the grid redraws only after
	 * notifyDataSetChanged.
	 */
	public void update(ArrayList<String> paths) {
		this.paths = paths;
	}

	public String get_uri(int position) {
		return paths.get(position);
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = (ImageView) convertView;
		if (view == null) {
			// 80 density-independent pixels converted to pixels: at a density of 2.0 the side is
			// 160.
			int side = (int) (80 * context.getResources().getDisplayMetrics().density);
			view = new ImageView(context);
			view.setLayoutParams(new AbsListView.LayoutParams(side, side));
			// CENTER_CROP fills the square and trims the overflow of non-square pictures.
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		imageViewUtils.displayImage(context, "file://" + paths.get(position), view);
		return view;
	}
}
