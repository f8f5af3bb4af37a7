/*
 * Callback for an AsyncExecutor that yields a downloaded file. On success the file is put into the
 * cache, decoded back out of it, passed to onBitmapReady and then set on the view. The view is
 * held weakly. The bitmap is applied only while the view's tag is still this target, so a view
 * since bound to another request is left alone.
 */
package com.igaworks.util.image;

import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;

public abstract class ImageViewTarget implements LoadCallback<File>, TaskAware<File> {

	private String url;
	private WeakReference<ImageView> viewRef;
	private ImageCache cache;
	private AsyncExecutor<File> task;
	private FrameLayout container;

	public ImageViewTarget(String url, ImageView imageView, ImageCache cache, FrameLayout container) {
		this.url = url;
		this.viewRef = new WeakReference<ImageView>(imageView);
		this.cache = cache;
		this.container = container;
	}

	@Override
	public void attachTask(AsyncExecutor<File> task) {
		this.task = task;
	}

	@Override
	public void onSuccess(File result) {
		display(result);
	}

	public boolean isUrl(String url) {
		return this.url.equals(url);
	}

	public void display(File file) {
		try {
			Bitmap bitmap = decodeAndCache(file);
			onBitmapReady(bitmap);
			setBitmapToView(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Bitmap decodeAndCache(File file) {
		// The bitmap comes from the cache's own read, so the display depends on putFile storing
		// the file under this url.
		cache.putFile(url, file);
		return cache.getBitmap(url);
	}

	private void setBitmapToView(Bitmap bitmap) {
		ImageView imageView = viewRef.get();
		if (imageView != null && isCurrentTarget(imageView)) {
			imageView.setImageBitmap(bitmap);
			imageView.setTag(null);
		}
	}

	private boolean isCurrentTarget(ImageView imageView) {
		return (this == imageView.getTag());
	}

	public void cancel(boolean mayInterruptIfRunning) {
		this.task.cancel(true);
	}

	public abstract void onBitmapReady(Bitmap bitmap);

	@Override
	public void onError(Exception error) {
	}

	@Override
	public void onCancelled() {
	}
}
