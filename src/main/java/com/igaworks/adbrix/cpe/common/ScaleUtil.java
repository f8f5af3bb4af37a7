/*
 * Converts sizes given against a 480x800 portrait reference into pixels for the current screen. In
 * landscape the display width and height are swapped before scaling, so the reference axes always
 * match portrait orientation.
 */
package com.igaworks.adbrix.cpe.common;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.widget.TextView;

public class ScaleUtil {
	/**
	 * Reference screen: 480 wide, 800 high.
	 */
	public static final float REF_WIDTH = 480f;
	public static final float REF_HEIGHT = 800f;

	public static int scaleDimension(Context context, int value, boolean isWidth) {
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			screenWidth = context.getResources().getDisplayMetrics().heightPixels;
			screenHeight = context.getResources().getDisplayMetrics().widthPixels;
		}

		float widthScaleValue = (float) screenWidth / ScaleUtil.REF_WIDTH;
		float heightScaleValue = (float) screenHeight / ScaleUtil.REF_HEIGHT;

		// The height factor is forced to equal the width factor, so both axes scale by
		// screenWidth/480. On a 720-wide portrait screen that factor is 1.5, and 100 becomes 150.
		if (widthScaleValue != heightScaleValue)
			heightScaleValue = widthScaleValue;

		float result = 0;

		if (isWidth)
			result = value * widthScaleValue;
		else
			result = value * heightScaleValue;

		// The result is never below 1.5. After the int cast below, 1.5 becomes 1, so a dimension
		// never rounds to 0.
		if(result < 1.5f){
			result = 1.5f;
		}

		// With COMPLEX_UNIT_PX the value comes back unchanged. The cast then truncates it.
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_PX, result, context.getResources()
				.getDisplayMetrics());
	}

	public static void setScaledTextSize(Context context,
			TextView textView, int textSize) {

		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ScaleUtil.scaleValue(context, textSize, false));
	}

	/**
	 * Unlike scaleDimension, each axis uses its own factor and there is no minimum. For example,
	 * value 20 on a 1280-high screen with isWidth false gives 20*1280/800 = 32.
	 */
	public static int scaleValue(Context context, int value, boolean isWidth) {

		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			screenWidth = context.getResources().getDisplayMetrics().heightPixels;
			screenHeight = context.getResources().getDisplayMetrics().widthPixels;
		}

		int result = 0;

		if (isWidth) {
			result = (int) (value * screenWidth / ScaleUtil.REF_WIDTH);
		} else {
			result = (int) (value * screenHeight / ScaleUtil.REF_HEIGHT);
		}

		return result;
	}
}
