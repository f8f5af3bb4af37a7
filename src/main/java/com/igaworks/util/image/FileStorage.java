/*
 * Key-addressed file store: entries are written from a file, a StreamWriter or an InputStream, and
 * read back as a CacheHandle.
 */
package com.igaworks.util.image;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface FileStorage {
	CacheHandle getEntry(String key);

	void putFile(String key, File srcFile, boolean move) throws IOException;
	
	void putStream(String key, StreamWriter streamWriter) throws IOException;
	
	void putInputStream(String url, InputStream stream) throws IOException;

	void clear();

	void remove(String key);
}
