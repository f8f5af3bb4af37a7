/*
 * Declares the tracking contract: a Context-based session lifecycle (startSession, start, stop,
 * pause, resume), screen tracking, user id updates and deep link handling. It also covers tuning
 * of the dispatch interval and log level, a flush, and hooks for attaching a Reporter and a
 * ResultListener. Five legacy event, referrer, channel and session methods remain but are marked
 * deprecated.
 */
package com.igaworks.tracking2;

import android.content.Context;
import android.net.Uri;

public interface Tracker {

    /**
     * These are SimpleDateFormat-style patterns: a compact digits-only timestamp and a readable
     * date-time with separators.
     */
    String TIMESTAMP_FORMAT = "yyyyMMddHHmmss";
    String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    String AD_SPACE_KEY = "adspace";

    Tracker getInstance(Context context);

    void startSession(Context context, String appKey);

    void start(Context context);

    void stop(Context context);

    void pause(Context context);

    void resume(Context context);

    void trackScreen(Context context, String screenName);

    @Deprecated
    void sendEvent(String name, String value);

    /**
     * Updates the user identifier.
     */
    void setUserId(String userId);

    /**
     * @param data Deep link URI.
     * @param needToCallAppLink Whether the app link should be called.
     */
    void handleDeepLink(Uri data, boolean needToCallAppLink);

    void setDispatchInterval(int seconds);

    void setLogLevel(int level);

    void flush();

    void attachReporter(Context context,
                        Reporter reporter);

    void setResultListener(ResultListener listener);

    @Deprecated
    void logLegacy(String name, String value);

    @Deprecated
    void setReferrerLegacy(String referrer);

    @Deprecated
    void setChannelLegacy(String channel);

    @Deprecated
    void sendSessionLegacy(String appKey, String sdkVer);
}
