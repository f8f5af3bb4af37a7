package com.igaworks.adbrix.cpe;

import android.content.Context;

import com.igaworks.util.image.ImageCache2;

/**
 * The promotion views' one image loader, over the cache "imagecache".
 */
public class ImageLoaderProvider {

	private static ImageCache2 imageLoader;

	public static synchronized ImageCache2 getImageLoader(Context context) {
		if (imageLoader == null) {
			imageLoader = new ImageCache2(context, "imagecache");
		}
		return imageLoader;
	}
}
