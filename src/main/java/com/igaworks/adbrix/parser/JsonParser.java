package com.igaworks.adbrix.parser;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.igaworks.adbrix.model.ResponseEnvelope;
import com.igaworks.adbrix.serializer.NullSafeStringAdapter;
import com.igaworks.core.CoreLogger;

/**
 * Reads the schedule JSON (field names as in the model classes) into its model.
 */
public class JsonParser {

	private static final Gson GSON = new GsonBuilder().registerTypeAdapter(String.class, new NullSafeStringAdapter()).create();

	/** null for null, empty or malformed JSON. */
	public static ResponseEnvelope parseResponseEnvelope(Context context, String json) {
		if (json == null) return null;
		try {
			return GSON.fromJson(json, ResponseEnvelope.class);
		} catch (RuntimeException e) {
			CoreLogger.log(context, "IGAW_QA", "JsonParser >> " + e, CoreLogger.LEVEL_ERROR, false);
			return null;
		}
	}
}
