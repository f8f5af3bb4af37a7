/*
 * Contract for the push service. It covers setup, token and listener registration, and local
 * notifications that are shown at once, scheduled or cancelled by notiId. PushServiceFacade holds
 * one implementation and forwards most of these calls.
 */
package com.igaworks.liveops.pushservice;

import android.content.Context;
import android.content.Intent;

public interface PushServiceApi {
    void cancelNotification(Context context, int notiId);

    /**
     * getGcmSenderId, getRegistrationId, scheduleNotification and sendRegistrationIdToBackend have
     * no facade wrapper; callers reach them through PushServiceFacade.getService().
     */
    String getGcmSenderId();

    String getRegistrationId(Context context);

    void initialize(Context context);

    void onNewIntent(Context context, Intent intent);

    void scheduleNotification(Context context, String contentText, String style, long seconds, String bigContentTitle, String summaryText);

    void scheduleRichNotification(Context context, long seconds, String contentText, String bigContentTitle, String summaryText, String bigPictureUrl, int notiId, boolean alwaysShown);

    void setAppKey(Context context, String appKey);

    void setJsonListener(PushJsonListener pushJsonListener);

    void setKeyListener(TokenListener tokenListener);

    void setPermissionListener(Context context, boolean enable, PushFlagListener pushFlagListener);

    void setStringListener(PushStringListener pushStringListener);

    void sendRegistrationIdToBackend(Context context, String registrationId);

    void showNotification(Context context, long seconds, String contentText, int notiId, boolean alwaysShown);

    void showRichNotification(Context context, long seconds, String contentText, String bigContentTitle, String bigText, String summaryText, int notiId, boolean alwaysShown);

    void start(Context context);
}
