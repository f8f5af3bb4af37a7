/*
 * Wraps one private SharedPreferences file that holds the language, launch count, SDK info, device
 * uuid, server config, agreed URL and a flag for each requested permission, each behind its own
 * getter and setter. It also keeps an in-memory init flag and the application context set by init,
 * and posts work to the main thread. Writes use apply, so they reach disk asynchronously while
 * later reads in the same process already see them.
 */
package com.lorneren.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.lorneren.bean.ConfigData;
import com.lorneren.data.GameDataManager;

import java.util.UUID;

/**
 * sdk本地存储，以及主线程投递
 */
public class SdkPrefs {

    private static final String PREFS_NAME = "super_sdk_prefs";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_SDK_INFO = "sdk_info";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_CONFIG = "config";
    private static final String KEY_AGREED_URL = "agreed_url";
    private static final String KEY_PERMISSION_PREFIX = "permission_requested_";

    /**
     * Set only by init; shouldShowLoading reads through it, so init must run first.
     */
    private static Context appContext;

    /** 本进程内渠道初始化成功后为true */
    private static volatile boolean initialized;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        // Each init resets the flag to false.
        initialized = false;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** 记录启动次数，用于判断首次打开 */
    public static void onAppCreate(Context context) {
        // Reads the count, adds one and writes it back, so the first launch stores 1.
        prefs(context).edit().putInt(KEY_LAUNCH_COUNT, prefs(context).getInt(KEY_LAUNCH_COUNT, 0) + 1).apply();
    }

    public static boolean isFirstOpen(Context context) {
        // A count of 0 (before onAppCreate) or 1 (first launch) counts as a first open; a second
        // launch makes it 2.
        return prefs(context).getInt(KEY_LAUNCH_COUNT, 0) <= 1;
    }

    public static void setInitialized(boolean isInitialized) {
        initialized = isInitialized;
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    /** 上次从服务器取得的配置：是否显示加载框 */
    public static boolean shouldShowLoading() {
        return getConfig(appContext).isShowLoading();
    }

    public static void saveConfig(Context context, ConfigData config) {
        prefs(context).edit().putString(KEY_CONFIG, config.toJson()).apply();
    }

    public static ConfigData getConfig(Context context) {
        // With no saved config the null string gives a default ConfigData, for example with
        // showLoading true.
        return ConfigData.fromJson(prefs(context).getString(KEY_CONFIG, null));
    }

    public static String getAgreedUrl(Context context) {
        return prefs(context).getString(KEY_AGREED_URL, null);
    }

    public static void saveAgreedUrl(Context context, String url) {
        prefs(context).edit().putString(KEY_AGREED_URL, url).apply();
    }

    public static int getLanguage(Context context) {
        return prefs(context).getInt(KEY_LANGUAGE, 0);
    }

    public static void saveLanguage(Context context, int language) {
        prefs(context).edit().putInt(KEY_LANGUAGE, language).apply();
    }

    public static void saveSdkInfo(Context context, String sdkInfo) {
        prefs(context).edit().putString(KEY_SDK_INFO, sdkInfo).apply();
    }

    public static String getSdkInfo(Context context) {
        // Returns an empty string when nothing was ever saved.
        return prefs(context).getString(KEY_SDK_INFO, "");
    }

    /** 设备标识，首次生成后保存 */
    public static String getUuid(Context context) {
        String uuid = prefs(context).getString(KEY_UUID, null);
        // The first call generates and saves a random UUID; later calls return the stored one.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs(context).edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    /** 上次保存的全局数据中的packetId */
    public static String getSavedPacketId(Context context) {
        return GameDataManager.getInstance().getGlobalData(context).getPacketId();
    }

    public static boolean isPermissionRequested(Context context, String permission) {
        // One boolean per permission, keyed by the prefix plus the permission name.
        return prefs(context).getBoolean(KEY_PERMISSION_PREFIX + permission, false);
    }

    public static void markPermissionRequested(Context context, String permission) {
        prefs(context).edit().putBoolean(KEY_PERMISSION_PREFIX + permission, true).apply();
    }

    public static void runOnUiThread(Runnable runnable) {
        // Always posts, even when already on the main thread, so the runnable runs after the
        // current work.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** 非Activity的context启动界面需要NEW_TASK */
    public static void startActivity(Context context, Intent intent) {
        // Activity contexts start in their own task; other contexts need FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
