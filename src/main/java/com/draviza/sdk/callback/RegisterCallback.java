/*
 * Registration listener with a string success message or an error code with a message.
 */
package com.draviza.sdk.callback;

public interface RegisterCallback {
    void onSuccess(String msg);

    void onError(int code, String msg);
}
