/*
 * Result listener that carries no value on success, only a coded error with a message.
 */
package com.draviza.sdk.callback;

public interface NoValueCallback {
    void onSuccess();

    void onError(int code, String msg);
}
