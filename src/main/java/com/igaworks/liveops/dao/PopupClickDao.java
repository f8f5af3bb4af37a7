/*
 * Collects popup click records in their own SharedPreferences file: each call to putPopupClick
 * stores one string under a caller-chosen key, overwriting any earlier value for that key.
 * getAndClearPopupClicks then hands back all stored values at once and empties the file.
 */
package com.igaworks.liveops.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;

public class PopupClickDao {

    public static final String PREFS_NAME = "popupClickDao";
    public static final String KEY = "key";
    public static final String VALUE = "value";

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Commits synchronously on the caller's thread.
     */
    public static void putPopupClick(Context context, String clickKey, String clickValue) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(clickKey, clickValue);
        editor.commit();
    }

    /**
     * Copies every value in the file into a new list before the finally block clears it, so the
     * returned list outlives the clear. The clear runs even when reading fails; in that case null
     * is returned and the stored clicks are lost.
     */
    public static ArrayList<String> getAndClearPopupClicks(Context context) {
        try {
            Collection<String> values = (Collection<String>) getPrefs(context).getAll().values();
            return new ArrayList<String>(values);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("LiveOps", "getRestoreConversionList Error: " + ex.getMessage());
        } finally {
            try {
                SharedPreferences.Editor editor = getPrefs(context).edit();
                editor.clear();
                editor.apply();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }
}
