/*
 * Payment outcome: a PayResult on success, a failure message, or a cancel.
 */
package com.lorneren.open;

public interface PayListener {
    void onSuccess(PayResult result);

    void onFail(String message);

    void onCancel();
}
