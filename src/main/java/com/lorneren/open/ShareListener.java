/*
 * Share outcome: success, cancel, or failure with a message.
 */
package com.lorneren.open;

public interface ShareListener {
    void onSuccess();

    void onCancel();

    void onFail(String message);
}
