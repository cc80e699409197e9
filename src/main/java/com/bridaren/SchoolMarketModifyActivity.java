/*
 * Lets the user edit an existing campus-market listing whose id comes from the "id" intent extra.
 * onCreate starts two background fetches, the category list and the item detail. Each worker
 * thread parses the JSON reply and posts a message code to the shared handler, which fills the
 * spinner and fields on the UI thread. A new picture comes from the camera or gallery through the
 * system crop screen into the photo field. Submitting validates the fields and uploads them with
 * the picture. A separate confirm dialog marks the item as sold.
 */
package com.bridaren;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.common.BitmapUtil;
import com.bridaren.common.JsonData;
import com.bridaren.common.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolMarketModifyActivity extends ParentActivity implements View.OnClickListener{
	private ImageView title_return; // 返回按钮
	private TextView title_text; // 标题文字
	private TextView title_option;
	private ImageView title_function;
	private TextView title_right_text;
	private LinearLayout progress_layout;
	private TextView nameTV;
	private TextView moneyTV;
	private TextView saletypeTV;
	private TextView telTV;
	private TextView descriptionTV;
	private TextView salenameTV;
	
	private Spinner spinner;
	
	/**
	 * Parallel arrays filled together by the handler, so categoryNames[i] is shown in the spinner
	 * and categoryIds[i] is the id sent for it.
	 */
	private String[] categoryNames;
	private String[] categoryIds;
	/**
	 * Category id sent with the edit. It stays empty until categories load, then follows the
	 * spinner or the item's own category.
	 */
	private String selectCateId = "";
	private String itemCateId; // the item's category, once its detail is in
	
	private RelativeLayout schoolMarketAddlayout; //添加闲置布局
	private View addGrayLayout;  //添加闲置遮罩布局
	private LinearLayout photoLayout; //添加图片布局
	private Button photoCameraBtn;
	private Button photoGalleryBtn;
	private Button photoCancelBtn;

	private ImageView addAvatar; //添加闲置图片选择
	
	/**
	 * Pixel sizes of the photo panel, computed in hidePhotoLayout and read by showPhotoLayout.
	 */
	private int photo_layout_height;
	private int photo_layout_offset;

	/**
	 * Cropped picture from the crop result. It stays null until a crop returns, and submitting is
	 * refused while it is null.
	 */
	private Bitmap photo;
	
	private static final int PHOTO_LAYOUT_OFFSET_DP = 20;
	
	/**
	 * Pairs with onPause so the analytics agent can time the session this activity is shown.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Both fetches run on their own threads, and either may answer first. The handler and
	 * selectItemCategory cope with either order.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_market_modify);
		
		title_return = (ImageView) findViewById(R.id.title_return);
		title_return.setVisibility(View.VISIBLE);
		title_return.setImageResource(R.drawable.return_button);
		title_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SchoolMarketModifyActivity.this.finish();
			}
		});

		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("编辑物品"); 
		
		title_option = (TextView) findViewById(R.id.title_option);
		title_option.setVisibility(View.INVISIBLE);
		
		title_function = (ImageView) findViewById(R.id.title_function);
		title_function.setVisibility(View.INVISIBLE);
		
		title_right_text = (TextView) findViewById(R.id.title_right_text);
		title_right_text.setText("更改已出售");
		// Asks for confirmation before modifyGoodsStatus marks the item sold on the server.
		title_right_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(SchoolMarketModifyActivity.this);
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setTitle("提示");
				builder.setMessage("确定要更改出售状态吗？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						modifyGoodsStatus();
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}
		});
		
		spinner = (Spinner) findViewById(R.id.school_market_modify_select_category);
		spinner.setOnItemSelectedListener(itemSelectedListener);
		
		// Started before the rest of the views are found; its reply is handled later on the UI
		// thread, once onCreate has finished.
		getGoodsCatagory();
		
		progress_layout = (LinearLayout) findViewById(R.id.school_market_modify_progress_layout);
		
		((Button)findViewById(R.id.school_market_modify_submit)).setOnClickListener(this);
		
		nameTV = (TextView) findViewById(R.id.school_market_modify_name);
		moneyTV = (TextView) findViewById(R.id.school_market_modify_money);
		saletypeTV = (TextView) findViewById(R.id.school_market_modify_saletype);
		telTV = (TextView) findViewById(R.id.school_market_modify_tel);
		descriptionTV = (TextView) findViewById(R.id.school_market_modify_description);
		salenameTV = (TextView) findViewById(R.id.school_market_modify_salename);
		
		addAvatar = (ImageView) findViewById(R.id.school_market_modify_avatar_image);
		addAvatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPhotoLayout();
			}
		});
		
		schoolMarketAddlayout = (RelativeLayout) findViewById(R.id.school_market_modify_layout);
		addGrayLayout = findViewById(R.id.school_market_modify_gray_layout);
		photoLayout = (LinearLayout) findViewById(R.id.school_market_modify_photo_layout);
		photoCameraBtn = (Button) findViewById(R.id.school_market_modify_photo_camera_button);
		photoGalleryBtn = (Button) findViewById(R.id.school_market_modify_photo_gallery_button);
		photoCancelBtn = (Button) findViewById(R.id.school_market_modify_photo_cancel_button);
		
		// The camera writes the full picture to img.jpg in the cache directory given as
		// EXTRA_OUTPUT. onActivityResult reads it back from that same path.
		photoCameraBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// 创建暂存上载文件目录
					File dir = new File(pictureCachePath());
					// 调用系统照相
					Intent intentFromCapture = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE); // 启动照相机
					File imageFile = new File(dir, localTempImgFileName);
					Uri uri = Uri.fromFile(imageFile);
					intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					intentFromCapture.putExtra("orientation", 0);
					// 启动系统拍照Intent
					startActivityForResult(intentFromCapture,
							CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(SchoolMarketModifyActivity.this, "没有找到储存目录", Toast.LENGTH_LONG)
							.show();
				}
				
			}
		});
		// Any app that can return an image may answer; its content URI comes back in the result
		// data.
		photoGalleryBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 调用系统相应图片
				Intent intentFromGallery = new Intent();
				intentFromGallery.setType("image/*"); // 设置文件类型
				intentFromGallery
						.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intentFromGallery,
						GALLERY_ACTIVITY_REQUEST_CODE);
			}
		});
		photoCancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hidePhotoLayout();
			}
		});
		
		// Must run before the panel is first shown, because it computes photo_layout_height and
		// photo_layout_offset, which showPhotoLayout uses. It also parks the panel below the
		// screen.
		hidePhotoLayout();
		
		// Takes its id from the launching intent, so the activity needs the "id" extra to show
		// anything.
		getGoodsDetail();
	}
	
	/**
	 * Hands the image to the system crop screen. Its result returns under RESULT_REQUEST_CODE and
	 * is read by getImageToView.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true); //若为false则表示不返回数据
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}
	
	/**
	 * 裁剪后的图片显示界面
	 */ 
	private void getImageToView(Intent data) {
		// The crop screen puts the bitmap under the "data" key. With no extras, photo and the
		// image view keep their previous values.
		Bundle extras = data.getExtras();
		if (extras != null) {
			photo = extras.getParcelable("data");
			addAvatar.setImageBitmap(photo);
		}
	}
	
	/**
	 * 读取流里面的数据，返回byte数组
	 * 
	 * @param in
	 * @return
	 * @throws IOException
	 */
	private static byte[] readStream(InputStream in) throws IOException {
		// Copies the stream in 1024-byte chunks until read returns -1. The input is closed in
		// finally even if a read throws, and the whole content is returned as one array.
		ByteArrayOutputStream baout = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024]; 
		int len = 0;
		try {
			while ((len = in.read(buffer)) != -1) {
				baout.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		baout.close();

		return baout.toByteArray();
	}
	
	/**
	 * Hides the gray mask and makes the container one panel-height taller than the screen. The
	 * panel's top margin sits exactly at the screen height, so it lies just out of view.
	 */
	private void hidePhotoLayout() {
		addGrayLayout.setVisibility(View.GONE);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		dm = getApplicationContext().getResources().getDisplayMetrics();
		// The panel is 185 dp tall. At density 2.0 that gives 370 px, and the 20 dp offset gives
		// 40 px.
		photo_layout_height = (int) (185.0f * dm.density);
		photo_layout_offset = (int) (PHOTO_LAYOUT_OFFSET_DP * dm.density);

		FrameLayout.LayoutParams schoolParams = (FrameLayout.LayoutParams) schoolMarketAddlayout
				.getLayoutParams();
		schoolParams.height = Utils.screenHeight + photo_layout_height;
		schoolMarketAddlayout.setLayoutParams(schoolParams);

		RelativeLayout.LayoutParams photoParams = (RelativeLayout.LayoutParams) photoLayout
				.getLayoutParams();
		photoParams.topMargin = Utils.screenHeight;
		photoLayout.setLayoutParams(photoParams);
	}
	
	/**
	 * Shrinks the container back to the screen height and places the panel above the bottom edge.
	 * It then slides the panel up into that spot.
	 */
	private void showPhotoLayout() {
		addGrayLayout.setVisibility(View.VISIBLE);
		FrameLayout.LayoutParams schoolParams = (FrameLayout.LayoutParams) schoolMarketAddlayout
				.getLayoutParams();
		schoolParams.height = Utils.screenHeight;
		schoolMarketAddlayout.setLayoutParams(schoolParams);

		RelativeLayout.LayoutParams photoParams = (RelativeLayout.LayoutParams) photoLayout
				.getLayoutParams();
		// With screenHeight 1920, height 370 and offset 40, the top margin becomes 1920 − 370 − 40
		// = 1510.
		photoParams.topMargin = Utils.screenHeight - photo_layout_height
				- photo_layout_offset;
		photoLayout.setLayoutParams(photoParams);

		Animation animation;
		// Starts the panel 410 px lower, its height plus offset in the example above, and moves it
		// to its laid-out place over 500 ms.
		animation = new TranslateAnimation(0, 0, photo_layout_height
				+ photo_layout_offset, 0);
		animation.setDuration(500);
		animation.setFillAfter(false);
		photoLayout.startAnimation(animation);
	}
	
	
	/**
	 * Request codes tell onActivityResult which screen is replying: camera, gallery or crop.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 0; // 拍照
	private static final int GALLERY_ACTIVITY_REQUEST_CODE = 1; // 相册选择
	private static final int RESULT_REQUEST_CODE = 6; // 结果
	private static final String IMAGE_FILE_NAME = "pic.jpg";// 头像名称

	private static String homeDir = null; // 图片缓存根目录
	private static String pictureCachePath = null; // 图片缓存目录宿主
	/**
	 * Name of the camera output file inside pictureCachePath(). Capture and result handling must
	 * use the same name.
	 */
	private String localTempImgFileName = "img.jpg";
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A camera result has no data intent when EXTRA_OUTPUT is used, so the picture is read
		// from the file the camera wrote.
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				hidePhotoLayout();
				// 读出照相保存的Img存在路径
				File imageFile = new File(pictureCachePath() + "/"
						+ localTempImgFileName);
				ContentResolver cr = this.getContentResolver();
				// 将路径的Img文件插入系统图库
				Uri uri;
				try {
					// Inserting the file into the system image store returns a content URI string,
					// which the crop screen can open. On null, no crop is started.
					String inserted = MediaStore.Images.Media.insertImage(cr,
							imageFile.getAbsolutePath(), null, null);
					if (inserted != null) {
						uri = Uri.parse(inserted);
						// 利用URL启动系统裁剪
						startPhotoZoom(uri);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} else if (resultCode == RESULT_CANCELED) {
				// 用户取消操作，相当于hidePhotoLayout()
				hidePhotoLayout();
			} else {
				hidePhotoLayout();
				return;
			}
		} else if (requestCode == GALLERY_ACTIVITY_REQUEST_CODE) {
			// The panel is hidden whatever the result. Cropping starts only when the gallery
			// returned data.
			hidePhotoLayout();
			if (data != null)
				// 利用URL裁剪
				startPhotoZoom(data.getData());
		} else if (requestCode == RESULT_REQUEST_CODE) {
			if (data != null)
				getImageToView(data);
		}
	}
	
	/**
	 * Fetches the category list on a worker thread. Only a reply with status 1 carries the
	 * "category" array to the handler; no reply, bad JSON or another status all post
	 * GET_GOODS_CATEGORY_FAIL.
	 */
	private void getGoodsCatagory() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final String path = "http://h.campus-market.example/index.php?g=mobile&m=sale&a=category";
				JsonData jsonData = new JsonData(path);

				String json = jsonData.getJson();
				Message msg = handler.obtainMessage();
				if (json != null) {
					try {
						JSONObject object = new JSONObject(json);
						if (object.getInt("status") == 1) {
							msg.what = GET_GOODS_CATEGORY_SUCCESS;
							msg.obj = object.getJSONArray("category");
						} else {
							msg.what = GET_GOODS_CATEGORY_FAIL;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what = GET_GOODS_CATEGORY_FAIL;
					}
				} else {
					msg.what = GET_GOODS_CATEGORY_FAIL;
				}
				handler.sendMessage(msg);
			}
		}).start();
		
	}
	
	/**
	 * Loads the listing being edited. The reply's "info" array goes to the handler on status 1,
	 * and every other outcome posts GET_GOODS_DETAIL_FAIL.
	 */
	private void getGoodsDetail() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String path = "http://h.campus-market.example/index.php?g=mobile&m=sale&a=myShopInfo";
				path += "&id="+getIntent().getStringExtra("id");
				JsonData jsonData = new JsonData(path);

				String json = jsonData.getJson();
				Message msg = handler.obtainMessage();
				if (json != null) {
					try {
						JSONObject object = new JSONObject(json);
						if (object.getInt("status") == 1) {
							msg.what = GET_GOODS_DETAIL_SUCCESS;
							msg.obj = object.getJSONArray("info");
						} else {
							msg.what = GET_GOODS_DETAIL_FAIL;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what = GET_GOODS_DETAIL_FAIL;
					}
				} else {
					msg.what = GET_GOODS_DETAIL_FAIL;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Checks the fields in a fixed order and stops at the first empty one with its own toast. A
	 * picture is always required, so even an edit must pick a new photo before submitting.
	 */
	private void addSchoolMarket() {
		// 检查数据
		if (nameTV.getText().toString().length() == 0) {
			nameTV.setFocusable(true);
			Toast.makeText(SchoolMarketModifyActivity.this, "物品名不能为空！",
					Toast.LENGTH_SHORT).show();
			return;
		} else if ((moneyTV.getText().toString().length() == 0)) {
			moneyTV.setFocusable(true);
			Toast.makeText(SchoolMarketModifyActivity.this, "金额不能为空！",
					Toast.LENGTH_SHORT).show();
			return;
		} else if ((saletypeTV.getText().toString().length() == 0)) {
			saletypeTV.setFocusable(true);
			Toast.makeText(SchoolMarketModifyActivity.this, "交易方式不能为空！",
					Toast.LENGTH_SHORT).show();
			return;
		} else if ((telTV.getText().toString().length() == 0)) {
			telTV.setFocusable(true);
			Toast.makeText(SchoolMarketModifyActivity.this, "联系方式不能为空！",
					Toast.LENGTH_SHORT).show();
			return;
		} else if ((descriptionTV.getText().toString().length() == 0)) {
			descriptionTV.setFocusable(true);
			Toast.makeText(SchoolMarketModifyActivity.this, "描述不能为空！",
					Toast.LENGTH_SHORT).show();
			return;
		} else if ((salenameTV.getText().toString().length() == 0)) {
			salenameTV.setFocusable(true);
			Toast.makeText(SchoolMarketModifyActivity.this, "出售人不能为空！",
					Toast.LENGTH_SHORT).show();
			return;
		} else if (photo == null) {
			Toast.makeText(SchoolMarketModifyActivity.this, "选择添加一张图片！",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// The progress overlay stays up until the handler receives SUCCESS or FAIL.
		progress_layout.setVisibility(View.VISIBLE);
		String headImage = "headImage";
		BitmapUtil.saveBitmap2file(photo, headImage);
		// Reads the bitmap back as headImage.png from the external storage root, the path this
		// code expects saveBitmap2file to write.
		final File imagefile = new File(Environment.getExternalStorageDirectory()
				+ File.separator + headImage + ".png");
		// 上传到服务器
		new Thread(new Runnable() {

			@Override
			public void run() {
				String path = "http://h.campus-market.example/index.php?g=mobile&m=sale&a=editMyShopInfo";
				Message msg = handler.obtainMessage();
				InputStream inputStream = null;
				String json = null;
				try {
					// User text is URL-encoded as UTF-8. The id and category values are appended
					// as they are.
					path += "&id="+getIntent().getStringExtra("id");
					path += "&name="+URLEncoder.encode(nameTV.getText().toString(), "utf-8");
					path += "&money="+URLEncoder.encode(moneyTV.getText().toString(), "utf-8");
					path += "&saletype="+URLEncoder.encode(saletypeTV.getText().toString(), "utf-8");
					path += "&category="+selectCateId;
					path += "&tel="+URLEncoder.encode(telTV.getText().toString(), "utf-8");
					path += "&description="+URLEncoder.encode(descriptionTV.getText().toString(), "utf-8");
					path += "&salename="+URLEncoder.encode(salenameTV.getText().toString(), "utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				
				// The fields travel in the query string, and the picture bytes are posted as a
				// multipart part named "img" under the file's name.
				JsonData jsonData = new JsonData(path);
				try {
					inputStream = new FileInputStream(imagefile);
					json = jsonData.getJsonByPostWithMultipart(
							readStream(inputStream), imagefile.getName(), "img");
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					// If the file cannot be read, json stays null, so the check below also ends in
					// FAIL.
					msg.what = FAIL;
				} catch (IOException e) {
					e.printStackTrace();
					msg.what = FAIL;
				}

				if (json != null) {
					try {
						JSONObject object = new JSONObject(json);
						if (object.getInt("status") == 1) {
							msg.what = SUCCESS;
						} else {
							msg.what = FAIL;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what = FAIL;
					}
				} else {
					msg.what = FAIL;
				}
				handler.sendMessage(msg);

			}
		}).start();
	}
	
	/**
	 * Sends the item id as "sid". On status 1 the handler only updates the label and hides the
	 * button, without reloading the detail.
	 */
	private void modifyGoodsStatus() {
		progress_layout.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String path = "http://h.campus-market.example/index.php?g=mobile&m=sale&a=sold";
				Message msg = handler.obtainMessage();
				
				path += "&sid="+getIntent().getStringExtra("id");

				JsonData jsonData = new JsonData(path);
				String json = jsonData.getJson();

				if (json != null) {
					try {
						JSONObject object = new JSONObject(json);
						if (object.getInt("status") == 1) {
							msg.what = MODIFY_STATUS_SUCCESS;
						} else {
							msg.what = MODIFY_STATUS_FAIL;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what = MODIFY_STATUS_FAIL;
					}
				} else {
					msg.what = MODIFY_STATUS_FAIL;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Message codes for the handler, kept apart from the activity request codes.
	 */
	private static final int SUCCESS = 1000;
	private static final int FAIL = 1001;
	private static final int GET_GOODS_CATEGORY_SUCCESS = 1002;
	private static final int GET_GOODS_CATEGORY_FAIL = 1003;
	private static final int GET_GOODS_DETAIL_SUCCESS = 1004;
	private static final int GET_GOODS_DETAIL_FAIL = 1005;
	private static final int MODIFY_STATUS_SUCCESS = 1006;
	private static final int MODIFY_STATUS_FAIL = 1007;
	
	/**
	 * Created while the activity is built on the UI thread, so handleMessage runs there and may
	 * touch views posted from the worker threads.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message hides the overlay, including the category and detail replies that
			// never showed it.
			progress_layout.setVisibility(View.GONE);
			switch (msg.what) {
			case SUCCESS:
				Toast.makeText(SchoolMarketModifyActivity.this, "发布成功！",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case FAIL:
				Toast.makeText(SchoolMarketModifyActivity.this, "发布失败！",
						Toast.LENGTH_SHORT).show();
				break;
			case GET_GOODS_CATEGORY_SUCCESS:
				// If one entry fails to parse, its slots stay null, but the rest of the list is
				// still kept.
				JSONArray categoryArray = (JSONArray)msg.obj;
				categoryNames = new String[categoryArray.length()];
				categoryIds = new String[categoryArray.length()];
				for (int i=0; i<categoryArray.length(); ++i) {
					try {
						categoryNames[i] = categoryArray.getJSONObject(i).getString("name");
						categoryIds[i] = categoryArray.getJSONObject(i).getString("cateId");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
		        // 用分类名称为下拉列表定义一个适配器
		        ArrayAdapter<String> adapter=new ArrayAdapter<String>(SchoolMarketModifyActivity.this,android.R.layout.simple_spinner_item, categoryNames);  
		  
		        // 将适配器添加到下拉列表上  
		        spinner.setAdapter(adapter);   
		        
		        // Defaults to the first id so a category is sent even if no selection callback
		        // arrives. An empty list leaves selectCateId empty.
		        if (categoryArray.length() > 0)
		        	selectCateId = categoryIds[0];
		        // Covers the case where the detail reply arrived before the categories.
		        selectItemCategory();
				break;
			case GET_GOODS_CATEGORY_FAIL:
				
				break;
			case GET_GOODS_DETAIL_SUCCESS:
				JSONArray array = (JSONArray)msg.obj;
				try {
					// Only the first object in "info" is used.
					nameTV.setText(array.getJSONObject(0).getString("name"));
					moneyTV.setText(array.getJSONObject(0).getString("money"));
					saletypeTV.setText(array.getJSONObject(0).getString("saletype"));
					descriptionTV.setText(array.getJSONObject(0).getString("description"));
					salenameTV.setText(array.getJSONObject(0).getString("salename"));
					telTV.setText(array.getJSONObject(0).getString("tel"));
					// optString gives an empty string when "category" is missing, which matches no
					// id unless one is empty.
					itemCateId = array.getJSONObject(0).optString("category");
					selectItemCategory();
					// Status "1" means sold, so the button that marks it sold is hidden. Any other
					// value shows the button.
					if ("1".equals(array.getJSONObject(0).getString("status"))){
						((TextView)findViewById(R.id.school_market_modify_status)).setText("已出售");
						title_right_text.setVisibility(View.GONE);
					} else {
						((TextView)findViewById(R.id.school_market_modify_status)).setText("未出售");
						title_right_text.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case GET_GOODS_DETAIL_FAIL:
				
				break;
			case MODIFY_STATUS_SUCCESS:
				((TextView)findViewById(R.id.school_market_modify_status)).setText("已出售");
				title_right_text.setVisibility(View.GONE);
				break;
			case MODIFY_STATUS_FAIL:
				Toast.makeText(SchoolMarketModifyActivity.this, "更改出售状态失败！",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	/** Once both the categories and the item are in, selects the item's category. */
	private void selectItemCategory() {
		// Index −1 covers both "one reply not in yet" and "id not in the list"; selection is left
		// alone in both cases. With ids ["3","5","8"] and item category "5", index 1 is selected
		// and selectCateId becomes "5".
		int i = categoryIds == null || itemCateId == null ? -1 : Arrays.asList(categoryIds).indexOf(itemCateId);
		if (i >= 0) {
			selectCateId = categoryIds[i];
			spinner.setSelection(i);
		}
	}

	/**
	 * Keeps selectCateId in step with the spinner by using the same index into categoryIds that
	 * categoryNames used for the adapter.
	 */
	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			selectCateId = categoryIds[position];
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
	};

	/**
	 * Only the submit button is routed here. Other views use their own listeners.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.school_market_modify_submit:
			addSchoolMarket();
			break;
		}
	}
	
	/**
	 * Picks external storage when the probe in checkSDCardAvailability succeeds, and the app's
	 * files directory otherwise. Each call recomputes the static paths and creates the picture
	 * directory if it is missing.
	 */
	public String pictureCachePath() {
		if (checkSDCardAvailability()) {
			homeDir = Environment.getExternalStorageDirectory().getPath()
					+ "//bridaren//";
		} else {
			homeDir = getFilesDir().getPath() + "//bridaren//";
		}
		pictureCachePath = homeDir + "picture//";

		// A .nomedia file tells the media scanner to skip this directory's images.
		File noMedia = new File(homeDir + ".nomedia");
		if (!noMedia.exists()) {
			try {
				noMedia.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		File picturefileCacheDir = new File(pictureCachePath);
		if (!picturefileCacheDir.exists())
			picturefileCacheDir.mkdirs();

		return pictureCachePath;
	}
	
	/**
	 * Tests external storage by creating, then deleting, a probe file named with the current time
	 * in milliseconds in its root.
	 */
	public static boolean checkSDCardAvailability() {
		boolean result = false;
		try {
			Date now = new java.util.Date();
			long times = now.getTime();

			String fileName = Environment.getExternalStorageDirectory()
					.toString()
					+ File.separator
					+ "delete"
					+ times
					+ ".test";

			File file = new File(fileName);
			result = file.createNewFile();
			file.delete();
			// Any exception from creating or deleting the probe skips this line, leaving the
			// result false.
			result = true;
		} catch (Exception e) {
		}

		return result;
	}

}
