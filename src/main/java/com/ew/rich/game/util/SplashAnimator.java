/*
 * Plays one alpha fade on a view and calls back once the fade should be over. The view keeps its
 * final, fully transparent state.
 */
package com.ew.rich.game.util;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * 闪屏：停留后淡出，结束时在UI线程回调
 */
public class SplashAnimator {

    private static final long HOLD_MS = 1500;
    private static final long FADE_MS = 500;

    public static void play(Activity activity, View splashBg, final ResultCallback<Void> callback) {
        AlphaAnimation fade = new AlphaAnimation(1f, 0f);
        fade.setStartOffset(HOLD_MS);
        fade.setDuration(FADE_MS);
        fade.setFillAfter(true);
        splashBg.startAnimation(fade);
        // The callback is timed by postDelayed rather than by an animation listener: 1500 + 500 =
        // 2000 ms after play, on the view's UI thread. It gets null because there is no result.
        splashBg.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.callback(null);
            }
        }, HOLD_MS + FADE_MS);
    }
}
