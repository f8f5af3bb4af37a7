/*
 * Writes this SDK's version string into the static CoreVersion.VERSION field when setVersion is
 * called.
 */
package com.igaworks.adbrix.setup;

import com.igaworks.core.CoreVersion;

public class SdkVersion extends CoreVersion {
    public static void setVersion() {
        CoreVersion.VERSION = "4.6.0a";
    }
}
