package com.draviza.sdk.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * One loading dialog at a time. show and dismiss may be called from any thread; the work runs on
 * the main thread, in call order.
 */
public class LoadingDialogManager {
    private static final LoadingDialogManager INSTANCE = new LoadingDialogManager();

    private ProgressDialog dialog;

    public static LoadingDialogManager getInstance() {
        return INSTANCE;
    }

    public void show(final Activity activity, final String message) {
        new Handler(Looper.getMainLooper()).post(() -> {
            close();
            if (!activity.isFinishing()) {
                dialog = ProgressDialog.show(activity, null, message, true, false);
            }
        });
    }

    public void dismiss() {
        new Handler(Looper.getMainLooper()).post(this::close);
    }

    private void close() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
