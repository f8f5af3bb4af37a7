// STAND-IN for Fabric's crash-prompt settings: the texts the Crashlytics fragment x falls back to.
package io.fabric.sdk.android.services.settings;

public class p {
    public String title;
    public String message;
    public String blt;
    public String blx;
    public String blv;
}
