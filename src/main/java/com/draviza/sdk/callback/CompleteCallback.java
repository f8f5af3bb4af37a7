/*
 * Completion listener with a no-argument success and a coded error with a message.
 */
package com.draviza.sdk.callback;

public interface CompleteCallback {
    void onSuccess();

    void onError(int code, String msg);
}
