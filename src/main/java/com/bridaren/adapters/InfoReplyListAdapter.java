/*
 * Reply list adapter that draws from a snapshot of the caller's list. The snapshot is taken in the
 * constructor and again in each notify call, before the base class is told. Count, items and views
 * all read the snapshot, so edits to the caller's list appear only after a notify call.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Comment rows of "my replies": who wrote it, the text (key "info"), the comment it answers
 * (oldRplyContent), the commented title and the time. The screens fill their list on worker
 * threads, so the rows shown are those the list held when the adapter was made or last notified.
 */
public class InfoReplyListAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> mData;
	/**
	 * Snapshot of mData that all reads go through.
	 */
	private List<Map<String, Object>> rows;
	/**
	 * Key of the main text; the public constructor uses "info".
	 */
	private String textKey;
	/**
	 * Missing, loading and failed heads show default_head; cached in memory only.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_head)
			.showImageForEmptyUri(R.drawable.default_head)
			.showImageOnFail(R.drawable.default_head)
			.cacheInMemory(true).build();

	public InfoReplyListAdapter(Context context, List<Map<String, Object>> mData) {
		this(context, mData, "info");
	}

	/**
	 * Package-private constructor for adapters that keep the main text under another key.
	 */
	InfoReplyListAdapter(Context context, List<Map<String, Object>> mData, String textKey) {
		this.context = context;
		this.mData = mData;
		this.textKey = textKey;
		rows = new ArrayList<Map<String, Object>>(mData);
	}

	@Override
	public void notifyDataSetChanged() {
		// Copied before super, so the list view recounts against the new snapshot.
		rows = new ArrayList<Map<String, Object>>(mData);
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		// The same re-copy for the invalidate path.
		rows = new ArrayList<Map<String, Object>>(mData);
		super.notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.info_reply_list_item, null);
		Map<String, Object> cur = rows.get(position);
		ImageLoader.getInstance().displayImage((String) cur.get("headImage"),
				(ImageView) convertView.findViewById(R.id.reply_list_item_head), options);
		((TextView) convertView.findViewById(R.id.reply_list_item_name)).setText((String) cur.get("userName"));
		((TextView) convertView.findViewById(R.id.reply_list_item_text)).setText((CharSequence) cur.get(textKey));
		TextView old = (TextView) convertView.findViewById(R.id.reply_list_item_old);
		CharSequence oldText = (CharSequence) cur.get("oldRplyContent");
		// The old comment line hides when absent or empty, and is reset on each bind for recycled
		// rows.
		old.setVisibility(oldText == null || oldText.length() == 0 ? View.GONE : View.VISIBLE);
		old.setText(oldText);
		((TextView) convertView.findViewById(R.id.reply_list_item_title)).setText((String) cur.get("notificationTitle"));
		((TextView) convertView.findViewById(R.id.reply_list_item_time)).setText((String) cur.get("messageTime"));
		return convertView;
	}
}
