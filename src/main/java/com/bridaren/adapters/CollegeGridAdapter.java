/*
 * Grid adapter that inflates a cell per map and sets its drawable and title. It forces the icon
 * height from Utils.grid_image_height when that value is positive.
 */
package com.bridaren.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridaren.R;
import com.bridaren.common.Utils;

import java.util.List;
import java.util.Map;

/**
 * Cells of the home grid: maps with "imageResId" (a drawable) and "title". The icon takes the
 * height CollegeFragment works out into Utils.grid_image_height, when it has.
 */
public class CollegeGridAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> data;

	public CollegeGridAdapter(Context context, List<Map<String, Object>> data) {
		this.context = context;
		// Kept by reference, so changes to the caller's list show after a notify.
		this.data = data;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_item, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.grid_item_image);
		// At 0 or below the layout's own height is left; a recycled cell keeps any height set
		// earlier.
		if (Utils.grid_image_height > 0) {
			image.getLayoutParams().height = Utils.grid_image_height;
		}
		// imageResId must hold an Integer, or the cast fails.
		image.setImageResource((Integer) data.get(position).get("imageResId"));
		((TextView) convertView.findViewById(R.id.grid_item_text)).setText(data.get(position).get("title") + "");
		return convertView;
	}
}
