/*
 * Log wrapper whose tags carry the ew_ prefix. Output at every level stops once setDebug(false) is
 * called, and debug starts on.
 */
package com.ew.rich.game.util;

import android.util.Log;

/**
 * 日志工具，debug关闭后不输出
 */
public class LogUtils {

    private static final String PREFIX = "ew_";

    private static boolean debug = true;

    /**
     * makeLogTag("AppUtils") gives "ew_AppUtils".
     */
    public static String makeLogTag(String name) {
        return PREFIX + name;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void d(String tag, String msg) {
        if (debug) Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (debug) Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (debug) Log.e(tag, msg);
    }
}
