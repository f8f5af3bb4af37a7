package com.igaworks.util.image;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Size-bounded file cache over one directory. Map insertion order is the LRU order, oldest first,
 * because get re-inserts each hit.
 */
public class DiskCache {
	private static final String TAG = "CacheStorage";
	private File cacheDir;
	private long maxSize;
	private Map<String, CacheEntry> entries;
	private AtomicLong sizeBytes = new AtomicLong();

	private ReadWriteLock rwLock = new ReentrantReadWriteLock();
	private Lock readLock = rwLock.readLock();
	private Lock writeLock = rwLock.writeLock();

	public DiskCache(File directory, long maxSize) {
		try {
			cacheDir = directory;
			this.maxSize = maxSize;
			// Synchronized because get changes the map while holding only the shared read lock.
			entries = Collections.synchronizedMap(new LinkedHashMap<String, CacheEntry>(1024));
			ensureDir();
			// The index is built on a background thread, so a get that runs first may miss files
			// already on disk.
			startIndexing();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ensureDir() {
		if (cacheDir.exists())
			return;
		cacheDir.mkdirs();
	}

	private void startIndexing() {
		new Thread(new IndexLoader()).start();
	}

	// Allow concurrent gets, blocks until no writes in progress
	public File get(String key) {
		readLock.lock();
		try {

			CacheEntry entry = entries.get(key);
			if (entry == null) {
				return null;
			}

			if (entry.file.exists()) {
				touchEntry(key, entry);
				return entry.file;
			} else {
				// An entry whose file has vanished is dropped and its size released.
				removeEntry(key, entry);
			}
			return null;
		} finally {
			readLock.unlock();
		}
	}

	/**
	 * Remove and re-put moves the key to the end, making it the most recently used.
	 */
	private void touchEntry(String key, CacheEntry entry) {
		entries.remove(key);
		entries.put(key, entry);
	}

	private void removeEntry(String key, CacheEntry entry) {
		// Two gets of a vanished file may both get here; only the one that removes the entry
		// releases its size.
		if (entries.remove(key) != null) sizeBytes.addAndGet(-entry.size);
	}

	// Do not call within the read/write lock, will block
	public void put(String key, StreamWriter streamWriter) throws IOException {
		
		// Exclusive lock, because this may overwrite a file that get could otherwise hand out.
		writeLock.lock();
		try {
			
				ensureDir();
				File file = fileFor(key);
				writeStream(streamWriter, file);
				registerAndTrim(file);

		} finally {
			writeLock.unlock();
		}
	}

	private File fileFor(String key) {
		return new File(cacheDir, key);
	}

	private void writeStream(StreamWriter streamWriter, File file) throws FileNotFoundException, IOException {
		BufferedOutputStream stream = null;
		try {
			stream = new BufferedOutputStream(new FileOutputStream(file));
			streamWriter.writeTo(stream);
			stream.flush();
		} finally {
			StreamUtils.closeQuietly(stream);
		}
	}

	private void registerAndTrim(File file) {
		recordFile(file);
		evictIfOverflow();
	}

	private void recordFile(File file) {
		// The key is the file name, which is why IndexLoader can rebuild keys from the directory
		// listing; keys must be plain file names.
		// A key recorded again replaces its entry, whose size is released.
		CacheEntry old = entries.put(file.getName(), new CacheEntry(file));
		if (old != null) sizeBytes.addAndGet(-old.size);
		sizeBytes.addAndGet(file.length());
	}

	private void evictIfOverflow() {
		if (isOverflow()) {
			for (Map.Entry<String, CacheEntry> e : selectEvictions()) {
				// delete takes the write lock again; ReentrantReadWriteLock allows this for the
				// thread that already holds it.
				delete(e.getKey());
			}
		}
	}

	private boolean isOverflow() {

		// A max size of zero or less turns eviction off.
		if (maxSize <= 0) {
			return false;
		}

		return sizeBytes.get() > maxSize;
	}

	/**
	 * Collects entries oldest first until the remaining total drops below maxSize. Example: total
	 * 120, max 100, oldest files 15 and 10: after 15 the total is 105, after 10 it is 95, so both
	 * go.
	 */
	private List<Map.Entry<String, CacheEntry>> selectEvictions() {
		List<Map.Entry<String, CacheEntry>> list = new ArrayList<Map.Entry<String, CacheEntry>>();
		long sum = 0;
		try {
			for (Map.Entry<String, CacheEntry> e : entries.entrySet()) {
				list.add(e);
				sum += e.getValue().file.length();
				if (sizeBytes.get() - sum < maxSize) {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public void putFile(String key, File file) throws IOException {
		writeLock.lock();
		try {			

			ensureDir();
			File newFile = fileFor(key);
			// The source file is moved: renamed, or copied and deleted where the rename fails (for
			// example to another storage volume). Either way it no longer exists at its old path.
			if (!file.renameTo(newFile)) {
				writeStream(StreamWriters.fromFile(file), newFile);
				file.delete();
			}
			registerAndTrim(newFile);
		} finally {
			writeLock.unlock();
		}
	}

	public void delete(String key) {
		writeLock.lock();
		try {
			CacheEntry entry = entries.get(key);
			if (entry == null) {
				return;
			}
			removeEntry(key, entry);
			entry.file.delete();
		} finally {
			writeLock.unlock();
		}
	}

	public void clear() {
		writeLock.lock();
		try {
			// Copies the keys first, since delete removes them from the map during the loop.
			for (String key : new ArrayList<String>(entries.keySet())) {
				delete(key);
			}
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * size is captured at registration and is the amount removeEntry subtracts.
	 */
	private static class CacheEntry {
		public File file;
		public long size;

		public CacheEntry(File f) {
			file = f;
			size = f.length();
		}
	}

	private class IndexLoader implements Runnable {
		@Override
		public void run() {
			// Holds the write lock so no get or put interleaves with the initial scan.
			writeLock.lock();
			try {				
				final File[] files = cacheDir.listFiles();
				for (File file : files) {
					recordFile(file);
				}
			} catch (Exception e) {
			} finally {
				writeLock.unlock();
			}
		}
	}
}
