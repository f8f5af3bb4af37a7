/*
 * Builds modal dialogs with a title, a message and up to two buttons, all resolved by resource
 * name. Each show posts to SdkPrefs.runOnUiThread, returns early for a finishing or destroyed
 * activity, and creates a new non-cancelable Dialog, so repeated calls stack dialogs instead of
 * replacing one. bind wires each button: null text hides it, a null listener makes it only
 * dismiss, and otherwise the listener receives the dialog and the which code and has to dismiss
 * the dialog itself.
 */
package com.lorneren.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.lorneren.core.SdkPrefs;
import com.lorneren.ui.ResourceNames.LayoutIds;
import com.lorneren.ui.ResourceNames.StringIds;
import com.lorneren.ui.ResourceNames.StyleIds;
import com.lorneren.ui.ResourceNames.ViewIds;
import com.lorneren.util.ResourceUtils;

/**
 * sdk提示框，不可取消，只能点按钮关闭。可在任意线程调用。
 */
public class SDKDialog {

    /** 一个按钮，标题为“提示” */
    public static void show(Activity activity, String msg, String btnText, DialogInterface.OnClickListener listener) {
        // The title comes from the TIPS string resource; if that name is missing, ResourceUtils
        // gives an empty title.
        show(activity, ResourceUtils.getString(activity, StringIds.TIPS), msg, btnText, listener, null, null);
    }

    /** rightText为null时只显示左按钮 */
    public static void show(final Activity activity, final String title, final String msg,
                            final String leftText, final DialogInterface.OnClickListener leftListener,
                            final String rightText, final DialogInterface.OnClickListener rightListener) {
        SdkPrefs.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                Dialog dialog = new Dialog(activity, ResourceUtils.getId(activity, StyleIds.DIALOG_STYLE, "style"));
                dialog.setContentView(ResourceUtils.getId(activity, LayoutIds.DIALOG, "layout"));
                dialog.setCancelable(false);
                ((TextView) find(dialog, ViewIds.DIALOG_TITLE)).setText(title);
                ((TextView) find(dialog, ViewIds.DIALOG_MESSAGE)).setText(msg);
                // Left maps to BUTTON_NEGATIVE and right to BUTTON_POSITIVE, so a single listener
                // shared by both buttons can tell them apart by which.
                bind(dialog, ViewIds.DIALOG_LEFT_BTN, leftText, leftListener, DialogInterface.BUTTON_NEGATIVE);
                bind(dialog, ViewIds.DIALOG_RIGHT_BTN, rightText, rightListener, DialogInterface.BUTTON_POSITIVE);
                dialog.show();
            }
        });
    }

    private static View find(Dialog dialog, String idName) {
        // Names resolve through the dialog's context, so lookups use the same resources and
        // package as the activity passed to show.
        return dialog.findViewById(ResourceUtils.getId(dialog.getContext(), idName, "id"));
    }

    private static void bind(final Dialog dialog, String idName, String text,
                             final DialogInterface.OnClickListener listener, final int which) {
        TextView button = (TextView) find(dialog, idName);
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    dialog.dismiss();
                } else {
                    listener.onClick(dialog, which);
                }
            }
        });
    }
}
