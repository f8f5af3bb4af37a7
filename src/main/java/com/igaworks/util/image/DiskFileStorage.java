package com.igaworks.util.image;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * FileStorage over a DiskCache. DiskCache uses its keys as file names, so each key (an image URL)
 * is stored under the hex SHA-1 of its text, a flat name.
 */
public class DiskFileStorage implements FileStorage {

	private final DiskCache cache;

	public DiskFileStorage(DiskCache cache) {
		this.cache = cache;
	}

	static String fileName(String key) {
		try {
			StringBuilder name = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(key.getBytes("UTF-8"))) {
				name.append(String.format("%02x", b));
			}
			return name.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public CacheHandle getEntry(String key) {
		File file = cache.get(fileName(key));
		return file == null ? null : new CacheHandle(file);
	}

	/** A moved file leaves its old path; otherwise it is copied. */
	@Override
	public void putFile(String key, File srcFile, boolean move) throws IOException {
		if (move) {
			cache.putFile(fileName(key), srcFile);
		} else {
			cache.put(fileName(key), StreamWriters.fromFile(srcFile));
		}
	}

	@Override
	public void putStream(String key, StreamWriter streamWriter) throws IOException {
		cache.put(fileName(key), streamWriter);
	}

	@Override
	public void putInputStream(String key, InputStream stream) throws IOException {
		cache.put(fileName(key), StreamWriters.fromStream(stream));
	}

	@Override
	public void clear() {
		cache.clear();
	}

	@Override
	public void remove(String key) {
		cache.delete(fileName(key));
	}
}
