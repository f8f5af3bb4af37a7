/*
 * Tests LiveOpsUser login, targeting data and conversion reporting against LiveOpsServer, which
 * files users and conversions by app key and by user or ad id. Each login goes through a helper
 * that waits on the main looper for its callback. The conversion tests read ConversionRetryStore
 * to see a conversion held back and later cleared once it is reported. The last test clears the
 * cached user to act as a new process, with the backend down.
 */
package com.igaworks.liveops.core;

import static com.igaworks.liveops.core.LiveOpsBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.igaworks.dao.AdIdStore;
import com.igaworks.liveops.dao.ConversionRetryStore;
import com.igaworks.liveops.dao.LiveOpsPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.UUID;

import stubs.server.LiveOpsServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveOpsUserTest {

    /**
     * This key is used to look up this test's users and conversions on LiveOpsServer.
     */
    private static final String APP_KEY = "local-adbrix-key";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        LiveOpsBackend.start();
    }

    private boolean login(String userId) throws InterruptedException {
        Boolean[] result = {null};
        // The callback's Boolean starts as null, so await can tell that no answer has come yet
        // from a false answer.
        LiveOpsUser.login(app, userId, loggedIn -> result[0] = loggedIn);
        await(() -> result[0] != null);
        return result[0];
    }

    private String puid() throws Exception {
        return LiveOpsUser.getInstance().getString("puid");
    }

    private String stored(String puid, String key) {
        JsonObject user = LiveOpsServer.user(APP_KEY, puid);
        // A missing user or key gives null instead of throwing, so the polled conditions stay
        // false until the backend has the value.
        return user == null || !user.has(key) ? null : user.get(key).getAsString();
    }

    @Test
    public void loginGivesTheUserAndTargetingValuesReachTheBackend() throws Exception {
        // This value is set before any login and is sent when the login happens.
        LiveOpsUser.setTargetingInt(app, "level", 7);
        assertTrue(login("player-1"));

        LiveOpsUser user = LiveOpsUser.getInstance();
        String puid = puid();
        assertEquals(user.getObjectId(), stored(puid, "objectId"));
        assertEquals("player-1", stored(puid, "userId"));
        assertEquals("player-1", user.getString("userId"));
        // The session id held on the client matches the one the backend stored for this user.
        assertEquals(stored(puid, "sessionId"), LiveOpsUser.getSessionId());
        // login sends what was staged, and the device's own properties
        await(() -> "7".equals(stored(puid, "level")) && "android".equals(stored(puid, "gp7")));

        LiveOpsUser.setTargetingString(app, "tier", "gold");
        // saveTargetData runs inside the polled condition, so the save is repeated on each pass
        // until the stored tier reads "gold", rather than depending on a single call.
        await(() -> {
            LiveOpsUser.saveTargetData(app);
            return "gold".equals(stored(puid, "tier"));
        });
        assertEquals("gold", user.getString("tier"));
    }

    @Test
    public void aConversionWaitsOnceWhileTheUserMovesToANewAdIdThenIsReported() throws Exception {
        assertTrue(login("player-3"));
        String objectId = LiveOpsUser.getInstance().getObjectId();

        // the advertising id was reset since the login
        String newAdId = UUID.randomUUID().toString();
        // The ad id changes after the login, so the user is still filed under the old id.
        AdIdStore.getInstance().setAdid(app, newAdId);
        LiveOpsUser.updateConversion(app, 333, 444);
        // The conversion first moves the user to the new ad id: the preferences take it up, and
        // the backend keeps the same objectId under it.
        await(() -> newAdId.equals(LiveOpsPreferences.getInstance().getAdid(app)));
        assertEquals(objectId, stored(newAdId, "objectId"));
        ConversionRetryStore retries = ConversionRetryStore.getInstance();
        await(() -> retries.hasCachedConversions(app));
        // The conversion is held back once while the move happens, so the retry count is 1.
        assertEquals(1, retries.getRetryTime(app));

        // Sending the cached values again reports the conversion under the new ad id.
        LiveOpsUser.updateConversion(app, retries.getConversion(app), retries.getSubConversion(app));
        await(() -> LiveOpsServer.conversions(APP_KEY, newAdId).size() == 1);
        JsonObject conversion = LiveOpsServer.conversions(APP_KEY, newAdId).get(0).getAsJsonObject();
        assertEquals(333, conversion.get("ck").getAsLong());
        assertEquals(444, conversion.get("sub_ck").getAsLong());
        // Once the conversion is reported, the retry cache is cleared.
        await(() -> !retries.hasCachedConversions(app));
    }

    @Test
    public void aConversionGivenBeforeTheAdIdIsKnownIsReportedAfterTheLogin() throws Exception {
        // No login has happened yet, so the conversion can only be cached.
        LiveOpsUser.updateConversion(app, 111, 222);
        ConversionRetryStore retries = ConversionRetryStore.getInstance();
        await(() -> retries.getConversion(app) == 111);

        assertTrue(login("player-4"));
        String puid = puid();
        // After the login, the cached conversion is reported under the user's puid.
        await(() -> LiveOpsServer.conversions(APP_KEY, puid).size() == 1);
        assertEquals(222, LiveOpsServer.conversions(APP_KEY, puid).get(0).getAsJsonObject().get("sub_ck").getAsLong());
        await(() -> !retries.hasCachedConversions(app));
    }

    @Test
    public void withTheBackendDownLoginStartsFromTheCachedUserAndConversionsWait() throws Exception {
        assertTrue(login("player-2"));
        String objectId = LiveOpsUser.getInstance().getObjectId();

        // a new process, with the backend out of reach
        LiveOpsBackend.forget(LiveOpsUser.class, "instance");
        LiveOpsBackend.down(app);
        // The login still succeeds, built from the cached user and its objectId.
        assertTrue(login("player-2"));
        assertEquals(objectId, LiveOpsUser.getInstance().getObjectId());

        LiveOpsUser.updateConversion(app, 555, 666);
        // With the backend unreachable, the conversion stays in the retry store with both of its
        // values.
        await(() -> ConversionRetryStore.getInstance().getConversion(app) == 555);
        assertEquals(666, ConversionRetryStore.getInstance().getSubConversion(app));
    }
}
