/*
 * Listener that reports success with no value, or an error code with a message.
 */
package com.draviza.sdk.callback;

public interface ActionCallback {
    void onSuccess();

    void onError(int code, String msg);
}
