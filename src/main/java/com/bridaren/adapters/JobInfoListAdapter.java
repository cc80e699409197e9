/*
 * Binds recruitment news maps to job_info_list_item rows, filling title, source, date and read
 * count from each map by key. The list is kept by reference, so changes to it appear after
 * notifyDataSetChanged.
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
import java.util.Map;

/**
 * Recruitment news rows: maps with "title", "source", "date" and "read_number".
 */
public class JobInfoListAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> data;

	public JobInfoListAdapter(Context context, List<Map<String, Object>> data) {
		this.context = context;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.job_info_list_item, null);
		}
		// Concatenation with an empty string turns each value into text, so numbers print as
		// digits and a missing key prints null. All four fields are rewritten on each bind, so
		// recycled rows hold no stale text.
		Map<String, Object> row = data.get(position);
		((TextView) convertView.findViewById(R.id.job_info_item_title)).setText(row.get("title") + "");
		((TextView) convertView.findViewById(R.id.job_info_item_source)).setText(row.get("source") + "");
		((TextView) convertView.findViewById(R.id.job_info_item_date)).setText(row.get("date") + "");
		((TextView) convertView.findViewById(R.id.job_info_item_read_number)).setText(row.get("read_number") + "");
		return convertView;
	}
}
