/*
 * Builds a JSON string with the device model, the OS release, and this package's version name and
 * version code.
 */
package com.lorneren.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import org.json.JSONObject;

/**
 * 设备与应用信息，随每个请求发给sdk服务器
 */
public class SdkUtils {

    public static String getSdkInfo(Context context) {
        JSONObject info = new JSONObject();
        // Any exception is printed and swallowed, so the fields put before the failure are still
        // returned; a failed package lookup leaves only model and os.
        try {
            info.put("model", Build.MODEL);
            info.put("os", Build.VERSION.RELEASE);
            PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.put("versionName", pkg.versionName);
            info.put("versionCode", pkg.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info.toString();
    }
}
