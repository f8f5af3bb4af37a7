/*
 * Keeps at most one loading Dialog in a process-wide singleton. show and hide both post their work
 * through SdkPrefs.runOnUiThread, so every read and write of the dialog field happens inside
 * posted runnables. show first dismisses any previous dialog, then builds a non-cancelable dialog
 * from a style, a layout, a view id and a tip string, all looked up by name.
 */
package com.lorneren.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.lorneren.core.SdkPrefs;
import com.lorneren.ui.ResourceNames.LayoutIds;
import com.lorneren.ui.ResourceNames.StringIds;
import com.lorneren.ui.ResourceNames.StyleIds;
import com.lorneren.ui.ResourceNames.ViewIds;
import com.lorneren.util.ResourceUtils;

/**
 * sdk加载框，同一时间只有一个。可在任意线程调用。
 */
public class LoadingDialog {

    private static final LoadingDialog INSTANCE = new LoadingDialog();

    private Dialog dialog;

    public static LoadingDialog getInstance() {
        return INSTANCE;
    }

    public void show(final Activity activity) {
        SdkPrefs.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismissing before the finishing check means a show on a dying activity still
                // removes the old dialog.
                dismiss();
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                dialog = new Dialog(activity, ResourceUtils.getId(activity, StyleIds.LOADING_STYLE, "style"));
                dialog.setContentView(ResourceUtils.getId(activity, LayoutIds.LOADING, "layout"));
                dialog.setCancelable(false);
                ((TextView) dialog.findViewById(ResourceUtils.getId(activity, ViewIds.LOADING_TIP_TV, "id")))
                        .setText(ResourceUtils.getString(activity, StringIds.LOADING_TIP));
                dialog.show();
            }
        });
    }

    public void hide() {
        SdkPrefs.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so no dialog built on an
        // earlier activity is kept.
        dialog = null;
    }
}
