package com.example.android.bitmapfun.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Replacement for the BitmapFun sample's image fetcher, with the members the app calls. The app
 * loads no image through it, so only the task switch does work, on Universal Image Loader.
 */
public class ImageFetcher {

	public ImageFetcher(Context context, int imageSize) {
	}

	public void setLoadingImage(int resId) {
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		if (exitTasksEarly) {
			ImageLoader.getInstance().pause();
		} else {
			ImageLoader.getInstance().resume();
		}
	}
}
