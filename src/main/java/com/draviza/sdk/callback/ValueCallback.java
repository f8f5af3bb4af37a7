package com.draviza.sdk.callback;

/**
 * Listener delivering a single string value on success, or an error code with a message.
 */
public interface ValueCallback {
    void onSuccess(String msg);

    void onError(int code, String msg);
}
