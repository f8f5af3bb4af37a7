/*
 * An Application that installs MultiDex when the base context attaches. After the parent startup,
 * it turns debug logging off, initializes AppUtils and registers lifecycle callbacks. Those
 * callbacks keep a count of started activities, raised in onActivityStarted and lowered in
 * onActivityStopped. isInBackground is true when the count is 0, meaning no activity sits between
 * start and stop.
 */
package com.ew.rich.game;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.ew.draviza.DraviZaApp;
import com.ew.rich.game.util.AppUtils;
import com.ew.rich.game.util.LogUtils;

public class GameApp extends DraviZaApp {

    private static final String TAG = LogUtils.makeLogTag("GameApp");

    /**
     * This is starts minus stops, so it is 0 before any activity starts.
     */
    private int activityStartCount = 0;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs after super.attachBaseContext because it needs the attached
        // context.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initApp();
    }

    private void initApp() {
        LogUtils.setDebug(false);
        AppUtils.init(this);
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStopped(Activity activity) {
                // For example, moving from A to B gives A started (1), B started (2), A stopped
                // (1). Pressing Home then stops B (0), and the app counts as in the background.
                activityStartCount--;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                activityStartCount++;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }
        });
    }

    public boolean isInBackground() {
        return activityStartCount == 0;
    }
}
