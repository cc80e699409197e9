/*
 * Fills a grid of the user's organizations; each cell shows an image loaded from headImage by the
 * shared ImageLoader, with orgName below it.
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/** The cells of "my organizations": "headImage" (a full URL) and "orgName". */
public class OrgnizationGridAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> mData;

	public OrgnizationGridAdapter(Context context, List<Map<String, Object>> data) {
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with the parent and false lets the cell take its layout parameters from
			// the grid without being attached to it here.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.organizaton_grid_item, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.organization_grid_image);
		// The placeholder is set before the load starts, so a recycled cell does not keep showing
		// another organization's picture while the new one loads.
		image.setImageResource(R.drawable.default_image);
		ImageLoader.getInstance().displayImage((String) mData.get(position).get("headImage"), image);
		((TextView) convertView.findViewById(R.id.organization_grid_name)).setText((String) mData.get(position).get("orgName"));
		return convertView;
	}
}
