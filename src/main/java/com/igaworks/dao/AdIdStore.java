/*
 * Keeps a single advertising id string, under the key adid, in the private preferences file
 * igaworks_adid. Each call opens the preferences from the given context, so the singleton holds no
 * id itself.
 */
package com.igaworks.dao;

import android.content.Context;

/**
 * The advertising id that AdIdProvider last found, kept across runs; "" until one is found.
 */
public class AdIdStore {

	private static final String PREFS_NAME = "igaworks_adid";
	private static final String KEY_ADID = "adid";

	private static AdIdStore instance;

	public static synchronized AdIdStore getInstance() {
		if (instance == null) {
			instance = new AdIdStore();
		}
		return instance;
	}

	public String getAdid(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_ADID, "");
	}

	public void setAdid(Context context, String adid) {
		// commit() writes synchronously on the calling thread, and its boolean result is ignored.
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_ADID, adid).commit();
	}
}
