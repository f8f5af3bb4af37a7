/*
 * Declares a single callback that receives an Android Context and an alive-or-not flag.
 */
package com.igaworks.adbrix.setup;

import android.content.Context;

public interface Callback {
    void notifyStatus(Context context, boolean isAlive);
}
