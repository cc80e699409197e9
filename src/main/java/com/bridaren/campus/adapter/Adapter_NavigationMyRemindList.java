/*
 * Fills a numbered reminder list, one row per map holding name, date, location and serial number
 * strings. getView inflates a row only when none is recycled and caches its five text views in a
 * ViewHolder through the row tag. It rebinds all five on every call, so a recycled row shows only
 * the current item's text.
 */
package com.bridaren.campus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridaren.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Adapter_NavigationMyRemindList extends BaseAdapter {
	@SuppressWarnings("unused")
	private static final String HeadTag = "Adapter";
	@SuppressWarnings("unused")
	private static final String BodyTag = "<NavigationMyRemind>";
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, String>> mList;
	
	@SuppressWarnings("unused")
	private Context mContext;

	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	private Adapter_NavigationMyRemindList() {
	}

	public Adapter_NavigationMyRemindList(Context context,
			ArrayList<HashMap<String, String>> list) {
		// The list is kept by reference, not copied, so later changes to it appear after the
		// adapter is notified.
		mList = list;
		mInflater = LayoutInflater.from(context);
		mContext = context;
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
		getItemViewType(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.navigation_item_myremind,
					null);
			holder.text_order = (TextView)convertView.findViewById(R.id.text_order);
			holder.text_name = (TextView)convertView.findViewById(R.id.text_name);
			holder.text_date = (TextView)convertView.findViewById(R.id.text_date);
			holder.text_location = (TextView)convertView.findViewById(R.id.text_location);
			holder.text_serial = (TextView)convertView.findViewById(R.id.text_serialnumber);
		
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The order column is the 1-based position: position 0 shows "1" and position 4 shows "5".
		// The numbering follows list order, not any value in the map.
		holder.text_order.setText((position+1)+"");
		// A missing key yields null, which TextView.setText shows as empty text.
		holder.text_name.setText(mList.get(position).get("name"));
		holder.text_date.setText(mList.get(position).get("date"));
		holder.text_location.setText(mList.get(position).get("location"));
		holder.text_serial.setText(mList.get(position).get("serialnumber"));
		return convertView;
	}

	class ViewHolder {
		TextView text_order;
		TextView text_name;
		TextView text_date;
		TextView text_location;
		TextView text_serial;
	}

}
