/*
 * Lists a user's camp applications, showing each camp's image, its name and a review-status badge
 * whose text and colour depend on the Tstatus value. The adapter reads the caller's list directly,
 * and updateListView swaps in a new list and redraws. Images are fetched asynchronously, with the
 * banner drawable as placeholder and fallback.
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
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CampusapplyListAdapter  extends BaseAdapter {
	private List<Map<String, Object>> mData = new ArrayList<Map<String,Object>>();
	
	private Context context;
	
	
	public CampusapplyListAdapter(Context context,List<Map<String, Object>> mData) {
		super();
		this.context = context;
		// Keeps the caller's list by reference; a null list makes getCount throw.
		this.mData = mData;
	}
	
	private OnJoinClickListener onJoinClickListener;
	

	public static interface OnJoinClickListener {
		public abstract void onJoinClick(int pos);
	}

	public void setOnJoinClickListener(OnJoinClickListener onJoinClickListener) {
		this.onJoinClickListener = onJoinClickListener;
	}
	
	public void updateListView(List<Map<String, Object>> list_news){
		this.mData = list_news;
		this.notifyDataSetChanged();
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
	    public View getView(int pos, View convertView, ViewGroup arg2) {
	    	// Replaced by the tag's holder when the view is recycled.
	    	ViewHolder holder = new ViewHolder();
	        if (convertView == null) {
	            convertView = LayoutInflater.from(context).inflate(R.layout.apply_campus_list, null);
	            holder.campus_apply_image = (ImageView) convertView.findViewById(R.id.campus_apply_image);
	            holder.campus_apply_title = (TextView) convertView.findViewById(R.id.campus_apply_title);
	            holder.campus_applying = (TextView) convertView.findViewById(R.id.campus_applying);
	            
	            
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        
	        // The URL always begins with the prefix, so the empty and null tests below never
	        // match. Only an img value of "" produces the bare prefix plus "/" and falls back to
	        // the banner.
	        String imageUrl =  Utils.UrlPrefix+"/"+mData.get(pos).get("img");
	        Log.v("Kite","imageUrl is " + imageUrl);
	        if("".equals(imageUrl) || imageUrl==null || imageUrl.equals(Utils.UrlPrefix+"/") )
	        {
	        	holder.campus_apply_image.setImageResource(R.drawable.banner);
	        }else{
	           // Loads asynchronously and shows the banner until the image arrives.
	           Ion.with(holder.campus_apply_image)
	                .placeholder(R.drawable.banner)
	                .load(imageUrl);
	        }
	        
	        // The cast fails unless camp_name is a String or null.
	        holder.campus_apply_title.setText(((String)mData.get(pos).get("camp_name")));
	        // equals is called on the stored Object, so Tstatus must be present, and only the
	        // Strings "0", "1" or "-1" match; an Integer 0 would not. Any other value leaves the
	        // badge as the recycled view had it.
	        if(mData.get(pos).get("Tstatus").equals("0")){
	        	holder.campus_applying.setText("正在审核中...");
	        	// The leading FF in each colour constant makes the background fully opaque.
	        	holder.campus_applying.setBackgroundColor(0xFF57DCED);
	        }else if(mData.get(pos).get("Tstatus").equals("1")){
	        	holder.campus_applying.setText("审核通过");
	        	holder.campus_applying.setBackgroundColor(0xFF8FED75);
	        }else if(mData.get(pos).get("Tstatus").equals("-1")){
	        	holder.campus_applying.setText("审核未通过");
	        	holder.campus_applying.setBackgroundColor(0xFFEE8E76);
	        }
	        // Saving the holder here lets the recycled branch reuse it.
	        convertView.setTag(holder);

	        return convertView;
	    }

	    private class ViewHolder {
	        ImageView campus_apply_image;
			TextView campus_apply_title;
			TextView campus_applying;
	    }
	    
}
