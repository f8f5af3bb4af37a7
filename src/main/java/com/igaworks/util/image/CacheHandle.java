package com.igaworks.util.image;

import java.io.File;

/**
 * A stored entry of a FileStorage: the file that holds it.
 */
public class CacheHandle {
	private final File file;

	public CacheHandle(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}
}
