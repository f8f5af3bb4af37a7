/*
 * Holds back the caller until the user accepts the agreement whose URL the stored config names.
 * The accepted URL is saved in SdkPrefs and compared on each check.
 */
package com.lorneren.core;

import android.app.Activity;
import android.content.DialogInterface;

import com.lorneren.interfaces.SimpleCallback;
import com.lorneren.ui.view.SDKDialog;
import com.lorneren.util.ResourceUtils;
import com.lorneren.util.StringUtils;

/**
 * 用户协议：配置中有协议地址且用户尚未同意该地址的协议时，先请用户同意
 */
public class AgreementGate {

    /**
     * Eagerly created single instance; it keeps no state of its own.
     */
    private static final AgreementGate INSTANCE = new AgreementGate();

    public static AgreementGate getInstance() {
        return INSTANCE;
    }

    public void checkAgreement(final Activity activity, final SimpleCallback<Void> callback) {
        final String url = SdkPrefs.getConfig(activity).getAgreementUrl();
        // A new URL in the config no longer matches the saved one, so the dialog appears again.
        if (StringUtils.isEmpty(url) || url.equals(SdkPrefs.getAgreedUrl(activity))) {
            callback.callback(null);
            return;
        }
        String message = String.format(ResourceUtils.getString(activity, "super_agreement_tip"), url);
        // Only an agree button is supplied, and the callback runs only after it is pressed.
        SDKDialog.show(activity, message, ResourceUtils.getString(activity, "super_agree"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Saved before the callback, so a check started from inside the callback already
                // sees the agreement.
                SdkPrefs.saveAgreedUrl(activity, url);
                callback.callback(null);
            }
        });
    }
}
