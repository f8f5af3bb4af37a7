/*
 * Records campaign IDs marked unavailable in a private preferences file and reads them back.
 * Preferences and editor are created lazily from whichever context is passed first. Writes run on
 * a new thread and commit there, so a read right after markCampaignUnavailable may not yet see the
 * ID.
 */
package com.igaworks.dao;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;

public class NotAvailableCampaignStore {

    public static final String PREFS_NAME = "not_available_campaign_sp";
    private static NotAvailableCampaignStore instance;

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private NotAvailableCampaignStore() {}

    public static NotAvailableCampaignStore getInstance(){
        if(instance == null) instance = new NotAvailableCampaignStore();
        return instance;
    }

    private SharedPreferences getPrefs(Context context){
        if (prefs == null){
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * Synchronized so concurrent writer threads share one editor instead of each creating its own.
     */
    private synchronized SharedPreferences.Editor getEditor(Context context){
        if (editor == null){
            editor = getPrefs(context).edit();
        }
        return editor;
    }

    public void markCampaignUnavailable(final Context context, final int campaignId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The key is the ID's decimal text, so marking ID 42 twice leaves one entry "42"
                // holding 42.
                getEditor(context).putInt(campaignId + "", campaignId);
                getEditor(context).commit();
            }
        }).start();
    }

    public Collection<Integer> getAllCampaignIds(Context context){
        // The cast relies on every stored value being an Integer, as markCampaignUnavailable
        // writes them.
        return ((Collection<Integer>)getPrefs(context).getAll().values());
    }
}
