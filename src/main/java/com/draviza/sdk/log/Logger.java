package com.draviza.sdk.log;

import android.util.Log;

/** The SDK's log: log and debug write only while debug is on (the config's isShowClientLog). */
public class Logger {
    private static final String TAG = "DraviZa";
    private static volatile boolean debug;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void log(Object message) {
        if (debug) {
            Log.i(TAG, String.valueOf(message));
        }
    }

    public static void debug(Object message) {
        if (debug) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void error(Object message) {
        Log.e(TAG, String.valueOf(message));
    }
}
