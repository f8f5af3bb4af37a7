package com.igaworks.liveops.pushservice;

import android.content.Context;
import android.content.Intent;

/**
 * PushServiceFacade casts the implementation to a tracking Callback, so an implementation must
 * also implement that interface.
 */
public interface PushServiceApi {
    void cancelNotification(Context context, int notiId);

    String getGcmSenderId();

    String getRegistrationId(Context context);

    void initialize(Context context);

    void onNewIntent(Context context, Intent intent);

    void scheduleNotification(Context context, String msg, String data, long notidelay, String title, String text);

    void scheduleRichNotification(Context context, long notidelay, String msg, String largeIconName, String title, String text, int notiId, boolean cancelable);

    void setAppKey(Context context, String appKey);

    void setJsonListener(PushJsonListener pushJsonListener);

    void setKeyListener(TokenListener tokenListener);

    void setPermissionListener(Context context, boolean deniedForever, PushFlagListener pushFlagListener);

    void setStringListener(PushStringListener pushStringListener);

    void setUserId(Context context, String userId);

    void showNotification(Context context, long notidelay, String msg, int notiId, boolean cancelable);

    void showRichNotification(Context context, long notidelay, String msg, String largeIconName, String title, String text, int notiId, boolean cancelable);

    void start(Context context);
}
