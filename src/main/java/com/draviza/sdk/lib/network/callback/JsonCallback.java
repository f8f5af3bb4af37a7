package com.draviza.sdk.lib.network.callback;

import org.json.JSONObject;

/**
 * A request's answer, on the main thread: onSuccess with the JSON body of a 2xx response, otherwise
 * onError with the HTTP status (-1 when no answer could be read) and a message.
 */
public interface JsonCallback {
    void onSuccess(JSONObject json);

    void onError(int code, String msg);
}
