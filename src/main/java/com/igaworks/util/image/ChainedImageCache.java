/*
 * Stacks ImageCache layers and treats them as one cache. Writes and clear go to each layer in list
 * order. Reads try the layers in order and stop at the first usable bitmap.
 */
package com.igaworks.util.image;

import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChainedImageCache implements ImageCache {

	private List<ImageCache> layers;

	public ChainedImageCache(List<ImageCache> layers) {
		this.layers = layers;
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		for (ImageCache layer : layers) {
			layer.putBitmap(url, bitmap);
		}
	}

	@Override
	public void putFile(String url, File file) {
		for (ImageCache layer : layers) {
			layer.putFile(url, file);
		}
	}

	@Override
	public final Bitmap getBitmap(String url) {

		Bitmap bm = null;

		try {
			List<ImageCache> missed = new ArrayList<ImageCache>();
			for (ImageCache layer : layers) {
				bm = layer.getBitmap(url);
				if (bm != null && !bm.isRecycled()) {
					break;
				}
				// A recycled bitmap counts as a miss too. Every layer passed over before the hit
				// is then filled with the found bitmap. For example, with a memory layer and then
				// a file layer, a file hit is copied into memory.
				missed.add(layer);
			}

			if (bm == null || bm.isRecycled()) {
				return null;
			}

			if (!missed.isEmpty()) {
				for (ImageCache layer : missed) {
					layer.putBitmap(url, bm);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bm;

	}

	@Override
	public final void clear() {
		for (ImageCache layer : layers) {
			layer.clear();
		}
	}
}
