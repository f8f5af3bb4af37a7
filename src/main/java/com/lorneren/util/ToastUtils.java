/*
 * Shows a short toast by posting to SdkPrefs.runOnUiThread, using the application context rather
 * than the caller's context.
 */
package com.lorneren.util;

import android.content.Context;
import android.widget.Toast;

import com.lorneren.core.SdkPrefs;

public class ToastUtils {

    /** 可在任意线程调用 */
    public static void show(final Context context, final String msg) {
        SdkPrefs.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
