package com.igaworks.adbrix.util;

import com.igaworks.core.CoreLogger;
import com.igaworks.tracking.AppContextProvider;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashReportHandler implements Thread.UncaughtExceptionHandler {

    /**
     * The default handler when this one is made, before it is installed in its place.
     */
    private final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
 
    /**
     * Logs the full stack trace under the IGAW_QA tag, then hands the crash to the previous
     * default handler, which decides what happens to the process.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
    	StringWriter stackTrace = new StringWriter();
        ex.printStackTrace(new PrintWriter(stackTrace));
        CoreLogger.log(AppContextProvider.getContext(), "IGAW_QA", stackTrace.toString(), CoreLogger.LEVEL_ERROR, false);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }
}
