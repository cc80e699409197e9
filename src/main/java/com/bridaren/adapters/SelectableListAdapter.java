/*
 * Shows strings in the platform's one-line list item and paints the row at selectedIndex with the
 * area8_selected colour. setSelectedIndex moves the mark and redraws.
 */
package com.bridaren.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridaren.R;

import java.util.List;

/** A list of names with one of them highlighted (the first until setSelectedIndex). */
public class SelectableListAdapter extends BaseAdapter {
	private Context context;
	private List<String> mData;
	private int selectedIndex = 0;

	public SelectableListAdapter(Context context, List<String> mData) {
		this.context = context;
		this.mData = mData;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		notifyDataSetChanged();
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
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		// The root of simple_list_item_1 is a TextView, so convertView can be cast directly.
		TextView text = (TextView) convertView;
		text.setText(mData.get(position));
		// Colour 0 is fully transparent, which clears the mark on recycled rows. An index outside
		// the list, such as -1, leaves no row marked.
		text.setBackgroundColor(position == selectedIndex
				? context.getResources().getColor(R.color.area8_selected) : 0);
		return convertView;
	}
}
