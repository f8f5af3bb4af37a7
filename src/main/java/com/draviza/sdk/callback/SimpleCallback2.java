package com.draviza.sdk.callback;

/**
 * Result with no success value: onSuccess takes nothing, otherwise an error code and message.
 */
public interface SimpleCallback2 {
    void onSuccess();

    void onError(int code, String msg);
}
