package com.draviza.sdk.common.callback;

import com.draviza.sdk.callback.UserCallback;

/** onSuccess carries the logged-in user, otherwise an error code and message. */
public interface AccountLoginCallback extends UserCallback {
}
