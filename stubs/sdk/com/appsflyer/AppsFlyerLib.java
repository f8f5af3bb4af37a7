// STAND-IN for the AppsFlyer attribution SDK (com.appsflyer.AppsFlyerLib): the members the app calls.
// Events are written to the log instead of being sent to AppsFlyer's servers.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private boolean debugLog;
    private String customerUserId;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    public void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (debugLog) {
            Log.d("AppsFlyer", "event " + eventName + " " + eventValues + " user " + customerUserId);
        }
    }
}
