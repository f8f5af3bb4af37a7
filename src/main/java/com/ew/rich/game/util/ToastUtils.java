/*
 * Shows a toast at once, short unless longTime is true. It must be called on a thread with a
 * Looper, normally the UI thread.
 */
package com.ew.rich.game.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showShort(Context context, String msg) {
        show(context, msg, false);
    }

    public static void show(Context context, String msg, boolean longTime) {
        Toast.makeText(context, msg, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
