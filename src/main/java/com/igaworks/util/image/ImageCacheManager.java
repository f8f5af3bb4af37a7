/*
 * Builds a cache the first time its name is asked for and hands back that same object afterwards.
 * One lock guards the map, so two threads asking for the same name get one cache.
 */
package com.igaworks.util.image;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One ImageCache per name: memory first, then the files of the FileStorage of that name.
 */
public class ImageCacheManager {

	private static ImageCacheManager instance;

	private final Map<String, ImageCache> caches = new HashMap<String, ImageCache>();

	public static synchronized ImageCacheManager getInstance() {
		if (instance == null) {
			instance = new ImageCacheManager();
		}
		return instance;
	}

	public synchronized ImageCache getCache(String name) {
		ImageCache cache = caches.get(name);
		if (cache == null) {
			List<ImageCache> layers = new ArrayList<ImageCache>();
			// Computed again for each new name: maxMemory 268435456 gives 33554432. The figure
			// applies per name and is not shared between names.
			layers.add(new MemoryImageCache((int) (Runtime.getRuntime().maxMemory() / 8)));
			layers.add(new FileImageCache(name));
			cache = new ChainedImageCache(layers);
			caches.put(name, cache);
		}
		return cache;
	}
}
