/*
 * Contract for a URL-keyed bitmap cache that also accepts image files.
 */
package com.igaworks.util.image;

import android.graphics.Bitmap;

import java.io.File;

public interface ImageCache {
	void putBitmap(String url, Bitmap bitmap);

	void putFile(String url, File file);

	Bitmap getBitmap(String url);

	void clear();
}
