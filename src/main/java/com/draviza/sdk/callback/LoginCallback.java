/*
 * Login listener reporting a bare success or an error code with a message.
 */
package com.draviza.sdk.callback;

public interface LoginCallback {
    void onSuccess();

    void onError(int code, String msg);
}
