/*
 * Listener delivering one string on success, or an error code with a message.
 */
package com.draviza.sdk.callback;

public interface ResultCallback {
    void onSuccess(String msg);

    void onError(int code, String msg);
}
