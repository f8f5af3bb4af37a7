/*
 * Keeps one GlobalData in memory, loaded lazily from private SharedPreferences as a JSON string
 * and written back on demand. Every method locks the single instance. getGlobalData returns the
 * cached object itself, so a caller changes it and then calls saveGlobalData to persist the
 * change.
 */
package com.lorneren.data;

import android.content.Context;

import com.lorneren.bean.GlobalData;

/**
 * 全局数据，保存在SharedPreferences中
 */
public class GameDataManager {

    private static final String PREFS_NAME = "super_game_data";
    private static final String KEY_GLOBAL_DATA = "global_data";

    private static final GameDataManager INSTANCE = new GameDataManager();

    private GlobalData globalData;

    public static GameDataManager getInstance() {
        return INSTANCE;
    }

    /** 读取上次保存的数据 */
    public synchronized void init(Context context) {
        globalData = GlobalData.fromJson(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_GLOBAL_DATA, null));
    }

    public synchronized GlobalData getGlobalData(Context context) {
        if (globalData == null) {
            init(context);
        }
        return globalData;
    }

    public synchronized void saveGlobalData(Context context) {
        // apply writes to disk asynchronously.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_GLOBAL_DATA, getGlobalData(context).toJson()).apply();
    }
}
