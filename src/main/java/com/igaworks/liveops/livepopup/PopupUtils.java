/*
 * Converts sizes for popup layout. It turns sp and dp into pixels through DisplayMetrics, and
 * turns design-space values into screen pixels against a 720 by 1280 portrait base. Both scaling
 * methods read the current orientation and swap width and height in landscape. As a result, the
 * same design value gives the same size after rotation.
 */
package com.igaworks.liveops.livepopup;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.widget.TextView;

public class PopupUtils {
    /**
     * Reference design size in portrait pixels; each ratio is the screen size divided by one of
     * these values.
     */
    public static final float baseHeight = 1280.0f;
    public static final float baseWidth = 720.0f;
    public static final String datePattern = "yyyy-MM-dd HH:mm:ss";
    public static final String shownDateHistoryKey = "popup_shown_date_history";
    public static final String shownHourHistoryKey = "popup_shown_hour_history";

    public static int spToPx(Context context, float sp) {
        // In sp, the result follows the user's font scale. The cast truncates toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static int dpToPx(Context context, float dp) {
        // A fractional result is truncated, so 0.75 px becomes 0.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * x chooses the axis, yet both axes end up with the width ratio. Example: a 1080-wide portrait
     * screen gives a ratio of 1.5, so 100 becomes 150.
     */
    public static int scaleDimension(Context context, int unscaledDimension, boolean x) {
        int widthPixels;
        int heightPixels;
        // In landscape, swapping keeps width as the short side, so the ratios match the portrait
        // base.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            widthPixels = context.getResources().getDisplayMetrics().heightPixels;
            heightPixels = context.getResources().getDisplayMetrics().widthPixels;
        } else {
            widthPixels = context.getResources().getDisplayMetrics().widthPixels;
            heightPixels = context.getResources().getDisplayMetrics().heightPixels;
        }
        float widthRatio = widthPixels / baseWidth;
        float heightRatio = heightPixels / baseHeight;
        // Both axes end up scaled by the width ratio.
        if (widthRatio != heightRatio) {
            heightRatio = widthRatio;
        }
        float dimension = x ? widthRatio * unscaledDimension : heightRatio * unscaledDimension;
        // Results under 1.5 are raised to 1.5, which truncates to 1, so any input, even zero or
        // negative, gives at least one pixel. With COMPLEX_UNIT_PX, applyDimension returns the
        // value unchanged.
        float clamped = 1.5f;
        if (dimension >= 1.5f) {
            clamped = dimension;
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, clamped, context.getResources().getDisplayMetrics());
    }

    public static void setScaledTextSize(Context context, TextView target, int unscaledSize) {
        // Text size uses the vertical ratio.
        target.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleOffset(context, unscaledSize, false));
    }

    /**
     * Unlike scaleDimension, each axis keeps its own ratio and there is no minimum, so small
     * offsets can become 0. Example: 40 on a 1920-tall portrait screen gives 40 * 1920 / 1280 =
     * 60.
     */
    public static int scaleOffset(Context context, int unscaledOffset, boolean x) {
        int widthPixels;
        int heightPixels;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            widthPixels = context.getResources().getDisplayMetrics().heightPixels;
            heightPixels = context.getResources().getDisplayMetrics().widthPixels;
        } else {
            widthPixels = context.getResources().getDisplayMetrics().widthPixels;
            heightPixels = context.getResources().getDisplayMetrics().heightPixels;
        }
        return x ? (int) ((unscaledOffset * widthPixels) / baseWidth) : (int) ((unscaledOffset * heightPixels) / baseHeight);
    }
}
