/*
 * Listener delivering an MAPIUser on success, or an error code with a message.
 */
package com.draviza.sdk.callback;

import com.draviza.sdk.api.model.MAPIUser;

public interface UserCallback {
    void onSuccess(MAPIUser user);

    void onError(int code, String msg);
}
