/*
 * Factories that turn a stream, a file or a string into a StreamWriter. The copy is put off until
 * writeTo is called.
 */
package com.igaworks.util.image;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class StreamWriters {
	/**
	 * Reads the given stream to its end and leaves it open, so a second writeTo finds it already
	 * used up.
	 */
	public static StreamWriter fromStream(final InputStream stream) {
		return new StreamWriter() {
			@Override
			public void writeTo(OutputStream outStream) throws IOException {
				StreamUtils.copy(stream, outStream);

			}
		};
	}

	public static StreamWriter fromFile(final File file) {
		return new StreamWriter() {
			@Override
			public void writeTo(OutputStream outStream) throws IOException {
				StreamUtils.copyFileTo(file, outStream);
			}
		};
	}

	public static StreamWriter fromString(final String str) {
		return new StreamWriter() {
			@Override
			public void writeTo(OutputStream outStream) throws IOException {
				StreamUtils.writeString(str, outStream);
			}
		};
	}
}
