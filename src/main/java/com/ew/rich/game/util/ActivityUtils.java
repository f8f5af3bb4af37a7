/*
 * Window and lifecycle helpers for activities: fullscreen with the screen kept on, and a check
 * that an activity is still usable.
 */
package com.ew.rich.game.util;

import android.app.Activity;
import android.view.WindowManager;

public class ActivityUtils {

    /** 全屏并保持屏幕常亮 */
    public static void setup(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** Activity未结束且未销毁 */
    public static boolean isActivityValid(Activity activity) {
        // A null activity counts as not valid.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
