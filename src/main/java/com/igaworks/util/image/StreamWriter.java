/*
 * Writes content into an output stream that the storage opens and closes.
 */
package com.igaworks.util.image;

import java.io.IOException;
import java.io.OutputStream;

public interface StreamWriter {
	void writeTo(OutputStream stream) throws IOException;
}
