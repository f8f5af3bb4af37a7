/*
 * Static entry point for the push service: each call fetches the shared PushServiceApi through
 * getService and forwards its arguments unchanged. Class initialization creates a PushServiceImpl
 * and registers it with AppContextProvider under "LiveOps". The implementation must therefore also
 * be a Callback, or class initialization fails with a ClassCastException. Every call also makes
 * sure CoreFramework.taskExecutor exists and is running before it delegates.
 */
package com.igaworks.liveops.pushservice;

import android.content.Context;
import android.content.Intent;

import com.igaworks.CoreFramework;
import com.igaworks.tracking.AppContextProvider;
import com.igaworks.tracking2.Callback;

import java.util.concurrent.Executors;

public class PushServiceFacade {
    public static final int stateOne = 1;
    public static final int stateTwo = 2;
    /**
     * Package-private, so same-package code can reach it; getService recreates it whenever it is
     * null.
     */
    static PushServiceApi service;
    public static final int stateZero = 0;

    static {
        if (service == null) {
            service = new PushServiceImpl();
        }
        AppContextProvider.registerCallback("LiveOps", (Callback) service);
    }

    /**
     * Synchronized so that concurrent calls create at most one service and one executor. A null or
     * shut-down shared executor is replaced by a new single-thread executor, which runs submitted
     * tasks one at a time.
     */
    public static synchronized PushServiceApi getService() {
        if (service == null) {
            service = new PushServiceImpl();
        }
        if (CoreFramework.taskExecutor == null || CoreFramework.taskExecutor.isShutdown()) {
            CoreFramework.taskExecutor = Executors.newSingleThreadExecutor();
        }
        return service;
    }

    public static void initialize(Context context) {
        getService().initialize(context);
    }

    public static void setAppKey(Context context, String appKey) {
        getService().setAppKey(context, appKey);
    }

    public static void start(Context context) {
        getService().start(context);
    }

    public static void setPermissionListener(Context context, boolean enable, PushFlagListener listener) {
        getService().setPermissionListener(context, enable, listener);
    }

    public static void showNotification(Context context, long seconds, String contentText, int notiId, boolean alwaysShown) {
        getService().showNotification(context, seconds, contentText, notiId, alwaysShown);
    }

    public static void showRichNotification(Context context, long seconds, String contentText, String bigContentTitle, String bigText, String summaryText, int notiId, boolean alwaysShown) {
        getService().showRichNotification(context, seconds, contentText, bigContentTitle, bigText, summaryText, notiId, alwaysShown);
    }

    public static void scheduleRichNotification(Context context, long seconds, String contentText, String bigContentTitle, String summaryText, String bigPictureUrl, int notiId, boolean alwaysShown) {
        getService().scheduleRichNotification(context, seconds, contentText, bigContentTitle, summaryText, bigPictureUrl, notiId, alwaysShown);
    }

    public static void cancelNotification(Context context, int notiId) {
        getService().cancelNotification(context, notiId);
    }

    public static void onNewIntent(Context context, Intent intent) {
        getService().onNewIntent(context, intent);
    }

    public static void setJsonListener(PushJsonListener delegate) {
        getService().setJsonListener(delegate);
    }

    public static void setKeyListener(TokenListener delegate) {
        getService().setKeyListener(delegate);
    }

    public static void setStringListener(PushStringListener delegate) {
        getService().setStringListener(delegate);
    }
}
