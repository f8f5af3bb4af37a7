/*
 * Saves popup impressions as JSON strings in a private SharedPreferences file, keyed by each
 * impression's creation time. saveImpression builds the JSON on the caller's thread and commits it
 * on a new Thread through a statically cached Editor.
 */
package com.igaworks.liveops.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class PromotionImpressionDao {
    public static final String PREFS_NAME = "promotion_impression_sp";
    public static final String CAMPAIGN_KEY = "campaign_key";
    public static final String RESOURCE_KEY = "resource_key";
    public static final String SPACE_KEY = "space_key";
    public static final String CREATED_AT = "created_at";
    public static final String CONVERSION_KEY = "conversion_key";

    /**
     * Static, so the cache is shared by all callers and keeps the SharedPreferences of the first
     * Context used.
     */
    protected static SharedPreferences prefs;
    protected static SharedPreferences.Editor editor;
    protected static PromotionImpressionDao instance;

    private PromotionImpressionDao() {
    }

    public static PromotionImpressionDao getInstance() {
        if (instance == null) {
            instance = new PromotionImpressionDao();
        }

        return instance;
    }

    private SharedPreferences getPrefs(Context context) {
        if (prefs == null)
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return prefs;
    }

    private SharedPreferences.Editor getEditor(Context context) {
        if (editor == null)
            editor = getPrefs(context).edit();

        return editor;
    }

    /**
     * Integer.parseInt throws NumberFormatException for a non-numeric conversionKey. That
     * exception is not caught by the JSONException handler, so it reaches the caller and nothing
     * is saved. If a JSONException occurs, the partly filled object is still stored.
     */
    public void saveImpression(final Context context, String conversionKey, int campaignKey, int resourceKey, String spaceKey, final String createdAt, boolean isFirstTime) {
        final JSONObject json = new JSONObject();
        try {
            json.put(CAMPAIGN_KEY, campaignKey);
            json.put(RESOURCE_KEY, resourceKey);
            json.put(SPACE_KEY, spaceKey);
            json.put(CREATED_AT, createdAt);
            json.put(CONVERSION_KEY, Integer.parseInt(conversionKey));
            json.put("isFirstTime", isFirstTime);

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("LiveOps", "Popup impression Error: " + e.getMessage().toString());
        }

        Thread th = new Thread(new Runnable() {
            public void run() {
                SharedPreferences.Editor editor = getEditor(context);
                // The createdAt string is the key, so two impressions with the same createdAt
                // overwrite each other.
                editor.putString(createdAt, json.toString());
                editor.commit();
            }
        });
        th.start();
    }
}
