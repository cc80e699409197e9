/*
 * Shows campus join applications, one row per map of string values, with the campus name,
 * thumbnail and a review-status badge. Rows are inflated once and then recycled, and their child
 * views are cached in a ViewHolder held in the row tag. Every count and item lookup reads the list
 * given to the constructor or setDataList.
 */
package com.bridaren.campus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridaren.R;
import com.bridaren.campus.SingletonGlobalVariable_Campus;
import com.bridaren.campus.data.CampusUrl;

import java.util.ArrayList;
import java.util.HashMap;

public class Adapter_CampusVerifyList extends BaseAdapter {

	private static final String HeadTag = "Adapter";
	private static final String BodyTag = "<CampusVerifyList>";
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, String>> mList = null;
	private Context mContext;

	/**
	 * Swaps the backing list; the view picks it up only after the caller notifies the adapter of a
	 * data change.
	 */
	public void setDataList(ArrayList<HashMap<String, String>> mList) {
		this.mList = mList;
	}

	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	private Adapter_CampusVerifyList() {
	}

	public Adapter_CampusVerifyList(Context context,
			ArrayList<HashMap<String, String>> list) {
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
		// Inflating only when nothing is recycled keeps findViewById out of repeated calls; the
		// holder goes into the tag for reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.campus_item_applyverify,
					null);
			holder.camp_name = (TextView) convertView
					.findViewById(R.id.text_campusname);
			holder.thumb_img = (ImageView) convertView
					.findViewById(R.id.image_thumbimg);
			holder.apply_status = (TextView) convertView
					.findViewById(R.id.text_Tstatus);
			holder.reason = (TextView) convertView
					.findViewById(R.id.text_reason);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each map must carry camp_name and Tstatus; a missing entry throws NullPointerException
		// here or at the status check below.
		holder.camp_name.setText(mList.get(position).get("camp_name")
				.toString());
		// The stored image path is appended to the host URL and loaded through the image helper
		// held by the campus singleton.
		SingletonGlobalVariable_Campus
				.getInstance()
				.getImageViewUtils()
				.displayImage(
						mContext,
						CampusUrl.getHostUrl()
								+ mList.get(position).get("thumb_img"),
						holder.thumb_img);
		// Tstatus sets text, color and background together: "1" approved in green, "0" pending in
		// blue, "-1" rejected in red; any other value changes none of them.
		final String status = mList.get(position).get("Tstatus");
		if (status.equals("1")) {// 验证通过
			holder.apply_status.setText("审核通过");
			holder.apply_status.setTextColor(mContext.getResources().getColor(
					R.color.green));
			holder.apply_status
					.setBackgroundResource(R.drawable.background_shape_rectangle_green);
		} else if (status.equals("0")) {// 审核中
			holder.apply_status.setText("审核中");
			holder.apply_status.setTextColor(mContext.getResources().getColor(
					R.color.blue_campus));
			holder.apply_status
					.setBackgroundResource(R.drawable.background_shape_rectangle_blue);
		} else if (status.equals("-1")) {// 审核未通过
			holder.apply_status.setText("审核不通过");
			holder.apply_status.setTextColor(mContext.getResources().getColor(
					R.color.red));
			holder.apply_status
					.setBackgroundResource(R.drawable.background_shape_rectangle_red);
		}

		return convertView;
	}

	class ViewHolder {
		TextView camp_name;
		ImageView thumb_img;
		TextView apply_status;
		TextView reason;
	}

}
