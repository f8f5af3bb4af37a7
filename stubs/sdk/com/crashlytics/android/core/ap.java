// STAND-IN for the Crashlytics-Core class holding the report header values that z copies.
package com.crashlytics.android.core;

import java.util.HashMap;
import java.util.Map;

class ap {
    static final Map<String, String> yO = new HashMap<>();
}
