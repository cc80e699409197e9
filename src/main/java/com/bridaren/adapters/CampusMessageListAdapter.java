/*
 * Shows a camp's messages or comments, one row per map, with an avatar, a name, an optional "回复"
 * target name and the content text. The constructor copies the given entries into a list of its
 * own. clearList and updateList change only that copy and do not redraw, so the caller has to call
 * notifyDataSetChanged afterwards. setDriveFeedback switches the rows to a name-and-time layout
 * without an image. Taps on a row's container send the row position to the listener registered
 * through SOnJoinClickListener.
 */
package com.bridaren.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chatuidemo.utils.RoundImageView;
import com.bridaren.R;
import com.bridaren.common.Utils;
import com.bridaren.contextmessage.MyMessageListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CampusMessageListAdapter extends BaseAdapter {
	/**
	 * These constants are map key names. getView reads NAME and ADD_TIME through them and reads
	 * the other keys it uses as literal strings.
	 */
	public static final String B_UID = "b_uid";

	public static final String B_NAME = "b_name";

	public static final String H_NAME = "h_name";

	public static final String H_UID = "h_uid";

	public static final String CON_ID = "con_id";

	public static final String CAMP_ID = "campid";

	public static final String ID = "id";

	public static final String NAME = "name";

	public static final String GCONTENT = "Gcontent";

	public static final String GF = "Gf";

	public static final String CONTENT = "content";

	public static final String ADD_TIME = "addtime";

	public static final String USER_ID = "userid";

	public static final String TOP_ID = "top_id";
	
	public static final String TSUM = "Tsum";
	
	private boolean isMessageDetail = false;

	private List<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();;

	private Context context;
	
	private List<HashMap<String, Object>> mDataList = new ArrayList<HashMap<String, Object>>();

	/**
	 * Read on every getView call, so a change applies to rows bound after it, not to rows already
	 * on screen.
	 */
	private boolean driveFeedback = false;

	public CampusMessageListAdapter(Context context,
			List<HashMap<String, Object>> mData, boolean isMessageDetail) {

		this.context = context;
		// Copies the entries so that later changes to the caller's list do not change this
		// adapter. The maps inside are shared, not copied. A null argument makes addAll throw.
		this.mData = new ArrayList<HashMap<String, Object>>();
		this.mData.addAll(mData);
		this.isMessageDetail = isMessageDetail;
	}

	public void setDriveFeedback(boolean b) {

		driveFeedback = b;
	}

	public void clearList() {
		// Does not notify the view; the caller must call notifyDataSetChanged.
		mData.clear();

	}
	
	/**
	 * Appends to the current rows rather than replacing them, so adding two pages of 10 gives 20
	 * rows. It does not notify the view.
	 */
	public void updateList(List<HashMap<String, Object>>list_comment){
		mData.addAll(list_comment);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mData.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	@Override
	public View getView(final int pos, View convertView, ViewGroup arg2) {

		// Used only when a new view is inflated; otherwise the holder comes from the recycled
		// view's tag.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.campus_message_detail_list_item, null);
			holder.List_messae_image = (RoundImageView) convertView.findViewById(R.id.campus_list_messae_image);
			holder.Message_list_name = (TextView) convertView.findViewById(R.id.campus_list_messae_usesname);
			holder.campus_list_messae_bsesname=(TextView)convertView.findViewById(R.id.campus_list_messae_bsesname);
			holder.List_message_content=(TextView)convertView.findViewById(R.id.campus_list_message_content);
			holder.Campus_list_message_Relative=(RelativeLayout)convertView.findViewById(R.id.campus_list_message_Relative);
			holder.Campus_message_commentslist=(MyMessageListView)convertView.findViewById(R.id.lv_user_comment_replys);
			holder.campus_list_messae=(RelativeLayout)convertView.findViewById(R.id.campus_list_messae);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Drive-feedback rows carry name, addtime and content and show no image; other rows must
		// have img, h_name and content, since toString on a missing value throws. The image URL is
		// the prefix, a slash, then img.
		if (driveFeedback) {
			holder.List_messae_image.setVisibility(View.GONE);
			// Joins the values with two spaces. Java string concatenation turns a missing value
			// into the text "null".
			holder.Message_list_name.setText(mData.get(pos).get(NAME) + "  " + mData.get(pos).get(ADD_TIME));
		} else {
			// A new options object is built for each row bound.
			ImageLoader.getInstance().displayImage(Utils.UrlPrefix+"/"+mData.get(pos).get("img").toString(), holder.List_messae_image, getWholeOptions());
			holder.Message_list_name.setText(mData.get(pos).get("h_name").toString());
		}
		// Visibility is set in both branches because a recycled view may have shown or hidden this
		// label for another row.
		if(mData.get(pos).get("b_name")!=null){
			holder.campus_list_messae_bsesname.setVisibility(View.VISIBLE);
			holder.campus_list_messae_bsesname.setText("回复 "+mData.get(pos).get("b_name").toString());
		}else{
			holder.campus_list_messae_bsesname.setVisibility(View.GONE);
		}
		// content is required; a missing value throws on toString.
		holder.List_message_content.setText(mData.get(pos).get("content").toString());
		// The nested reply list is always hidden in these rows.
		holder.Campus_message_commentslist.setVisibility(View.GONE);
		 // The click handler is attached to the row container and captures this row's final
		 // position.
		 holder.campus_list_messae.setOnClickListener(new View.OnClickListener(){
	            @Override
	            public void onClick(View v) {
	              if (onJoinClickListener != null) {
	                  onJoinClickListener.onJoinClick(pos);
	              }
	            }
	          });
		// Stores the holder so that a recycled view can skip the findViewById calls.
		convertView.setTag(holder);

		return convertView;
	}

	private class ViewHolder {
		RoundImageView List_messae_image;

		TextView Message_list_name;

		TextView campus_list_messae_bsesname;

		TextView List_message_content;

		RelativeLayout Campus_list_message_Relative;

		MyMessageListView Campus_message_commentslist;
		RelativeLayout campus_list_messae;

	}
	/**
	 * An empty URI shows the icon drawable and a failed load shows the banner. Images are cached
	 * in memory, honour EXIF orientation and are subsampled by an integer factor. RGB_565 stores
	 * two bytes per pixel instead of four.
	 */
	private DisplayImageOptions getWholeOptions() {
    DisplayImageOptions options = new DisplayImageOptions.Builder()
    .showImageForEmptyUri(R.drawable.icon).showImageOnFail(R.drawable.banner)
    .cacheInMemory(true).considerExifParams(true)
    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
    .bitmapConfig(Bitmap.Config.RGB_565)
    .delayBeforeLoading(0)
    .resetViewBeforeLoading(true)
    .displayer(new RoundedBitmapDisplayer(20))
    .displayer(new FadeInBitmapDisplayer(100))
    .build();
    
    return options;
    }
	private OnJoinClickListener onJoinClickListener;

	public static interface OnJoinClickListener {
		public abstract void onJoinClick(int pos);
	}

	/**
	 * Set this before rows are tapped; a click while it is null does nothing.
	 */
	public void SOnJoinClickListener(OnJoinClickListener onJoinClickListener) {
		this.onJoinClickListener = onJoinClickListener;
	}
}
