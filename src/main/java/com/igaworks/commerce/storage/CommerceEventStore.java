/*
 * Persists commerce event strings in a private SharedPreferences file, keying each by its own
 * text, and hands them back through one drain call that empties the file.
 */
package com.igaworks.commerce.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CommerceEventStore {
	public static final String PREFS_NAME = "CommerceEvents";

	public static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME ,Context.MODE_PRIVATE);
	}

	public static void saveEvents(Context context, List<String> events) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		for (String event : events) {
			// Each event is both key and value, so a duplicate string overwrites the earlier entry
			// instead of adding a second one; all puts land in a single commit.
			editor.putString(event.toString(), event.toString());
		}
		editor.commit();
	}

	public static void saveEvent(Context context, String event) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putString(event, event);
		editor.commit();
	}

	// Returns all stored events and always clears the store afterwards.
	public static List<String> drainEvents(Context context) {
		try {
			Collection<?> collection = getPrefs(context).getAll().values();
			// If reading fails, null is returned, yet the finally block still clears the file.
			return new ArrayList<String>((Collection<? extends String>) collection);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				SharedPreferences.Editor editor = getPrefs(context).edit();
				editor.clear();
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
