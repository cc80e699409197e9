/*
 * Saves a bitmap as a PNG file in the root of external storage and reports whether the write
 * succeeded.
 */
package com.bridaren.common;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
	/** Writes the bitmap as PNG to <external storage>/<name>.png. */
	public static boolean saveBitmap2file(Bitmap bmp, String name) {
		File file = new File(Environment.getExternalStorageDirectory(), name + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality of 100 has no effect; ok is compress's own result,
			// so false can come back without any exception.
			boolean ok = bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return ok;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
