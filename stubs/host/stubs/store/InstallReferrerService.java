package stubs.store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

/**
 * STAND-IN for the Play Store's install referrer service, in this process. install() puts a Play
 * Store recent enough for the installreferrer library on the device and makes this service the one
 * its client binds; the service answers the referrer it was given, with its click and install times.
 */
public class InstallReferrerService extends IGetInstallReferrerService.Stub {
    private static final String PLAY_PACKAGE = "com.android.vending";
    private static final String SERVICE = "com.google.android.finsky.externalreferrer.GetInstallReferrerService";
    /** The installreferrer library needs Play Store 8.3.73 or later. */
    private static final int PLAY_VERSION = 80837300;

    private final String referrer;
    private final long clickSeconds;
    private final long installSeconds;

    private InstallReferrerService(String referrer, long clickSeconds, long installSeconds) {
        this.referrer = referrer;
        this.clickSeconds = clickSeconds;
        this.installSeconds = installSeconds;
    }

    public static void install(Application app, String referrer, long clickSeconds, long installSeconds) {
        PackageInfo play = new PackageInfo();
        play.packageName = PLAY_PACKAGE;
        play.versionCode = PLAY_VERSION;
        shadowOf(app.getPackageManager()).installPackage(play);
        ComponentName component = new ComponentName(PLAY_PACKAGE, SERVICE);
        Intent intent = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(component);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = PLAY_PACKAGE;
        info.serviceInfo.name = SERVICE;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component,
                new InstallReferrerService(referrer, clickSeconds, installSeconds));
    }

    /** getInstallReferrer: the library's request names the app; the answer is its referrer. */
    @Override
    public Bundle c(Bundle request) {
        Bundle answer = new Bundle();
        answer.putString("install_referrer", referrer);
        answer.putLong("referrer_click_timestamp_seconds", clickSeconds);
        answer.putLong("install_begin_timestamp_seconds", installSeconds);
        return answer;
    }
}
