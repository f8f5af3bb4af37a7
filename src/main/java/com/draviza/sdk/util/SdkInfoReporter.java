package com.draviza.sdk.util;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Reports the SDK's role submissions while the client config asks for checking (isCheck). No
 * endpoint for these reports is known, so they go to the SDK's log with the package they came from.
 */
public class SdkInfoReporter {
    private static String packageName;

    public static void init(Context context) {
        packageName = context.getPackageName();
    }

    public static void report(Map<String, String> info) {
        Log.i("SdkInfoReporter", packageName + ": " + info);
    }
}
