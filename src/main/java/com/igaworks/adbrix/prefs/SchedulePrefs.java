/*
 * Keeps the latest schedule as raw JSON text under one fixed key in a private preferences file,
 * and turns it back into a ResponseEnvelope on load. The single, lazily created instance caches
 * the preferences and one editor. Each saveSchedule replaces the stored text and commits it
 * synchronously.
 */
package com.igaworks.adbrix.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.igaworks.adbrix.model.ResponseEnvelope;
import com.igaworks.adbrix.parser.JsonParser;

public class SchedulePrefs {

    public static final String SAVED_SCHEDULE_KEY = "saved_schedule";
    public static final String SCHEDULE_PREFS_NAME = "schedule_sp";

    private static SchedulePrefs instance;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private SchedulePrefs() {
    }

    public static SchedulePrefs getInstance() {
        if(SchedulePrefs.instance == null) {
            SchedulePrefs.instance = new SchedulePrefs();
        }

        return SchedulePrefs.instance;
    }

    private SharedPreferences getPrefs(Context context) {
        if(prefs == null) {
            prefs = context.getSharedPreferences(SCHEDULE_PREFS_NAME, Context.MODE_PRIVATE);
        }

        return prefs;
    }

    private SharedPreferences.Editor getEditor(Context context) {
        if(editor == null) {
            editor = getPrefs(context).edit();
        }

        return editor;
    }

    public void saveSchedule(Context context, String json) {
        getEditor(context).putString(SAVED_SCHEDULE_KEY, json);
        // commit writes before returning, so a later loadSchedule reads this text.
        getEditor(context).commit();
    }

    public ResponseEnvelope loadSchedule(Context context) {
        // When nothing has been saved yet, null is handed to the parser as the schedule text.
        String schedule = getPrefs(context).getString(SAVED_SCHEDULE_KEY, null);
        return JsonParser.parseResponseEnvelope(context, schedule);
    }
}
