/*
 * Shows a list of labels, each with a check box whose state lives in checkedList rather than in
 * the view, so recycled rows show the right mark. The constructor fills the flag list with one
 * false per label. setAllChecked and setFirstItemChecked change the flags from outside, and
 * getCheckedList hands the list out for reading.
 */
package com.bridaren.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bridaren.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of labels with a check box each; the checks are kept in a list indexed like the labels.
 */
public class JobFilterListAdapter extends BaseAdapter {
	private Context context;
	private List<String> data;
	private List<Boolean> checkedList = new ArrayList<Boolean>();

	public JobFilterListAdapter(Context context, List<String> data) {
		this.context = context;
		this.data = data;
		for (int i = 0; i < data.size(); i++) {
			checkedList.add(false);
		}
	}

	public List<Boolean> getCheckedList() {
		return checkedList;
	}

	public void setAllChecked(boolean checked) {
		for (int i = 0; i < checkedList.size(); i++) {
			checkedList.set(i, checked);
		}
		notifyDataSetChanged();
	}

	public void setFirstItemChecked(boolean checked) {
		// Only the flag changes here, with no notifyDataSetChanged, so a visible box keeps its
		// look until its row is bound again.
		checkedList.set(0, checked);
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.job_filter_list_item, null);
		}
		((TextView) convertView.findViewById(R.id.job_filter_item_text)).setText(data.get(position));
		CheckBox check = (CheckBox) convertView.findViewById(R.id.job_filter_item_check);
		// The listener is removed before setChecked. Otherwise, binding a recycled row would fire
		// the old listener and write into the flag of the position that view showed before.
		check.setOnCheckedChangeListener(null);
		check.setChecked(checkedList.get(position));
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				checkedList.set(position, isChecked);
			}
		});
		return convertView;
	}
}
