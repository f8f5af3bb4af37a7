/*
 * Listener that delivers a token and a user id on success, or an error code with a message.
 */
package com.draviza.sdk.callback;

public interface PairCallback {
    void onSuccess(String token, String userId);

    void onError(int code, String msg);
}
