/*
 * List adapter for a camp's posts. It binds the text fields from each map and loads the avatar and
 * thumbnails through ImageLoader, with Utils.UrlPrefix prepended. It shows exactly one of three
 * image layouts, chosen by the image count.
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
import com.bridaren.common.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Posts of one camp: author, time, text, reply count, and up to six thumbnails from "imagesList"
 * (one image in the single slot, two or three in the row of three, more in the grid of six). It
 * keeps its own copy of the rows: the caller rebuilds it for each page it loads.
 */
public class CampusDetailListAdapter extends BaseAdapter {
	/**
	 * Index g here is paired with SLOTS[g]: one slot, then three slots, then six.
	 */
	private static final int[] GROUPS = { R.id.campus_list_one, R.id.campus_list_theer, R.id.campus_list_sxs };
	private static final int[][] SLOTS = { { R.id.campus_image_one },
			{ R.id.campus_image_yi, R.id.campus_image_er, R.id.campus_image_san },
			{ R.id.campus_image_imageone, R.id.campus_image_imagetwo, R.id.campus_image_imagethree,
					R.id.campus_image_imagefour, R.id.campus_image_imagefive, R.id.campus_image_imagesex } };

	private Context context;
	private List<Map<String, Object>> mData;

	public CampusDetailListAdapter(Context context, List<Map<String, Object>> mData) {
		this.context = context;
		// The copy means later changes to the caller's list do not reach this adapter.
		this.mData = new ArrayList<Map<String, Object>>(mData);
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
		// Recycled views are reused as they are, so every field and slot below is reset on each
		// bind.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_campus_detail_list, parent, false);
		Map<String, Object> row = mData.get(position);
		((TextView) convertView.findViewById(R.id.campus_list_usesname)).setText(String.valueOf(row.get("name")));
		((TextView) convertView.findViewById(R.id.campus_list_day)).setText(String.valueOf(row.get("addtime")));
		((TextView) convertView.findViewById(R.id.campus_list_comments)).setText(String.valueOf(row.get("Tsum")));
		((TextView) convertView.findViewById(R.id.campus_list_content)).setText(String.valueOf(row.get("content")));
		ImageLoader.getInstance().displayImage(Utils.UrlPrefix + "/" + row.get("img"),
				(ImageView) convertView.findViewById(R.id.campus_list_image));

		List<?> images = (List<?>) row.get("imagesList");
		// A missing imagesList counts as 0, and more than six images are cut to six.
		int n = images == null ? 0 : Math.min(images.size(), 6);
		// An n of 1 picks the single slot, 2 or 3 the row, 4 to 6 the grid; with n 0 the grid
		// index is chosen but everything is hidden by the n > 0 checks.
		int group = n == 1 ? 0 : n <= 3 ? 1 : 2;
		convertView.findViewById(R.id.campus_list_bigimagelayout).setVisibility(n > 0 ? View.VISIBLE : View.GONE);
		// Every group and slot is visited, so views left visible by a recycled row are hidden.
		for (int g = 0; g < GROUPS.length; g++) {
			convertView.findViewById(GROUPS[g]).setVisibility(g == group && n > 0 ? View.VISIBLE : View.GONE);
			for (int k = 0; k < SLOTS[g].length; k++) {
				ImageView slot = (ImageView) convertView.findViewById(SLOTS[g][k]);
				// For n = 4 in the grid, slots 0 to 3 show and slots 4 and 5 are hidden.
				slot.setVisibility(g == group && k < n ? View.VISIBLE : View.GONE);
				if (g == group && k < n)
					ImageLoader.getInstance().displayImage(
							Utils.UrlPrefix + "/" + ((Map<?, ?>) images.get(k)).get("ThumbImgUrl"), slot);
			}
		}
		return convertView;
	}
}
