/*
 * Binds a list whose first row is a post and whose other rows are its comments, using the data
 * maps supplied by the caller. getItemViewType sends position 0 to the post layout and every other
 * position to the comment layout, and getView fills each layout through a ViewHolder kept as the
 * row view's tag. Taps on a post image, avatar or vote button start an activity or a background
 * call. A tap on comment content records that row in choosed_position and then notifies the
 * registered OnAdapterCommentClickListener, which can read the row back with getChoosed_position.
 */
package com.bridaren.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridaren.HomePageActivity;
import com.bridaren.HomePageOfFriendActivity;
import com.bridaren.ImagePagerActivity;
import com.bridaren.R;
import com.bridaren.common.MyMessageImplementation;
import com.bridaren.common.Utils;
import com.bridaren.interfaces.MyMessageInterfaces;
import com.bridaren.view.SpannableFixFocusTextView;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FriendCircleDetailListAdapter extends BaseAdapter {
	/**
	 * Each map is one row; row 0 must hold the post keys, such as friend_circle_detail_*, userId
	 * and talkId, and every later row must hold the friend_circle_comment_list_* keys that getView
	 * casts.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	/**
	 * Index 0 is the single-image view; indexes 1 to 9 are the grid slots used when a post has
	 * more than one image.
	 */
	private static final int[] imageId = { R.id.custom_image_single,
			R.id.custom_image_layout_1, R.id.custom_image_layout_2,
			R.id.custom_image_layout_3, R.id.custom_image_layout_4,
			R.id.custom_image_layout_5, R.id.custom_image_layout_6,
			R.id.custom_image_layout_7, R.id.custom_image_layout_8,
			R.id.custom_image_layout_9 };
	/**
	 * Receives the like and down calls that the vote buttons make on a background thread.
	 */
	private MyMessageInterfaces appManger = new MyMessageImplementation();

	private Context context;
	/**
	 * Set by MyContentClickListener just before the comment listener fires, so the listener can
	 * read which row was tapped.
	 */
	private int choosed_position;
	/**
	 * itemPosition and imagePosition are written when a post image is tapped, before the image
	 * pager is opened.
	 */
	private int itemPosition;
	private int imagePosition;
	private String commentUserId;
	private String commentUserName;
	private OnTouchingZoomInListener onTouchingZoomInListener;
	private OnAdapterCommentClickListener listener;

	private final int SUCCESS = 1;
	private final int FAIL = 0;
	private final int NO_MORE_PAGE = 2;
	private final int CONNECTION_ERROR = 5;
	private final int SERVER_ERROR = 3;

	private Handler handlerLike = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			default:
				return;
			}
		}
	};

	/**
	 * Keeps the caller's list itself rather than a copy, so rows the caller adds or removes appear
	 * after the adapter is told the data changed.
	 */
	public FriendCircleDetailListAdapter(Context context,
			List<Map<String, Object>> data) {

		this.context = context;
		this.mData = data;
	}

	public int getChoosed_position() {
		return choosed_position;
	}

	public void setChoosed_position(int choosed_position) {
		this.choosed_position = choosed_position;
	}

	public int getItemPosition() {
		return itemPosition;
	}

	public int getImagePosition() {
		return imagePosition;
	}

	// 这里是主要内容,个数为mData.size()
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

	// 返回给定位置的类型,一共两个0、1,如果position为0,则返回0否则返回1,决定是显示ViewHolder0还是ViewHolder1。
	@Override
	public int getItemViewType(int position) {
		// Position 0 is always the post; every other position is a comment.
		if (position == 0) {
			return 0;
		} else {
			return 1;
		}

	}

	// 返回数据集中不同的View类型的个数
	public int getViewTypeCount() {
		// Declaring two types makes the ListView recycle a view only into a row of the same type,
		// so the getTag casts in getView always find the matching holder class.
		return 2;
	}

	/**
	 * 这是0中的布局内容,这个内容是说说
	 */
	private class ViewHolder0 {
		private ImageView friend_circle_detail_avatar;
		private TextView friend_circle_detail_name;
		private TextView friend_circle_detail_content;
		private LinearLayout friend_circle_detail_image_layout;
		private TextView friend_circle_detail_time;
		private ImageView friend_circle_detail_up_image;
		private ImageView friend_circle_detail_down_image;
		private TextView friend_circle_detail_up_count;
		private TextView friend_circle_detail_down_count;

	}

	/**
	 * 这是1中的布局内容
	 */
	private class ViewHolder1 {
		private ImageView friend_circle_comment_list_avatar;
		private TextView friend_circle_comment_list_name;
		private TextView friend_circle_comment_list_time;
		private SpannableFixFocusTextView friend_circle_comment_list_content;
	}

	// 绘制ListView子项的布局
	@Override
	public View getView(final int pos, View convertView, ViewGroup arg2) {
		// 获取某一项要显示的type
		int type = getItemViewType(pos);
		// 对两种类型的界面的布局进行分开处理
		ViewHolder0 holder0 = new ViewHolder0();
		// Both holders are created on every call, but only the one for this row's type is filled
		// or replaced by the recycled tag.
		ViewHolder1 holder1 = new ViewHolder1();
		if (type == 0) {
			// 没有convertView要重新生成
			if (convertView == null) {
				// 绘制界面
				convertView = LayoutInflater.from(context).inflate(
						R.layout.friend_circle_detail_item, null);
				// 初始化控件
				holder0.friend_circle_detail_avatar = (ImageView) convertView
						.findViewById(R.id.friend_circle_detail_avatar);
				holder0.friend_circle_detail_name = (TextView) convertView
						.findViewById(R.id.friend_circle_detail_name);
				holder0.friend_circle_detail_content = (TextView) convertView
						.findViewById(R.id.friend_circle_detail_content);
				holder0.friend_circle_detail_image_layout = (LinearLayout) convertView
						.findViewById(R.id.friend_circle_detail_image_layout);
				holder0.friend_circle_detail_time = (TextView) convertView
						.findViewById(R.id.friend_circle_detail_time);
				holder0.friend_circle_detail_down_image = (ImageView) convertView
						.findViewById(R.id.friend_circle_detail_down_image);
				holder0.friend_circle_detail_down_count = (TextView) convertView
						.findViewById(R.id.friend_circle_detail_down_count);
				holder0.friend_circle_detail_up_image = (ImageView) convertView
						.findViewById(R.id.friend_circle_detail_up_image);
				holder0.friend_circle_detail_up_count = (TextView) convertView
						.findViewById(R.id.friend_circle_detail_up_count);
			} else {
				// A recycled view already carries the holder set on it at the end of an earlier
				// getView call, so the findViewById lookups are skipped.
				holder0 = (ViewHolder0) convertView.getTag();
			}
			// 给TextView填充数据
			final Map<String, Object> cur = mData.get(pos);

			// An avatar URL equal to the bare prefix plus "/" has no file part, so the default
			// head image is shown instead of loading it.
			if (!((String) cur.get("friend_circle_detail_avatar")).equals(Utils.UrlPrefix + "/")) {
				Ion.with(holder0.friend_circle_detail_avatar)
						.placeholder(R.drawable.default_head)
						.load((String) cur.get("friend_circle_detail_avatar"));
			} else {
				holder0.friend_circle_detail_avatar
						.setImageResource(R.drawable.default_head);
			}
			holder0.friend_circle_detail_name.setText((String) cur
					.get("friend_circle_detail_name"));
			holder0.friend_circle_detail_content
					.setText((SpannableString) cur
							.get("friend_circle_detail_content"));

			// A recycled post view may still show images from its last binding, so every slot is
			// hidden before this post's images are shown.
			for (int i = 0; i < imageId.length; i++) {
				ImageView curImage = (ImageView) holder0.friend_circle_detail_image_layout
						.findViewById(imageId[i]);
				curImage.setVisibility(View.GONE);
			}
			if (cur.get("friend_circle_detail_image_list") != null) {

				int i = 0;
				//动态图片
				final ArrayList<String> imageList = (ArrayList<String>) cur.get("friend_circle_detail_image_list");
				// One image goes in the large single view at slot 0; several images fill the grid
				// from slot 1. For example, three URLs show slots 1, 2 and 3 with tags 0, 1 and 2.
				int imageIdStart = 0;
				if (imageList.size() == 1) {
					imageIdStart = 0;
				} else {
					imageIdStart = 1;
				}
				// The loop stops on i, the image index, while j advances in step and picks the
				// view slot.
				for (int j = imageIdStart; i < imageList.size(); j++) {
					ImageView curImage = (ImageView) holder0.friend_circle_detail_image_layout
							.findViewById(imageId[j]);
					curImage.setVisibility(View.VISIBLE);
					// The tag keeps the image's index in the list so the shared click handler can
					// tell which image was tapped.
					curImage.setTag(i);
					Ion.with(curImage).placeholder(R.drawable.banner)
							.load(imageList.get(i).toString());
					curImage.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							itemPosition = pos;
							imagePosition = (Integer) view.getTag();
							// The whole URL list goes to the pager so the user can swipe to the
							// other images of the same post.
							imageBrower(imagePosition, imageList);
						}
					});
					i++;
					
				}
			}

			holder0.friend_circle_detail_time.setText((String) cur
					.get("friend_circle_detail_time"));

			holder0.friend_circle_detail_down_count.setText(((Integer) cur
					.get("friend_circle_detail_down_count")).toString());
			holder0.friend_circle_detail_up_count.setText(((Integer) cur
					.get("friend_circle_detail_up_count")).toString());

			// Each vote button carries the holder as its tag so its click handler finds the count
			// views of the row it is bound to.
			holder0.friend_circle_detail_up_image.setTag(holder0);
			holder0.friend_circle_detail_up_image
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {

							ViewHolder0 holder0 = (ViewHolder0) view.getTag();
							// The new count is read back from the visible text plus one, so it
							// shows the change at once without reloading the data.
							int like = Integer
									.parseInt(holder0.friend_circle_detail_up_count
											.getText().toString()) + 1;
							holder0.friend_circle_detail_up_count
									.setText(new Integer(like).toString());
							// Both vote buttons are disabled after either is tapped, so this bound
							// view accepts only one vote.
							holder0.friend_circle_detail_up_image
									.setClickable(false);
							holder0.friend_circle_detail_up_image
									.setEnabled(false);
							holder0.friend_circle_detail_down_image
									.setClickable(false);
							holder0.friend_circle_detail_down_image
									.setEnabled(false);

							// The call runs on a new thread so that it stays off the UI thread;
							// cur is the post's map captured when the view was bound.
							new Thread() {
								@Override
								public void run() {
									appManger.like((Integer) cur.get("talkId"));
									super.run();
								}

							}.start();
						}
					});

			holder0.friend_circle_detail_down_image.setTag(holder0);
			holder0.friend_circle_detail_down_image
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							ViewHolder0 holder0 = (ViewHolder0) view.getTag();
							// The down count shown is the current text minus one, so each down
							// vote lowers the displayed number by one.
							int like = Integer
									.parseInt(holder0.friend_circle_detail_down_count
											.getText().toString()) - 1;
							holder0.friend_circle_detail_down_count
									.setText(new Integer(like).toString());
							holder0.friend_circle_detail_up_image
									.setClickable(false);
							holder0.friend_circle_detail_up_image
									.setEnabled(false);
							holder0.friend_circle_detail_down_image
									.setClickable(false);
							holder0.friend_circle_detail_down_image
									.setEnabled(false);

							new Thread() {
								@Override
								public void run() {
									appManger.down((Integer) cur.get("talkId"));
									super.run();
								}

							}.start();
						}
					});
			//传递ID进入HomePage.activity
			holder0.friend_circle_detail_avatar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The signed-in user's id is read from the app preference file; the fallback
					// is the literal string "null" when no id is stored.
					SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
					String userId = (String) cur.get("userId");
					//得到本地的userId
					if (userId.equals(sharedPref.getString("userId","null"))) {
						Intent intent = new Intent(context, HomePageActivity.class);
						intent.putExtra("userId", userId);
						intent.putExtra("userName", (String) cur.get("friend_circle_detail_name"));
						context.startActivity(intent);
					}else {
						Intent intent = new Intent(context, HomePageOfFriendActivity.class);
						intent.putExtra("userId", userId);
						intent.putExtra("userName", (String) cur.get("friend_circle_detail_name"));
						context.startActivity(intent);
					}
					
				}
			});
			// holder作为Tag和convertView绑定
			convertView.setTag(holder0);
		}
		// 如果是1
		if (type == 1) {
			// 没有convertView要重新生成
			if (convertView == null) {
				// 绘制界面
				convertView = LayoutInflater.from(context).inflate(
						R.layout.friend_circle_commen_list_item, null);
				// 初始化控件
				holder1.friend_circle_comment_list_avatar = (ImageView) convertView
						.findViewById(R.id.friend_circle_comment_list_avatar);
				holder1.friend_circle_comment_list_name = (TextView) convertView
						.findViewById(R.id.friend_circle_comment_list_name);
				holder1.friend_circle_comment_list_time = (TextView) convertView
						.findViewById(R.id.friend_circle_comment_list_time);
				holder1.friend_circle_comment_list_content = (SpannableFixFocusTextView) convertView
						.findViewById(R.id.friend_circle_comment_list_content);
			} else {
				holder1 = (ViewHolder1) convertView.getTag();
			}

			// 布局要显示的内容
			final Map<String, Object> cur = mData.get(pos);
			holder1.friend_circle_comment_list_name.setText((String) cur
					.get("friend_circle_comment_list_name"));
			holder1.friend_circle_comment_list_time.setText((String) cur
					.get("friend_circle_comment_list_time"));
			holder1.friend_circle_comment_list_content.setText((SpannableString) cur
					.get("friend_circle_comment_list_content"));
			// The link movement method lets spans inside the comment text take taps.
			holder1.friend_circle_comment_list_content.setMovementMethod(SpannableFixFocusTextView.LocalLinkMovementMethod
					.getInstance_2());
			// The same bare-prefix check as the post avatar decides between loading the URL and
			// showing the default head.
			if (!((String) cur.get("friend_circle_comment_list_avatar"))
					.equals(Utils.UrlPrefix + "/")) {
				Ion.with(holder1.friend_circle_comment_list_avatar)
						.placeholder(R.drawable.default_head)
						.load(cur.get("friend_circle_comment_list_avatar")
								.toString());
			} else {
				holder1.friend_circle_comment_list_avatar
						.setImageResource(R.drawable.default_head);
			}
			
			holder1.friend_circle_comment_list_avatar.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
					// This local variable hides the commentUserId field; the id comes from the
					// comment row's own map.
					String commentUserId = (String) cur.get("friend_circle_comment_list_userId");
					if (commentUserId.equals(sharedPref.getString("userId","null"))) {
						Intent intent = new Intent(context, HomePageActivity.class);
						intent.putExtra("userId", commentUserId);
						intent.putExtra("userName", (String) cur.get("friend_circle_comment_list_name"));
						context.startActivity(intent);
					}else {
						Intent intent = new Intent(context, HomePageOfFriendActivity.class);
						intent.putExtra("userId", commentUserId);
						intent.putExtra("userName", (String) cur.get("friend_circle_comment_list_name"));
						context.startActivity(intent);
					}
					
				}
			});
			// A new listener per binding captures this row's position, so a recycled view always
			// reports the row it currently shows.
			MyContentClickListener mContentClickListener = new MyContentClickListener(
					pos);
			holder1.friend_circle_comment_list_content
					.setOnClickListener(mContentClickListener);

			// Storing the holder lets the next recycle of this comment view reuse its view
			// lookups.
			convertView.setTag(holder1);
		}
		return convertView;
	}

	// 打开ImagePagerActivity浏览图片
	private void imageBrower(int position, ArrayList<String> urls) {
		// The extras name the URL list and the starting index for ImagePagerActivity to read.
		Intent intent = new Intent(context, ImagePagerActivity.class);
		
		intent.putStringArrayListExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}

	/**
	 * Stores the zoom-in callback for later use.
	 */
	public void setOnTouchingZoomInListener(
			OnTouchingZoomInListener onTouchingZoomInListener) {
		this.onTouchingZoomInListener = onTouchingZoomInListener;
	}

	public interface OnTouchingZoomInListener {
		void onTouchingZoomIn();
	}

	public void setOnAdapterCommentClickListener(
			OnAdapterCommentClickListener onAdapterCommentClickListener) {
		this.listener = onAdapterCommentClickListener;
	}

	/**
	 * Handles taps on a comment's content by recording the row and then calling the adapter's
	 * comment listener.
	 */
	private class MyContentClickListener implements OnClickListener {

		private int position;

		public MyContentClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View arg0) {
			// List当点击了listView的content选项的时候，就会跳到回复的那项上
			if (listener != null) {
				// The position is saved before the callback runs, so the listener sees the tapped
				// row when it calls getChoosed_position; nothing is recorded if no listener is
				// set.
				setChoosed_position(position);
				listener.onAdapterCommentClick();
			}
		}
	}

	/**
	 * Implemented by the screen that hosts the list to react to a tapped comment, usually by
	 * reading getChoosed_position.
	 */
	public interface OnAdapterCommentClickListener {
		void onAdapterCommentClick();

	}

}
