/*
 * Shows a mixed list of favourite notices and news in myfav_list_item rows. The type value picks
 * which keys supply the image, sender and date, while title and summary come from the same keys
 * for both.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/** Favourites: type "1" rows are notices (thumbImage, informUserName), type "2" rows news (newsImage). */
public class MyfavAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> mData;
	/**
	 * Built once per adapter: an empty or failing image URL shows default_head, and loaded bitmaps
	 * are cached in memory.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_head)
			.showImageOnFail(R.drawable.default_head)
			.cacheInMemory(true).build();

	public MyfavAdapter(Context context, List<Map<String, Object>> mData) {
		this.context = context;
		this.mData = mData;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.myfav_list_item, null);
		Map<String, Object> cur = mData.get(position);
		// Only the String "1" selects the notice keys; every other type, including a missing one,
		// is read as news.
		boolean notice = "1".equals(cur.get("type"));
		// The same choice picks the image key here and the from line below. A notice uses
		// informUserName and sendDate, news uses publishPerson and publishDate, each pair joined
		// by two spaces. The String casts throw if a value is stored as another type.
		ImageLoader.getInstance().displayImage((String) cur.get(notice ? "thumbImage" : "newsImage"),
				(ImageView) convertView.findViewById(R.id.myfav_list_item_image), options);
		((TextView) convertView.findViewById(R.id.myfav_list_item_title)).setText((String) cur.get("title"));
		((TextView) convertView.findViewById(R.id.myfav_list_item_summary)).setText((String) cur.get("summary"));
		((TextView) convertView.findViewById(R.id.myfav_list_item_from)).setText(notice
				? cur.get("informUserName") + "  " + cur.get("sendDate")
				: cur.get("publishPerson") + "  " + cur.get("publishDate"));
		return convertView;
	}
}
