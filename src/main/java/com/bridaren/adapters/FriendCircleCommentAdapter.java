/*
 * Binds friend-circle comment rows from maps with the keys comment_name, comment_avatar,
 * comment_reply, comment_date and talk_content. Each missing value is replaced by a fixed
 * fallback, so a recycled row never keeps text or an image from another row. The reply field takes
 * a SpannableString and a link movement method, so spans inside it can react to taps. The adapter
 * reads the caller's list directly and has no method for replacing it.
 */
package com.bridaren.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridaren.R;
import com.bridaren.view.SpannableFixFocusTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class FriendCircleCommentAdapter extends BaseAdapter{
	
	private Context context;
	
	/**
	 * Shared with the caller; a null list makes getCount throw.
	 */
	private List<Map<String, Object>> mData;
	
    public FriendCircleCommentAdapter(Context context,
            List<Map<String, Object>> mData) {

    	super();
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
    public View getView(int position, View convertView, ViewGroup parent) {

        // Discarded for recycled views, which bring their holder back through the tag.
        ViewHolder holder = new ViewHolder();
        
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.friend_circle_comment_list_item, null);
            holder.comment_name = (TextView) convertView.findViewById(R.id.friend_comment_item_name);
            holder.comment_avatar = (ImageView) convertView.findViewById(R.id.friend_comment_item_avatar);
            holder.comment_reply = (com.bridaren.view.SpannableFixFocusTextView)convertView.findViewById(R.id.friend_comment_item_reply);
            holder.comment_date = (TextView) convertView.findViewById(R.id.friend_comment_item_time);
            holder.talk_content = (TextView) convertView.findViewById(R.id.friend_comment_item_talk_content);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        if(mData.get(position).get("comment_name") != null)
        {
        	// The cast fails if the name is not a String.
        	holder.comment_name.setText((String)mData.get(position).get("comment_name"));
        }else{
        	holder.comment_name.setText("default_name");
        }
        
        if(mData.get(position).get("comment_avatar") != null)
        {
        	Log.i("url", (String)mData.get(position).get("comment_avatar"));
        	// The universal image loader fetches the avatar asynchronously using its default
        	// options.
        	ImageLoader.getInstance().displayImage((String)mData.get(position).get("comment_avatar"), holder.comment_avatar);
        }else{
        	// Setting the default image here also clears an avatar left behind by a recycled view.
        	holder.comment_avatar.setImageResource(R.drawable.default_avatar);
        }
        
        if(mData.get(position).get("comment_reply") != null)
        {
        	// The value must be a SpannableString; a plain String stored under this key fails the
        	// cast.
        	holder.comment_reply.setText((SpannableString)mData.get(position).get("comment_reply"));
        	// The movement method is set only when a reply exists. A recycled row that later shows
        	// the fallback text keeps the method it already had.
        	holder.comment_reply.setMovementMethod(SpannableFixFocusTextView.LocalLinkMovementMethod.getInstance());
        }else{
        	holder.comment_reply.setText("default_reply");
        }
        
        if(mData.get(position).get("comment_date") != null)
        {
        	// The date is shown exactly as stored and must be a String.
        	holder.comment_date.setText((String)mData.get(position).get("comment_date"));
        }else{
        	holder.comment_date.setText("0:00");
        }
        
        if(mData.get(position).get("talk_content") != null)
        {
        	// Like the reply, talk_content must be a SpannableString.
        	holder.talk_content.setText((SpannableString)mData.get(position).get("talk_content"));
        }else{
        	holder.talk_content.setText("hello");
        }

        // The tag is read back in the recycled-view branch above.
        convertView.setTag(holder);

        return convertView;
    }



    private class ViewHolder {

        TextView comment_name;
        ImageView comment_avatar;
        com.bridaren.view.SpannableFixFocusTextView comment_reply;
        TextView comment_date;
        TextView talk_content;
    }
}
