/*
 * Static stream helpers. copy pumps bytes through a 4096-byte buffer until read returns -1 and
 * closes nothing. The file variants open buffered streams themselves and close only those.
 */
package com.igaworks.util.image;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public abstract class StreamUtils {
	public static String readText(InputStream in) throws IOException {
		InputStreamReader reader = null;

		try {
			// Decodes with the platform default charset. Closing the reader in finally also closes
			// the stream passed in.
			reader = new InputStreamReader(in);
			StringBuilder builder = new StringBuilder();
			char[] buffer = new char[1024];
			int read;
			while ((read = reader.read(buffer)) != -1) {
				builder.append(buffer, 0, read);
			}
			return builder.toString();
		} finally {
			closeQuietly(reader);
		}
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1)
			out.write(buffer, 0, read);
	}

	public static void copyFileTo(File srcFile, OutputStream out) throws IOException {
		BufferedInputStream bufferedIn = null;
		try {
			bufferedIn = new BufferedInputStream(new FileInputStream(srcFile));
			copy(bufferedIn, out);
		} finally {
			closeQuietly(bufferedIn);
		}
	}

	/**
	 * Leaves the input open. The last partial buffer is flushed before the close, so a failed last
	 * write throws.
	 */
	public static void copyToFile(InputStream in, File targetFile) throws IOException {
		BufferedOutputStream bufferedOut = null;
		try {
			bufferedOut = new BufferedOutputStream(new FileOutputStream(targetFile));
			copy(in, bufferedOut);
			bufferedOut.flush();
		} finally {
			closeQuietly(bufferedOut);
		}
	}

	public static void writeString(String content, OutputStream out) throws IOException {
		// Encodes with the platform default charset.
		out.write(content.getBytes());
	}

	public static void closeQuietly(Closeable closeable) {
		try {
			// A null is accepted, so finally blocks can call this when opening failed. Errors from
			// close are dropped.
			if (closeable != null)
				closeable.close();
		} catch (IOException e) {
		}
	}
}
