/*
 * Keeps demographic string pairs in a private preferences file behind a lazily created singleton,
 * and exports them as one JSON object. putValue writes through a single editor held for the
 * instance's lifetime and applies asynchronously, while toJson reopens the same file from the
 * context it is given and copies every entry.
 */
package com.igaworks.dao;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalDemographicStore {

    private static final String PREFS_NAME = "LocalDemograhpicDAO";
    private static LocalDemographicStore instance;

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private LocalDemographicStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * Double-checked creation means the context passed on the first call fixes the preferences
     * file; contexts passed later are ignored.
     */
    public static LocalDemographicStore getInstance(Context context) {
        if (instance == null) {
            synchronized (LocalDemographicStore.class) {
                if (instance == null) {
                    instance = new LocalDemographicStore(context);
                }
            }
        }
        return instance;
    }

    public void putValue(String key, String value){
        try{
            // Null or empty values are skipped, so an existing key keeps its old value instead of
            // being cleared.
            if(value == null)
                return;
            else if(value.equals(""))
                return;

            editor.putString(key, value).apply();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public JSONObject toJson(Context context){
        JSONObject json = new JSONObject();
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        try{
            for(Map.Entry<String, ?> pref : prefs.getAll().entrySet()){
                // The cast assumes every entry is a string, which holds while putValue is the only
                // writer.
                json.put(pref.getKey(), (String) pref.getValue());
            }
            return json;
        }catch (JSONException e){
            e.printStackTrace();
            // On a JSON error the entries copied so far are dropped and an empty object is
            // returned.
            return new JSONObject();
        }
    }
}
