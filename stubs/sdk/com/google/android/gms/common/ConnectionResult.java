// STAND-IN for Google Play services' com.google.android.gms.common.ConnectionResult
// (play-services-basement): only the result code that the app compares with.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
