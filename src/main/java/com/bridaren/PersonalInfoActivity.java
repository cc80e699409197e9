/*
 * Shows and edits a user's profile as a seven-row list. A worker thread fetches the profile JSON
 * through SocialImpletation, caching it in shared preferences, or reads that cache when offline,
 * then posts the rows to a Handler on the UI thread. Tapping a row opens a screen for result, a
 * gender dialog, a year picker, or a slide-up panel for camera or gallery photos. Each change is
 * uploaded on its own thread, and the integer result plus a per-field offset becomes the Handler
 * code that refreshes a row or shows a toast. Rows are addressed by fixed index, so list order,
 * click positions and update indexes must stay aligned.
 */
package com.bridaren;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.adapters.PersonalInfoAdapter;
import com.bridaren.common.BitmapUtil;
import com.bridaren.common.MyDatePickerDialog;
import com.bridaren.common.SocialImpletation;
import com.bridaren.common.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses static fields of Utils (nickName, signature, gender, year, university, schoolid, major,
 * majorid, screenHeight) as the store shared by this screen, the screens it opens and the upload
 * threads.
 */
public class PersonalInfoActivity extends ParentActivity {
	// ======== Data Structure ========
	private Map<String, Object> temp;
	/**
	 * Fixed row order: 0 avatar, 1 name, 2 gender, 3 school, 4 major, 5 entry year, 6 signature.
	 * It stays empty until message 1 arrives, so every index-based update assumes loading has
	 * finished.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

	// =============UI==============
	private ImageView title_return;
	private ImageView title_function;
	private TextView title_text;
	private RelativeLayout personal_info_layout;
	private View personal_info_gray_layout;
	private ListView personal_info_list;
	private AlertDialog genderDialog;
	private MyDatePickerDialog yearDialog;
	private LinearLayout personal_info_photo_layout;
	private Button personal_info_photo_camera_button;
	private Button personal_info_photo_gallery_button;
	private Button personal_info_photo_cancel_button;
	/**
	 * True while the photo panel is raised; onKeyDown reads it so that Back closes the panel
	 * instead of the screen.
	 */
	private boolean photo_layout_shown = false;
	/**
	 * Pixel sizes set in hidePhotoLayout from 185dp and PHOTO_LAYOUT_OFFSET_DP; showPhotoLayout
	 * needs hidePhotoLayout to have run first, which initView ensures.
	 */
	private int photo_layout_height;
	private int photo_layout_offset;
	private static final int AVATAR_HEIGHT = 80;
	private static final int AVATAR_WIDTH = 80;
	private static final int PHOTO_LAYOUT_OFFSET_DP = 20;
	/**
	 * Request codes are distinct so onActivityResult can tell each returning screen apart;
	 * SCHOOL_CHOOSE and MAJOR_CHOOSE are also passed to their chooser as the requestCode extra.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 0;
	private static final int GALLERY_ACTIVITY_REQUEST_CODE = 1;
	private static final int EDIT_NICKNAME = 2;
	private static final int EDIT_SIGNATURE = 3;
	private static final int SCHOOL_CHOOSE = 4;
	private static final int MAJOR_CHOOSE = 5;
	private static final int RESULT_REQUEST_CODE = 6;
	private static final String IMAGE_FILE_NAME = "headImage.jpg";

	// =============Adapter==============
	private PersonalInfoAdapter mAdapter;
	/**
	 * Name of the camera output file inside pictureCachePath(); the camera button and the capture
	 * result both build the same path from it.
	 */
	private String localTempImgFileName = "img.jpg";
	// ========temp filepath for camera and gallery

	// =============Net==============
	private String jsonString;
	/**
	 * Cropped avatar, set on the UI thread before the upload thread starts and read by the
	 * handler's 51 branch to show it.
	 */
	Bitmap photo = null;
	private Context context;
	private SocialImpletation socialManager = new SocialImpletation();

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Created in getData before the worker starts; every background thread posts its result code
	 * here so that list and toast changes run on the UI thread.
	 */
	private Handler handler;

	/**
	 * Reports resume and pause to the analytics agent alongside the normal lifecycle calls.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);

		// Kept so anonymous listeners and the worker thread can reach the activity.
		context = this;

		title_return = (ImageView) findViewById(R.id.title_return);
		title_function = (ImageView) findViewById(R.id.title_function);
		title_text = (TextView) findViewById(R.id.title_text);
		personal_info_layout = (RelativeLayout) findViewById(R.id.personal_info_layout);
		personal_info_gray_layout = findViewById(R.id.personal_info_gray_layout);
		personal_info_list = (ListView) findViewById(R.id.personal_info_list);
		personal_info_photo_layout = (LinearLayout) findViewById(R.id.personal_info_photo_layout);
		personal_info_photo_camera_button = (Button) findViewById(R.id.personal_info_photo_camera_button);
		personal_info_photo_gallery_button = (Button) findViewById(R.id.personal_info_photo_gallery_button);
		personal_info_photo_cancel_button = (Button) findViewById(R.id.personal_info_photo_cancel_button);

		// getData only starts the worker, so initView binds an adapter to a still-empty mData; the
		// list fills when message 1 arrives.
		initTitle();
		getData();
		initView();
	}
	
	private void initView() {

		// Runs first so the panel sizes exist and the panel starts off-screen before any tap can
		// call showPhotoLayout.
		hidePhotoLayout();
		initDialog();

		mAdapter = new PersonalInfoAdapter(context, mData);
		personal_info_list.setAdapter(mAdapter);
		personal_info_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions match the row order that getData builds into mData.
				switch (position) {
				case 0:
					showPhotoLayout();
					break;
				case 1:
					Intent intent = new Intent(PersonalInfoActivity.this, NicknameActivity.class);
					startActivityForResult(intent, EDIT_NICKNAME);
					break;
				case 2:
					genderDialog.show();
					break;
				case 3:
					Intent intent2 = new Intent(PersonalInfoActivity.this, SchoolChooseActivity.class);
					intent2.putExtra("requestCode", SCHOOL_CHOOSE);
					startActivityForResult(intent2, SCHOOL_CHOOSE);
					break;
				case 4:
					Intent intent4 = new Intent(PersonalInfoActivity.this, MajorChooseActivity.class);
					intent4.putExtra("requestCode", MAJOR_CHOOSE);
					startActivityForResult(intent4, MAJOR_CHOOSE);
					break;
				case 5:
					yearDialog.show();
					// The picker is looked up after show() so the dialog window's view tree is in
					// place. Hiding children 1 and 2 of the picker's inner row leaves only the
					// first spinner; onDateSet keeps only the year.
					DatePicker dp = findDatePicker((ViewGroup) (yearDialog.getWindow().getDecorView()));
					if (dp != null) {
						 ((ViewGroup)((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
						 ((ViewGroup)((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
					}
					break;
				case 6:
					Intent intent3 = new Intent(PersonalInfoActivity.this, SignatureActivity.class);
					startActivityForResult(intent3, EDIT_SIGNATURE);
					break;
				}
			}
		});

		personal_info_photo_camera_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The camera writes its result to pictureCachePath()/img.jpg via EXTRA_OUTPUT,
					// and onActivityResult reopens that file by the same path.
					File dir = new File(pictureCachePath());
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File imageFile = new File(dir, localTempImgFileName);
					Uri uri = Uri.fromFile(imageFile);
					intent.putExtra("orientation", 0);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(PersonalInfoActivity.this, "没有找到储存目录", Toast.LENGTH_LONG).show();
				}
			}
		});

		personal_info_photo_gallery_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentFromGallery = new Intent();
				intentFromGallery.setType("image/*"); // 设置文件类型
				intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intentFromGallery, GALLERY_ACTIVITY_REQUEST_CODE);
			}
		});

		personal_info_photo_cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePhotoLayout();
			}
		});
	}

	/**
	 * Requests a square crop scaled to 320 by 320 pixels; return-data makes the cropped bitmap
	 * come back in the result extras under "data", which getImageToView reads when
	 * RESULT_REQUEST_CODE returns.
	 */
	public void startPhotoZoom(Uri uri) {
		// 剪切图片的函数调用
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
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

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		// If the crop result has no extras, nothing is saved or uploaded.
		Bundle extras = data.getExtras();
		if (extras != null) {
			photo = extras.getParcelable("data");
			// 选择头像之后开一个线程上传保存路径
			new Thread() {
				@Override
				public void run() {
					super.run();
					String headImage = "headImage";
					File resultFile;
					// Saved under the base name headImage; the upload then reads headImage.png
					// from the external storage root, so both steps must agree on that name and
					// place.
					BitmapUtil.saveBitmap2file(photo, headImage);
					
					Message msg = new Message();
					resultFile = new File(Environment.getExternalStorageDirectory() + File.separator + headImage + ".png");
					String headimageString = Environment.getExternalStorageDirectory() + File.separator + headImage;
					msg.what = socialManager.HeadImage(resultFile);
					Log.i("qqqq", "修改头像ing " + " msg.what = " + msg.what);
					// Adds 50 to the upload result: 1 becomes 51, which shows the new bitmap, and
					// 400 becomes 450, which shows the parameter toast; other sums reach no
					// handler branch.
					handler.sendEmptyMessage(msg.what + 50);
				}
			}.start();
		}
	}

	/**
	 * Depth-first search in child order; returns the first DatePicker found, or null when the
	 * group is null or holds none.
	 */
	private DatePicker findDatePicker(ViewGroup group) {  
	    if (group != null) {  
	        for (int i = 0, j = group.getChildCount(); i < j; i++) {  
	            View child = group.getChildAt(i);  
	            if (child instanceof DatePicker) {  
	                return (DatePicker)child;  
	            } else if (child instanceof ViewGroup) {  
	                DatePicker result = findDatePicker((ViewGroup)child);  
	                if (result != null)  
	                    return result;  
	            }  
	        }  
	    }  
	    return null;  
	} 
	
	private void initDialog() {
		// init gender
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Index 0 is 男 and 1 is 女; the server is sent 1 and 2 for them, while getData reads sex
		// "0" as 男 and any other value as 女.
		String[] items = { "男", "女" };
		builder.setTitle("选择性别").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// write to local
					Utils.gender = "男";
					// The row and Utils.gender change at once, before the upload ends; 41 later
					// rebuilds the adapter and 140 shows the network toast, and neither branch
					// restores the earlier value.
					mData.get(2).put("personal_info_item_content", "男");
					//update to server
					new Thread() {
						@Override
						public void run() {
							super.run();
							Message msg = new Message();
							msg.what = socialManager.UserSex(1);
							Log.i("qqqq", "修改性别ing");
							handler.sendEmptyMessage(msg.what + 40);
						}
					}.start();

					break;
				case 1:
					Utils.gender = "女";
					mData.get(2).put("personal_info_item_content", "女");
					
					new Thread() {
						@Override
						public void run() {
							super.run();
							Message msg = new Message();
							msg.what = socialManager.UserSex(2);
							Log.i("qqqq", "msg.what=" + msg.what);
							handler.sendEmptyMessage(msg.what + 40);
						}
					}.start();
					

					break;
				default:
					break;
				}
				// Refreshes the list right away for the local change above.
				mAdapter.notifyDataSetChanged();
			}
		});
		genderDialog = builder.create();
		// Tapping outside the dialog does not dismiss it.
		genderDialog.setCanceledOnTouchOutside(false);

		// init date
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
				// Month and day are dropped. Row 5 is not changed here but by the handler on 31, a
				// GradeYear result of 1 plus 30.
				Utils.year = String.valueOf(year);
				new Thread() {
					@Override
					public void run() {
						super.run();
						Message msg = new Message();
						msg.what = socialManager.GradeYear(Utils.year);
						handler.sendEmptyMessage(msg.what + 30);
					}
				}.start();
			}
		};
		// The picker opens on today's date.
		yearDialog = new MyDatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		yearDialog.setTitle("请选择入学年份");
		yearDialog.setCanceledOnTouchOutside(false);
		
	}

	/**
	 * Parks the panel just below the visible area: the container is made 185dp taller than the
	 * screen and the panel's top margin is set to screenHeight. At density 2 that adds 370 px, and
	 * on a 1280 px screen the panel top sits at 1280.
	 */
	private void hidePhotoLayout() {
		photo_layout_shown = false;
		personal_info_gray_layout.setVisibility(View.GONE);
		// Re-enables the list taps that showPhotoLayout disabled.
		personal_info_list.setEnabled(true);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Sizes are recomputed on every hide from the application's display metrics;
		// showPhotoLayout uses the latest values.
		dm = getApplicationContext().getResources().getDisplayMetrics();
		photo_layout_height = (int) (185 * dm.density);
		photo_layout_offset = (int) (PHOTO_LAYOUT_OFFSET_DP * dm.density);

		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) personal_info_layout.getLayoutParams();
		layoutParams.height = Utils.screenHeight + photo_layout_height;
		personal_info_layout.setLayoutParams(layoutParams);

		RelativeLayout.LayoutParams photoLayoutParams = (RelativeLayout.LayoutParams) personal_info_photo_layout.getLayoutParams();
		photoLayoutParams.topMargin = Utils.screenHeight;
		personal_info_photo_layout.setLayoutParams(photoLayoutParams);
	}

	/**
	 * Shrinks the container back to screen height, lifts the panel to screenHeight minus 185dp
	 * minus 20dp, and animates it up from below. At density 2 on a 1280 px screen the top margin
	 * is 1280 - 370 - 40 = 870, and the animation starts 410 px lower.
	 */
	private void showPhotoLayout() {
		photo_layout_shown = true;
		// With the list disabled and the gray overlay shown, only the panel buttons respond until
		// it is hidden.
		personal_info_list.setEnabled(false);
		personal_info_gray_layout.setVisibility(View.VISIBLE);

		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) personal_info_layout.getLayoutParams();
		layoutParams.height = Utils.screenHeight;
		personal_info_layout.setLayoutParams(layoutParams);

		RelativeLayout.LayoutParams photoLayoutParams = (RelativeLayout.LayoutParams) personal_info_photo_layout.getLayoutParams();
		photoLayoutParams.topMargin = Utils.screenHeight - photo_layout_height - photo_layout_offset;
		personal_info_photo_layout.setLayoutParams(photoLayoutParams);

		Animation animation = new TranslateAnimation(0, 0, photo_layout_height + photo_layout_offset, 0);
		animation.setDuration(500);
		// fillAfter is false because the layout params already hold the final position.
		animation.setFillAfter(false);
		personal_info_photo_layout.startAnimation(animation);
	}

	private File getMediaFile(String number) {
		// This returns null when the bridaRen folder under Pictures neither exists nor can be
		// created.
		File mediaFileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "bridaRen");

		File file = null;
		if (mediaFileDir.exists() || mediaFileDir.mkdir()) {
			// The path is IMG_ plus the given text plus .jpg inside that folder; the file itself
			// is not created here.
			file = new File(mediaFileDir.getPath() + File.separator + "IMG_" + number + ".jpg");
		} else
			Log.v("@@@@@@", "Fail to make mediaFileDir");
		return file;
	}

	/**
	 * Shows only the return arrow, which finishes the screen, and hides the function icon.
	 */
	private void initTitle() {
		// set return button
		title_return.setImageResource(R.drawable.return_button);
		title_return.setVisibility(View.VISIBLE);
		title_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonalInfoActivity.this.finish();
			}
		});

		title_text.setText("个人信息");

		title_function.setVisibility(View.INVISIBLE);
	}

	/**
	 * Dispatches on request code. Camera and gallery results go to startPhotoZoom, whose result
	 * returns as RESULT_REQUEST_CODE; the other codes copy Utils values into rows and, for
	 * signature, school and major, start an upload thread.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v("@@@@@@", "requestCode is " + requestCode);
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {

				// The panel is hidden for every camera result code, successful or not.
				hidePhotoLayout();
				File imageFile = new File(pictureCachePath() + "/" + localTempImgFileName);
				Uri uri = null;
				try {
					// Inserting the captured file into MediaStore yields a content Uri string for
					// the crop activity; a null return skips cropping.
					String inserted = MediaStore.Images.Media.insertImage(getContentResolver(), imageFile.getAbsolutePath(), null, null);
					if (inserted != null) {
						uri = Uri.parse(inserted);
						startPhotoZoom(uri);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

			} else if (resultCode == RESULT_CANCELED) {
				hidePhotoLayout();
			} else {
				hidePhotoLayout();
			}
		} else if (requestCode == GALLERY_ACTIVITY_REQUEST_CODE) {
			// Gallery results ignore resultCode; when data is null only the panel is hidden.
			hidePhotoLayout();
			if (data != null) {
				startPhotoZoom(data.getData());
			}
		} else if (requestCode == RESULT_REQUEST_CODE) {
			if (data != null) {
				getImageToView(data);
			}
		}
		else if (requestCode == EDIT_NICKNAME) {
			// Only local state changes: Utils.nickName is copied into row 1 and no upload starts
			// here.
			if (resultCode == RESULT_OK) {
				// update mData
				mData.get(1).put("personal_info_item_content", Utils.nickName);
				// update UI
				mAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == EDIT_SIGNATURE) {
			if (resultCode == RESULT_OK) {
				// update to server
				new Thread() {
					@Override
					public void run() {
						super.run();
						Message msg = new Message();
						// Row 6 changes only when the handler gets 21, a PersonSign result of 1.
						msg.what = socialManager.PersonSign(Utils.signature);
						Log.i("qqqq", "修改签名ing，个性签名是：" + Utils.signature);
						handler.sendEmptyMessage(msg.what + 20);
					}
				}.start();

			}
		}
		else if (requestCode == SCHOOL_CHOOSE) {
			if (resultCode == RESULT_OK) {
				mData.get(3).put("personal_info_item_content", Utils.university);
				new Thread() {
					@Override
					public void run() {
						super.run();
						Message msg = new Message();
						msg.what = socialManager.SchoolInfo(Utils.schoolid);
						Log.i("qqqq", "修改学校ing");
						handler.sendEmptyMessage(msg.what + 60);
					}
				}.start();
				// After a school change the major row and Utils.major are reset to the placeholder
				// text, and the list refreshes without waiting for the SchoolInfo result.
				mData.get(4).put("personal_info_item_content", "请选择专业");
				Utils.major = "请选择专业";
				// update UI
				mAdapter.notifyDataSetChanged();
			}
		}
		else if (requestCode == MAJOR_CHOOSE) {
			// Row 4 is set now, and 71 sets it again from Utils.major.
			if (resultCode == RESULT_OK) {
				// update mData
				mData.get(4).put("personal_info_item_content", Utils.major);
				new Thread() {
					@Override
					public void run() {
						super.run();
						Message msg = new Message();
						msg.what = socialManager.Major(Utils.majorid);
						Log.i("qqqq", "修改专业ing");
						handler.sendEmptyMessage(msg.what + 70);
						}
				}.start();
				// update UI
				mAdapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the photo panel; while the year dialog is showing, Back is consumed
		// here and only logged.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && photo_layout_shown) {
			hidePhotoLayout();
			return true;
		} else if ((keyCode == KeyEvent.KEYCODE_BACK) && yearDialog.isShowing()) {
			Log.i("qqqq", "modify date terminated");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds the worker, then the handler, then starts the worker; the worker posts to handler, so
	 * start() must stay after the handler is assigned.
	 */
	private void getData() {
		Thread worker = new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				
				preferences = context.getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
				editor = preferences.edit();
				ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				// Online, the fresh reply is stored as person_info before parsing; offline, that
				// cached string is reused, and null means nothing was ever cached.
				NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();
				// If the active network is available, then connect and pull data from server
				if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
					jsonString = socialManager.PersoInfo(getIntent().getStringExtra("userId"));
					editor.putString("person_info", jsonString);
					editor.commit();
				}
				// If the active network is not available, then pull data from SharedPreference, leaving the network preferences unchanged
				else {
					jsonString = preferences.getString("person_info", null);
				}
				
				// a logged-out response is not JSON, so it is not parsed
				if (jsonString == null) {
					// Codes from this worker: 100 for no data or bad JSON, 150 for the "logout
					// already" reply, 1 with the built rows on success.
					handler.sendEmptyMessage(100);
				} else if (!jsonString.equals("logout already")) {
					try {
						JSONObject jsonObject = new JSONObject(jsonString);
						getResources();
						List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
						temp = new HashMap<String, Object>();
						temp.put("userId", jsonObject.getString("userId"));
						
						// Insert data into the hashmap
						temp = new HashMap<String, Object>();
						temp.put("headImageUrl", "http://h.avatars.example/" + jsonObject.getString("headImage"));
						temp.put("headImageBm", null);
						temp.put("personal_info_item_with_portrait_text", "头像");
						rows.add(temp);
						
						temp = new HashMap<String, Object>();
						temp.put("personal_info_item_text", "姓名");
						temp.put("personal_info_item_content", jsonObject.getString("username"));
						Utils.nickName = jsonObject.getString("username");
						Utils.signature = jsonObject.getString("myway");
						Log.v("@@@@@@", "Utils.nickName is " + Utils.nickName);
						rows.add(temp);
						
						temp = new HashMap<String, Object>();
						temp.put("personal_info_item_text", "性别");
						// sex "0" shows 男, any other value 女.
						temp.put("personal_info_item_content", jsonObject.getString("sex").equals("0") ? "男" : "女");
						rows.add(temp);
						
						temp = new HashMap<String, Object>();
						temp.put("personal_info_item_text", "大学");
						temp.put("personal_info_item_content", jsonObject.getString("School"));
						rows.add(temp);
						
						temp = new HashMap<String, Object>();
						temp.put("personal_info_item_text", "专业");
						temp.put("personal_info_item_content", jsonObject.getString("major"));
						rows.add(temp);
						
						temp = new HashMap<String, Object>();
						temp.put("personal_info_item_text", "入学年份");
						// get().toString() accepts date whether the JSON holds it as a number or a
						// string.
						temp.put("personal_info_item_content", jsonObject.get("date").toString());
						rows.add(temp);
						
						temp = new HashMap<String, Object>();
						temp.put("personal_info_item_text", "个人签名");
						temp.put("personal_info_item_content", jsonObject.getString("myway"));
						rows.add(temp);
	
						Log.i("qqqq", "personinfo detail msg sent");
						// The rows are built on this worker thread and handed over with message 1;
						// the handler adds them to mData and rebuilds the adapter on the UI thread.
						handler.sendMessage(handler.obtainMessage(1, rows));// 获取用户detail成功，发送消息通知页面刷新
					} catch (JSONException e) {
						e.printStackTrace();
						Log.i("qqqq", "JSON" + e.toString() + e.getMessage());
						handler.sendEmptyMessage(100);
					}
				}
				
				else {
					handler.sendEmptyMessage(150);
				}
			}
		};
	

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Codes are a SocialImpletation result plus the offset its thread added (20
				// signature, 30 year, 40 gender, 50 avatar, 60 school, 70 major); for example,
				// UserSex returning 1 gives 41. Codes 1, 100 and 150 come from the loading worker.
				if (msg.what == 1) {// 获取用户detail成功
					// The rows are appended to mData and a new adapter is bound so the list shows
					// them.
					mData.addAll((List<Map<String, Object>>) msg.obj);
					mAdapter = new PersonalInfoAdapter(context, mData);
					personal_info_list.setAdapter(mAdapter);
					
				} else if (msg.what == 100) {
					//network wrong
					Toast.makeText(context, "网络有问题哦，请稍后再试╮(╯﹏╰）╭", Toast.LENGTH_LONG).show();
					
				} else if (msg.what == 41) {
					// refresh list
					mAdapter = new PersonalInfoAdapter(context, mData);
					personal_info_list.setAdapter(mAdapter);
				} else if (msg.what == 140) {
					// net wrong
					Toast.makeText(context, "网络有问题哦，请稍后再试╮(╯﹏╰）╭", Toast.LENGTH_LONG).show();
				} else if (msg.what == 61) {
					// refresh list
					mAdapter = new PersonalInfoAdapter(context, mData);
					personal_info_list.setAdapter(mAdapter);
				} else if (msg.what == 60) {
					// net wrong
					Toast.makeText(context, "网络有问题哦，请稍后再试╮(╯﹏╰）╭", Toast.LENGTH_LONG).show();
				} else if (msg.what == 31) {
					//update UI
					Log.i("qqqq", "年份修改成功");
					// These index updates rely on message 1 having filled mData first.
					mData.get(5).put("personal_info_item_content", Utils.year);
					mAdapter.notifyDataSetChanged();
				} else if (msg.what == 130) {
					// net wrong
					Toast.makeText(context, "网络有问题哦，请稍后再试╮(╯﹏╰）╭", Toast.LENGTH_LONG).show();
				} else if (msg.what == 21) {
					// update UI
					mData.get(6).put("personal_info_item_content", Utils.signature);
					mAdapter.notifyDataSetChanged();
				} else if (msg.what == 120) {
					// net wrong
					Toast.makeText(context, "网络有问题哦，请稍后再试╮(╯﹏╰）╭", Toast.LENGTH_LONG).show();
				} else if (msg.what == 71) {
					// update UI
					mData.get(4).put("personal_info_item_content", Utils.major);
					mAdapter.notifyDataSetChanged();
				} else if (msg.what == 170) {
					// net wrong
					Toast.makeText(context, "网络有问题哦，请稍后再试╮(╯﹏╰）╭", Toast.LENGTH_LONG).show();
				} else if (msg.what == 51) {
					mData.get(0).put("headImageBm", photo);
					mData.get(0).put("headImageUrl", null);
					mAdapter.notifyDataSetChanged();
				} else if (msg.what == 150) {
					// logged out
					Toast.makeText(context, "已退出登录", Toast.LENGTH_LONG).show();
				} else if (msg.what == 450) {
					// parameters wrong
					Toast.makeText(context, "参数错误", Toast.LENGTH_LONG).show();
				}
			}

		};
		worker.start();
	}

	/*
	 * Builds the picture cache directory and returns its path.
	 */
	private static String homeDir;
	private static String pictureCachePath;

	/**
	 * Uses external storage when the probe write passes, otherwise the app's files directory. It
	 * creates bridaren/.nomedia so media scanners skip the folder, makes sure bridaren/picture
	 * exists, and returns that path ending in a separator. The static fields are overwritten on
	 * each call.
	 */
	public String pictureCachePath() {
		if (checkSDCardAvailability()) {
			homeDir = Environment.getExternalStorageDirectory().getPath() + "//bridaren" + "//";
		} else {
			homeDir = getFilesDir().getPath() + "//bridaren" + "//";
		}
		// File resolves the doubled slashes to single separators.
		pictureCachePath = homeDir + "picture" + "//";

		File noMedia = new File(homeDir + ".nomedia");
		if (!noMedia.exists()) {
			try {
				// A failure is only printed, and the picture path is still returned.
				noMedia.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		File picturefileCacheDir = new File(pictureCachePath);
		if (!picturefileCacheDir.exists()) {
			picturefileCacheDir.mkdirs();
		}

		return pictureCachePath;
	}

	/**
	 * sdcard是否可用
	 */
	public static boolean checkSDCardAvailability() {

		// Probes by creating and deleting a file named with the current millisecond time in the
		// external storage root. It returns true whenever no exception is thrown, whatever
		// createNewFile returned, and false on any exception.
		boolean flag = false;
		try {
			Date now = new Date();
			long times = now.getTime();
			String fileName = Environment.getExternalStorageDirectory().toString() + File.separator + "delete" + times + ".test";
			File file = new File(fileName);
			flag = file.createNewFile();
			file.delete();
			flag = true;
		} catch (Exception e) {
		}
		return flag;
	}

}
