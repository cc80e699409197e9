package com.bridaren.society.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Loads an image URL (http:// or file://) into a view through the app's ImageLoader, cached in
 * memory and on disk.
 */
public class ImageViewUtils {
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

	public void displayImage(Context context, String uri, ImageView imageView) {
		ImageLoader.getInstance().displayImage(uri, imageView, options);
	}
}
