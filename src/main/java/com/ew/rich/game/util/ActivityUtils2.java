package com.ew.rich.game.util;

import android.app.Activity;

public class ActivityUtils2 {

    /** Activity未结束且未销毁 */
    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
