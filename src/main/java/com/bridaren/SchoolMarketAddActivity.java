/*
 * A form screen for posting an item for sale with a photo. On creation it fetches the category
 * list on a background thread and fills the spinner; the photo comes from the camera or the
 * gallery, goes through a square crop, and is kept as a bitmap. Submitting checks the six text
 * fields and the photo in order. It then writes the bitmap to a file and uploads the fields and
 * image in one multipart request on another thread. Both threads report back through the handler
 * using the message codes below, and the handler hides the progress layout and acts on the result.
 */
package com.bridaren;

import android.content.ActivityNotFoundException;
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
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加二手市场物品
 */
public class SchoolMarketAddActivity extends ParentActivity implements OnClickListener {

	/**
	 * Codes carried in Message.what from the worker threads to the handler. They must stay
	 * distinct from each other so the switch in handleMessage picks one branch.
	 */
	private static final int SUCCESS = 1000;
	private static final int FAIL = 1001;
	private static final int GET_GOODS_CATEGORY_SUCCESS = 1002;
	private static final int GET_GOODS_CATEGORY_FAIL = 1003;

	private TextView nameTV, moneyTV, saletypeTV, telTV, descriptionTV,
			salenameTV;
	/**
	 * Empty until the category list arrives or a spinner item is selected. A submit before then
	 * sends an empty category parameter.
	 */
	private String selectCateId = "";

	private static final int PHOTO_LAYOUT_OFFSET_DP = 20;

	/**
	 * Pixel sizes of the photo panel and its gap above the screen bottom. They are computed from
	 * density in hidePhotoLayout and reused by showPhotoLayout, so hidePhotoLayout must run first,
	 * which onCreate does.
	 */
	private int photo_layout_height, photo_layout_offset;

	private RelativeLayout sociallayout;// 底层布局
	private ImageView addAvatar;// 添加图片按钮
	private Button photoCameraBtn;// 照相按钮
	private Button photoGalleryBtn;// 文件夹选择图片按钮
	private Button photoCancelBtn;// 取消按钮
	private ImageView title_return;// 返回按钮

	private TextView title_text;// 标题名称
	private TextView title_option;// 发布
	private ImageView title_function;
	private LinearLayout progress_layout;// 显示进度布局

	private LinearLayout photoLayout;// 选择图片布局
	private View addGrayLayout;

	/**
	 * Request codes 0, 1 and 6 let onActivityResult tell the camera, gallery and crop results
	 * apart, so they must differ.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 0;
	private static final int GALLERY_ACTIVITY_REQUEST_CODE = 1;
	private static String homeDir;
	
	// 裁剪
	private static final int RESULT_REQUEST_CODE = 6;
	private Bitmap photo;// 图片
	private static final String IMAGE_FILE_NAME = "pic.jpg";
	private static String pictureCachePath;

	private String[] categoryNames;
	private String[] categoryIds;
	private Spinner spinner;
	
	/**
	 * Shared by the camera click and the camera result: the capture writes to this name in the
	 * cache directory, and the result handler reads it back from the same path.
	 */
	private String localTempImgFileName = "img.jpg";

	@Override
	public void onResume() {
		super.onResume();
		// Reports the start and end of the session to Umeng analytics, paired with onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_market_add);

		title_return = (ImageView) findViewById(R.id.title_return);
		title_return.setVisibility(View.VISIBLE);
		title_return.setImageResource(R.drawable.return_button);
		title_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SchoolMarketAddActivity.this.finish();
			}
		});
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("发布物品");
		title_option = (TextView) findViewById(R.id.title_option);
		title_option.setVisibility(View.INVISIBLE);
		title_function = (ImageView) findViewById(R.id.title_function);
		title_function.setVisibility(View.INVISIBLE);

		spinner = (Spinner) this.findViewById(R.id.school_market_add_select_category);
		spinner.setOnItemSelectedListener(itemSelectedListener);
		// Starts the background category request. Its reply reaches the handler, which needs
		// spinner to be assigned already; spinner is set just above.
		getGoodsCatagory();
		progress_layout = (LinearLayout) findViewById(R.id.school_market_add_progress_layout);
		Button btnAddUpdatePost = (Button)findViewById(R.id.school_market_add_submit);
		btnAddUpdatePost.setOnClickListener(this);
		
		/**
		 * 取到对象
		 */
		nameTV = (TextView) findViewById(R.id.school_market_add_name);
		moneyTV = (TextView) findViewById(R.id.school_market_add_money);
		saletypeTV = (TextView) findViewById(R.id.school_market_add_saletype);
		telTV = (TextView) findViewById(R.id.school_market_add_tel);
		descriptionTV = (TextView) findViewById(R.id.school_market_add_description);
		salenameTV = (TextView) findViewById(R.id.school_market_add_salename);
		addAvatar = (ImageView) findViewById(R.id.school_market_add_avatar_image);
		addAvatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPhotoLayout();
			}
		});

		sociallayout = (RelativeLayout) findViewById(R.id.school_market_add_layout);
		addGrayLayout = findViewById(R.id.school_market_add_gray_layout);
		photoLayout = (LinearLayout) findViewById(R.id.school_market_add_photo_layout);

		photoCameraBtn = (Button) findViewById(R.id.school_market_add_photo_camera_button);
		photoGalleryBtn = (Button) findViewById(R.id.school_market_add_photo_gallery_button);
		photoCancelBtn = (Button) findViewById(R.id.school_market_add_photo_cancel_button);
		photoCameraBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				try {
					// pictureCachePath() also creates the cache directory, so the camera app has a
					// folder to write the output file into.
					File dir = new File(pictureCachePath());
					// 建立Intent，获取拍照结果
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					
					// 指定拍照结果输出目录
					File f = new File(dir, localTempImgFileName );
					// The file URI passed as EXTRA_OUTPUT makes the camera write the full image to
					// this file instead of returning a thumbnail.
					Uri u = Uri.fromFile(f);
					
					intent.putExtra("orientation", 0);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
					startActivityForResult(intent,CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);

				} catch (ActivityNotFoundException e) {
					// Reached when no installed activity handles the capture intent.
					Toast.makeText(SchoolMarketAddActivity.this, "没有找到储存目录",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		photoGalleryBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intentFromGallery = new Intent();

				intentFromGallery.setType("image/*"); // 设置文件类型

				intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
				SchoolMarketAddActivity.this.startActivityForResult(
						intentFromGallery, GALLERY_ACTIVITY_REQUEST_CODE);
			}
		});
		photoCancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hidePhotoLayout();
			}
		});
		// Starts with the panel placed below the visible screen and also computes the panel sizes
		// that showPhotoLayout needs.
		hidePhotoLayout();
	}

	/**
	 * 发剪切
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Both the camera and gallery paths end here. The crop is locked to a 1:1 ratio with
		// 320x320 output, and return-data makes the cropped bitmap come back in the result extras
		// under "data", where getImageToView reads it.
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
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	// 将进行剪裁后的图片显示到UI界面上
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// The cropped bitmap becomes the photo that addSchoolMarket requires before it will
			// upload. When the extras are null, the previous photo is kept.
			photo = extras.getParcelable("data");
			addAvatar.setImageBitmap(photo);
		}
	}

	/**
	 * 读取输入流的全部字节
	 * 
	 * @param in 输入流
	 * @throws IOException
	 */
	private static byte[] readStream(final InputStream in) throws IOException {
		ByteArrayOutputStream baout = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		// Reads until end of stream, then closes both streams (the input also on a read error), so
		// the caller does not close the input.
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

	private void hidePhotoLayout() {

		addGrayLayout.setVisibility(View.GONE);

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The metrics read from the window are replaced here by the application resources'
		// metrics, and only density is used. At density 2.0 the panel is 370 px tall and the gap
		// is 40 px.
		dm = getApplicationContext().getResources().getDisplayMetrics();
		photo_layout_height = (int) (185 * dm.density);
		photo_layout_offset = (int) (20 * dm.density);

		FrameLayout.LayoutParams params0 = (FrameLayout.LayoutParams) sociallayout
				.getLayoutParams();
		// Makes the root layout taller than the screen by the panel height, so a panel whose top
		// margin equals the screen height sits fully below the visible area.
		params0.height = Utils.screenHeight + photo_layout_height;
		sociallayout.setLayoutParams(params0);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) photoLayout
				.getLayoutParams();
		params.topMargin = Utils.screenHeight;
		photoLayout.setLayoutParams(params);
	}

	// 弹出选择图片界面显示
	private void showPhotoLayout() {

		addGrayLayout.setVisibility(View.VISIBLE);

		FrameLayout.LayoutParams params0 = (FrameLayout.LayoutParams) sociallayout
				.getLayoutParams();
		// Shrinks the root back to screen height so the panel, moved up below, lies inside it.
		params0.height = Utils.screenHeight;
		sociallayout.setLayoutParams(params0);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) photoLayout
				.getLayoutParams();
		// Example: with a screen height of 1920 and density 2.0, the margin is 1920 - 370 - 40 =
		// 1510, so the panel's top sits 410 px above the bottom.
		params.topMargin = Utils.screenHeight - photo_layout_height
				- photo_layout_offset;
		photoLayout.setLayoutParams(params);

		// The animation starts 410 px lower (in the same example) and slides to 0 over 500 ms. No
		// fill-after is needed because the layout params already hold the final position.
		Animation upAnimation = new TranslateAnimation(0, 0, photo_layout_height
				+ photo_layout_offset, 0);
		upAnimation.setDuration(500);
		upAnimation.setFillAfter(false);
		photoLayout.startAnimation(upAnimation);
	}

	// 选择图片后刷新显示UI
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
			// 拍照
			if (resultCode == RESULT_OK) {
				hidePhotoLayout();

				// Same path that the camera click built for EXTRA_OUTPUT.
				File f = new File(pictureCachePath() + "/" + localTempImgFileName);
				
				try {
					// Copies the captured file into the media store and returns its content URI as
					// a string, or null. Only a non-null URI is sent to cropping.
					String inserted = MediaStore.Images.Media.insertImage( getContentResolver(), f.getAbsolutePath(), null, null);
					if (inserted != null) {
						Uri u = Uri.parse(inserted);
						startPhotoZoom(u);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				

			} else if (resultCode == RESULT_CANCELED) {
				// Every camera result code hides the panel. Only RESULT_OK goes on to cropping.
				hidePhotoLayout();
			} else {
				hidePhotoLayout();
			}
		} else if (requestCode == GALLERY_ACTIVITY_REQUEST_CODE) {
			// 相册
			hidePhotoLayout();

			// 取得返回的Uri
			if (data != null) {
				// The picked image URI goes straight to cropping. When data is null, as it can be
				// after a cancelled pick, nothing else happens.
				Uri mImageCaptureUri = data.getData();

				startPhotoZoom(mImageCaptureUri);
			}
		} else if (requestCode == RESULT_REQUEST_CODE) {
			// 图片裁剪
			// 拿到剪切数据
			if (data != null) {
				// Only this crop result sets photo. Camera and gallery results only lead here.
				getImageToView(data);
			}
		}
	}

	OnItemSelectedListener itemSelectedListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// arg2 is the selected position. It indexes categoryIds, which the handler builds in
			// the same order as the names shown in the spinner.
			selectCateId = categoryIds[arg2];
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};

	/**
	 * 得到物品分类
	 */
	private void getGoodsCatagory() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Expects JSON with an integer status, where 1 means success, and a category array
				// of objects with name and cateId.
				String path = "http://api.campus.example/index.php?g=mobile&m=sale&a=category";
				JsonData jsonData = new JsonData(path);// 获取 json数据
				String json = jsonData.getJson();
				// Each outcome sends exactly one message: a failure code when the reply is null,
				// the status is not 1, or parsing fails; otherwise the success code with the array
				// in obj.
				Message msg = handler.obtainMessage();
				JSONObject jsonObject = null;
				try {
					if (json != null) {
						jsonObject = new JSONObject(json);
						int status = jsonObject.getInt("status");
						if (status != 1) { // 获得分类失败
							msg.what = GET_GOODS_CATEGORY_FAIL;
						} else { // 获得分类成功
							msg.what = GET_GOODS_CATEGORY_SUCCESS;
							msg.obj = jsonObject.getJSONArray("category");
						}
					} else { // 获得分类失败
						msg.what = GET_GOODS_CATEGORY_FAIL;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = GET_GOODS_CATEGORY_FAIL;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created in a field initializer while the activity is built, so it runs on the thread that
	 * constructs the activity and can touch views. Every message hides the progress layout first,
	 * including category messages.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			progress_layout.setVisibility(View.GONE);

			switch (msg.what) {
			case SUCCESS: {

				Toast.makeText(SchoolMarketAddActivity.this, "发布成功！",
						Toast.LENGTH_SHORT).show();

				SchoolMarketAddActivity.this.finish();
				break;
			}
			case FAIL: {
				Toast.makeText(SchoolMarketAddActivity.this, "发布失败！", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			case GET_GOODS_CATEGORY_SUCCESS: {
				JSONArray jsonarray = (JSONArray) msg.obj;
				// Parallel arrays filled by index. If one entry fails to parse, both slots at that
				// index stay null, and the other entries still load.
				categoryNames = new String[jsonarray.length()];
				categoryIds = new String[jsonarray.length()];
				for (int i = 0; i < jsonarray.length(); i++) {
					try {
						categoryNames[i] = jsonarray.getJSONObject(i).getString(
								"name");
						categoryIds[i] = jsonarray.getJSONObject(i).getString(
								"cateId");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						SchoolMarketAddActivity.this,
						R.layout.lcy_spinner_item, categoryNames);
				spinner.setAdapter(adapter);
				// Picks the first id up front in case the spinner does not report a selection. An
				// empty list leaves selectCateId unchanged.
				if(jsonarray.length()>0){
					selectCateId=categoryIds[0];
				}
				break;
			}
			case GET_GOODS_CATEGORY_FAIL: {
				break;
			}
			}
		}
	};

	private void addSchoolMarket() {
		// Checks run in order and stop at the first problem: for example, when both the name and
		// the money are empty, only the name toast appears. setFocusable(true) is applied to the
		// empty field.
		if (nameTV.getText().toString().length() == 0) {
			nameTV.setFocusable(true);
			Toast.makeText(this, "物品名不能为空！", Toast.LENGTH_SHORT).show();
		} else if (moneyTV.getText().toString().length() == 0) {
			moneyTV.setFocusable(true);
			Toast.makeText(this, "金额不能为空！", Toast.LENGTH_SHORT).show();
		} else if (saletypeTV.getText().toString().length() == 0) {
			saletypeTV.setFocusable(true);
			Toast.makeText(this, "交易方式不能为空！", Toast.LENGTH_SHORT).show();
		} else if (telTV.getText().toString().length() == 0) {
			telTV.setFocusable(true);
			Toast.makeText(this, "联系方式不能为空！", Toast.LENGTH_SHORT).show();
		} else if (descriptionTV.getText().toString().length() == 0) {
			descriptionTV.setFocusable(true);
			Toast.makeText(this, "描述不能为空！", Toast.LENGTH_SHORT).show();
		} else if (salenameTV.getText().toString().length() == 0) {
			salenameTV.setFocusable(true);
			Toast.makeText(this, "出售人不能为空！", Toast.LENGTH_SHORT).show();
		} else if (photo == null) {
			Toast.makeText(this, "选择添加一张图片！", Toast.LENGTH_SHORT).show();
		} else {
			progress_layout.setVisibility(View.VISIBLE);
			String strImg = "headImage";
			// The upload below reads a file named headImage.png at the external storage root,
			// built from the same base name passed here.
			BitmapUtil.saveBitmap2file(photo, strImg);
			final File imagefile = new File(Environment
					.getExternalStorageDirectory()
					+ File.separator + strImg + ".png");
			
			new Thread(new Runnable() {

				@Override
				public void run() {
					String path = "http://api.campus.example/index.php?g=mobile&m=sale&a=add";
					Message msg = handler.obtainMessage();

					// 加参数
					try {
						path += "&name="
								+ URLEncoder.encode(nameTV.getText().toString(),
										"utf-8");
						path += "&money="
								+ URLEncoder.encode(moneyTV.getText().toString(),
										"utf-8");
						path += "&saletype="
								+ URLEncoder.encode(saletypeTV.getText()
										.toString(), "utf-8");
						// The category id is appended without URL encoding, unlike the user-typed
						// fields.
						path += "&category=" + selectCateId;
						path += "&tel="
								+ URLEncoder.encode(telTV.getText().toString(),
										"utf-8");
						path += "&description="
								+ URLEncoder.encode(descriptionTV.getText()
										.toString(), "utf-8");
						path += "&salename="
								+ URLEncoder.encode(salenameTV.getText()
										.toString(), "utf-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					JsonData jsonData = new JsonData(path);// 获取 json数据

					String json = null;

					try {
						// 加图片
						final InputStream is = new FileInputStream(imagefile);
						// readStream closes the file stream itself. The image is sent as multipart
						// under the field name img, with the text fields carried in the URL query.
						json = jsonData.getJsonByPostWithMultipart(
								readStream(is), imagefile.getName(), "img");

					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
						// Setting FAIL here is kept, because json stays null and the check below
						// also gives FAIL.
						msg.what = FAIL;
					} catch (IOException e) {
						e.printStackTrace();
						msg.what = FAIL;
					}

					// 解析服务器返回值
					JSONObject jsonObject = null;
					try {
						if (json != null) {
							jsonObject = new JSONObject(json);
							int status = jsonObject.getInt("status");
							// Only status 1 counts as success. A success message makes the handler
							// show a toast and close the screen.
							if (status != 1) {
								msg.what = FAIL;
							} else {
								msg.what = SUCCESS;
							}
						} else {
							msg.what = FAIL;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what = FAIL;
					}

					handler.sendMessage(msg);
				}
			}).start();

		}
	}

	@Override
	public void onClick(View v) {
		// Only the submit button is routed to this listener. The other buttons have their own
		// anonymous listeners.
		switch (v.getId()) {
		case R.id.school_market_add_submit:
			addSchoolMarket();
			break;
		}
	}

	public String pictureCachePath() {
		if (checkSDCardAvailability()) {
			// Uses external storage when the probe succeeds, otherwise the app's internal files
			// directory. The result is also stored in the static fields homeDir and
			// pictureCachePath.
			homeDir = Environment.getExternalStorageDirectory().getPath() + "//bridaren//";
		} else {
			homeDir = this.getFilesDir().getPath() + "//bridaren//";
		}
		pictureCachePath = homeDir + "picture//";

		// An empty .nomedia file in the base directory asks media scanners to skip this folder. A
		// failure to create it is only logged.
		File noMedia = new File(homeDir + ".nomedia");
		if (!noMedia.exists()) {
			try {
				noMedia.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		File picturefileCacheDir = new File(pictureCachePath);
		if (!picturefileCacheDir.exists()) {
			// mkdirs creates the whole chain, so both the base and picture directories exist
			// before the path is returned.
			picturefileCacheDir.mkdirs();
		}
		return pictureCachePath;
	}

	public static boolean checkSDCardAvailability() {
		// The result depends only on whether the probe throws. Creating and deleting a file named
		// with the current millisecond time leads to true, and any exception leads to false.
		boolean result = false;
		try {
			Date now = new Date();
			long times = now.getTime();
			String fileName = Environment.getExternalStorageDirectory()
					.toString()
					+ File.separator + "delete" + times + ".test";
			File file = new File(fileName);
			result = file.createNewFile();
			file.delete();
			result = true;
		} catch (Exception ex) {
		}
		return result;
	}
}
