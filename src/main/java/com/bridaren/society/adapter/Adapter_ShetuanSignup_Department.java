/*
 * Shows the department cells of the club sign-up grid, one map per cell. Its "checked" value picks
 * both the selected state and the colours, and this adapter never changes that value itself.
 */
package com.bridaren.society.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import com.bridaren.R;

/** The departments of the club sign-up grid: keys "text", "id" and "checked" ("true" shows it chosen). */
public class Adapter_ShetuanSignup_Department extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, String>> mList;

	public Adapter_ShetuanSignup_Department(Context context, ArrayList<HashMap<String, String>> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row layout's root must be a TextView, because both recycled and new views are cast
		// to one.
		TextView text = convertView != null ? (TextView) convertView
				: (TextView) mInflater.inflate(R.layout.society_item_shetuan_signup, parent, false);
		// Only the exact string "true" counts as chosen; null, "false" and "TRUE" all show the
		// cell as not chosen.
		boolean checked = "true".equals(mList.get(position).get("checked"));
		text.setText(mList.get(position).get("text"));
		// The selected state and the explicit colours are set together on every bind, so a
		// recycled cell always matches its row: checked gives white text on #0A98EE, otherwise
		// #333333 on #EEEEEE.
		text.setSelected(checked);
		text.setBackgroundColor(Color.parseColor(checked ? "#0A98EE" : "#EEEEEE"));
		text.setTextColor(Color.parseColor(checked ? "#FFFFFF" : "#333333"));
		return text;
	}
}
