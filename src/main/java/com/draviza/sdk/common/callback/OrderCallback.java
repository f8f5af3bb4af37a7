package com.draviza.sdk.common.callback;

import com.draviza.sdk.callback.ValueCallback;

/** onSuccess carries the server's order number, otherwise an error code and message. */
public interface OrderCallback extends ValueCallback {
}
