package com.igaworks.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

/**
 * Loads images by URL through the named cache of ImageCacheManager. A cached image is handed to
 * the target at once; any other is downloaded off the main thread, and the target caches it and
 * shows it.
 */
public class ImageLoader {

	private final Context context;
	private final ImageCache cache;

	public ImageLoader(Context context, String name) {
		this.context = context.getApplicationContext();
		CacheManager.getInstance().setContext(this.context);
		cache = ImageCacheManager.getInstance().getCache(name);
	}

	/**
	 * The target sets the image on imageView (which may be null) unless the view has been tagged
	 * with a newer target since. The placeholder and the progress layout, which every caller
	 * passes as null or leaves to the target, are not used here.
	 */
	public void loadImage(String url, ImageView imageView, Bitmap placeholder, FrameLayout progress, ImageViewTarget target) {
		Bitmap bitmap = cache.getBitmap(url);
		if (bitmap != null) {
			if (imageView != null) {
				imageView.setTag(null);
				imageView.setImageBitmap(bitmap);
			}
			target.onBitmapReady(bitmap);
			return;
		}
		if (imageView != null) imageView.setTag(target);
		try {
			File file = File.createTempFile("download", null, context.getCacheDir());
			// Separate calls: DownloadTask is a raw Callable, and a chained call would turn raw and
			// hand doInBackground an Object[] in place of its Void[].
			AsyncExecutor<File> task = new AsyncExecutor<File>();
			task.setCallable(new DownloadTask(url, file));
			task.setCallback(target);
			task.execute();
		} catch (IOException e) {
			target.onError(e);
		}
	}
}
