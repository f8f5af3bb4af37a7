/*
 * Exposes a status code, a refresh hook, and identifying strings for an app and device.
 */
package com.igaworks.tracking2;

public interface DeviceInfo {
    int getStatusCode();
    void refresh();

    String getAppKey();
    String getUserAgent();
    String getDeviceId();
    String getAdvertisingId();
    String getSdkVersion();
    String getBundleId();
}
