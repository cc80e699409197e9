/*
 * Supplies the rows of a camp grid, each bound from one map in the caller's list to a thumbnail, a
 * camp name, a heat count and a join-status label. Every row gets the same fixed width and height,
 * computed once in the constructor from the width passed in and the screen density. Calling
 * updateListView swaps in a new list and redraws. A tap on a row's join label sends that row's
 * position to the listener set through SOnJoinClickListener, if one is set.
 */
package com.bridaren.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridaren.R;
import com.bridaren.common.Utils;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CampusListNewsAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this empty list with the caller's list, so the adapter reads that
	 * same list object and sees any later changes made to it.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String,Object>>();
	
	private Context context;
	
	int itemWidth;
	int itemHeight;
	
	public CampusListNewsAdapter(Context context,List<Map<String, Object>> mData, int itemWidth) {
		super();
		this.context = context;
		this.mData = mData;
		
		// Subtracts five 5dp gaps from the given width and halves the rest. At density 2, Dp2Px
		// gives 10, so 720 becomes (720 - 50) / 2 = 335 pixels.
		this.itemWidth = (itemWidth - Dp2Px(context, 5) * 5) / 2;
		// The 50dp value is rounded to pixels before it is multiplied by five. At density 1.5,
		// 50dp gives 75 pixels, so the row is 375 pixels tall.
		itemHeight = Dp2Px(context, 50) * 5;
	}
	
	/**
	 * Scales by display density and adds 0.5 before the int cast, which rounds positive results to
	 * the nearest pixel. For example, 5dp at density 1.5 gives 7.5 + 0.5, which is 8.
	 */
	public static int Dp2Px(Context context, float dp) { 
	     final float scale = context.getResources().getDisplayMetrics().density; 
	     
	     return (int) (dp * scale + 0.5f); 
	} 
	
	/**
	 * Stores the new list by reference and asks the view to rebind. The list must not be null,
	 * because getCount calls size on it.
	 */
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
	    public View getView(final int pos, View convertView, ViewGroup arg2) {
	    	// This fresh holder is used only for a newly inflated view; a recycled view brings its
	    	// own holder back through its tag.
	    	ViewHolder holder = new ViewHolder();
	        if (convertView == null) {
	            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_campus_gridlist, null);
	            holder.campus_image = (ImageView) convertView.findViewById(R.id.campus_gimage);
	            holder.campus_goin = (TextView) convertView.findViewById(R.id.campus_goin);
	            holder.campus_title = (TextView) convertView.findViewById(R.id.campus_title);
	            holder.campus_hot = (TextView) convertView.findViewById(R.id.campus_hot);
	            
	            
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        // The cast fails unless thumb_img is a String or null.
	        String imageUrl = (String)mData.get(pos).get("thumb_img");
	        Log.v("Kite","imageUrl is " + imageUrl);
	        // An empty value, a null value or a bare prefix plus "/" shows the banner drawable and
	        // skips loading. The null test comes before equals is called on imageUrl, so a null
	        // never reaches equals.
	        if("".equals(imageUrl) || imageUrl==null || imageUrl.equals(Utils.UrlPrefix+"/") )
	        {
	        	holder.campus_image.setImageResource(R.drawable.banner);
	        }else{
	           // Ion loads the image asynchronously and shows the banner until the image arrives.
	           Ion.with(holder.campus_image)
	                .placeholder(R.drawable.banner)
	                .load(imageUrl);
	        }
	        holder.campus_title.setText(((String)mData.get(pos).get("camp_name")));
	        holder.campus_hot.setText("热度"+mData.get(pos).get("Tsum"));
	        // Throws if JoinStatus is missing. Values other than "1" or "0" leave the label with
	        // whatever text the recycled view already had.
	        if(mData.get(pos).get("JoinStatus").toString().equals("1")){
	        	holder.campus_goin.setText("已加入营地");
	        }else if(mData.get(pos).get("JoinStatus").toString().equals("0")){
	        	holder.campus_goin.setText("未加入营地");
	        }
	        // The listener captures this row's position and is set again on every bind. The null
	        // check runs at click time, so a listener registered later still receives the click.
	        holder.campus_goin.setOnClickListener(new View.OnClickListener(){
	            @Override
	            public void onClick(View v) {
	              if (onJoinClickListener != null) {
	                  onJoinClickListener.onJoinClick(pos);
	              }
	            }
	          });
	        // Storing the holder as the tag is what lets the recycled-view branch find the child
	        // views again.
	        convertView.setTag(holder);
	        // Forces every row to the size computed in the constructor, whatever the inflated
	        // layout says.
	        android.widget.AbsListView.LayoutParams param = new android.widget.AbsListView.LayoutParams(itemWidth, itemHeight);
	        convertView.setLayoutParams(param);
	        
	        return convertView;
	    }

	    private class ViewHolder {
	        ImageView campus_image;
			TextView campus_goin;
			TextView campus_title;
			TextView campus_hot;
	    }
	    private OnJoinClickListener onJoinClickListener;

	    public static interface OnJoinClickListener {
	      public abstract void onJoinClick(int pos);
	    }

	    public void SOnJoinClickListener(OnJoinClickListener onJoinClickListener) {
	      this.onJoinClickListener = onJoinClickListener;
	    }
}
