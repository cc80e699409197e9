package com.bridaren.contextmessage;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves, finds and deletes JPEG photos in a folder, by name without the ".jpg".
 */
public class ImageTools {
	private static final int MAX_SIDE = 800;

	/** True when dir/name.jpg exists. */
	public static boolean findPhotoFromSDCard(String path, String photoName) {
		return new File(path, photoName + ".jpg").exists();
	}

	/** Writes the bitmap to dir/name.jpg. */
	public static void savePhotoToSDCard(Bitmap photoBitmap, String path, String photoName) {
		File dir = new File(path);
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, photoName + ".jpg"));
			photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Deletes dir/name, or dir/name.jpg when the name has no extension. */
	public static void deletePhotoAtPathAndName(String path, String fileName) {
		new File(path, fileName).delete();
		new File(path, fileName + ".jpg").delete();
	}

	/** Scales the bitmap down so that its longer side is at most 800 pixels. */
	public static Bitmap comp(Bitmap image) {
		int side = Math.max(image.getWidth(), image.getHeight());
		if (side <= MAX_SIDE)
			return image;
		float scale = (float) MAX_SIDE / side;
		return Bitmap.createScaledBitmap(image, Math.round(image.getWidth() * scale),
				Math.round(image.getHeight() * scale), true);
	}
}
