// STAND-IN for io.fabric.sdk.android.Fabric: the logger that the Crashlytics fragment z writes to.
package io.fabric.sdk.android;

import android.util.Log;

public class Fabric {
    private static final Logger LOGGER = new Logger();

    public static Logger Ad() {
        return LOGGER;
    }

    public static class Logger {
        public void d(String tag, String msg) {
            Log.d(tag, msg);
        }
    }
}
