/*
 * Shows one image from a URL: newInstance puts the URL into the fragment's arguments, onCreateView
 * inflates the layout and keeps the image and progress views, and onActivityCreated hands both
 * views to the shared ImageLoader. Loading must start only after the views exist, and the
 * create-view then activity-created order of the fragment lifecycle provides that.
 */
package com.bridaren;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * One page of ImagePagerActivity: the image of its "url" argument.
 */
public class ImageDetailFragment extends ParentFragment {
	private ImageView mImageView;
	private ProgressBar progressBar;

	/**
	 * The URL goes into the arguments Bundle rather than a field, because the fragment framework
	 * keeps arguments when it recreates the fragment.
	 */
	public static ImageDetailFragment newInstance(String imageUrl) {
		ImageDetailFragment f = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putString("url", imageUrl);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState, getActivity());
		View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		mImageView = (ImageView) v.findViewById(R.id.image);
		progressBar = (ProgressBar) v.findViewById(R.id.loading);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The spinner stays up while the image loads, and both the completed and failed callbacks
		// hide it, so either outcome removes it.
		ImageLoader.getInstance().displayImage(getArguments().getString("url"), mImageView,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						progressBar.setVisibility(View.GONE);
					}
				});
	}
}
