/*
 * Holds one image part's field name, file name and MIME type, and compresses the bitmap only when
 * getValue is called, so each call encodes it again at quality 100. Any MIME type other than
 * exactly "image/png" gives JPEG bytes.
 */
package com.bridaren.society.utils.volleyUtil.form;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** One image part of a multipart form: PNG bytes for "image/png", JPEG otherwise. */
public class BitmapImageForm {
	private String name;
	private String fileName;
	private Bitmap bitmap;
	private String mime;

	public BitmapImageForm(String name, String fileName, Bitmap bitmap, String mime) {
		this.name = name;
		this.fileName = fileName;
		this.bitmap = bitmap;
		this.mime = mime;
	}

	public String getName() {
		return name;
	}

	public String getFileName() {
		return fileName;
	}

	public String getMime() {
		return mime;
	}

	public byte[] getValue() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress("image/png".equals(mime) ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}
}
