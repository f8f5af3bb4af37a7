/*
 * Records which friend links have been clicked in a private preferences file, with one int entry
 * per link keyed by the decimal string of its id. A single, lazily created instance caches the
 * preferences and one editor, so every saveClick reuses the same editor and commits it at once.
 */
package com.igaworks.adbrix.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class LinkClickPrefs {

    public static final String LINK_CLICK_PREFS_NAME ="link_click_sp" ;

    private static LinkClickPrefs instance;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private LinkClickPrefs() {
    }

    public static LinkClickPrefs getInstance() {
        if(LinkClickPrefs.instance == null) {
            LinkClickPrefs.instance = new LinkClickPrefs();
        }

        return LinkClickPrefs.instance;
    }

    private SharedPreferences getPrefs(Context context) {
        if(prefs == null) {
            prefs = context.getSharedPreferences(LINK_CLICK_PREFS_NAME, Context.MODE_PRIVATE);
        }

        return prefs;
    }

    private SharedPreferences.Editor getEditor(Context context) {
        if(editor == null) {
            editor = getPrefs(context).edit();
        }

        return editor;
    }

    public void saveClick(Context context, int friendLinkId) {
        getEditor(context).putInt(""+friendLinkId, friendLinkId);
        getEditor(context).commit();
    }

    public int getClick(Context context, int friendLinkId) {
        // Returns -1 when the id was never saved. Otherwise it returns the stored value, which
        // equals the id, so saving 7 makes this return 7.
        return getPrefs(context).getInt("" + friendLinkId, -1);
    }
}
