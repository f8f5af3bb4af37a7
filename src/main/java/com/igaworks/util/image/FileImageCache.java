/*
 * ImageCache backed by a named FileStorage taken from the CacheManager singleton. Bitmaps are
 * stored as PNG streams under their URL key, files are handed over with move set, and reads decode
 * the stored file back into a Bitmap. IOExceptions from writes are swallowed, so a failed put just
 * shows up later as a miss.
 */
package com.igaworks.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class FileImageCache implements ImageCache {

	private static final String TAG = "FileImageCache";
	private FileStorage storage;

	public FileImageCache(String name) {
		storage = CacheManager.getInstance().getFileStorage(name);		
	}

	@Override
	public void putBitmap(final String url, final Bitmap bitmap) {

		try {
			storage.putStream(url, new StreamWriter() {
				@Override
				public void writeTo(OutputStream out) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
			});
		} catch (IOException e) {
		}

	}

	@Override
	public void putFile(String url, File file) {
		try {
			storage.putFile(url, file, true);
		} catch (IOException e) {
		}
	}

	@Override
	public Bitmap getBitmap(final String url) {
		CacheHandle handle;
		Bitmap bitmap;
		try {
			handle = storage.getEntry(url);

			if (null == handle) {
				return null;
			}

			// The first decode only reads the dimensions into options, without building pixels.
			// The second decode reuses the same options with bounds-only turned off and returns
			// the real bitmap.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.inDither = true;
			BitmapFactory.decodeFile(handle.getFile().getAbsolutePath(), options);

			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(handle.getFile().getAbsolutePath(), options);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return bitmap;
	}

	@Override
	public void clear() {
		storage.clear();
	}
}
