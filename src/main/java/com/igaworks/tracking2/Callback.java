/*
 * Receives three Context-bearing notifications: configuration with an enabled flag, a request for
 * an app key and path, and a response.
 */
package com.igaworks.tracking2;

import android.content.Context;

import com.igaworks.core.AdbrixConfig;

public interface Callback {
    void onConfigured(Context context, AdbrixConfig config, boolean enabled);

    void onRequest(Context context, String appKey, String path, AdbrixConfig config);

    void onAcknowledge(Context context, String response);
}
