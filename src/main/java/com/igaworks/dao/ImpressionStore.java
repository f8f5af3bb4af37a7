package com.igaworks.dao;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values per key and field in the preferences file "group_name_version", for example the
 * impression count and the last impression time of each promotion. The int of increment and
 * setValue is a kind that keeps its entries apart from other kinds in the same file.
 */
public class ImpressionStore {

	private final String prefsName;

	private ImpressionStore(String prefsName) {
		this.prefsName = prefsName;
	}

	public static ImpressionStore getStore(String group, String name, int version) {
		return new ImpressionStore(group + "_" + name + "_" + version);
	}

	/** Raises the count at key and field by one; a missing count starts at 0. */
	public void increment(Context context, int kind, String key, String field) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		String entry = entry(kind, key, field);
		synchronized (ImpressionStore.class) {
			int count = Integer.parseInt(prefs.getString(entry, "0"));
			prefs.edit().putString(entry, String.valueOf(count + 1)).commit();
		}
	}

	public void setValue(Context context, int kind, String key, String field, String value) {
		context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(entry(kind, key, field), value).commit();
	}

	private static String entry(int kind, String key, String field) {
		return kind + "/" + key + "/" + field;
	}
}
