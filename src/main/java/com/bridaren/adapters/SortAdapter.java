/*
 * Binds SortModel contacts, ordered by section letter, to rows with an optional letter header, a
 * name, an avatar and a sex icon. getView asks getPositionForSection for the first row carrying
 * the current row's letter and shows the header only there. updateListView swaps in a new list and
 * redraws. A ViewHolder stored as the view tag saves repeated view lookups.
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
import com.bridaren.common.SortModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Contact rows sorted by section letter. The first row of each section shows the letter above it.
 */
public class SortAdapter extends BaseAdapter {
	private List<SortModel> list;
	private Context mContext;
	/**
	 * Avatars show default_head while loading, for an empty path or on failure, and are cached in
	 * memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_head)
			.showImageForEmptyUri(R.drawable.default_head)
			.showImageOnFail(R.drawable.default_head)
			.cacheInMemory(true).cacheOnDisk(true).build();

	public SortAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/** Shows a new list, for example the rows that match a search. */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public SortModel getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/** The first position whose section letter is the given char, or -1 when there is none. */
	public int getPositionForSection(int section) {
		// A linear scan from the top, so binding each row costs up to one pass over the list. For
		// letters A, A, B, section 'B' gives 2.
		for (int i = 0; i < getCount(); i++) {
			// charAt(0) needs every sort letter string to be non-empty.
			if (list.get(i).getSortLetters().charAt(0) == section)
				return i;
		}
		return -1;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.contacts_sort_item, null);
			holder = new ViewHolder();
			holder.catalog = (TextView) convertView.findViewById(R.id.contacts_sort_item_catalog);
			holder.name = (TextView) convertView.findViewById(R.id.contacts_sort_item_name);
			holder.head = (ImageView) convertView.findViewById(R.id.contacts_sort_item_head);
			holder.sex = (ImageView) convertView.findViewById(R.id.contacts_sort_item_sex);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SortModel model = list.get(position);

		// With letters A, A, B, rows 0 and 2 are where their letter first appears, so only those
		// two show the header.
		if (position == getPositionForSection(model.getSortLetters().charAt(0))) {
			holder.catalog.setVisibility(View.VISIBLE);
			holder.catalog.setText(model.getSortLetters());
		} else {
			holder.catalog.setVisibility(View.GONE);
		}
		holder.name.setText(model.getName());

		// A non-null path goes to the image loader. Otherwise the resource id is used, with 0
		// meaning none and falling back to default_head.
		if (model.getImageResourcesPath() != null) {
			ImageLoader.getInstance().displayImage(model.getImageResourcesPath(), holder.head, options);
		} else {
			// Cancels any load left from the row this recycled view showed before, so that load
			// cannot overwrite the resource image.
			ImageLoader.getInstance().cancelDisplayTask(holder.head);
			holder.head.setImageResource(model.getImageResources() != 0
					? model.getImageResources() : R.drawable.default_head);
		}

		// 0女1男; a row without a sex shows no icon.
		if (model.getSex() == 0) {
			holder.sex.setVisibility(View.VISIBLE);
			holder.sex.setImageResource(R.drawable.female);
		} else if (model.getSex() == 1) {
			holder.sex.setVisibility(View.VISIBLE);
			holder.sex.setImageResource(R.drawable.male);
		} else {
			holder.sex.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView catalog;
		TextView name;
		ImageView head;
		ImageView sex;
	}
}
