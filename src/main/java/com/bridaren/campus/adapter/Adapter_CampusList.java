/*
 * Binds a list of campus entries, each a map of string keys to values, to rows of a list view.
 * getView inflates a row or reuses one, keeps its child views in a ViewHolder stored in the row
 * tag, and then fills in the name, thumbnail, member count, founder badge and join label.
 * getCount, getItem and getView all read the one list passed to the constructor or to setDataList.
 */
package com.bridaren.campus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridaren.R;
import com.bridaren.campus.SingletonGlobalVariable_Campus;
import com.bridaren.campus.data.CampusUrl;

import java.util.ArrayList;
import java.util.HashMap;

public class Adapter_CampusList extends BaseAdapter {
	private static final String HeadTag = "Adapter";
	private static final String BodyTag = "<CampusList>";
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> mList = null;
	private Context mContext;
	/**
	 * Replaces the backing list only; the list view shows the new data once the caller notifies
	 * the adapter of the change.
	 */
	public void setDataList(ArrayList<HashMap<String, Object>> mList){  
        this.mList = mList;  
    } 
	/**
	 * Same lookup as getItem but typed as a map; an out-of-range position throws from
	 * ArrayList.get.
	 */
	public HashMap<String, Object> GetData(int position) {
		return mList.get(position);
	}

	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	private Adapter_CampusList() {
	}

	public Adapter_CampusList(Context context,
			ArrayList<HashMap<String, Object>> list) {
		mList = list;
		mInflater = LayoutInflater.from(context);
		mContext = context;

	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		getItemViewType(position);
		ViewHolder holder;
		// With no row to recycle, inflate one and store its holder in the tag so later calls skip
		// the findViewById lookups.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.campus_item_campus, null);
			holder.linearLayout_background = (LinearLayout) convertView.findViewById(R.id.linearlayout_background);
			holder.image_divider = (ImageView) convertView.findViewById(R.id.image_divider);
			holder.camp_name = (TextView) convertView.findViewById(R.id.text_campusname);
			holder.thumb_img = (ImageView) convertView.findViewById(R.id.image_thunbimg);
			holder.num = (TextView) convertView.findViewById(R.id.text_num);
			holder.join = (TextView)convertView.findViewById(R.id.text_join);
			holder.image_founder = (ImageView) convertView.findViewById(R.id.image_founder);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Each map must contain camp_name, thumb_img, Tsum and JoinStatus, since toString on a
		// missing value throws NullPointerException.
		holder.camp_name.setText(mList.get(position).get("camp_name").toString());
		SingletonGlobalVariable_Campus.getInstance().getImageViewUtils().displayImage(mContext,CampusUrl.getHostUrl()+mList.get(position).get("thumb_img").toString(), holder.thumb_img);
		holder.num.setText(mList.get(position).get("Tsum").toString());
		// Visibility is set on every branch so a recycled row never keeps the badge from its
		// previous item; only type "1" shows it.
		if(mList.get(position).containsKey("type")){
			if(mList.get(position).get("type").toString().equals("1")){
				holder.image_founder.setVisibility(View.VISIBLE);
			}else{
				holder.image_founder.setVisibility(View.GONE);
			}
		}else{
			holder.image_founder.setVisibility(View.GONE);
		}
		// "1" shows the joined label, "-1" hides the label, and any other value shows the
		// not-joined label.
		if(mList.get(position).get("JoinStatus").toString().equals("1")){//已加入
			holder.join.setText("已加入");//1
			holder.join.setVisibility(View.VISIBLE);
		}else if(mList.get(position).get("JoinStatus").toString().equals("-1")){//不显示
			holder.join.setVisibility(View.GONE);
		}else{//未加入
			holder.join.setText("未加入");//0
			holder.join.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	class ViewHolder {
		LinearLayout linearLayout_background;
		ImageView image_divider;
		TextView camp_name;
		ImageView thumb_img;
		TextView num;
		TextView join;
		ImageView image_founder;
	}

}
