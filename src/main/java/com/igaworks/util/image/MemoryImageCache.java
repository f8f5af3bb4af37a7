package com.igaworks.util.image;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;

/**
 * Bitmaps in memory, the least recently used dropped past a byte budget. It keeps no files: a
 * ChainedImageCache fills it from its file layer on the first lookup.
 */
public class MemoryImageCache implements ImageCache {

	private final LruCache<String, Bitmap> bitmaps;

	public MemoryImageCache(int maxBytes) {
		bitmaps = new LruCache<String, Bitmap>(maxBytes) {
			@Override
			protected int sizeOf(String url, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		bitmaps.put(url, bitmap);
	}

	@Override
	public void putFile(String url, File file) {
	}

	@Override
	public Bitmap getBitmap(String url) {
		return bitmaps.get(url);
	}

	@Override
	public void clear() {
		bitmaps.evictAll();
	}
}
