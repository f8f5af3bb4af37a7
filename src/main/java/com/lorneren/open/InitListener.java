/*
 * Initialization outcome: an InitResult on success, or a failure message.
 */
package com.lorneren.open;

public interface InitListener {
    void onSuccess(InitResult result);

    void onFailed(String message);
}
