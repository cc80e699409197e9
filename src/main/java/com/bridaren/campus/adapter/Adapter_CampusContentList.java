/*
 * Binds a campus's post feed to a ListView, with one header row for the campus above one row per
 * post. getView fills the header from the map given to SetHashMap, and its join button POSTs to
 * the join or quit address through the shared RequestQueue, sending the cookie and campid. A post
 * row shows up to six thumbnails. Tapping a thumbnail fills the shared gallery list with that
 * post's full-size URLs and shows the GalleryViewPager found in the constructor. Callers must call
 * set_data, SetHashMap, SetmRequestQueue, SetmCookie and Setcampid before rows are drawn or
 * tapped.
 */
package com.bridaren.campus.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bridaren.R;
import com.bridaren.campus.activity.CampusContentList;
import com.bridaren.campus.activity.CampusDetails;
import com.bridaren.campus.data.CampusContentListData;
import com.bridaren.society.utils.ImageViewUtils;
import com.bridaren.society.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

public class Adapter_CampusContentList extends BaseAdapter {

	/**
	 * Post rows read data at position - 1 because row 0 is the header. It is null until set_data
	 * is called, so getCount and getItemViewType fail before then.
	 */
	private ArrayList<CampusContentListData> data;
	private LayoutInflater mInflater;

	private Context context;

	/**
	 * Builds the thumbnail-gallery pager once for the adapter's lifetime. The activity's layout
	 * must already contain R.id.ImageGallery, or findViewById returns null and
	 * setOffscreenPageLimit throws.
	 */
	public Adapter_CampusContentList(Context context, CampusContentList activity) {
		this.context = context;
		this.activity = activity;
		mInflater = LayoutInflater.from(context);
		mGalleryList = new ArrayList<String>();
		// mGalleryList is the same list object that the image click handlers later clear and
		// refill before calling notifyDataSetChanged on this adapter.
		mGalleryUrlAdapter = new UrlPagerAdapter(this.context, mGalleryList);
		
		mGalleryViewPager = (GalleryViewPager) this.activity.findViewById(R.id.ImageGallery);
		mGalleryViewPager.setOffscreenPageLimit(6);
		mGalleryViewPager.setAdapter(mGalleryUrlAdapter);
	}

	public CampusContentListData GetData(int position) {
		return data.get(position);
	}

	public void set_data(ArrayList<CampusContentListData> data) {
		this.data = data;
	}

	/**
	 * Inserting at index 0 shifts every existing post down by the number of new posts. Nothing
	 * here calls notifyDataSetChanged, so the caller must do it.
	 */
	public void add_top_data(ArrayList<CampusContentListData> top_data) {
		data.addAll(0, top_data);
	}

	public void add_bottom_data(ArrayList<CampusContentListData> bottom_data) {
		data.addAll(bottom_data);
	}

	@Override
	public int getCount() {
		// The extra row is the header. For example, 5 posts give 6 rows, and row 0 shows no post.
		return data.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {

		// The count covers type 0 for the header and three post layouts chosen by image count.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {

		if (position == 0) {
			return 0;
		}
		// Picks the post type from the image count. For example, 5 images give 1, 2 images give 2
		// and 0 images give 3. All three post types inflate the same layout and differ only in
		// which image rows getView makes visible.
		return data.get(position - 1).getImgList().size() > 3 ? 1 : data.get(
				position - 1).getImgList().size() > 0 ? 2 : 3;
	}

	private HashMap<String, Object> hashmap;

	/**
	 * The header row reads the keys founder_name, thumb_img, JoinStatus, camp_content and
	 * camp_name from this map. The join and quit handlers write JoinStatus back into it.
	 */
	public void SetHashMap(HashMap<String, Object> hashmap) {
		this.hashmap = hashmap;
	}

	private RequestQueue mRequestQueue;

	public void SetmRequestQueue(RequestQueue mRequestQueue) {
		this.mRequestQueue = mRequestQueue;
	}

	private String mCookie;

	public void SetmCookie(String mCookie) {
		this.mCookie = mCookie;
	}
	
	private String campid;
	public void Setcampid(String campid){
		this.campid=campid;
	}
	
	/**
	 * postion indexes data directly, not list rows, so the post shown in row r is updated with
	 * postion r - 1.
	 */
	public void addReply(int postion, int replyNo){
		data.get(postion).setTsum(replyNo);
	}
	private UrlPagerAdapter mGalleryUrlAdapter;
	public GalleryViewPager mGalleryViewPager;
	private ArrayList<String> mGalleryList;
	
	private CampusContentList activity;
	
	public void initPageView() {
	}

	protected ImageLoader imageLoader;
	private DisplayImageOptions options;
	ImageViewUtils imageViewUtls = new ImageViewUtils();

	/**
	 * Both addresses take a POST with a campid form field and a Cookie header, set by the
	 * anonymous StringRequest subclasses in getView.
	 */
	private String joinUrl = "http://h.campusapp.example/index.php?g=mobile&m=camp&a=join_camp";
	private String quitUrl = "http://h.campusapp.example/index.php?g=mobile&m=camp&a=quit_camp";
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder1 holder1 = null;
		// Row 0 inflates the header layout and every other row inflates the post layout. Views are
		// recycled only within a matching view type, so the holder's fields match the layout it
		// came from.
		if (convertView == null) {
			holder1 = new Holder1();
			if (position == 0) {
				convertView = mInflater.inflate(
						R.layout.campus_content_list_top, null);
				convertView.setBackgroundColor(Color.parseColor("#ffffff"));

				holder1.founder_name = (TextView) convertView
						.findViewById(R.id.founder_name);
				holder1.thumb_img = (ImageView) convertView
						.findViewById(R.id.thumb_img);
				holder1.details = (TextView) convertView
						.findViewById(R.id.details);
				holder1.join = (TextView) convertView.findViewById(R.id.join);

				// The holder is stored on the view so that a recycled convertView skips
				// findViewById in the else branch below.
				convertView.setTag(holder1);
			} else {
				convertView = mInflater.inflate(
						R.layout.campus_content_list_content, null);

				holder1.head = (RoundImageView) convertView
						.findViewById(R.id.head);
				holder1.name = (TextView) convertView.findViewById(R.id.name);
				holder1.content = (TextView) convertView
						.findViewById(R.id.content);
				holder1.time = (TextView) convertView.findViewById(R.id.time);

				holder1.ImgList1 = (TableRow) convertView
						.findViewById(R.id.img_list_1);
				holder1.ImgList2 = (TableRow) convertView
						.findViewById(R.id.img_list_2);

				holder1.img1 = (ImageView) convertView.findViewById(R.id.img1);
				holder1.img2 = (ImageView) convertView.findViewById(R.id.img2);
				holder1.img3 = (ImageView) convertView.findViewById(R.id.img3);
				holder1.img4 = (ImageView) convertView.findViewById(R.id.img4);
				holder1.img5 = (ImageView) convertView.findViewById(R.id.img5);
				holder1.img6 = (ImageView) convertView.findViewById(R.id.img6);

				holder1.item = (RelativeLayout) convertView
						.findViewById(R.id.item);
				holder1.tnum = (TextView) convertView.findViewById(R.id.tnum);

				convertView.setTag(holder1);
			}
		} else {
			holder1 = (Holder1) convertView.getTag();
		}

		// Header branch. Nothing here checks for null, so each hashmap key read below must be
		// present.
		if (position == 0) {
			holder1.founder_name
					.setText("营长:"+ hashmap.get("founder_name").toString());

			// thumb_img is a relative path, prefixed here with the server root.
			imageViewUtls.displayImage(context, "http://h.campusapp.example/"
					+ hashmap.get("thumb_img").toString(), holder1.thumb_img);

			// JoinStatus is parsed from the map's string form, so both a stored String and the
			// Integer written back by the handlers parse. Any nonzero value means joined. When it
			// is zero, the label keeps whatever text it already has.
			joinStatus = Integer.parseInt(hashmap.get("JoinStatus")
					.toString());
			if(Integer.parseInt(hashmap.get("JoinStatus")
					.toString())!=0){
				holder1.join.setText("退出");
			}
			holder1.details.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,
					 CampusDetails.class);
					intent.putExtra("details",
							hashmap.get("camp_content").toString());
					intent.putExtra("camp_name", hashmap.get("camp_name").toString());
					activity.startActivity(intent);
				}
			});
			
			// The response listeners update the label through this effectively-final copy of
			// holder1.
			final Holder1 holder=holder1;
			holder1.join.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The field joinStatus, not the label text, decides whether a tap joins or
					// quits. The response handlers flip it, so the next tap sends the other
					// request.
					if (joinStatus==0){
						StringRequest mStringRequest = new StringRequest(
								Method.POST, joinUrl,
								new Response.Listener<String>() {
									@Override
									public void onResponse(String response) {
										try {
											// An empty response body is ignored with no toast.
											if (!"".equals(response)) {
												JSONObject jsonObject = new JSONObject(response);

												Integer status = jsonObject
														.getInt("status");
												// Status 1 means joined and 2 means already joined,
												// and both set the joined state. Status 100 and 400
												// only show a message. Any other code shows a
												// generic error and leaves the state unchanged.
												if (status == 1) {
													
													Toast.makeText(context, "申请成功",
															Toast.LENGTH_SHORT).show();
													
														holder.join.setText("退出");
													
													joinStatus=1;
													// Writes the new status into the activity's return
													// intent so the previous screen can learn of the
													// change, and into hashmap so a redraw of row 0
													// shows the right label.
													activity.getReturnIntent().putExtra("joinstatus", joinStatus);
													hashmap.put("JoinStatus", joinStatus);

												} else if (status == 2) {
													holder.join.setText("退出");
													joinStatus = 1;
													activity.getReturnIntent().putExtra("joinstatus", joinStatus);
													hashmap.put("JoinStatus", joinStatus);

													Toast.makeText(context, "已经加入",
															Toast.LENGTH_SHORT).show();
												} else if (status == 100) {
													Toast.makeText(context, "用户已退出",
															Toast.LENGTH_SHORT).show();

												} else if (status == 400) {
													Toast.makeText(context, "参数错误",
															Toast.LENGTH_SHORT).show();
												} else {
													Toast.makeText(context, "未知错误",
															Toast.LENGTH_SHORT).show();

												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
											Toast.makeText(context, "请求失败",
													Toast.LENGTH_SHORT).show();
										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {

										Toast.makeText(context, "Error Response ",
												Toast.LENGTH_SHORT).show();
										Log.d("home",
												"OnErrorResponse" + error.getMessage(),
												error);
									}
								}) {
									// 请求的参数
									protected Map<String, String> getParams()
											throws AuthFailureError {
										// Reads campid when Volley builds the request body, so
										// Setcampid must be called before the tap.
										Map<String, String> map = new HashMap<String, String>();
										map.put("campid", campid);
										return map;
									};

									public Map<String, String> getHeaders()
											throws AuthFailureError {
										HashMap<String, String> headers = new HashMap<String, String>();
										// Sends the session cookie from SetmCookie as a raw Cookie
										// header.
										headers.put("Cookie", mCookie);// 添加cookie头
										return headers;
									};
								};

						// Volley runs the request off the main thread and calls the listeners back
						// later. The tap returns at once, and the label changes only when a
						// response arrives.
						mRequestQueue.add(mStringRequest);
					}else{
						StringRequest mStringRequest = new StringRequest(
								Method.POST, quitUrl,
								new Response.Listener<String>() {
									@Override
									public void onResponse(String response) {
										try {
											if (!"".equals(response)) {
												JSONObject jsonObject = new JSONObject(response);

												Integer status = jsonObject
														.getInt("status");
												if (status == 1) {
													
													Toast.makeText(context,
															"退出成功", Toast.LENGTH_SHORT)
															.show();
												
														holder.join.setText("加入");
										
													// On a successful quit, the state is reset to 0 in
													// the same three places the join path sets it to 1.
													joinStatus=0;
													activity.getReturnIntent().putExtra("joinstatus", joinStatus);
													hashmap.put("JoinStatus", joinStatus);

												} else if (status == 2) {
													// Status 2 is treated as a completed quit.
													joinStatus = 0;
													activity.getReturnIntent().putExtra(
															"joinstatus",
															joinStatus);
													hashmap.put("JoinStatus", joinStatus);
													
														holder.join.setText("加入");
													Toast.makeText(
															context,
															"退出成功",
															Toast.LENGTH_SHORT)
															.show();
												} else if (status == 100) {
													Toast.makeText(context, "用户已退出",
															Toast.LENGTH_SHORT).show();

												} else if (status == 400) {
													Toast.makeText(context, "参数错误",
															Toast.LENGTH_SHORT).show();
												} else {
													Toast.makeText(context, "未知错误",
															Toast.LENGTH_SHORT).show();

												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
											Toast.makeText(context, "请求失败",
													Toast.LENGTH_SHORT).show();
										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {

										Toast.makeText(context, "Error Response ",
												Toast.LENGTH_SHORT).show();
										Log.d("home",
												"OnErrorResponse" + error.getMessage(),
												error);
									}
								}) {
									// 请求的参数
									protected Map<String, String> getParams()
											throws AuthFailureError {
										Map<String, String> map = new HashMap<String, String>();
										map.put("campid", campid);
										return map;
									};

									public Map<String, String> getHeaders()
											throws AuthFailureError {
										HashMap<String, String> headers = new HashMap<String, String>();
										headers.put("Cookie", mCookie);// 添加cookie头
										return headers;
									};
								};

						mRequestQueue.add(mStringRequest);

					}
				}
			});

		} else {

			// Every image is hidden first because a recycled row may still show images from an
			// earlier post. The loops below show only as many as this post has.
			holder1.img1.setVisibility(View.INVISIBLE);
			holder1.img2.setVisibility(View.INVISIBLE);
			holder1.img3.setVisibility(View.INVISIBLE);
			holder1.img4.setVisibility(View.INVISIBLE);
			holder1.img5.setVisibility(View.INVISIBLE);
			holder1.img6.setVisibility(View.INVISIBLE);

			if (data.size() > 0) {
				imageViewUtls.displayImage(context, data.get(position - 1)
						.getHeadUrl(), holder1.head);

				holder1.name.setText(data.get(position - 1).getName());
				holder1.content.setText(data.get(position - 1).getContent());
				holder1.time.setText(data.get(position - 1).getTime());
				holder1.tnum.setText(data.get(position - 1).getTsum() + "");

				// total decides the layout. For example, 5 images take the first branch, make both
				// table rows visible and fill img1 to img5. 2 images take the second branch and
				// fill img1 and img2.
				int total = data.get(position - 1).getImgList().size();
				Log.i("data",data.get(position - 1).toString());
				if (total > 3) {// 如果此条data的图片总数大于3
					holder1.ImgList1.setVisibility(View.VISIBLE);
					holder1.ImgList2.setVisibility(View.VISIBLE);

					// The switch handles i from 1 to 6 only, so images past the sixth are never
					// shown.
					for (int i = 1; i <= total; i++) {
						switch (i) {
						case 1:
							holder1.img1.setVisibility(View.VISIBLE);

							imageViewUtls.displayImage(context, data.get(
									position - 1).getImgList().get(i - 1),
									holder1.img1);
							break;
						case 2:
							holder1.img2.setVisibility(View.VISIBLE);
							imageViewUtls.displayImage(context, data.get(
									position - 1).getImgList().get(i - 1),
									holder1.img2);
							break;
						case 3:
							holder1.img3.setVisibility(View.VISIBLE);

							imageViewUtls.displayImage(context, data.get(
									position - 1).getImgList().get(i - 1),
									holder1.img3);
							break;
						case 4:
							holder1.img4.setVisibility(View.VISIBLE);

							imageViewUtls.displayImage(context, data.get(
									position - 1).getImgList().get(i - 1),
									holder1.img4);
							break;
						case 5:
							holder1.img5.setVisibility(View.VISIBLE);

							imageViewUtls.displayImage(context, data.get(
									position - 1).getImgList().get(i - 1),
									holder1.img5);
							break;
						case 6:
							holder1.img6.setVisibility(View.VISIBLE);

							imageViewUtls.displayImage(context, data.get(
									position - 1).getImgList().get(i - 1),
									holder1.img6);
							break;
						default:
							break;
						}
					}
				} else if (0 < total) {// 如果此条data的图片总数大于0且小于四

					// This branch sets only the first table row visible and handles at most three
					// images, which matches type 2 in getItemViewType.
					holder1.ImgList1.setVisibility(View.VISIBLE);

					for (int i = 1; i <= total; i++) {
						switch (i) {
						case 1:
							holder1.img1.setVisibility(View.VISIBLE);

							imageViewUtls.displayImage(context, data.get(
									position - 1).getImgList().get(i - 1),
									holder1.img1);
							break;

						case 2:
							holder1.img2.setVisibility(View.VISIBLE);

							imageViewUtls.displayImage(context, data.get(
									position - 1).getImgList().get(i - 1),
									holder1.img2);
							break;

						case 3:
							holder1.img3.setVisibility(View.VISIBLE);

							imageViewUtls.displayImage(context, data.get(
									position - 1).getImgList().get(i - 1),
									holder1.img3);
							break;
						}
					}
				} 
				
				// Each thumbnail's handler reloads the gallery from this post's getViewImgList and
				// opens the pager at that thumbnail's index, from 0 for img1 to 5 for img6. All
				// six handlers differ only in that index.
				holder1.img1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Clearing first keeps the gallery from mixing images of two posts, since
						// one list is shared by every row.
						mGalleryList.clear();
						
						for(int i=0;i<data.get(position - 1).getViewImgList().size();i++){
							mGalleryList.add(
									data.get(position - 1).getViewImgList().get(i).toString());
						}
						// The pager adapter must be told about the refilled list before
						// setCurrentItem, or it would page through the old contents.
						mGalleryUrlAdapter.notifyDataSetChanged();
						mGalleryViewPager.setCurrentItem(0);
						
						mGalleryViewPager.setVisibility(View.VISIBLE);

					}
				});

				holder1.img2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mGalleryList.clear();
						
						for(int i=0;i<data.get(position - 1).getViewImgList().size();i++){
							mGalleryList.add(
									data.get(position - 1).getViewImgList().get(i).toString());
						}
						mGalleryUrlAdapter.notifyDataSetChanged();
						mGalleryViewPager.setCurrentItem(1);
						mGalleryViewPager.setVisibility(View.VISIBLE);
					}
				});

				holder1.img3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mGalleryList.clear();
						
						for(int i=0;i<data.get(position - 1).getViewImgList().size();i++){
							mGalleryList.add(
									data.get(position - 1).getViewImgList().get(i).toString());
						}
						mGalleryUrlAdapter.notifyDataSetChanged();
						mGalleryViewPager.setCurrentItem(2);
						mGalleryViewPager.setVisibility(View.VISIBLE);
					}
				});

				holder1.img4.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mGalleryList.clear();
						
						for(int i=0;i<data.get(position - 1).getViewImgList().size();i++){
							mGalleryList.add(
									data.get(position - 1).getViewImgList().get(i).toString());
						}
						mGalleryUrlAdapter.notifyDataSetChanged();
						mGalleryViewPager.setCurrentItem(3);
						
						mGalleryViewPager.setVisibility(View.VISIBLE);


					}
				});

				holder1.img5.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mGalleryList.clear();
						
						for(int i=0;i<data.get(position - 1).getViewImgList().size();i++){
							mGalleryList.add(
									data.get(position - 1).getViewImgList().get(i).toString());
						}
						mGalleryUrlAdapter.notifyDataSetChanged();
						mGalleryViewPager.setCurrentItem(4);
						mGalleryViewPager.setVisibility(View.VISIBLE);

					}
				});

				holder1.img6.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mGalleryList.clear();
						
						for(int i=0;i<data.get(position - 1).getViewImgList().size();i++){
							mGalleryList.add(
									data.get(position - 1).getViewImgList().get(i).toString());
						}
						mGalleryUrlAdapter.notifyDataSetChanged();
						mGalleryViewPager.setCurrentItem(5);
						
						mGalleryViewPager.setVisibility(View.VISIBLE);

					}
				});

			}
		} 

		return convertView;
	}

	/**
	 * Keeps both header and post views in one holder type. Only the fields for the layout that was
	 * inflated are filled, and the rest stay null.
	 */
	class Holder1 {

		/**
		 * 文章头部
		 */
		public TextView founder_name;
		public ImageView thumb_img;
		public TextView details;
		public TextView join;

		/**
		 * 文章内容
		 */
		public RoundImageView head;
		public TextView name;
		public TextView content;
		public TextView time;

		public TableRow ImgList1;
		public TableRow ImgList2;

		public ImageView img1;
		public ImageView img2;
		public ImageView img3;
		public ImageView img4;
		public ImageView img5;
		public ImageView img6;

		public RelativeLayout item;
		public TextView tnum;

	}
	
	/**
	 * Holds the current membership state as 0 for not joined and any other value for joined. The
	 * header sets it from hashmap on each bind, and the request listeners update it.
	 */
	public int joinStatus = 0;

}
