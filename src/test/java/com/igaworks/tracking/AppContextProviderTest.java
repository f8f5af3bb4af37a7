/*
 * Exercises the tracker that ModuleDetector.getInstance returns, cast to AppContextProvider, with
 * a Recorder attached as a callback. The tests cover session start and stop, where setUserId
 * stores the user id, and how install-referrer keys reach the callbacks as acknowledgements.
 * Several tests set the static referrerRequest future to null first, because start creates it only
 * on a first run and the tests read it to wait for the referrer lookup. Referrer data arrives as a
 * JSON answer whose Data field is itself a JSON string holding referralKey and subreferralKey.
 */
package com.igaworks.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.util.Pair;

import com.igaworks.core.AdbrixConfig;
import com.igaworks.tracking2.Callback;
import com.igaworks.tracking2.Dispatcher;
import com.lorneren.Waits;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.store.InstallReferrerService;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppContextProviderTest {

    /** Records the hooks as a LiveOps callback gets them. */
    static class Recorder implements Callback, Dispatcher {
        /**
         * Counts of onConfigured and endSession calls. The first test expects each count to be 1
         * after one startSession and one stop.
         */
        int starts, ends;
        final List<String> userIds = new ArrayList<>();
        /**
         * The raw answers given to onAcknowledge, in arrival order. Each one is a JSON string that
         * the tests parse.
         */
        final List<String> acknowledgements = new ArrayList<>();

        @Override public void onConfigured(Context context, AdbrixConfig config, boolean enabled) { starts++; }
        @Override public void onRequest(Context context, String appKey, String path, AdbrixConfig config) { }
        @Override public void onAcknowledge(Context context, String answer) { acknowledgements.add(answer); }
        @Override public void track(Context context, String userId) { userIds.add(userId); }
        @Override public void endSession(Context context) { ends++; }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sessionStartsOnceEndsAndTheUserIdIsStoredWhereThePopupsReadIt() throws Exception {
        AppContextProvider tracker = (AppContextProvider) ModuleDetector.getInstance();
        Recorder liveOps = new Recorder();
        tracker.addCallback(liveOps);
        AppContextProvider.registerCallback("LiveOps", liveOps);

        tracker.startSession(app, "local-adbrix-key");
        assertEquals(1, liveOps.starts);
        assertEquals(app, AppContextProvider.getContext());

        tracker.stop(app);
        assertEquals(1, liveOps.ends);

        tracker.setUserId("user-7");
        // setUserId is checked three ways: the value in the preferences file named here, the track
        // call on the Recorder, and the first user property of the AdbrixConfig.
        assertEquals("user-7", app.getSharedPreferences("persistantDemoForTracking", 0).getString("userId", null));
        assertEquals(List.of("user-7"), liveOps.userIds);
        List<Pair<String, String>> properties = AdbrixConfig.getInstance(app).getUserProperties();
        assertEquals("userId", properties.get(0).first);
        assertEquals("user-7", properties.get(0).second);
        // Blocks for up to REFERRER_WAIT_MS on the lookup that startSession began. get throws a
        // TimeoutException if the lookup is not done by then, which fails the test.
        AppContextProvider.referrerRequest.get(AppContextProvider.REFERRER_WAIT_MS, TimeUnit.MILLISECONDS);
    }

    @Test
    public void firstRunAsksTheInstallReferrerOnceAndTheWaitEndsWhenItIsUnavailable() throws Exception {
        // Clearing the static future lets the test see whether start creates a new lookup.
        AppContextProvider.referrerRequest = null;
        AppContextProvider tracker = (AppContextProvider) ModuleDetector.getInstance();

        tracker.start(app);
        assertNotNull(AppContextProvider.referrerRequest);
        // ends well before its time limit: the missing Play service answers at once
        AppContextProvider.referrerRequest.get(AppContextProvider.REFERRER_WAIT_MS / 2, TimeUnit.MILLISECONDS);
        assertNull(app.getSharedPreferences("igaworks_InstallReferrerClient", 0).getString("install_referrer", null));

        AppContextProvider.referrerRequest = null;
        // A second start for the same app leaves referrerRequest null, because the first start has
        // already recorded the first run.
        tracker.start(app);
        assertNull("asked on the first run only", AppContextProvider.referrerRequest);
    }

    @Test
    public void firstRunReadsPlaysInstallReferrerAndItsKeysReachTheCallbacks() throws Exception {
        // The referrer string carries ck=5 and sub_ck=7. The last argument is the value read back
        // below as install_begin_timestamp.
        InstallReferrerService.install(app, "utm_source=x&ck=5&sub_ck=7", 1700000000L, 1700000060L);
        AppContextProvider.referrerRequest = null;
        AppContextProvider tracker = (AppContextProvider) ModuleDetector.getInstance();
        Recorder liveOps = new Recorder();
        tracker.addCallback(liveOps);

        tracker.startSession(app, "local-adbrix-key");
        Waits.until(() -> AppContextProvider.referrerRequest.isDone());
        assertEquals(1700000060L, app.getSharedPreferences("igaworks_InstallReferrerClient", 0).getLong("install_begin_timestamp", 0));
        // Data is a JSON-encoded string, so the answer is parsed twice. ck=5 becomes the number
        // referralKey 5, while sub_ck=7 stays the string subreferralKey "7".
        JSONObject data = new JSONObject(new JSONObject(liveOps.acknowledgements.get(0)).getString("Data"));
        assertEquals(5L, data.getLong("referralKey"));
        assertEquals("7", data.getString("subreferralKey"));
    }

    @Test
    public void referrerConversionKeysReachTheCallbacksAsAReferralAnswer() throws Exception {
        AppContextProvider tracker = (AppContextProvider) ModuleDetector.getInstance();
        Recorder liveOps = new Recorder();
        tracker.addCallback(liveOps);
        tracker.getInstance(app);

        tracker.setReferrerLegacy("utm_source=promo");
        // A referrer without a ck key produces no acknowledgement.
        assertTrue(liveOps.acknowledgements.isEmpty());

        tracker.setReferrerLegacy("utm_source=promo&ck=123&sub_ck=4");
        JSONObject answer = new JSONObject(liveOps.acknowledgements.get(0));
        assertTrue(answer.getBoolean("Result"));
        JSONObject data = new JSONObject(answer.getString("Data"));
        assertEquals(123L, data.getLong("referralKey"));
        assertEquals("4", data.getString("subreferralKey"));
    }
}
