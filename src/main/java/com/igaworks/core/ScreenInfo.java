package com.igaworks.core;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenInfo {

	/**
	 * Size and density of the display that the activity is shown on.
	 */
	public static DisplayMetrics getDisplayMetrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
}
