package com.igaworks.util.image;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * One FileStorage per name, each a size-bounded folder of the app's cache folder. ImageLoader
 * hands in the Context before it asks for a cache.
 */
public class CacheManager {

	/** The most bytes one named storage keeps before it drops its oldest files. */
	public static final long MAX_SIZE = 10L * 1024 * 1024;

	private static CacheManager instance;

	private final Map<String, FileStorage> storages = new HashMap<String, FileStorage>();
	private Context context;

	public static synchronized CacheManager getInstance() {
		if (instance == null) {
			instance = new CacheManager();
		}
		return instance;
	}

	public synchronized void setContext(Context context) {
		this.context = context.getApplicationContext();
	}

	public synchronized FileStorage getFileStorage(String name) {
		FileStorage storage = storages.get(name);
		if (storage == null) {
			storage = new DiskFileStorage(new DiskCache(new File(context.getCacheDir(), name), MAX_SIZE));
			storages.put(name, storage);
		}
		return storage;
	}
}
