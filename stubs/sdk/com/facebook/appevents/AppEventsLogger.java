// STAND-IN for the Facebook app events SDK (com.facebook.appevents.AppEventsLogger): the members the
// app calls. Events are written to the log instead of being sent to Facebook.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private final String packageName;

    private AppEventsLogger(Context context) {
        packageName = context.getPackageName();
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.d("AppEvents", packageName + " event " + eventName + " " + parameters);
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        Log.d("AppEvents", packageName + " purchase " + amount + " " + currency.getCurrencyCode());
    }
}
