package com.igaworks.adbrix.serializer;

import com.igaworks.adbrix.model.SyncResponse;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Raw adapter: values pass as Object and are cast to SyncResponse on write, so any other type
 * throws ClassCastException.
 */
public class SyncResponseAdapter extends TypeAdapter {

			@Override
			public void write(JsonWriter out, Object value) throws IOException {
				// The cast happens before any writing, so a wrong type fails with nothing emitted.
				writeSyncResponse(out, (SyncResponse) value);
			}

			@Override
			public Object read(JsonReader in) throws IOException {
				return readSyncResponse(in);
			}

			// Only a JSON null is consumed; no response is ever built from the stream.
			public SyncResponse readSyncResponse(JsonReader in) throws IOException {
				// The JSON null token must be consumed, or the reader stays positioned on it.
				if (in.peek() == JsonToken.NULL) {
					in.nextNull();
					return null;
				}
				return null;
			}

			// Writing is not supported; nothing is emitted.
			public void writeSyncResponse(JsonWriter out, SyncResponse value) throws IOException {

			}

		}
