/*
 * A registration's result: a string parameter map, otherwise code and message.
 */
package com.draviza.sdk.common.callback;

import java.util.Map;

public interface RegisterResultCallback {
    void onSuccess(Map<String, String> params);

    void onError(int code, String msg);
}
