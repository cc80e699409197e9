/*
 * Feeds a list with three row layouts chosen by each entry's type. Type 2 draws the post itself
 * from a separate top_data object, type 0 draws a first-level reply with avatar and name, and any
 * other type draws a coloured chat line. The entry list is held by reference and grown through
 * set_data, the add methods and reply_add, which places each new reply inside its thread. Tapping
 * one of the post's images fills a shared URL list and shows the activity's gallery pager at that
 * image. set_data and SetTopData must be called before the list is drawn.
 */
package com.bridaren.campus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.bridaren.R;
import com.bridaren.campus.data.CampusContentListData;
import com.bridaren.campus.data.CampusReplyData;
import com.bridaren.society.utils.ImageViewUtils;
import com.bridaren.society.view.RoundImageView;

import java.util.ArrayList;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

public class AdapterCampusReply extends BaseAdapter{
	private ArrayList<CampusReplyData> data;
	private Context context;
	private Activity activity;
	private LayoutInflater mInflater;
	
	/**
	 * Source of every value in the type 2 row and of the gallery URLs; the type 2 entry in data
	 * supplies only its type.
	 */
	private CampusContentListData top_data;
    ImageViewUtils imageViewUtls = new ImageViewUtils();
	/**
	 * Found in the host activity in the constructor, so the activity's layout must hold a view
	 * with id ImageGallery of this class; image taps make it visible.
	 */
	public GalleryViewPager mGalleryViewPager;
	private UrlPagerAdapter mGalleryUrlAdapter;
	/**
	 * Backing list of mGalleryUrlAdapter; it is cleared and refilled on every image tap, so it
	 * holds only the current post's images.
	 */
	private ArrayList<String> mGalleryList;
    
	/**
	 * Must run after the activity's content view is set, since findViewById would otherwise return
	 * null and setOffscreenPageLimit would fail.
	 */
	public AdapterCampusReply(Context applicationcontext,Activity mactivity){
		this.context=applicationcontext;
		this.activity=mactivity;
		mInflater = LayoutInflater.from(applicationcontext);
		
		 mGalleryList = new ArrayList<String>();
         mGalleryUrlAdapter = new UrlPagerAdapter(context, mGalleryList);
         
         mGalleryViewPager = (GalleryViewPager) activity.findViewById(R.id.ImageGallery);
      	 // Keeps up to six pages on each side of the current one alive, matching the six image
      	 // slots a post row can show.
      	 mGalleryViewPager.setOffscreenPageLimit(6);
         mGalleryViewPager.setAdapter(mGalleryUrlAdapter);
	}
	public void SetTopData(CampusContentListData data){
		top_data=data;
	}
	/**
	 * Returns the entry itself, unlike getItem, which only echoes the position.
	 */
	public CampusReplyData GetData(int position){
		return data.get(position);
	}
	/**
	 * Keeps the caller's list, not a copy, so both sides see later changes; it must be called
	 * before getCount or the add methods, which use data directly.
	 */
	public void set_data(ArrayList<CampusReplyData> mdata){
		this.data=mdata;
	}
	/**
	 * Prepends in order: adding [x, y] to [a] gives [x, y, a]. Neither add method notifies the
	 * list, so the caller must call notifyDataSetChanged.
	 */
	public void add_top_data(ArrayList<CampusReplyData> mdata){
		data.addAll(0, mdata);
	}
	public void add_bottom_data(ArrayList<CampusReplyData> mdata){
		data.addAll(mdata);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
    /**
     * Three layouts, so every entry's type must be 0, 1 or 2 for the list's per-type recycling
     * pools to stay in range.
     */
    public int getViewTypeCount(){
        return 3;
    }
    
    /**
     * Raises the post's reply count by one and hands the new count to the starting activity as
     * extra replyNo under result code 2 once this activity finishes. The tnum text changes only
     * when the header row is redrawn.
     */
    public void addReply(){
    	top_data.setTsum(top_data.getTsum()+1);
    	Intent intent = new Intent();
		intent.putExtra("replyNo", top_data.getTsum());
		activity.setResult(2,intent);
    }
    
    /**
     * Lets the list pass getView only recycled rows of the same type, which the cast of the tag to
     * Holder and the type-specific holder fields rely on.
     */
    public int getItemViewType(int position){
    	int p = data.get(position).getType();
    	return p;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		final int type = data.get(position).getType();
		
		// Inflates and looks up children only for a new row; a recycled row already carries its
		// Holder in the tag, with only the fields of its own layout filled.
		if(convertView==null){
			holder=new Holder();
            if(type==2){
            	convertView=mInflater.inflate(R.layout.campus_reply_top, null);
            	holder.head=(RoundImageView)convertView.findViewById(R.id.head);
            	holder.name=(TextView)convertView.findViewById(R.id.name);
            	holder.content=(TextView)convertView.findViewById(R.id.content);
            	holder.time=(TextView)convertView.findViewById(R.id.time);
            	holder.ImgList1=(TableRow)convertView.findViewById(R.id.img_list_1);
            	holder.ImgList2=(TableRow)convertView.findViewById(R.id.img_list_2);
            	holder.img1=(ImageView)convertView.findViewById(R.id.img1);
            	holder.img2=(ImageView)convertView.findViewById(R.id.img2);
            	holder.img3=(ImageView)convertView.findViewById(R.id.img3);
            	holder.img4=(ImageView)convertView.findViewById(R.id.img4);
            	holder.img5=(ImageView)convertView.findViewById(R.id.img5);
            	holder.img6=(ImageView)convertView.findViewById(R.id.img6);
            	holder.tnum=(TextView)convertView.findViewById(R.id.tnum);
            }else if(type==0){
            	convertView=mInflater.inflate(R.layout.campus_chat_content1, null);
            	holder.head=(RoundImageView)convertView.findViewById(R.id.head);
            	holder.name=(TextView)convertView.findViewById(R.id.name);
            	holder.content=(TextView)convertView.findViewById(R.id.content);
            }else{
            	convertView=mInflater.inflate(R.layout.campus_chat_content2, null);
                holder.from=(TextView)convertView.findViewById(R.id.from);
                holder.to=(TextView)convertView.findViewById(R.id.to);
                holder.chat_content=(TextView)convertView.findViewById(R.id.chat_content);
            }
            convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		
		// Type 2 rows ignore the entry at position and read everything from top_data.
		if(type==2){
			
			imageViewUtls.displayImage(context, top_data.getHeadUrl(), holder.head);
	        holder.name.setText(top_data.getName());
	        holder.content.setText(top_data.getContent());
	        holder.time.setText(top_data.getTime());
	        holder.tnum.setText(""+top_data.getTsum());
			// total counts getImgList, but URLs come from getViewImgList at the same index, so the
			// two lists must be the same length. With 4 to 6 images both rows show; with 1 to 3
			// only the first; with 0 neither row is touched. The cases stop at 6, so a seventh
			// image or later is never drawn.
			int total = top_data.getImgList().size();
			if(total>3){
				holder.ImgList1.setVisibility(View.VISIBLE);
				holder.ImgList2.setVisibility(View.VISIBLE);
				for(int i=1;i<=total;i++){
				switch(i){
				case 1:holder.img1.setVisibility(View.VISIBLE);
				       imageViewUtls.displayImage(context, top_data.getViewImgList().get(i-1),holder.img1);break;
				case 2:holder.img2.setVisibility(View.VISIBLE);
				       imageViewUtls.displayImage(context, top_data.getViewImgList().get(i-1),holder.img2);break;
				case 3:holder.img3.setVisibility(View.VISIBLE);
				       imageViewUtls.displayImage(context, top_data.getViewImgList().get(i-1),holder.img3);break;
				case 4:holder.img4.setVisibility(View.VISIBLE);
				       imageViewUtls.displayImage(context, top_data.getViewImgList().get(i-1),holder.img4);break;
				case 5:holder.img5.setVisibility(View.VISIBLE);
				       imageViewUtls.displayImage(context, top_data.getViewImgList().get(i-1),holder.img5);break;
				case 6:holder.img6.setVisibility(View.VISIBLE);
				       imageViewUtls.displayImage(context, top_data.getViewImgList().get(i-1),holder.img6);break;
				}
				}
			}else if(total>0){
				holder.ImgList1.setVisibility(View.VISIBLE);
				for(int i=1;i<=total;i++){
				switch(i){
				case 1:holder.img1.setVisibility(View.VISIBLE);
					   imageViewUtls.displayImage(context, top_data.getViewImgList().get(i-1),holder.img1);break;
				case 2:holder.img2.setVisibility(View.VISIBLE);
					   imageViewUtls.displayImage(context, top_data.getViewImgList().get(i-1),holder.img2);break;
				case 3:holder.img3.setVisibility(View.VISIBLE);
				   	   imageViewUtls.displayImage(context, top_data.getViewImgList().get(i-1),holder.img3);break;
			    }
				}
			}
			// Each image tap rebuilds the gallery list from the post's view URLs and notifies the
			// pager adapter before moving, so the new page count is known. It then opens at that
			// slot's index: img1 at 0 through img6 at 5. Listeners are set on all six slots on
			// every bind, shown or not.
			holder.img1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mGalleryList.clear();
					  for(int i = 0; i < top_data.getViewImgList().size(); i++){
			                mGalleryList.add(top_data.getViewImgList().get(i).toString());
					  }
					  mGalleryUrlAdapter.notifyDataSetChanged();             
		              mGalleryViewPager.setCurrentItem(0);
		              mGalleryViewPager.setVisibility(View.VISIBLE);
				}
			});
			holder.img2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mGalleryList.clear();
					  for(int i = 0; i < top_data.getViewImgList().size(); i++){
			                mGalleryList.add(top_data.getViewImgList().get(i).toString());
					  }
					  mGalleryUrlAdapter.notifyDataSetChanged();             
		              mGalleryViewPager.setCurrentItem(1);
		              mGalleryViewPager.setVisibility(View.VISIBLE);
				}
			});
			holder.img3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mGalleryList.clear();
					  for(int i = 0; i < top_data.getViewImgList().size(); i++){
			                mGalleryList.add(top_data.getViewImgList().get(i).toString());
					  }
					  mGalleryUrlAdapter.notifyDataSetChanged();             
		              mGalleryViewPager.setCurrentItem(2);
		              mGalleryViewPager.setVisibility(View.VISIBLE);
				}
			});
			holder.img4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mGalleryList.clear();
					  for(int i = 0; i < top_data.getViewImgList().size(); i++){
			                mGalleryList.add(top_data.getViewImgList().get(i).toString());
					  }
					  mGalleryUrlAdapter.notifyDataSetChanged();             
		              mGalleryViewPager.setCurrentItem(3);
		              mGalleryViewPager.setVisibility(View.VISIBLE);
				}
			});
			holder.img5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mGalleryList.clear();
					  for(int i = 0; i < top_data.getViewImgList().size(); i++){
			                mGalleryList.add(top_data.getViewImgList().get(i).toString());
					  }
					  mGalleryUrlAdapter.notifyDataSetChanged();             
		              mGalleryViewPager.setCurrentItem(4);
		              mGalleryViewPager.setVisibility(View.VISIBLE);
				}
			});
			holder.img6.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mGalleryList.clear();
					  for(int i = 0; i < top_data.getViewImgList().size(); i++){
			                mGalleryList.add(top_data.getViewImgList().get(i).toString());
					  }
					  mGalleryUrlAdapter.notifyDataSetChanged();             
		              mGalleryViewPager.setCurrentItem(5);
		              mGalleryViewPager.setVisibility(View.VISIBLE);
				}
			});
		}else if(type==0){
			// First-level replies read their own entry, unlike the header row.
			imageViewUtls.displayImage(context, data.get(position).getHeadUrl(), holder.head);
	        holder.name.setText(data.get(position).getName());
	        holder.content.setText(data.get(position).getContent());
		}else{
			 // Builds h_name, a two-character literal, b_name and a one-character colon, then the
			 // content. Spans colour the names blue and the separators gray by offset. With h_name
			 // Ann (3) and b_name Bo (2): blue 0-3, gray 3-5, blue 5-7, gray 7-8, and the content
			 // from 8 stays uncoloured. The +2 and +1 must change if either literal changes
			 // length.
			 String str="";
			 	str+=data.get(position).getH_name();
				str+="回复";
				str+=data.get(position).getB_name();
				str+="：";
				
				SpannableStringBuilder style= new SpannableStringBuilder(str+data.get(position).getContent());
				ForegroundColorSpan TextBlueSpan = new ForegroundColorSpan(Color.parseColor("#35A7FF"));
				ForegroundColorSpan TextBlueSpan1 = new ForegroundColorSpan(Color.parseColor("#35A7FF"));
				ForegroundColorSpan TextGraySpan = new ForegroundColorSpan(Color.parseColor("#999999"));
				ForegroundColorSpan TextGraySpan1 = new ForegroundColorSpan(Color.parseColor("#999999"));
				
				style.setSpan(TextBlueSpan,0,data.get(position).getH_name().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				style.setSpan(TextGraySpan,data.get(position).getH_name().length(),data.get(position).getH_name().length()+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				style.setSpan(TextBlueSpan1,data.get(position).getH_name().length()+2 , data.get(position).getH_name().length()+2+data.get(position).getB_name().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				style.setSpan(TextGraySpan1,data.get(position).getH_name().length()+2+data.get(position).getB_name().length() , data.get(position).getH_name().length()+2+data.get(position).getB_name().length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
   	    	
				holder.chat_content.setText(style);
		}
		return convertView;
	}
	/**
	 * Child views of one row. Which fields are set depends on the layout inflated for that row's
	 * type; the rest stay null.
	 */
	public class Holder{
        public RoundImageView head;
        public TextView name,content,time,tnum,chat_content,from,to;
        public TableRow ImgList1,ImgList2;
        public ImageView img1,img2,img3,img4,img5,img6;
	}
	/**
	 * position is one past the tapped entry's index in data, so position-1 selects it. A tap on
	 * the post adds a type 0 reply carrying the given avatar and id. A tap on a type 0 reply adds
	 * a type 1 line under it, and a tap on a type 1 line adds another under the same top_id. The
	 * new entry records the tapper as H and the tapped entry's H as B.
	 */
	public void reply_add(int position, String content, String user_id,String user_name, String imgurl, int id) {
		CampusReplyData click_data=data.get(position-1);
		CampusReplyData temp = new CampusReplyData();
		if (click_data.getType() == 2) {
			temp.setType(0);
			temp.setHeadUrl(imgurl);
			temp.setId(""+id);
		} else if (click_data.getType() == 0) {
			temp.setType(1);
			temp.setTop_id(click_data.getId());
		} else if (click_data.getType() == 1) {
			temp.setType(1);
			temp.setTop_id(click_data.getTop_id());
		}
		temp.setName(user_name);
		temp.setH_name(user_name);
		temp.setContent(content);
		temp.setCamp_id(click_data.getCamp_id());
		temp.setH_uid(user_id);
		temp.setCon_id(click_data.getCon_id());
		temp.setB_name(click_data.getH_name());
		temp.setB_uid(click_data.getH_uid());
		// Replies to the post go to the end of the list.
		if (click_data.getType() == 2) {
			data.add(data.size(), temp);
		} else {
			// insert after the last chat line of this thread, before the next top-level reply
			int j=position;
			while (j < data.size() && data.get(j).getType() != 0)
				j++;
			data.add(j, temp);
		}
	}
}
