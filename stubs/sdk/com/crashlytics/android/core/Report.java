// STAND-IN for Crashlytics-Core's report type, as the fragment z implements it.
package com.crashlytics.android.core;

import java.io.File;
import java.util.Map;

interface Report {
    enum Type { JAVA }

    String getFileName();

    Type eN();

    String getIdentifier();

    File getFile();

    File[] eL();

    Map<String, String> eM();

    void remove();
}
