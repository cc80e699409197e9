/*
 * Feeds album photos to a list or grid. Each row's map supplies a "thumbimg" path, which is joined
 * to the host URL and loaded through one shared ImageViewUtils into a single ImageView.
 */
package com.bridaren.society.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bridaren.R;
import com.bridaren.society.data.SocietyUrl;
import com.bridaren.society.utils.ImageViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

/** The photos of an album, one thumbnail ("thumbimg", relative to the host) a row. */
public class Adapter_ShetuanAlbum extends BaseAdapter {
	private Context mContext;
	private ArrayList<HashMap<String, String>> mList;
	private ImageViewUtils mImages = new ImageViewUtils();

	public Adapter_ShetuanAlbum(Context context, ArrayList<HashMap<String, String>> list) {
		mContext = context;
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
		// The position doubles as the id, so ids change whenever rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row layout's root must itself be an ImageView, because both recycled and new views
		// are cast to one.
		ImageView image = convertView != null ? (ImageView) convertView
				: (ImageView) LayoutInflater.from(mContext).inflate(R.layout.society_item_shetuan_album, parent, false);
		// The load starts on every bind, recycled views included, so a reused view is pointed at
		// this row's URL; a missing key concatenates as "null".
		mImages.displayImage(mContext, SocietyUrl.getHostUrl() + mList.get(position).get("thumbimg"), image);
		return image;
	}
}
