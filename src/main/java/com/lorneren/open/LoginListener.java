/*
 * Login outcome: a UserInfo on success, a message on failure, a cancel, or an account switch.
 */
package com.lorneren.open;

public interface LoginListener {
    void onSuccess(UserInfo userInfo);

    void onFailed(String message);

    void onCancel();

    void onSwitchAccount();
}
