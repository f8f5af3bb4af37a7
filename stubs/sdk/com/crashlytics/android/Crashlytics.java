// STAND-IN for Crashlytics (com.crashlytics.android.Crashlytics): the two static calls the app makes,
// Y (the user identifier) and setString (a custom key). They are written to the log instead of being
// attached to crash reports.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void Y(String userIdentifier) {
        Log.d("Crashlytics", "user " + userIdentifier);
    }

    public static void setString(String key, String value) {
        Log.d("Crashlytics", key + "=" + value);
    }
}
