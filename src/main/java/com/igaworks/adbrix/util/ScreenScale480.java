/*
 * Converts design sizes laid out for a 480 by 800 reference screen into device pixels, and holds
 * fixed image addresses, colour strings and size constants. scaleDimension and scalePixels both
 * reread the Context's display metrics on every call. In landscape they swap width and height so
 * that the portrait dimensions set the scale. scaleDimension multiplies by one width-derived
 * factor and has a 1.5 pixel floor, while scalePixels scales by the chosen axis directly.
 * setScaledTextSize passes the height-based scalePixels result to a TextView as a pixel size.
 */
package com.igaworks.adbrix.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.widget.TextView;

public class ScreenScale480 {
	/**
	 * Reference screen size in pixels; each scale factor below is the device's portrait width or
	 * height divided by one of these.
	 */
	public static final float referenceWidth = 480f;
	public static final float referenceHeight = 800f;

	public static final String missionCheckOffUrl = "http://static.sdk-assets.example/ad_res/sdk_res/mission_check_off.png";
	public static final String missionCheckOnUrl = "http://static.sdk-assets.example/ad_res/sdk_res/mission_check_on.png";
	public static final String backgroundPtUrl = "http://static.sdk-assets.example/ad_res/sdk_res/bg_pt.png";
	public static final String slideLeftImageUrl = "http://static.sdk-assets.example/ad_res/sdk_res/img_slide_left.png";
	public static final String slideRightImageUrl = "http://static.sdk-assets.example/ad_res/sdk_res/img_slide_right.png";
	public static final String playCircleButtonUrl = "http://static.sdk-assets.example/ad_res/sdk_res/play_bt_circle.png";
	public static final String playSquareButtonUrl = "http://static.sdk-assets.example/ad_res/sdk_res/play_bt_square.png";
	public static final String stepArrowUrl = "http://static.sdk-assets.example/ad_res/sdk_res/step_arrow.png";
	public static final String popupCloseButtonUrl = "http://static.sdk-assets.example/ad_res/sdk_res/popup_close_bt.png";
	public static final String appSelectArrowUrl = "http://static.sdk-assets.example/ad_res/sdk_res/app_select_arrow.png";
	
	public static final String mainColor = "#24e6e8";
	public static final String accentColor = "#24e6e8";
	public static final String highlightColor = "#fbd348";
	
	/**
	 * These are bare integers with no unit applied in this class, so a caller has to run them
	 * through a scaling method to get device pixels.
	 */
	public static final int padding = 10;
	public static final int iconPadding = 6;
	public static final int marginSmall = 10;
	public static final int marginLarge = 10;
	public static final int strokeWidth = 1;
	public static final int shadowRadius = 8;
	public static final int shadowOffset = 4;
	public static final int titleTextSize = 25;
	public static final int headerTextSize = 18;
	public static final int bodyTextSize = 10;
	public static final int captionTextSize = 13;
	public static final int buttonTextSize = 20;
	public static final int cornerRadiusLarge = 13;
	public static final int cornerRadiusMedium = 13;
	public static final int cornerRadiusSmall = 10;
	
	public static final int closeButtonSize = 14;
	public static final int checkboxSize = 15;
	public static final int tabHeight = 20;
	public static final int buttonWidth = 38;
	public static final int separatorHeight = 2;
	public static final int dividerHeight = 4;
	public static final int buttonHeight = 38;
	public static final int badgeSize = 18;
	public static final int labelWidth = 12;
	public static final int dividerWidth = 4;
	public static final int progressStrokeWidth = 5;
	public static final int progressRadius = 7;
	public static final int inputHeight = 14;
	public static final int listItemHeight = 40;
	public static final int badgeInset = 18;
	public static final int borderWidth = 1;
	public static final int imageWidth = 178;
	public static final int spacingTiny = 5;
	public static final int spacingMedium = 10;
	public static final int bannerHeight = 80;
	public static final int thumbnailSize = 70;
	public static final int iconSpacing = 6;
	
	/**
	 * Converts sp to pixels with the display's font scaling applied and truncates toward zero, so
	 * 10 sp at a scaled density of 2.625 gives 26.
	 */
	public static int spToPx(Context context, float dps) {
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, dps, context.getResources().getDisplayMetrics());
	}	
	
	/**
	 * Works like spToPx but in dp, which ignores the user's font size setting; 10 dp at density
	 * 3.0 gives 30.
	 */
	public static int dpToPx(Context context, float dps) {
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, context.getResources().getDisplayMetrics());
	}	
	
	public static int scaleDimension(Context context, int dimen, boolean widthBased) {
		
		int width = context.getResources().getDisplayMetrics().widthPixels;
		int height = context.getResources().getDisplayMetrics().heightPixels;
		
		// In landscape the metrics report the long side as the width, so swapping them keeps the
		// factor the same as in portrait on the same device.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = context.getResources().getDisplayMetrics().heightPixels;
			height = context.getResources().getDisplayMetrics().widthPixels;
		}
		
		float scaleValueForWidth =  width / referenceWidth;
		float scaleValueForHeight = height / referenceHeight;	
		
		// Forces both factors to the width factor, so both branches below give the same value; on
		// 1080x1920 the width factor 2.25 replaces the height factor 2.4.
		if (scaleValueForWidth != scaleValueForHeight) {
			scaleValueForHeight = scaleValueForWidth;		
		}
		
		float scale = 0.0f;
		if (widthBased) {
			scale = dimen * scaleValueForWidth;
		} else {
			scale = dimen * scaleValueForHeight;
		}
		
		// Floor for tiny inputs: a dimen of 0 scales to 0, is raised to 1.5 and comes back as 1
		// after the int cast.
		float minimum = 1.5f;
		if (scale < minimum)
			scale = minimum;
		
		// applyDimension with COMPLEX_UNIT_PX returns the value unchanged, so this is a truncating
		// cast; dimen 10 on a 1080-wide portrait screen gives 22.5 and returns 22.
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, scale, context.getResources().getDisplayMetrics());
	}

	public static void setScaledTextSize(Context context, TextView textView, int textSizeInDP) {
		// Text size is scaled by screen height and applied in raw pixels, so density and font
		// scale play no part; 18 on a 1920-high portrait screen becomes 43 px.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scalePixels(context, textSizeInDP, false));
	}
	
    public static int scalePixels(Context context, int dots, boolean widthBased){

    	int width = context.getResources().getDisplayMetrics().widthPixels;
    	int height = context.getResources().getDisplayMetrics().heightPixels;
		
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = context.getResources().getDisplayMetrics().heightPixels;
			height = context.getResources().getDisplayMetrics().widthPixels;
		}
		
		float scaleValueForWidth =  width / referenceWidth;
		float scaleValueForHeight = height / referenceHeight;	
		
		if(scaleValueForWidth > scaleValueForHeight)
			scaleValueForWidth = scaleValueForHeight;
		else if(scaleValueForWidth == scaleValueForHeight)
			scaleValueForWidth = scaleValueForHeight;
		else
			scaleValueForHeight = scaleValueForWidth;
	
		int result = 0;
		
		// The result uses the chosen axis's own ratio. dots times the dimension is an integer
		// product before the float division, so 18 dots width-based on a 1080-wide screen is 19440
		// / 480 = 40.5, truncated to 40.
		if(widthBased)
			result = (int)(dots * width / referenceWidth);
		else
			result = (int)(dots * height / referenceHeight);

		return result;
	}
}
