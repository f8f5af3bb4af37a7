/*
 * Writes messages to Android's Log at five levels, but only after checking switches held in the
 * app's manifest meta-data. Whether a debug package is installed is detected once and cached, and
 * with it present every message is logged. Without it, logging requires "liveops_logger_mode" to
 * be "test", and "liveops_log_enable" set to "disable" turns it off.
 */
package com.igaworks.liveops.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class LiveOpsLogger {

	public static final int LEVEL_ERROR = 0;
	public static final int LEVEL_WARN = 1;
	public static final int LEVEL_INFO = 2;
	public static final int LEVEL_DEBUG = 3;
	public static final int LEVEL_VERBOSE = 4;
	
	/**
	 * 0 means not yet checked, 1 means the debug package is absent and 2 means it is installed.
	 */
	public static int debugMode;
	public static String logEnable;
	public static ApplicationInfo applicationInfo;
	

	/**
	 * Always passes needCheck as true, so the logger-mode meta-data is consulted.
	 */
	public static void log(Context context, String tag, String message, int level){
		logMessage(context, tag, message, level, true);
	}

	/**
	 * Returns 2 when the debug package is installed, otherwise 1.
	 */
	public static int getDebugMode(Context context) {
		try
		{
			// The package lookup happens only once. Later calls return the cached 1 or 2.
			if (debugMode > 0)
				return debugMode;
			context.getPackageManager().getApplicationInfo(
					"com.igaworks.adpopcorn.debug", 0);
			debugMode = 2;
		} catch (Exception e)
		{
			debugMode = 1;
		}

		return debugMode;
	}
	
	public static void logMessage(Context context, String tag, String message, int level, boolean needCheck){
		try{
			int mode = LiveOpsLogger.getDebugMode(context);
			
			// The value is cached once found. If the meta-data key is absent it stays null, and
			// the lookup repeats on every call.
			if(logEnable == null){
				applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				String key = "liveops_log_enable";
				logEnable = applicationInfo.metaData == null ? null : (String) applicationInfo.metaData.get(key);
			}
			
			// Passing needCheck false skips only the "test" check; the "disable" check below still
			// applies.
			if(mode < 2 && needCheck){
				String loggerModeStr = null; 
				try{
		    		applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		    		String key = "liveops_logger_mode";
		    		
		    		loggerModeStr = applicationInfo.metaData == null ? null : (String) applicationInfo.metaData.get(key);
		    	}catch(PackageManager.NameNotFoundException e){}
		    	
		    	// Without the debug package, log only in "test" logger mode
		    	if(loggerModeStr == null || !loggerModeStr.equals("test")){
		    		return;
		    	}
			}
			
			if(logEnable != null && logEnable.equals("disable") && LiveOpsLogger.getDebugMode(context) < 2){
				return;
			}
			
			// A level outside 0 to 4 logs nothing.
			switch(level){
			case LEVEL_ERROR:
				Log.e(tag, message);
				break;
			case LEVEL_WARN:
				Log.w(tag, message);
				break;
			case LEVEL_INFO:
				Log.i(tag, message);
				break;
			case LEVEL_DEBUG:
				Log.d(tag, message);
				break;
			case LEVEL_VERBOSE:
				Log.v(tag, message);
				break;
			}
		}catch(Exception e){
			// Any failure during the checks is swallowed here, so logging never throws to the
			// caller.
			e.printStackTrace();
			Log.e("LiveOpsLogger", "LiveOpsLogger Logging Error");
		}
		 
	}
}
