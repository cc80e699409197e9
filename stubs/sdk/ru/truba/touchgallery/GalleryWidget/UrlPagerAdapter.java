package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Replacement for TouchGallery's adapter: one page per image URL of the given list, loaded with
 * Universal Image Loader. The list is read live, so refilling it and notifying shows the new images.
 */
public class UrlPagerAdapter extends PagerAdapter {

	private final Context mContext;
	private final List<String> mUrls;

	public UrlPagerAdapter(Context context, List<String> urls) {
		mContext = context;
		mUrls = urls;
	}

	@Override
	public int getCount() {
		return mUrls.size();
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		// Each page is a plain ImageView with no pinch zoom, unlike TouchGallery, whose pages are
		// zoomable touch image views.
		ImageView image = new ImageView(mContext);
		image.setBackgroundColor(Color.BLACK);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ImageLoader.getInstance().displayImage(mUrls.get(position), image);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (container instanceof GalleryViewPager
						&& ((GalleryViewPager) container).mOnItemClickListener != null) {
					((GalleryViewPager) container).mOnItemClickListener.onItemClicked(v, position);
				}
			}
		});
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
