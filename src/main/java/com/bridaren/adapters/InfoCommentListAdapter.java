/*
 * List adapter that binds comment rows from maps. It uses the default avatar when headImage is
 * empty and loads it with ImageLoader otherwise.
 */
package com.bridaren.adapters;

import android.content.Context;
import android.text.SpannableString;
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
 * News comment rows: maps with "headImage" (a URL, or "" for none), "userName", "commentCon" (a
 * SpannableString) and "commentTime". The author's name is in R.id.info_comment_author.
 */
public class InfoCommentListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Kept by reference; the caller's list is read directly on each count and bind.
	 */
	private List<Map<String, Object>> mData;

	public InfoCommentListAdapter(Context context, List<Map<String, Object>> mData) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.info_comment_list_item, null);
		// Each key is cast to its expected type, so commentCon must be a SpannableString and the
		// others Strings.
		Map<String, Object> cur = mData.get(position);
		// The avatar is set on every bind, so a recycled row never keeps a previous head image.
		ImageView avatar = (ImageView) convertView.findViewById(R.id.info_comment_author_image);
		String head = (String) cur.get("headImage");
		// headImage must be present; a null value would throw here.
		if (head.length() == 0)
			avatar.setImageResource(R.drawable.default_head);
		else
			ImageLoader.getInstance().displayImage(head, avatar);
		((TextView) convertView.findViewById(R.id.info_comment_author)).setText((String) cur.get("userName"));
		((TextView) convertView.findViewById(R.id.info_comment_content)).setText((SpannableString) cur.get("commentCon"));
		((TextView) convertView.findViewById(R.id.info_comment_date)).setText((String) cur.get("commentTime"));
		return convertView;
	}
}
