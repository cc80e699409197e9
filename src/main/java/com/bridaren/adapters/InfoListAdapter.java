/*
 * List adapter for news rows: six text views are filled from their keys in a loop, and the image
 * view shows only when info_image holds a URL.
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

/**
 * News rows: maps with "info_image" (a URL, or "" for none), "info_title", "info_abstract",
 * "info_author", "info_date", "info_read_number" and "info_comment_number".
 */
public class InfoListAdapter extends BaseAdapter {
	/**
	 * Parallel to TEXT_KEYS: the view at index i shows the value at key i.
	 */
	private static final int[] TEXT_IDS = { R.id.info_title, R.id.info_abstract, R.id.info_author,
			R.id.info_date, R.id.info_read_number, R.id.info_comment_number };
	private static final String[] TEXT_KEYS = { "info_title", "info_abstract", "info_author",
			"info_date", "info_read_number", "info_comment_number" };
	private Context context;
	/**
	 * Read directly, so the caller's changes show after a notify.
	 */
	private List<Map<String, Object>> mData;

	public InfoListAdapter(Context context, List<Map<String, Object>> mData) {
		this.context = context;
		this.mData = mData;
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.info_list_item, null);
		Map<String, Object> cur = mData.get(position);
		// String.valueOf turns a missing key into the text "null" rather than failing.
		for (int i = 0; i < TEXT_IDS.length; i++)
			((TextView) convertView.findViewById(TEXT_IDS[i])).setText(String.valueOf(cur.get(TEXT_KEYS[i])));
		ImageView image = (ImageView) convertView.findViewById(R.id.info_image);
		String url = (String) cur.get("info_image");
		// Both branches set visibility, so a recycled row does not keep the previous row's state.
		if (url == null || url.length() == 0) {
			image.setVisibility(View.GONE);
		} else {
			image.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(url, image);
		}
		return convertView;
	}
}
