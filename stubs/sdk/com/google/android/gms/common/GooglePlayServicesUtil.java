// STAND-IN for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil
// (play-services-base): the availability check. The Play services of this build are the stand-ins
// in stubs/sdk, so they are always there.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
