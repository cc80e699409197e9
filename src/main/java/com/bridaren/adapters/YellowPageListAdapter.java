/*
 * Lists yellow page entries by name and number, and each row's dial button opens the system dialer
 * with that number. updateListAdapter swaps in a new list and redraws.
 */
package com.bridaren.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridaren.R;

import java.util.List;
import java.util.Map;

/** Yellow page entries (keys name and tel); the dial button opens the dialer with the number. */
public class YellowPageListAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> mData;

	public YellowPageListAdapter(Context context, List<Map<String, Object>> mData) {
		this.context = context;
		this.mData = mData;
	}

	public void updateListAdapter(List<Map<String, Object>> mData) {
		this.mData = mData;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.yellow_page_item, null);
		// Final so the click listener below can capture it. A new listener is set on each bind, so
		// a recycled row dials its current number.
		final String tel = (String) mData.get(position).get("tel");
		((TextView) convertView.findViewById(R.id.yellow_page_item_name)).setText((String) mData.get(position).get("name"));
		((TextView) convertView.findViewById(R.id.yellow_page_item_tel)).setText(tel);
		convertView.findViewById(R.id.yellow_page_item_dial).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in and places no call;
				// for tel 12345 the URI is tel:12345.
				context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
			}
		});
		return convertView;
	}
}
