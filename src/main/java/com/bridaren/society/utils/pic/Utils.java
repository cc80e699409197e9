package com.bridaren.society.utils.pic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Picks a picture from the gallery and crops it. The picked uri comes back with request code 0
 * and the cropped bitmap, in the "data" extra, with request code 2.
 */
public class Utils {
	private static final int SELECT_PICTURE = 0;
	private static final int CROP_PICTURE = 2;
	private static Utils instance = new Utils();

	public static Utils getInstance() {
		return instance;
	}

	public void selectPicture(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, SELECT_PICTURE);
	}

	/** The file path of a gallery uri, or the uri's own path for a file uri. */
	public String getPath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst())
				path = cursor.getString(0);
			cursor.close();
		}
		return path;
	}

	public void cropPicture(Activity activity, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, CROP_PICTURE);
	}
}
