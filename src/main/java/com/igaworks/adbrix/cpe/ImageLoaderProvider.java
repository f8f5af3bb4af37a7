package com.igaworks.adbrix.cpe;

import android.content.Context;

import com.igaworks.util.image.ImageLoader;

/**
 * The promotion views' one image loader, over the cache "imagecache".
 */
public class ImageLoaderProvider {

	private static ImageLoader imageLoader;

	public static synchronized ImageLoader getImageLoader(Context context) {
		if (imageLoader == null) {
			imageLoader = new ImageLoader(context, "imagecache");
		}
		return imageLoader;
	}
}
