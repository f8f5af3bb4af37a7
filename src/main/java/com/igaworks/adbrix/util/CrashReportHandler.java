package com.igaworks.adbrix.util;

import com.igaworks.core.CoreLogger;
import com.igaworks.tracking.AppContextProvider;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashReportHandler implements Thread.UncaughtExceptionHandler {

 
    /**
     * Only logs the full stack trace under the IGAW_QA tag. Nothing else handles the crash.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
    	StringWriter stackTrace = new StringWriter();
        ex.printStackTrace(new PrintWriter(stackTrace));
        CoreLogger.log(AppContextProvider.getContext(), "IGAW_QA", stackTrace.toString(), 0, false);
    }
}
