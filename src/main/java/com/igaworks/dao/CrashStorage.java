/*
 * Keeps crash strings in one private SharedPreferences file and caps writes with a counter kept in
 * a second file. updateCrash bumps the counter and stores a key/value pair until the cap is
 * reached. drainCrashes returns all stored values, then wipes both files so writing can start
 * again.
 */
package com.igaworks.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.igaworks.core.CoreLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CrashStorage {
	public static final String CRASHES_PREFS_NAME = "igaw_crashes";
	public static final String EVENT_COUNT_PREFS_NAME = "numberOfEventSP";
	public static final String EVENT_NO_KEY = "eventNo";

	public static SharedPreferences getCrashPreferences(Context context) {
		return context.getSharedPreferences(CRASHES_PREFS_NAME,
				Context.MODE_PRIVATE);
	}

	public static SharedPreferences.Editor getCrashEditor(Context context) {
		return getCrashPreferences(context).edit();
	}

	public static void updateCrash(Context context, String key, String value) {
		try {

			SharedPreferences sp = context.getSharedPreferences(
					EVENT_COUNT_PREFS_NAME, Context.MODE_PRIVATE);
			int eventCount = sp.getInt(EVENT_NO_KEY, 0);

			// The counter starts at 0, so reads of 0, 1 and 2 pass: at most three updates are
			// stored between drains. A repeated key still uses a slot and overwrites its earlier
			// value.
			if (eventCount > 2)
				return;

			SharedPreferences.Editor countEditor = sp.edit();
			countEditor.putInt(EVENT_NO_KEY, eventCount + 1);
			countEditor.apply();

			CoreLogger.log(context, "IGAW_QA", String.format("updateCrash : %s = %s ", key,
					value), CoreLogger.LEVEL_DEBUG);

			// Editor에 업데이트
			SharedPreferences.Editor crashEditor = getCrashEditor(context);
			crashEditor.putString(key, value);
			crashEditor.apply();
		} catch (Exception e) {
			// Any exception is logged at warning level rather than thrown to the caller.
			CoreLogger.log(context, "IGAW_QA", "UpdateCrash: " + e.getMessage(), CoreLogger.LEVEL_WARN,
					true);
		}
	}

	public static List<String> drainCrashes(Context context) {

		try {
			// 저장된 모든 에러 로그를 List<String>으로 변환
			List<String> listCrashes = null;
			try {
				// Keys are dropped and only values are copied. The map gives no set order, and the
				// cast assumes every stored value is a String.
				listCrashes = new ArrayList<String>((Collection<String>) getCrashPreferences(
						context).getAll().values());
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The result is null if the copy failed. The finally block still clears both files
			// either way.
			return listCrashes;
		} finally {
			try {
				SharedPreferences.Editor crashEditor = getCrashEditor(context);
				crashEditor.clear();
				crashEditor.apply();

				SharedPreferences sharedPreferences = context
						.getSharedPreferences(EVENT_COUNT_PREFS_NAME,
								Context.MODE_PRIVATE);
				SharedPreferences.Editor countEditor = sharedPreferences.edit();
				countEditor.putInt(EVENT_NO_KEY, 0);
				countEditor.apply();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The counter is left untouched, so the three-write cap still applies after this call.
	 */
	public static void clearCrashes(Context context) {
		try {
			SharedPreferences.Editor crashEditor = getCrashEditor(context);
			crashEditor.clear();
			crashEditor.apply();
		} catch (Exception e) {
		}
	}

}
