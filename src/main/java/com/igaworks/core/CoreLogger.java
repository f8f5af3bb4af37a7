package com.igaworks.core;

import android.content.Context;

import com.igaworks.liveops.utils.LiveOpsLogger;

/**
 * The SDK's logger; the same gated logcat output as LiveOpsLogger, whose log and logMessage it
 * shares.
 */
public class CoreLogger extends LiveOpsLogger {

	public static void log(Context context, String tag, String message, int level, boolean needCheck) {
		logMessage(context, tag, message, level, needCheck);
	}
}
