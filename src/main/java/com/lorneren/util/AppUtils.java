/*
 * Two activity helpers. exitApp finishes the activities of the current task affinity and then
 * kills the process. openAppSettings opens the system details page for this package.
 */
package com.lorneren.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppUtils {

    /** 结束所有界面并退出进程 */
    public static void exitApp(Activity activity) {
        activity.finishAffinity();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /** 打开本应用的系统设置页 */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
