/*
 * Tracks viral CPI campaign ids in a private preferences file, with one entry per id keyed by its
 * decimal string. It also holds a static reference to the current Activity along with a readiness
 * flag. The preferences and an editor are fetched anew on each call rather than cached.
 * attachActivity sets the activity and marks it ready in one step, while setActivity and
 * setActivityReady each change only their own part.
 */
package com.igaworks.adbrix.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class ViralCpiPrefs {
    /* == Prefs == */
    public static final String VIRAL_CPI_PREFS_NAME = "viral_cpi_sp";

    private static ViralCpiPrefs instance;

    /* == Current Activity == */
    private static boolean activityReady = false;

    private static Activity currentActivity = null;

    private ViralCpiPrefs() {
    }

    public static ViralCpiPrefs getInstance() {
        if(ViralCpiPrefs.instance == null) {
            ViralCpiPrefs.instance = new ViralCpiPrefs();
        }

        return ViralCpiPrefs.instance;
    }

    public static boolean isActivityReady() {
        return activityReady;
    }

    public static void setActivityReady(boolean state) {
        activityReady = state;
    }

    public static void attachActivity(Activity activity) {
        currentActivity = activity;
        activityReady = true;
    }

    public static Activity getActivity () {
        return currentActivity;
    }

    public static void setActivity (Activity activity) {
        currentActivity = activity;
    }

    private SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(VIRAL_CPI_PREFS_NAME, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getEditor(Context context) {
        return this.getPrefs(context).edit();
    }

    public void saveViralCpi(Context context, int campaignId) {
        SharedPreferences.Editor editor = this.getEditor(context);

        editor.putInt(""+campaignId, campaignId);
        editor.commit();
    }

    public void removeViralCpi(Context context, int campaignId) {
        SharedPreferences.Editor editor = this.getEditor(context);

        // After this commit, hasViralCpi returns false for the id. Removing an id that was never
        // saved changes nothing.
        editor.remove(""+campaignId);
        editor.commit();
    }

    public boolean hasViralCpi(Context context, int campaignId) {
        return this.getPrefs(context).contains(""+campaignId);
    }
}
