package com.igaworks.util.image;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL into a file, redirects followed. Blocks, so it runs off the main thread.
 */
public class ImageDownloader {

	private static ImageDownloader instance;

	public static synchronized ImageDownloader getInstance() {
		if (instance == null) {
			instance = new ImageDownloader();
		}
		return instance;
	}

	/** The file written; any answer but 200 throws, and leaves no file. */
	public File download(String url, File dest) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setInstanceFollowRedirects(true);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			InputStream in = connection.getInputStream();
			try {
				StreamUtils.copyToFile(in, dest);
			} finally {
				StreamUtils.closeQuietly(in);
			}
			return dest;
		} catch (Exception e) {
			dest.delete();
			throw e;
		} finally {
			connection.disconnect();
		}
	}
}
