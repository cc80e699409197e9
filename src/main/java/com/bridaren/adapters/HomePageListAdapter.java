/*
 * Binds a profile page list whose first map is a header (background, avatar, gender, university,
 * class, name) and whose other maps are dated timeline entries with text and an optional image.
 * getItemViewType and getViewTypeCount split rows into these two kinds so the ListView only
 * recycles a view into a row of the same kind, and getView inflates and fills the matching layout.
 * A tap on the header background is passed to a listener registered through
 * setOnBackGroundClickListener.
 */
package com.bridaren.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridaren.R;
import com.bridaren.common.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class HomePageListAdapter extends BaseAdapter {
	
	private Context context;
	private List<Map<String, Object>> mData;
	/**
	 * Stays null until a listener is set; background taps are ignored while it is null.
	 */
	private onBackgroundClickListener monBackgroundClickListener;
	
	private class ViewHolder {
		private ImageView home_page_background_image;
		private ImageView home_page_avatar_image;
		private ImageView home_page_gender_image;
		private TextView home_page_university_text;
		private TextView home_page_class_text;
		private TextView home_page_name_text;
		private TextView home_page_list_day_text;
		private TextView home_page_list_month_text;
		private TextView home_page_list_text;
		private ImageView home_page_list_image;
	}
	
	public interface onBackgroundClickListener {
		public abstract void onClick(ImageView image);
	}
	
	public HomePageListAdapter(Context context, List<Map<String, Object>> mData) {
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
	public int getItemViewType(int position){
		// Position 0 is always the header, so the data list must begin with the header map and
		// entries start at index 1.
		if (position == 0){
			return 0;
		}else{
		return 1;
		}
	}
	
	@Override
	public int getViewTypeCount(){
		// Two types let convertView arrive already inflated from the matching layout, which keeps
		// the holder cast safe.
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (type == 0){
		// The holder is rebuilt here and then replaced by the tagged one when the header view is
		// reused.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.home_page_list_head_item, null);
			holder.home_page_background_image = (ImageView) convertView.findViewById(R.id.home_page_background_image);
			holder.home_page_avatar_image = (ImageView) convertView.findViewById(R.id.home_page_avatar_image);
			holder.home_page_gender_image = (ImageView) convertView.findViewById(R.id.home_page_gender_image);
			holder.home_page_university_text = (TextView) convertView.findViewById(R.id.home_page_university_text);
			holder.home_page_class_text = (TextView) convertView.findViewById(R.id.home_page_class_text);
			holder.home_page_name_text = (TextView) convertView.findViewById(R.id.home_page_name_text);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Reads index 0 directly, since the header row only exists at position 0.
		Map<String, Object> cur = mData.get(0);
		String background_image_url = (String) cur.get("home_page_background_image");
		
		Log.v("@@@@@@", "background_image_url: "+background_image_url);
		
		// A URL equal to the bare prefix plus a slash means no background is set, so the bundled
		// personal background is shown.
		if(!background_image_url.equals(Utils.UrlPrefix+"/")){
			ImageLoader.getInstance().displayImage(background_image_url, holder.home_page_background_image);
		}else{
			holder.home_page_background_image.setImageResource(R.drawable.personal_background);
		}
		
		holder.home_page_background_image.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(monBackgroundClickListener != null){
					monBackgroundClickListener.onClick((ImageView)arg0);
				}
			}
			
		});
		
		// The avatar has no default fallback and is always handed to ImageLoader as given.
		ImageLoader.getInstance().displayImage((String) cur.get("home_page_avatar_image"), holder.home_page_avatar_image);
		
		// Gender is an Integer here: 0 shows the male icon and any other value the female icon.
		int gender = (Integer) cur.get("home_page_gender");
		if(gender == 0)
			holder.home_page_gender_image.setImageResource(R.drawable.male);
		else
			holder.home_page_gender_image.setImageResource(R.drawable.female);
		holder.home_page_university_text.setText((String) cur.get("home_page_university_text"));
		holder.home_page_class_text.setText((String) cur.get("home_page_class_text"));
		
		holder.home_page_name_text.setText((String) cur.get("home_page_name_text"));
		convertView.setTag(holder);
		}else if(type == 1){			
		// Entry rows use their own holder fields; the header fields stay null in this branch.
		ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.home_page_list_item, null);
				holder.home_page_list_day_text = (TextView) convertView.findViewById(R.id.home_page_list_day_text);
				holder.home_page_list_month_text = (TextView) convertView.findViewById(R.id.home_page_list_month_text);
				holder.home_page_list_text = (TextView) convertView.findViewById(R.id.home_page_list_text);
				holder.home_page_list_image = (ImageView) convertView.findViewById(R.id.home_page_list_image);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The map at position itself is read, so entry n is the map at list index n.
			Map<String, Object> cur = mData.get(position);
			holder.home_page_list_day_text.setText((String) cur.get("day"));
			holder.home_page_list_month_text.setText((String) cur.get("month"));
			holder.home_page_list_text.setText((String) cur.get("content"));
			// An empty image string hides the image view, so a recycled row does not keep showing
			// an earlier entry's picture.
			if(!((String) cur.get("image")).equals("")) {
				holder.home_page_list_image.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage((String) cur.get("image"), holder.home_page_list_image);
			} else {
				Log.i("yxh", "imglist is null" + (String) cur.get("content"));
				holder.home_page_list_image.setVisibility(View.GONE);
			}
			// Stored so the next reuse of this entry view finds its holder.
			convertView.setTag(holder);
		}
		return convertView;
	}
	
	//监听主页背景点击
	public void setOnBackGroundClickListener(onBackgroundClickListener mBackgroundClickListener) {
		// A later call replaces the earlier listener.
		this.monBackgroundClickListener = mBackgroundClickListener;
	}
}
