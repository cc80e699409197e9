/*
 * Binds a club's albums to list rows. Each map supplies the album name text and a cover path,
 * which is prefixed with the host URL and loaded through a shared ImageViewUtils.
 */
package com.bridaren.society.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridaren.R;
import com.bridaren.society.data.SocietyUrl;
import com.bridaren.society.utils.ImageViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

/** The albums of a club: cover ("img", relative to the host) and "name". */
public class Adapter_ShetuanAlbumList extends BaseAdapter {
	private Context mContext;
	private ArrayList<HashMap<String, String>> mList;
	private ImageViewUtils mImages = new ImageViewUtils();

	public Adapter_ShetuanAlbumList(Context context, ArrayList<HashMap<String, String>> list) {
		mContext = context;
		// The caller's list is held by this reference, so edits the caller makes to it show after
		// notifyDataSetChanged.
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
		// A view is inflated only when none is recycled; the name and cover are set again on every
		// call, so a reused row keeps nothing from its previous album.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.society_item_shetuan_albumlist, parent, false);
		}
		((TextView) convertView.findViewById(R.id.album_name)).setText(mList.get(position).get("name"));
		// A null "img" value concatenates as "null" into the URL, and the loader is handed that
		// string as it is.
		mImages.displayImage(mContext, SocietyUrl.getHostUrl() + mList.get(position).get("img"),
				(ImageView) convertView.findViewById(R.id.album_img));
		return convertView;
	}
}
