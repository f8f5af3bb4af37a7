package com.igaworks.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.igaworks.tracking2.Tracker;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BitmapUtil {

	/**
	 * Whether images may be kept in the disk cache: the app's cache folder is there and writable.
	 */
	public static boolean canUseImageCache(Context context) {
		File dir = context.getCacheDir();
		return dir != null && (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
	}

	/**
	 * The image at url, redirects followed; null when it cannot be fetched or decoded. Blocks, so
	 * callers run it off the main thread.
	 */
	public static Bitmap downloadBitmap(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setInstanceFollowRedirects(true);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null) connection.disconnect();
		}
	}

	/**
	 * The creation time of a record: now, on the device clock, as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getCreatedAt(Context context) {
		return new SimpleDateFormat(Tracker.DATETIME_FORMAT, Locale.US).format(new Date());
	}
}
