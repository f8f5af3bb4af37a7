/*
 * Checks that waitForReferrer returns well within its 10000 ms limit when the referrer answer
 * arrived before the wait began, and that isPending goes from true to false.
 */
package com.igaworks.tracking;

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
public class InstallReferrerHelperTest {

    @Test
    public void anAnswerThatCameBeforeTheWaitEndsItAtOnce() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextProvider.setContext(app);
        InstallReferrerHelper helper = new InstallReferrerHelper();
        // Once marked ready, the helper reports pending until the wait has consumed the answer.
        helper.markReferrerReady();
        assertTrue(helper.isPending());

        long start = System.currentTimeMillis();
        // the missing Play service answers while the client connects, before the wait begins
        helper.waitForReferrer(app, 10000);
        assertTrue(System.currentTimeMillis() - start < 5000);
        assertFalse(helper.isPending());
    }
}
