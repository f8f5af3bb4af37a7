/*
 * Resolves a string resource id from its name in the app's own package at run time. getIdentifier
 * gives 0 when no such string exists.
 */
package com.draviza.sdk.util;

import android.content.Context;

/** Looks up the app's resources by name. */
public class ResourceUtil {

    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /**
     * Same lookup as getStringId.
     */
    public static int getStringResId(Context context, String name) {
        return getStringId(context, name);
    }
}
