/*
 * Lays out the profile screen as a list: position 0 uses the portrait layout with a label and an
 * avatar, and every other position uses a label-and-value layout. Two view types keep the layouts
 * in separate recycle pools. That lets getView reuse convertView knowing it already matches the
 * position's layout.
 */
package com.bridaren.adapters;

import android.content.Context;
import android.graphics.Bitmap;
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

/**
 * The profile rows: row 0 is the avatar (headImageBm before headImageUrl), the others a label and
 * its value.
 */
public class PersonalInfoAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> mData;
	/**
	 * A missing, loading or failed headImageUrl shows default_head, and loaded images are cached
	 * in memory.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_head)
			.showImageForEmptyUri(R.drawable.default_head)
			.showImageOnFail(R.drawable.default_head)
			.cacheInMemory(true).build();

	public PersonalInfoAdapter(Context context, List<Map<String, Object>> mData) {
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
	public int getItemViewType(int position) {
		// Must agree with getViewTypeCount: the types are 0 and 1, both below the count of 2.
		return position == 0 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> cur = mData.get(position);
		if (position == 0) {
			if (convertView == null)
				convertView = LayoutInflater.from(context).inflate(R.layout.personal_info_item_with_protrait, null);
			((TextView) convertView.findViewById(R.id.personal_info_item_with_portrait_text))
					.setText((String) cur.get("personal_info_item_with_portrait_text"));
			ImageView portrait = (ImageView) convertView.findViewById(R.id.personal_info_item_portrait);
			// A bitmap stored in the map wins over the URL; a value of another type under this key
			// makes the cast throw.
			Bitmap bm = (Bitmap) cur.get("headImageBm");
			if (bm != null) {
				// Cancelling first stops a URL load still pending for this ImageView from
				// replacing the bitmap when it finishes.
				ImageLoader.getInstance().cancelDisplayTask(portrait);
				portrait.setImageBitmap(bm);
			} else {
				ImageLoader.getInstance().displayImage((String) cur.get("headImageUrl"), portrait, options);
			}
		} else {
			if (convertView == null)
				convertView = LayoutInflater.from(context).inflate(R.layout.personal_info_item, null);
			((TextView) convertView.findViewById(R.id.personal_info_item_text))
					.setText((String) cur.get("personal_info_item_text"));
			((TextView) convertView.findViewById(R.id.personal_info_item_content))
					.setText((String) cur.get("personal_info_item_content"));
		}
		return convertView;
	}
}
