// STAND-IN for io.fabric.sdk.android.services.common.CommonUtils: the string resource lookup by name
// that the Crashlytics fragment x calls.
package io.fabric.sdk.android.services.common;

import android.content.Context;

public class CommonUtils {
    public static String bP(Context context, String resourceName) {
        int id = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
