/*
 * Issues two server requests through RequestHelper, one for configuration and one for startup
 * data, and passes each outcome on to the caller's callback on the UI thread through
 * SdkPrefs.runOnUiThread. Both loaders share notifySuccess and notifyError. A null callback means
 * the result is dropped. An error that arrives with an empty message is given text looked up from
 * its error number.
 */
package com.lorneren.core;

import android.content.Context;

import com.lorneren.bean.ConfigData;
import com.lorneren.bean.InitData;
import com.lorneren.net.ErrorMessages;
import com.lorneren.net.RequestHelper;
import com.lorneren.net.ResultCallback;
import com.lorneren.util.StringUtils;

/**
 * Loads startup related data and delivers the results on the UI thread.
 */
public class DataLoader {

    /**
     * The callback may be null; SdkCore passes null when it only needs the request to be issued.
     */
    static void loadConfig(final Context context, final ResultCallback<ConfigData> callback) {
        RequestHelper.requestConfig(context, new ResultCallback<ConfigData>() {
            @Override
            public void onSuccess(ConfigData data) {
                handleConfig(data);
            }

            public void handleConfig(ConfigData data) {
                notifySuccess(data, callback);
            }

            @Override
            public void onError(int errno, String msg) {
                notifyError(context, errno, msg, callback);
            }
        });
    }

    static void loadInitData(final Context context, final ResultCallback<InitData> callback) {
        RequestHelper.requestInitData(context, new ResultCallback<InitData>() {
            @Override
            public void onSuccess(InitData data) {
                handleInitData(data);
            }

            public void handleInitData(InitData data) {
                notifySuccess(data, callback);
            }

            @Override
            public void onError(int errno, String msg) {
                notifyError(context, errno, msg, callback);
            }
        });
    }

    /**
     * Returns before posting anything when the callback is null, so a request nobody waits on
     * queues no work on the UI thread.
     */
    private static <T> void notifySuccess(final T data, final ResultCallback<T> callback) {
        if (callback == null) {
            return;
        }
        SdkPrefs.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(data);
            }
        });
    }

    private static <T> void notifyError(final Context context, final int errno, final String msg, final ResultCallback<T> callback) {
        if (callback == null) {
            return;
        }
        SdkPrefs.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty msg is replaced by ErrorMessages.getMessage for errno, so
                // onError(errno, "") reaches the caller with that looked-up text, while a
                // non-empty msg passes through unchanged.
                callback.onError(errno, StringUtils.isEmpty(msg) ? ErrorMessages.getMessage(context, errno) : msg);
            }
        });
    }


}
