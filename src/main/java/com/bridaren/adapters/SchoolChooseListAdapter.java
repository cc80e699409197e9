/*
 * Feeds a list view from a list of string maps and shows two kinds of row. A map holding "area"
 * becomes a header row (type 0), and a map holding only "name" becomes a school row (type 1). Each
 * getView call inflates a fresh layout for the row's type. school_id is only stored and returned
 * through its accessors.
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

public class SchoolChooseListAdapter extends BaseAdapter {
	private List<Map<String, String>> data;
	private Context content;

	private String school_id;

	public String getSchool_id() {
		return school_id;
	}

	public void setSchool_id(String school_id) {
		this.school_id = school_id;
	}

	public SchoolChooseListAdapter(Context content, List<Map<String, String>> data) {
		this.content = content;
		this.data = data;

	}

	public int getCount() {
		return data.size();
	}

	/**
	 * "area" wins when both keys are present, and a map with neither key also falls to type 0. For
	 * example, {"area":"North","name":"X"} gives 0 and {"name":"X"} gives 1.
	 */
	public int getItemViewType(int position) {
		return data.get(position).containsKey("area") ? 0 : data.get(position)
				.containsKey("name") ? 1 : 0;
	}

	/**
	 * This must match the number of distinct values getItemViewType returns (0 and 1), because the
	 * list view sizes its view-recycling pools from this count.
	 */
	public int getViewTypeCount() {
		return 2;
	}

	public Object getItem(int pos) {
		return data.get(pos);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * convertView is overwritten on every call, so a recycled view of the other type can never be
	 * shown with the wrong layout.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);
		if (data == null) {
			System.out.println("List<Map>  is null");
			ListBItemView bListItemView = new ListBItemView();
			convertView = LayoutInflater.from(content).inflate(R.layout.school_list_item, null);
		}
		switch (type) {
		case 0:
			ListAItemView aListItemView = new ListAItemView();
			convertView = LayoutInflater.from(content).inflate(R.layout.school_list_type_item, null);
			aListItemView.area = (TextView) convertView.findViewById(R.id.school_list_type_text);
			aListItemView.area.setText(data.get(position).get("area"));
			
			aListItemView.line = convertView.findViewById(R.id.line);
			// On Android, setting even a null click listener marks the view clickable, so a header
			// row takes the touch itself and the list's item-click handling does not fire for it.
			convertView.setOnClickListener(null);
			break;
		case 1:
			ListBItemView bListItemView = new ListBItemView();
			convertView = LayoutInflater.from(content).inflate(R.layout.school_list_item, null);
			bListItemView.school = (TextView) convertView.findViewById(R.id.school_list_item_text);
			bListItemView.school.setText(data.get(position).get("name"));
			break;
		}
		
		return convertView;
	}

	/**
	 * These holders are filled inside a single getView call and are not kept after it returns.
	 */
	public final class ListAItemView {
		public TextView area;

		public View line;

	}

	public final class ListBItemView {
		public TextView school;
		public TextView school_id;
	}

}
