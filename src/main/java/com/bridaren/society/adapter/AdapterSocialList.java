/*
 * Supplies the rows of a list widget from an ArrayList of SocialList records. Each row shows a
 * group's image, name, intro and browse text, plus a background image that is made visible when
 * the record's status is "1". set_data must be called first, and the list can then be grown at
 * either end. getView reuses inflated rows through a Holder stored as the view's tag, so
 * findViewById runs only when a row is first inflated.
 */
package com.bridaren.society.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridaren.R;
import com.bridaren.society.data.SocialList;
import com.bridaren.society.utils.ImageViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AdapterSocialList extends BaseAdapter
{
	
	private Context context;
	private LayoutInflater mInflater;
	private Activity activity;
	protected ImageLoader imageLoader;
	ImageViewUtils imageViewUtls = new ImageViewUtils();

	private ArrayList<SocialList> data;

	private DisplayImageOptions options;

	public AdapterSocialList(Context context)
	{
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Keeps the given list itself as the backing store. data starts null, so this must run before
	 * add_top_data, add_bottom_data or getCount.
	 */
	public void set_data(ArrayList<SocialList> data)
	{
		this.data = data;
	}
	
	/**
	 * Inserts the batch at index 0 in its own order: existing [C] plus [A, B] gives [A, B, C]. The
	 * adapter does not notify the list here, so the caller has to.
	 */
	public void add_top_data(ArrayList<SocialList> top_data)
	{
		this.data.addAll(0,top_data);
	}
	
	public void add_bottom_data(ArrayList<SocialList> bottom_data)
	{
		this.data.addAll(bottom_data);
	}

	// 重写getCount方法，获取数据集条数
	public int getCount()
	{
		return data.size();
	}

	// 重写getItem方法，获取指定索引位置的数据项
	public Object getItem(int position)
	{
		return position;
	}

	// 重写getItemId方法，获取指定索引位置的数据项id
	public long getItemId(int position)
	{
		return position;
	}

	// 重写getView方法，返回View对象，我们的列表项将最终通过这个view对象展现在列表中
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder holder;
		if (convertView == null)
		{
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.frg_social_list_content, null);
			holder.GroupImg = (ImageView) convertView.findViewById(R.id.group_img);
			holder.GroupName = (TextView) convertView.findViewById(R.id.group_name);
			holder.GroupIntro = (TextView) convertView.findViewById(R.id.group_intro);
			holder.GroupBg = (ImageView)convertView.findViewById(R.id.group_bg);
			holder.GroupBrowse = (TextView)convertView.findViewById(R.id.group_browse);
			convertView.setTag(holder);

		} else
		{
			holder = (Holder) convertView.getTag();
		}
		// 4 is View.INVISIBLE and 0 is View.VISIBLE. The reset is needed because a recycled row
		// may still show the background from an earlier status "1" record.
		holder.GroupBg.setVisibility(4);
		if(data.size() > 0){
			holder.GroupName.setText(data.get(position).getGroupName());
			holder.GroupIntro.setText(data.get(position).getGroupIntro());
			holder.GroupBrowse.setText(data.get(position).getGroupBrowse());
			imageViewUtls.displayImage(context, data.get(position).getGroupImgUrl(), holder.GroupImg);
			
			if(data.get(position).getStatus().equals("1")){
				holder.GroupBg.setVisibility(0);
			}
		}
		
		return convertView;
	}

	/**
	 * Caches the five child views of one inflated row so a reused row skips the lookups.
	 */
	class Holder
	{
		public ImageView GroupImg;
		public TextView GroupName;
		public TextView GroupIntro;
		public TextView GroupBrowse;
		public ImageView GroupBg;
	}

}
