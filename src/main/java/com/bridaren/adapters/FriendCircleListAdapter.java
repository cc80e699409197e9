/*
 * Binds a list of post maps to list rows, one inflated row per post, with avatar, name, optional
 * school, gender icon, text, up to nine images, time, comment count and up count. getView fills
 * each row from the map at its position and wires the click handlers: avatar and name open a
 * profile screen, images open ImagePagerActivity, the comment icon opens
 * FriendCircleDetailActivity, and the up icon is forwarded to an optional OnUpImageClickListener.
 * The index of the last tapped image and the row it belongs to are kept in fields so callers can
 * read them back afterwards.
 */
package com.bridaren.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridaren.FriendCircleDetailActivity;
import com.bridaren.HomePageActivity;
import com.bridaren.HomePageOfFriendActivity;
import com.bridaren.ImagePagerActivity;
import com.bridaren.R;
import com.bridaren.common.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FriendCircleListAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private List<Map<String, Object>> mData;
	private OnTouchingZoomInListener onTouchingZoomInListener;
	private OnUpImageClickListener onUpImageClickListener;
	/**
	 * Both positions are written only when a post image is tapped: the row position and the
	 * image's index in that row's URL list.
	 */
	private int itemPosition;
	private int imagePosition;
	private Context context;
	/**
	 * Slot 0 is the dedicated single-image view and slots 1 to 9 form the grid, so a post with
	 * several images shows at most its first nine.
	 */
	private static final int[] imageId = new int[] {
		R.id.custom_image_single, 
		R.id.custom_image_layout_1,
		R.id.custom_image_layout_2,
		R.id.custom_image_layout_3,
		R.id.custom_image_layout_4,
		R.id.custom_image_layout_5,
		R.id.custom_image_layout_6,
		R.id.custom_image_layout_7,
		R.id.custom_image_layout_8,
		R.id.custom_image_layout_9
	};
	
	public int getItemPosition() {
		return itemPosition;
	}
	
	public int getImagePosition() {
		return imagePosition;
	}
	
	public interface OnTouchingZoomInListener {
		
		public abstract void onTouchingZoomIn();
	}
	
	public interface OnUpImageClickListener {
		
		/**
		 * Receives the tapped up icon and the row position it belongs to.
		 */
		public abstract void OnUpImageClick(ImageView image,int position);
	}
	
	private static final int MORE_IMAGE = 0;
	private static final int SINGLE_IMAGE = 1;
	private static final int SINGLE_IMAGE_WIDTH_DP = 120;
	private static final int SINGLE_IMAGE_HEIGHT_DP = 90;
	/**
	 * These pixel sizes are static, so every instance shares them and each new adapter overwrites
	 * them with values from its own context's density.
	 */
	private static int single_image_width;
	private static int single_image_height;
	
	private class ViewHolder {
		private ImageView friend_circle_list_avatar;
		private TextView friend_circle_list_name;
		private TextView friend_circle_list_school;
		private ImageView friend_circle_list_gender;
		private TextView friend_circle_list_content;
		private LinearLayout friend_circle_list_image_layout;
		private TextView friend_circle_list_time;
		private ImageView friend_circle_list_comment_image;
		private TextView friend_circle_list_comment_count;
		private ImageView friend_circle_list_up_image;
		private TextView friend_circle_list_up_count;
	}
	
	public FriendCircleListAdapter(Context context, List<Map<String, Object>> mData) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.mData = mData;
		
		DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
		// Converts dp to pixels by screen density; at density 2.0 the single image becomes 240 by
		// 180 pixels.
		FriendCircleListAdapter.single_image_width = (int) (SINGLE_IMAGE_WIDTH_DP * dm.density);
		FriendCircleListAdapter.single_image_height = (int) (SINGLE_IMAGE_HEIGHT_DP * dm.density);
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
	public View getView(final int pos, View convertView, ViewGroup parent) {
		// For a recycled row this fresh holder is discarded and replaced by the one stored in the
		// view's tag.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
				convertView = inflater.inflate(R.layout.friend_circle_list_item, null);
				holder.friend_circle_list_avatar = (ImageView) convertView.findViewById(R.id.friend_circle_list_avatar);
				holder.friend_circle_list_name = (TextView) convertView.findViewById(R.id.friend_circle_list_name);
				holder.friend_circle_list_school = (TextView) convertView.findViewById(R.id.friend_circle_list_school);
				holder.friend_circle_list_gender = (ImageView) convertView.findViewById(R.id.friend_circle_list_gender);
				holder.friend_circle_list_content = (TextView) convertView.findViewById(R.id.friend_circle_list_content);
				holder.friend_circle_list_image_layout = (LinearLayout) convertView.findViewById(R.id.friend_circle_list_image_layout);
				holder.friend_circle_list_time = (TextView) convertView.findViewById(R.id.friend_circle_list_time);
				holder.friend_circle_list_comment_image = (ImageView) convertView.findViewById(R.id.friend_circle_list_comment_image);
				holder.friend_circle_list_comment_count = (TextView) convertView.findViewById(R.id.friend_circle_list_comment_count);
				holder.friend_circle_list_up_image = (ImageView) convertView.findViewById(R.id.friend_circle_list_up_image);
				holder.friend_circle_list_up_count = (TextView) convertView.findViewById(R.id.friend_circle_list_up_count);
			
		} else {
			// The tag is set at the end of getView, so any row that went through this method once
			// already carries its holder.
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Each map must hold the keys read below with the cast types used, or a ClassCastException
		// or NullPointerException is thrown.
		final Map<String, Object> cur = mData.get(pos);
		
		//用户头像
		if(!((String) cur.get("friend_circle_list_avatar")).equals(Utils.UrlPrefix+"/")){
			// Taken only when the avatar URL is more than the bare prefix plus a slash; that bare
			// value means no avatar, so the bundled default head is shown instead.
			ImageLoader.getInstance().displayImage((String) cur.get("friend_circle_list_avatar"), holder.friend_circle_list_avatar);
		}else{
			holder.friend_circle_list_avatar.setImageResource(R.drawable.default_head);
		}
			
		//点击头像事件
		holder.friend_circle_list_avatar.setOnClickListener(new View.OnClickListener() { 
            @Override 
            public void onClick(View v) {
            	// Routes to HomePageActivity when the poster id equals the parsed Utils.userId and
            	// to HomePageOfFriendActivity otherwise; both receive the id as a string plus the
            	// name.
            	int userId = (Integer) cur.get("friend_circle_list_userId");
            	if(userId == Integer.parseInt(Utils.userId)){
            		Intent intent = new Intent(context, HomePageActivity.class);
					intent.putExtra("userId", ((Integer) cur.get("friend_circle_list_userId")).toString());
					intent.putExtra("userName", (String) cur.get("friend_circle_list_name"));
					context.startActivity(intent);
            	}else{
            		Intent intent = new Intent(context, HomePageOfFriendActivity.class);
            		intent.putExtra("userId", ((Integer) cur.get("friend_circle_list_userId")).toString());
            		intent.putExtra("userName", (String) cur.get("friend_circle_list_name"));
            		context.startActivity(intent);
            	}
            }
        });
            
		// Only posts whose type is "3" show the school line, prefixed with a label; every other
		// type hides it.
		if(((String)(cur.get("type"))).equals("3")) {
			holder.friend_circle_list_school.setVisibility(View.VISIBLE);
			holder.friend_circle_list_school.setText("来自:" + (String) cur.get("friend_circle_list_school"));
		} else {
			holder.friend_circle_list_school.setVisibility(View.GONE);
		}
		// A gender of "1" shows the female icon and any other value the male icon.
		String gender = (String) cur.get("friend_circle_list_gender");
		if(gender.equals("1"))
			holder.friend_circle_list_gender.setImageResource(R.drawable.female);
		else
			holder.friend_circle_list_gender.setImageResource(R.drawable.male);
		
		holder.friend_circle_list_name.setText((String) cur.get("friend_circle_list_name"));
		
		//点击名字事件
		holder.friend_circle_list_name.setOnClickListener(new View.OnClickListener() { 
            @Override 
            public void onClick(View v) {
            	// Same routing as the avatar click, so tapping the name or the avatar leads to the
            	// same screen.
            	int userId = (Integer) cur.get("friend_circle_list_userId");
            	if(userId == Integer.parseInt(Utils.userId)){
            		Intent intent = new Intent(context, HomePageActivity.class);
					intent.putExtra("userId", ((Integer) cur.get("friend_circle_list_userId")).toString());
					intent.putExtra("userName", (String) cur.get("friend_circle_list_name"));
					context.startActivity(intent);
            	}else{
            		Intent intent = new Intent(context, HomePageOfFriendActivity.class);
            		intent.putExtra("userId", ((Integer) cur.get("friend_circle_list_userId")).toString());
            		intent.putExtra("userName", (String) cur.get("friend_circle_list_name"));
            		context.startActivity(intent);
            	}
            }
        });
		// The content must already be a SpannableString in the map; a plain String here throws
		// ClassCastException.
		holder.friend_circle_list_content.setText((SpannableString)cur.get("friend_circle_list_content"));
			// All ten slots are hidden first because a recycled row may still show images from the
			// post it held before.
			for(int j = 0; j < 10; j++) {
				ImageView curImage = (ImageView) holder.friend_circle_list_image_layout.findViewById(FriendCircleListAdapter.imageId[j]);
				curImage.setVisibility(View.GONE);
			}
			// Without an image list every slot stays hidden.
			if(cur.get("friend_circle_list_image_list") != null) {
				final ArrayList<String> imageList = (ArrayList<String>)cur.get("friend_circle_list_image_list");
				// a single image uses the dedicated single-image view, otherwise the grid slots
				int j = 1;
				// One image goes to slot 0; otherwise images fill from slot 1, so three images use
				// slots 1 to 3 and twelve images stop after slot 9.
				if(imageList.size() == 1)
					j = 0;
				for(int i = 0; i < imageList.size() && j < FriendCircleListAdapter.imageId.length; i++, j++) {
					final ImageView curImage = (ImageView) holder.friend_circle_list_image_layout.findViewById(FriendCircleListAdapter.imageId[j]);
					curImage.setVisibility(View.VISIBLE);
					// The tag keeps the image's index in imageList, not the slot number, so
					// tapping the second grid image opens the pager at index 1.
					curImage.setTag(i);
					ImageLoader.getInstance().displayImage(imageList.get(i), curImage);
					Log.v("@@@@@@", "imageUrl"+imageList.get(i));
					curImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Stored before the pager starts so callers can read both values
							// through getItemPosition and getImagePosition.
							itemPosition = pos;
							imagePosition = (Integer)view.getTag();
							Log.i("yxh","FriendCircleListAdapter curImage pos: "+imagePosition);							
							imageBrower(imagePosition, imageList);
						}
					});
				}
			}			
		
		holder.friend_circle_list_time.setText((String) cur.get("friend_circle_list_time"));
		holder.friend_circle_list_comment_image.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent =new Intent(context,FriendCircleDetailActivity.class);
				intent.putExtra("talkId", (Integer) cur.get("talkId"));
				Log.i("yxh","talkId = "+(Integer) cur.get("talkId"));
				context.startActivity(intent);		
			}			
		});
				
		holder.friend_circle_list_comment_count.setText((String) cur.get("friend_circle_list_comment_count"));
		holder.friend_circle_list_up_image.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Up taps are silently dropped until a listener is registered.
				if(onUpImageClickListener != null){
					onUpImageClickListener.OnUpImageClick((ImageView)v,pos);
				}
				
			}
			
		});;
		holder.friend_circle_list_up_count.setText((String) cur.get("friend_circle_list_up_and_down"));
		// Saving the holder lets the next reuse of this view skip the findViewById lookups.
		convertView.setTag(holder);
		return convertView;
	}
	
	/**
	 * Opens the pager with the whole URL list of the post and the index to start on.
	 */
	private void imageBrower(int position, ArrayList<String> urls2) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putStringArrayListExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}
	
	public void setOnTouchingZoomInListener(OnTouchingZoomInListener onTouchingZoomInListener) {
		this.onTouchingZoomInListener = onTouchingZoomInListener;
		Log.i("qqqq", "setOnTouchingZoomInListener");
	}
	public void setOnUpImageClickListener(OnUpImageClickListener onUpImageClickListener){
		// Replaces any earlier listener; passing null turns up taps off again.
		this.onUpImageClickListener = onUpImageClickListener;
	}
	
	public interface SetUpTextMethod {
		public abstract void ChangeUpText(TextView tv);
		
	}
}
