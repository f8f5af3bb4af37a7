package com.draviza.sdk.common.callback;

import com.draviza.sdk.callback.ValueCallback;

/** onSuccess carries the order number the server verified, otherwise an error code and message. */
public interface VerifyCallback extends ValueCallback {
}
