/*
 * Adds an integer progress notification to the three inherited Callback notifications.
 */
package com.igaworks.tracking2;

import android.content.Context;

public interface ExtendedCallback extends Callback {
    void onProgress(Context context, int progress);
}
