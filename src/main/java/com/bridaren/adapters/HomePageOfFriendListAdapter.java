/*
 * Extends the home page list adapter with a custom first row; rows after 0 are delegated to the
 * parent. Row 0 shows the friend's profile and a follow button. A tap sends AddFollow on a new
 * thread and posts the status to the main thread. On status 1 it flips isMyAttention in the row-0
 * map and rebinds.
 */
package com.bridaren.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.R;
import com.bridaren.common.SocialImpletation;
import com.bridaren.common.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * A friend's home page: row 0 is the friend's profile with a follow button (isMyAttention 1 =
 * followed), the later rows are the friend's posts as on the own home page.
 */
public class HomePageOfFriendListAdapter extends HomePageListAdapter {
	private Context context;
	private List<Map<String, Object>> mData;
	/**
	 * Bound to the main looper so worker results can touch the views.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public HomePageOfFriendListAdapter(Context context, List<Map<String, Object>> mData) {
		super(context, mData);
		this.context = context;
		// Kept by reference, so the isMyAttention change below edits the caller's map in place.
		this.mData = mData;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position != 0)
			return super.getView(position, convertView, parent);
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.home_page_list_head_item_friend, null);
		final Map<String, Object> cur = mData.get(0);
		ImageView background = (ImageView) convertView.findViewById(R.id.home_page_friend_background_image);
		String backgroundUrl = (String) cur.get("home_page_friend_background_image");
		// A URL equal to just the prefix and a slash means no background image, so the default
		// drawable is used.
		if (!backgroundUrl.equals(Utils.UrlPrefix + "/"))
			ImageLoader.getInstance().displayImage(backgroundUrl, background);
		else
			background.setImageResource(R.drawable.personal_background);
		ImageLoader.getInstance().displayImage((String) cur.get("home_page_friend_avatar_image"),
				(ImageView) convertView.findViewById(R.id.home_page_friend_avatar_image));
		((ImageView) convertView.findViewById(R.id.home_page_friend_gender_image)).setImageResource(
				(Integer) cur.get("home_page_friend_gender") == 0 ? R.drawable.male : R.drawable.female);
		((TextView) convertView.findViewById(R.id.home_page_friend_university_text))
				.setText((String) cur.get("home_page_friend_university_text"));
		((TextView) convertView.findViewById(R.id.home_page_friend_class_text))
				.setText((String) cur.get("home_page_friend_class_text"));
		((TextView) convertView.findViewById(R.id.home_page_friend_name_text))
				.setText((String) cur.get("home_page_friend_name_text"));

		final Button follow = (Button) convertView.findViewById(R.id.home_page_friend_follow_button);
		follow.setText((Integer) cur.get("isMyAttention") == 1 ? "已关注" : "关注");
		follow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled while the request runs, so repeated taps do not send it again.
				follow.setEnabled(false);
				new Thread() {
					@Override
					public void run() {
						final int status = new SocialImpletation().AddFollow((String) cur.get("userId"));
						handler.post(new Runnable() {
							@Override
							public void run() {
								follow.setEnabled(true);
								if (status == 1) {
									// 1 - x toggles the flag: 0 becomes 1 and 1 becomes 0; the
									// button text is set from it on the next bind.
									cur.put("isMyAttention", 1 - (Integer) cur.get("isMyAttention"));
									notifyDataSetChanged();
								} else {
									// Any status other than 1 leaves the flag unchanged.
									Toast.makeText(context, "网络有问题哦，请稍后再试╮(╯﹏╰）╭", Toast.LENGTH_LONG).show();
								}
							}
						});
					}
				}.start();
			}
		});
		return convertView;
	}
}
