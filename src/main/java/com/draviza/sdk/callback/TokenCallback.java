/*
 * Listener delivering a token string on success, or an error code with a message.
 */
package com.draviza.sdk.callback;

public interface TokenCallback {
    void onSuccess(String token);

    void onError(int code, String msg);
}
