/*
 * Keeps received push messages in the pushMsgList SharedPreferences file, one JSON string per
 * message keyed by its ck value, and remembers the most recent ck in memory. Adding a message and
 * reading the last key are synchronized on the class. Listing reads whatever the file holds at
 * that moment, and clearing is queued on a background executor.
 */
package com.igaworks.liveops.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import bolts.Task;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMsgStore {
    public static final String PREF_NAME = "pushMsgList";
    /**
     * Held only in memory, so it is lost when the process ends and is set again by the next
     * addPushMsg.
     */
    private static String lastPushKey = "";

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PushMsgStore.PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A message with the same ck replaces the stored one, so the file holds at most one entry per
     * ck. lastPushKey is set before the JSON is built, so it changes even when building fails and
     * nothing is saved.
     */
    public static synchronized void addPushMsg(Context context, String ck, String sck, long receiveTime, String title, String msg) {

        lastPushKey = ck;

        JSONObject obj = new JSONObject();
        try {
            obj.put("ck", ck);
            obj.put("sck", sck);
            obj.put("receive_time", receiveTime);
            obj.put("title", title);
            obj.put("msg", msg);
        } catch (JSONException e) {
            Log.e("LiveOps", "Failed addPushMsg2List. " + e.getMessage());
            e.printStackTrace();
            return;
        }

        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(ck, obj.toString());
        editor.commit();
    }

    /**
     * Returns every stored JSON string in the order the preferences map gives them. If reading
     * fails, the error is logged and the list built so far, possibly empty, is returned.
     */
    public static ArrayList<String> getPushMsgList(Context context) {
        ArrayList<String> pushMsgList = new ArrayList<String>();

        try {
            pushMsgList.addAll((Collection<? extends String>) getPrefs(context).getAll().values());

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("LiveOps", "getPushMsgList Error: " + e.getMessage());
        }

        return pushMsgList;
    }

    /**
     * Nothing is cleared on the calling thread, and callers get no signal when the clear has
     * finished.
     */
    public static void clearPushMsgList(Context context) {

        // Runs on the Bolts background executor and uses apply, so entries can still be read right after this
        // returns.
        Task.BACKGROUND_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences.Editor editor = PushMsgStore.getPrefs(context).edit();
                    editor.clear();
                    editor.apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shares the class lock with addPushMsg, so it never reads the key partway through an add.
     */
    public static synchronized String getLastPushKey() {
        return lastPushKey;
    }
}
