/*
 * Binds notice maps to message_list_item_new rows. Each row gets a thumbnail loaded by the shared
 * ImageLoader from a URL, the title, the sender name, a send date formatted by
 * TimeDate.friendly_time, and an unread dot. The adapter keeps its own copy of the rows, replaced
 * through setData.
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
import com.bridaren.contextmessage.TimeDate;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Notice rows: maps with "thumbImage" (a URL), "title", "inforUserName", "sendDate" and "isRead"
 * ("0" shows the unread dot).
 */
public class MessageListAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

	public MessageListAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<Map<String, Object>> data) {
		// Copying the list means later changes to the caller's list are not seen. No
		// notifyDataSetChanged is called here, so the list redraws only when that is done
		// separately.
		this.data = new ArrayList<Map<String, Object>>(data);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.message_list_item_new, null);
		}
		Map<String, Object> row = data.get(position);
		// Each toString below needs its key to be present: a null thumbImage, title, inforUserName
		// or sendDate throws a NullPointerException.
		ImageLoader.getInstance().displayImage(row.get("thumbImage").toString(),
				(ImageView) convertView.findViewById(R.id.message_list_item_image));
		((TextView) convertView.findViewById(R.id.message_list_item_title)).setText(row.get("title").toString());
		((TextView) convertView.findViewById(R.id.message_list_item_from)).setText(row.get("inforUserName").toString());
		((TextView) convertView.findViewById(R.id.message_list_item_time))
				.setText(new TimeDate().friendly_time(row.get("sendDate").toString()));
		// Calling equals on the literal keeps this null-safe. Only the String "0" shows the dot,
		// so an Integer 0 would hide it.
		convertView.findViewById(R.id.message_list_item_unread)
				.setVisibility("0".equals(row.get("isRead")) ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
