package com.draviza.sdk.common;

import android.app.Application;
import android.provider.Settings;

import com.draviza.sdk.R;
import com.draviza.sdk.api.ApiUrls;
import com.draviza.sdk.api.model.GameInfo;

/**
 * The draviza SDK's app-level set-up: points ApiUrls at the account server named by the setting
 * draviza_base_url (a base ending in its version segment, such as .../v1).
 */
public class BBGApplicition extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        ApiUrls.getInstance().init(new GameInfo(deviceId), getString(R.string.draviza_base_url));
    }
}
