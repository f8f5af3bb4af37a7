package com.igaworks.install;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InstallCheckerTest {

    @Test
    public void tellsInstalledPackagesFromOthers() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(InstallChecker.isInstalled(app, app.getPackageName()));
        assertFalse(InstallChecker.isInstalled(app, "com.example.not.installed"));
        assertFalse(InstallChecker.isInstalled(app, null));
    }
}
