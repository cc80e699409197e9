/*
 * Lets the user write a text post, attach up to nine photos from the camera or the gallery, and
 * upload them. Each added photo appends to three parallel lists: fileList, bmList and
 * compressedBmList. These lists must stay index-aligned, because a deletion removes the same
 * position from all three. updateImages redraws the nine image slots from compressedBmList.
 * Tapping the add slot slides in a bottom sheet with camera, gallery and cancel buttons. Sending
 * runs on a background thread and reports back through handler, which finishes the activity on
 * success.
 */
package com.bridaren;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.View.OnClickListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.common.SocialImpletation;
import com.bridaren.common.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WriteFriendCircleActivity extends ParentActivity {
	private ImageView title_return;
	private ImageView title_function;
	private TextView title_text;
	private EditText write_friend_circle_edit;
	private View write_friend_circle_gray_layout;
	private LinearLayout write_friend_circle_photo_layout;
	private Button write_friend_circle_camera_button;
	private Button write_friend_circle_gallery_button;
	private Button write_friend_circle_cancel_button;

	/**
	 * Fixed grid of nine slots bound from imageId in onCreate, so nine is the most photos the
	 * screen can show.
	 */
	private ImageView[] images = new ImageView[9];
	/**
	 * Holds what a bounds-only decode returns for each photo; its positions must match fileList
	 * and compressedBmList.
	 */
	private List<Bitmap> bmList = new ArrayList<Bitmap>();
	/**
	 * Downscaled thumbnails shown in the slots and sent to ImageDeleteActivity; its size decides
	 * which slot carries the add image.
	 */
	private List<Bitmap> compressedBmList = new ArrayList<Bitmap>();

	private LinearLayout write_talk_progress_layout;

	/**
	 * Files handed to sendFriendCircle, in the order the photos were added.
	 */
	private List<File> fileList = new ArrayList<File>();;

	public static final int EDIT_TEXT = 0;
	public static final int SELECT_PHOTO = 1;
	public static final int TAKE_PHOTO = 2;

	private static final int SUCCESS = 1;
	private static final int FAIL = 0;
	
	private static final int[] imageId = { R.id.write_friend_circle_image1,
			R.id.write_friend_circle_image2, R.id.write_friend_circle_image3,
			R.id.write_friend_circle_image4, R.id.write_friend_circle_image5,
			R.id.write_friend_circle_image6, R.id.write_friend_circle_image7,
			R.id.write_friend_circle_image8, R.id.write_friend_circle_image9 };

	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 0;
	private static final int GALLERY_ACTIVITY_REQUEST_CODE = 1;
	private static final int DELETE_IMAGE_REQUEST_CODE = 2;

	private static final int IMAGE_WIDTH = 64;
	private static final int IMAGE_HEIGHT = 64;

	/**
	 * Sheet height and bottom gap in dp; showPhotoLayout converts them to pixels with the display
	 * density.
	 */
	private final int PHOTO_LAYOUT_HEIGHT_DP = 185;
	private final int PHOTO_LAYOUT_OFFSET_DP = 20;
	/**
	 * Tells onKeyDown whether Back should close the sheet instead of the activity.
	 */
	private boolean photo_layout_shown = false;
	/**
	 * Names the file of the photo being taken, so each capture keeps its own file.
	 */
	private String photoNumber;
	
	/**
	 * If the activity is recreated while the camera is open, onActivityResult must still rebuild
	 * the capture path, and it can only do so from this saved value.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photoNumber", photoNumber);
	}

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
		setContentView(R.layout.activity_write_friend_circle);
		
		title_return = (ImageView) findViewById(R.id.title_return);
		title_function = (ImageView) findViewById(R.id.title_function);
		title_text = (TextView) findViewById(R.id.title_text);

		write_friend_circle_edit = (EditText) findViewById(R.id.write_friend_circle_edit);

		for (int i = 0; i < imageId.length; i++) {
			images[i] = (ImageView) findViewById(imageId[i]);
		}

		write_friend_circle_gray_layout = findViewById(R.id.write_friend_circle_gray_layout);
		write_friend_circle_photo_layout = (LinearLayout) findViewById(R.id.write_friend_circle_photo_layout);
		write_friend_circle_camera_button = (Button) findViewById(R.id.write_friend_circle_camera_button);
		write_friend_circle_gallery_button = (Button) findViewById(R.id.write_friend_circle_gallery_button);
		write_friend_circle_cancel_button = (Button) findViewById(R.id.write_friend_circle_cancel_button);
		write_talk_progress_layout = (LinearLayout) findViewById(R.id.write_talk_progress_layout);
		// The progress overlay stays hidden until a send starts.
		write_talk_progress_layout.setVisibility(View.GONE);
		
		initTitle();
		initView();

		// The launch intent may open the camera or the gallery straight away. This happens only on
		// a fresh start, so a recreated activity restores photoNumber and does not open the picker
		// again.
		int type = getIntent().getIntExtra("type", -1);
		if (savedInstanceState != null) {
			photoNumber = savedInstanceState.getString("photoNumber");
		} else if (type == SELECT_PHOTO) {
			selectAPhoto();
		} else if (type == TAKE_PHOTO) {
			takeAPhoto();
		}
	}

	private void initView() {
		// Starts with the sheet off screen and only slot 0 visible, showing the add image.
		hidePhotoLayout();

		for (int i = 0; i < images.length; i++) {
			ImageView curImage = images[i];
			if (i == 0) {
				curImage.setVisibility(View.VISIBLE);
				curImage.setImageResource(R.drawable.add2x);

				addImageListener(curImage);
			} else {
				curImage.setVisibility(View.GONE);
			}
		}

		write_friend_circle_camera_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				takeAPhoto();
			}
		});

		write_friend_circle_gallery_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectAPhoto();
			}
		});

		write_friend_circle_cancel_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePhotoLayout();
			}
		});
	}

	/**
	 * Take a photo with camera
	 */
	private void takeAPhoto() {
		// Each capture gets its own IMG_<time>.jpg. The camera branch of onActivityResult reads
		// the photo back from this path, because the camera returns no data for it.
		photoNumber = String.valueOf(System.currentTimeMillis());
		// A null file means the pictures folder could not be made, so no camera is started.
		File mediaFile = getMediaFile(photoNumber);
		if (mediaFile == null) {
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full-size image to this path.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mediaFile));
		startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
	}

	/**
	 * Select a photo from gallery
	 */
	private void selectAPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, GALLERY_ACTIVITY_REQUEST_CODE);
	}

	/**
	 * Get the created media file
	 * 
	 * @param number
	 *            the image number
	 * @return the created file
	 */
	private File getMediaFile(String number) {
		File mediaFileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CampusApp");
		File mediaFile = null;
		// Reuses the CampusApp folder if it exists, otherwise creates it. mkdir creates only the
		// last level, so the public pictures folder must already exist.
		if (mediaFileDir.exists() || mediaFileDir.mkdir()) {
			mediaFile = new File(mediaFileDir.getPath() + File.separator + "IMG_" + number + ".jpg");
		} else {
			Log.v("@@@@@@", "Fail to make mediaFileDir");
		}
		return mediaFile;
	}

	/**
	 * Method to hide the photo choosing layout
	 */
	private void hidePhotoLayout() {
		photo_layout_shown = false;
		write_friend_circle_gray_layout.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = (LayoutParams) write_friend_circle_photo_layout.getLayoutParams();
		// Setting the top margin to Utils.screenHeight moves the sheet out of the visible area
		// without changing its visibility.
		params.topMargin = Utils.screenHeight;
		write_friend_circle_photo_layout.setLayoutParams(params);
	}

	/**
	 * Method to show the photo choosing layout with a slide up animation
	 */
	private void showPhotoLayout() {
		photo_layout_shown = true;
		write_friend_circle_gray_layout.setVisibility(View.VISIBLE);
		DisplayMetrics dm = new DisplayMetrics();
		dm = getApplicationContext().getResources().getDisplayMetrics();
		// Example: at density 2.0 the sheet is 370 px tall with a 40 px gap, so with
		// Utils.screenHeight at 1920 the top margin becomes 1510.
		int photo_layout_height = (int) (PHOTO_LAYOUT_HEIGHT_DP * dm.density);
		int photo_layout_offset = (int) (PHOTO_LAYOUT_OFFSET_DP * dm.density);
		RelativeLayout.LayoutParams params = (LayoutParams) write_friend_circle_photo_layout.getLayoutParams();
		params.topMargin = Utils.screenHeight - photo_layout_height - photo_layout_offset;
		write_friend_circle_photo_layout.setLayoutParams(params);

		// The layout is moved to its final place first, then drawn from 410 px lower (in that
		// example) back to 0, so it appears to slide up. Fill-after is not needed because the
		// params already hold the end position.
		TranslateAnimation anim = new TranslateAnimation(0, 0, photo_layout_height + photo_layout_offset, 0);
		anim.setDuration(500);
		anim.setFillAfter(false);
		write_friend_circle_photo_layout.startAnimation(anim);
	}

	private void initTitle() {
		title_return.setVisibility(View.VISIBLE);
		title_return.setImageResource(R.drawable.return_button);
		title_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		title_text.setText("写说说");

		title_function.setVisibility(View.VISIBLE);
		title_function.setImageResource(R.drawable.reply_send);
		title_function.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String talkContent = write_friend_circle_edit.getText().toString();
				// Posts with empty text are refused even when photos are attached.
				if (!talkContent.equals("")) {
					// Copies the list into an array, in add order, for addTalks.
					File[] files = new File[fileList.size()];
					for (int i = 0; i < fileList.size(); i++) {
						files[i] = fileList.get(i);
					}
					write_talk_progress_layout.setVisibility(View.VISIBLE);
					sendFriendCircle(talkContent, files);
				} else {
					Toast.makeText(WriteFriendCircleActivity.this, "文字内容不能为空", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Handle the result of sending a talk
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// The handler is created on the main thread, so these cases run there and may touch views
		// after the background send.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SUCCESS: {
					write_talk_progress_layout.setVisibility(View.GONE);
					finish();
					break;
				}
				case FAIL: {
					write_talk_progress_layout.setVisibility(View.GONE);
					Toast.makeText(WriteFriendCircleActivity.this, "发送失败", Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
	};

	/**
	 * Add a new talk
	 * 
	 * @param talkContent
	 *            the content of the talk
	 * @param files
	 *            the array of files
	 */
	private void sendFriendCircle(final String talkContent, final File[] files) {
		new Thread() {
			@Override
			public void run() {
				SocialImpletation socialImpletation = new SocialImpletation();
				// addTalks blocks only this worker thread. Only a result of 1 counts as success;
				// any other value is posted as FAIL.
				int result = socialImpletation.addTalks(talkContent, files);
				Log.v("@@@@@@", "result of sendFriendCircle is " + result);
				if (result == 1) {       
					handler.sendEmptyMessage(SUCCESS);
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == GALLERY_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
			hidePhotoLayout();
			if (data != null) {
				Uri uri = data.getData();
				// Asks the media provider for the DATA column, which holds the picked image's file
				// path.
				String[] proj = { MediaStore.Images.Media.DATA };
				@SuppressWarnings("deprecation")
				Cursor cursor = managedQuery(uri, proj, null, null, null);
				// A missing cursor or path ends here before any list is changed, so the three
				// lists stay aligned.
				if (cursor == null) {
					return;
				}
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String fileName = cursor.getString(index);
				if (fileName == null) {
					return;
				}
				File file = new File(fileName);
				fileList.add(file);

				BitmapFactory.Options opts = new BitmapFactory.Options();
				// With inJustDecodeBounds set, decodeFile fills only opts.outWidth and
				// opts.outHeight and loads no pixels.
				opts.inJustDecodeBounds = true;
				Bitmap bm = BitmapFactory.decodeFile(fileName, opts);
				bmList.add(bm);

				// Configure compression parameters
				int ratio;
				// The sample size is the longer side divided by 64. A 3264x2448 photo gives 3264 /
				// 64 = 51. A photo under 64 px on its longer side gives 0, which the decoder
				// treats as 1.
				if (opts.outWidth > opts.outHeight) {
					ratio = opts.outWidth / IMAGE_WIDTH;
				} else {
					ratio = opts.outHeight / IMAGE_HEIGHT;
				}
				BitmapFactory.Options opts1 = new BitmapFactory.Options();// Create
																			// new
																			// Opt
																			// so
																			// as
																			// not
																			// to
																			// override
																			// opts
				opts1.inSampleSize = ratio;
				opts1.inJustDecodeBounds = false;
				Bitmap compressedBmp = BitmapFactory.decodeFile(fileName, opts1);
				// If the thumbnail cannot be decoded, the file and bounds entries added above are
				// removed so all three lists keep the same length.
				if (compressedBmp == null) {
					fileList.remove(fileList.size() - 1);
					bmList.remove(bmList.size() - 1);
					return;
				}
				compressedBmList.add(compressedBmp);

				updateImages();
			} else if (resultCode == RESULT_CANCELED) {
				hidePhotoLayout();
			} else {
				hidePhotoLayout();
			}
		}
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				hidePhotoLayout();
				// The camera wrote to the path from takeAPhoto, so it is rebuilt here instead of
				// read from data.
				String fileName = getMediaFile(photoNumber).getAbsolutePath();
				Log.v("@@@@@@", fileName);
				File file = new File(fileName);
				fileList.add(file);

				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				Bitmap bm = BitmapFactory.decodeFile(fileName, opts);
				bmList.add(bm);

				// Configure compression parameters
				int ratio;
				// Uses the same sample-size rule as the gallery branch.
				if (opts.outWidth > opts.outHeight) {
					ratio = opts.outWidth / IMAGE_WIDTH;
				} else {
					ratio = opts.outHeight / IMAGE_HEIGHT;
				}
				BitmapFactory.Options opts1 = new BitmapFactory.Options();// Create
																			// new
																			// Opt
																			// so
																			// as
																			// not
																			// to
																			// override
																			// opts
				opts1.inJustDecodeBounds = false;
				opts1.inSampleSize = ratio;
				Bitmap compressedBm = BitmapFactory.decodeFile(fileName, opts1);
				// Rolls back this photo's entries in fileList and bmList, as the gallery branch
				// does.
				if (compressedBm == null) {
					fileList.remove(fileList.size() - 1);
					bmList.remove(bmList.size() - 1);
					return;
				}
				compressedBmList.add(compressedBm);

				updateImages();
			} else if (resultCode == RESULT_CANCELED) {
				hidePhotoLayout();
			} else {
				hidePhotoLayout();
			}
		}
		if (requestCode == DELETE_IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {
			// ImageDeleteActivity hands back the index it was given. A value of -1 means no index
			// came back, and nothing is removed.
			int index = data.getIntExtra("index", -1);
			if (index != -1) {
				// Removes the same position from all three lists, so later positions shift down
				// together.
				bmList.remove(index);
				compressedBmList.remove(index);
				fileList.remove(index);

				updateImages();
			}
		}
	}

	/**
	 * Set the addImageListener to an ImageView
	 * 
	 * @param image
	 *            ImageView to set the listener
	 */
	private void addImageListener(ImageView image) {
		image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPhotoLayout();
			}
		});
	}

	/**
	 * Set the deleteImageListener to an ImageView
	 * 
	 * @param image
	 *            ImageView to set the listener
	 */
	private void deleteImageListener(ImageView image, final int index) {
		// The index is fixed when the listener is set. updateImages sets these listeners again
		// after every change, so each slot's index matches its thumbnail.
		image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// Sends the thumbnail as JPEG bytes at quality 60, together with its index, to the
				// delete screen.
				compressedBmList.get(index).compress(Bitmap.CompressFormat.JPEG, 60, stream);
				byte[] byteArray = stream.toByteArray();
				Intent intent = new Intent(WriteFriendCircleActivity.this, ImageDeleteActivity.class);
				intent.putExtra("bm", byteArray);
				intent.putExtra("index", index);
				startActivityForResult(intent, DELETE_IMAGE_REQUEST_CODE);
				Log.v("@@@@@@", "size of bmList is " + bmList.size());
			}
		});
	}

	/**
	 * Update views of images
	 */
	private void updateImages() {
		// With n thumbnails, slots 0 to n-1 show them, slot n shows the add image, and the rest
		// are hidden. For example, n = 2 shows two photos, puts the add slot third and hides six.
		// When n is 9, no add slot is shown.
		for (int i = 0; i < images.length; i++) {
			if (i < compressedBmList.size()) {
				images[i].setImageBitmap(compressedBmList.get(i));
				images[i].setVisibility(View.VISIBLE);
				deleteImageListener(images[i], i);
			} else if (i == compressedBmList.size()) {
				images[i].setImageResource(R.drawable.add2x);
				images[i].setVisibility(View.VISIBLE);
				addImageListener(images[i]);
			} else {
				images[i].setVisibility(View.GONE);
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the photo sheet is shown, Back closes it first; otherwise the default handling
		// runs.
		if (photo_layout_shown && keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK
			hidePhotoLayout();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
