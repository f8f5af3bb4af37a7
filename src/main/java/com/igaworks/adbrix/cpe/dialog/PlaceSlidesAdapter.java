/*
 * Builds one ImageView per slide URL on demand and has the shared image loader fill it from the
 * imagecache cache. The views are themselves the page keys, so isViewFromObject compares identity
 * and destroyItem only removes the view.
 */
package com.igaworks.adbrix.cpe.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.igaworks.adbrix.cpe.ImageLoaderProvider;
import com.igaworks.util.image.ImageCacheManager;
import com.igaworks.util.image.ImageViewTarget;

import java.util.List;

/**
 * One page per slide image URL of a place (placeId). Each loaded bitmap is also kept by the
 * current PlaceDetailsView until it is detached.
 */
public class PlaceSlidesAdapter extends PagerAdapter {

	private final Activity activity;
	private final List<String> slides;
	/**
	 * compact crops each image to fill the page; otherwise the whole image fits inside it.
	 */
	private final boolean compact;

	public PlaceSlidesAdapter(Activity activity, List<String> slides, int placeId, boolean compact) {
		this.activity = activity;
		this.slides = slides;
		this.compact = compact;
	}

	@Override
	public int getCount() {
		// A null slide list gives no pages.
		return slides == null ? 0 : slides.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(activity);
		imageView.setScaleType(compact ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
		String url = slides.get(position);
		ImageLoaderProvider.getImageLoader(activity).loadImage(url, imageView, null, null, new ImageViewTarget(url, imageView, ImageCacheManager.getInstance().getCache("imagecache"), null) {
			@Override
			public void onBitmapReady(Bitmap bitmap) {
				// PlaceDetailsView.current is read when the bitmap arrives, not when the page was
				// made. If no view is current at that moment, this callback keeps nothing.
				if (PlaceDetailsView.current != null) PlaceDetailsView.current.cacheBitmap(bitmap);
			}
		});
		// The view is added to the container before it is returned, as PagerAdapter expects.
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
