/*
 * Installs itself as the default uncaught-exception handler for the process, logs each crash with
 * its stack trace, and then hands the same thread and throwable to whichever handler was installed
 * before it.
 */
package com.lorneren.core;

import android.content.Context;
import android.util.Log;

import com.lorneren.util.LogUtils;

/**
 * 捕获异常
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = LogUtils.makeLogTag("CrashHandler");

    private static CrashHandler INSTANCE = new CrashHandler();

    private Context mContext;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context ctx) {
        Log.d(TAG, "init");
        mContext = ctx.getApplicationContext();
        // The previous handler must be captured before it is replaced, because uncaughtException
        // forwards to it after logging.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "crash:\n", ex);
        defaultHandler.uncaughtException(thread, ex);
    }

}
