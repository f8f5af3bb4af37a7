/*
 * Checks under Robolectric that updateFcmToken sends the token to LiveOpsServer, where it is
 * stored under the device's ad id; PushBackend.start resets push state first, and the test polls
 * because the send is delayed.
 */
package com.igaworks.liveops.pushservice.fcm;

import static com.igaworks.liveops.core.LiveOpsBackend.await;

import android.app.Application;

import com.igaworks.liveops.pushservice.PushBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FcmTokenManagerTest {

    @Test
    public void updateFcmTokenSendsTheTokenToTheBackend() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushBackend.start();
        // With no user logged in, the registration is looked up under this ad id.
        String puid = PushBackend.adId(app);

        new FcmTokenManager().updateFcmToken(app, "fcm-token-1");
        // sent three seconds later
        await(() -> "fcm-token-1".equals(PushBackend.registrationId(puid)));
    }
}
