/*
 * Caches display metrics in static fields the first time any accessor runs, taking them from the
 * window of the Activity passed in. After that, every call returns the cached values whatever
 * context is given. The scale is 320 divided by the display's densityDpi, and its inverse is kept
 * alongside it.
 */
package com.igaworks.liveops.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

public class DisplayUtils {

	/**
	 * This one shared instance is filled once in initMetrics and returned directly by
	 * getDisplayMetrics.
	 */
	private static DisplayMetrics displayMetrics = new DisplayMetrics();
	private static double scale;
	private static double inverseScale;
	private static boolean initialized;
	private static int densityDpi;
	
	private static void initMetrics(Context context){
		// The context must be an Activity. Any other Context fails this cast with a
		// ClassCastException.
		Activity activity = (Activity) context;
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int densityDpi = metrics.densityDpi;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
    	  DisplayUtils.densityDpi = densityDpi;
		  // Example: densityDpi 480 gives a scale of 0.667 and an inverse of 1.5.
		  DisplayUtils.scale = 320.0 / densityDpi;
		}else{
      	  DisplayUtils.densityDpi = densityDpi;
		  DisplayUtils.scale = 320.0 / densityDpi;
		}

		DisplayUtils.inverseScale = 1.0 / DisplayUtils.scale;
		
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		DisplayUtils.initialized = true;
	}
	
	public static double calculateScreenSize(Context context)
	{
		if(!DisplayUtils.initialized){
			DisplayUtils.initMetrics(context);
		}
		// The ydpi terms cancel to densityDpi/(densityDpi−1). Example: density 3, heightPixels
		// 1920 and densityDpi 480 give 3 × (1.92 + 480/479/100) ≈ 5.79.
		double result = displayMetrics.density * (displayMetrics.heightPixels / 1000.0 + (densityDpi * (double) displayMetrics.ydpi) / (densityDpi * displayMetrics.ydpi - displayMetrics.ydpi) / 100.0);

		return result;
	}
	
	public static DisplayMetrics getDisplayMetrics(Context context){
		if(!DisplayUtils.initialized){
			DisplayUtils.initMetrics(context);
		}
		return displayMetrics;
	}
	
	public static double getScale(Context context)
	{
		if(!DisplayUtils.initialized){
			DisplayUtils.initMetrics(context);
		}
		// A zero scale is reported as 1.
		return scale != 0 ? scale : 1;
	}
	
	public static double getInverseScale(Context context)
	{
		if(!DisplayUtils.initialized){
			DisplayUtils.initMetrics(context);
		}
		double returnVal = 1;
		if (scale != 0)
		{
			// Works this out from scale directly, which gives the same value as the inverseScale
			// field.
			returnVal = 1.0 / scale;
		}
		return returnVal;
	}

}
