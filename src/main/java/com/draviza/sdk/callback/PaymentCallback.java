/*
 * Payment listener passing a success message or an error code with a message.
 */
package com.draviza.sdk.callback;

public interface PaymentCallback {
    void onSuccess(String msg);

    void onError(int code, String msg);
}
