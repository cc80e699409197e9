/*
 * Lists majors by name in major_list_item rows. getItem returns the whole map, including majorId,
 * so a click handler can read the id of the chosen row.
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
 * Rows are maps with "majorName" and "majorId"; a row shows the major's name.
 */
public class MajorChooseListAdapter extends BaseAdapter {
	private List<Map<String, String>> data;
	private Context content;

	public MajorChooseListAdapter(Context content, List<Map<String, String>> data) {
		this.content = content;
		this.data = data;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int pos) {
		return data.get(pos);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(content).inflate(R.layout.major_list_item, null);
		}
		TextView major = (TextView) convertView.findViewById(R.id.major_list_item_text);
		// setText gets the raw map value, and a row without majorName gets null, which a TextView
		// shows as empty text.
		major.setText(data.get(position).get("majorName"));
		return convertView;
	}
}
