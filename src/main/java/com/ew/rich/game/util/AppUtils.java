/*
 * Static app helpers that read the game config asset, find the splash drawable and answer WebView
 * and background questions. init must run first with the GameApp instance, because
 * isRunningInBackground casts that stored Application to GameApp.
 */
package com.ew.rich.game.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.ew.rich.game.GameApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    private static final String TAG = LogUtils.makeLogTag("AppUtils");

    /** assets中的游戏配置，每行 Key=Value */
    public static final String CONFIG_ASSET = "game_config.txt";

    /** 闪屏图片的drawable名，不存在则不显示闪屏 */
    private static final String SPLASH_DRAWABLE = "game_splash";

    private static Application app;

    public static void init(Application application) {
        app = application;
    }

    /**
     * Returns the lines as read, without splitting Key=Value. A missing or unreadable asset is
     * logged and yields the lines read so far, so an absent file gives an empty list.
     * try-with-resources closes the reader in every case.
     */
    public static List<String> getConfigLines(Context context) {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(CONFIG_ASSET), "UTF-8"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                lines.add(line);
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "getConfigLines: " + e);
        }
        return lines;
    }

    /**
     * A result of 0 means no drawable has that name, the case where the splash is not shown.
     */
    public static int getSplashResId(Context context) {
        return context.getResources().getIdentifier(SPLASH_DRAWABLE, "drawable", context.getPackageName());
    }

    /** WebView缓存目录 */
    public static String getWebViewCachePath(Context context) {
        // getDir creates the private directory when it does not exist yet.
        return context.getDir("webcache", Context.MODE_PRIVATE).getPath();
    }

    /** 可调试的包开启WebView调试 */
    public static boolean isWebViewDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Null or blank URLs become an empty string; any other URL only loses its surrounding
     * whitespace. The context is not read.
     */
    public static String buildGameUrl(Context context, String url) {
        return StringUtils.isEmpty(url) ? "" : url.trim();
    }

    /**
     * Needs init to have been called with a GameApp; otherwise the cast or the call fails.
     */
    public static boolean isRunningInBackground() {
        return ((GameApp) app).isInBackground();
    }
}
