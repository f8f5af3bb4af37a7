/*
 * Tests the push side through PushServiceFacade and PushServiceImpl under Robolectric, after
 * PushBackend.start resets their static state before each test. Local notifications become alarms:
 * tests fire them with fireAlarms and drain the main looper before reading posted notifications
 * from the shadow NotificationManager. Registration, permission, open and conversion tests poll
 * LiveOpsServer's records with await, since the sends are asynchronous and some are delayed.
 * Session tests drive onConfigured and endSession directly and shift Robolectric's clock.
 */
package com.igaworks.liveops.pushservice;

import static com.igaworks.liveops.core.LiveOpsBackend.await;
import static com.igaworks.liveops.pushservice.PushBackend.APP_KEY;
import static com.igaworks.liveops.pushservice.PushBackend.adId;
import static com.igaworks.liveops.pushservice.PushBackend.fireAlarms;
import static com.igaworks.liveops.pushservice.PushBackend.registrationId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.igaworks.liveops.core.LiveOpsBackend;
import com.igaworks.liveops.core.LiveOpsUser;
import com.igaworks.liveops.dao.LiveOpsPreferences;
import com.igaworks.liveops.dao.LiveOpsPushTrackingDAO;
import com.igaworks.liveops.dao.PushMsgStore;
import com.igaworks.liveops.network.BackendRequestManager;
import com.igaworks.liveops.network.PushTrackingRequestManager;
import com.igaworks.liveops.pushservice.fcm.FcmTokenManager;
import com.igaworks.tracking.AppContextProvider;
import com.igaworks.tracking.ModuleDetector;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import stubs.server.LiveOpsServer;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        PushBackend.start();
    }

    private Notification posted(int id) {
        // Returns null when no notification with that id was posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private String login(String userId) throws Exception {
        Boolean[] loggedIn = {null};
        LiveOpsUser.login(app, userId, result -> loggedIn[0] = result);
        await(() -> loggedIn[0] != null);
        // Unlike the popup test's login, this one fails the test if login was refused, and it
        // returns the puid the user carries.
        assertTrue(loggedIn[0]);
        return LiveOpsUser.getInstance().getString("puid");
    }

    @Test
    public void initializeRegistersWithGcmAndTheBackendAndHandsTheIdToTheTokenListener() throws Exception {
        // With no user logged in, the backend lookup below expects the registration under the
        // device's ad id.
        String puid = adId(app);
        String[] token = {null};
        PushServiceFacade.setKeyListener(id -> token[0] = id);

        PushServiceFacade.initialize(app);
        // The key listener receives the registration id before the backend has it.
        await(() -> token[0] != null);
        // sent three seconds later
        await(() -> token[0].equals(registrationId(puid)) && LiveOpsPreferences.getInstance().isRegisteredOnLiveOps(app));
    }

    @Test
    public void aTokenThatFailedToRegisterIsNotSentOverALaterOneAtTheNextSession() throws Exception {
        String puid = adId(app);
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        String backend = metaData.getString("liveops_auth_base_url");
        // With the backend unreachable, token-C fails to register and is kept as the latest
        // registration id.
        LiveOpsBackend.down(app);
        new FcmTokenManager().updateFcmToken(app, "token-C");
        await(() -> "token-C".equals(LiveOpsPreferences.getInstance().getLatestRegistrationId(app)));
        // The backend URL is restored before token-D is sent, so that one registers.
        metaData.putString("liveops_auth_base_url", backend);
        new FcmTokenManager().updateFcmToken(app, "token-D");
        // A successful registration clears the stored latest id to an empty string.
        await(() -> "token-D".equals(registrationId(puid)) && LiveOpsPreferences.getInstance().getLatestRegistrationId(app).isEmpty());

        // the next session's sync; a token it sent would reach the backend three seconds later
        ((PushServiceImpl) PushServiceFacade.getService()).new RegistrationSyncTask(app).run();
        // Five seconds exceeds the three-second delay, so any token the sync sent would have
        // landed by the assertion.
        Thread.sleep(5000);
        assertEquals("token-D", registrationId(puid));
    }

    @Test
    public void setPermissionListenerSwitchesThePushServiceOnTheBackend() throws Exception {
        Boolean[] flag = {null};
        PushServiceFacade.setPermissionListener(app, false, result -> flag[0] = result);
        await(() -> flag[0] != null);
        // With no user logged in, the listener reports false; the message appears if it does not.
        assertFalse("no user logged in", flag[0]);

        String puid = login("player-1");
        String[] registered = {null};
        // A registration for the puid must exist on the backend before its enable flag can be
        // switched.
        BackendRequestManager.getInstance().updateRegistration(app, puid, puid, "registration-1", (answer, e) -> registered[0] = answer);
        await(() -> registered[0] != null);
        // The array is reset, so the second await waits for the new callback and not the old
        // false.
        flag[0] = null;
        PushServiceFacade.setPermissionListener(app, false, result -> flag[0] = result);
        await(() -> flag[0] != null);
        assertTrue(flag[0]);
        assertFalse(LiveOpsServer.registration(APP_KEY, puid).get("enable").getAsBoolean());
    }

    @Test
    public void localNotificationsArePostedWhenTheirAlarmsFireAndACancelledOneIsNot() throws Exception {
        String picture = StubServer.BASE + "/adbrix/img/push-hero.png";
        PushServiceFacade.showNotification(app, 60, "Your energy is full", 1, true);
        PushServiceFacade.showRichNotification(app, 120, "Event", "Weekend event", "Double rewards all weekend", "Until Sunday", 2, true);
        PushServiceFacade.scheduleRichNotification(app, 180, "New hero", "Meet the hero", "Open the game", picture, 3, true);
        PushServiceFacade.showNotification(app, 240, "Cancelled", 4, true);
        // Cancelling id 4 removes its alarm, leaving three of the four scheduled.
        PushServiceFacade.cancelNotification(app, 4);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(3, shadowOf(alarmManager).getScheduledAlarms().size());

        fireAlarms(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Your energy is full", posted(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Weekend event", posted(2).extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
        assertEquals("Double rewards all weekend", posted(2).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // Notification 3 carries a picture that is downloaded asynchronously, so it is awaited and
        // not read right after idling.
        await(() -> posted(3) != null);
        assertEquals("Meet the hero", posted(3).extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
        assertEquals(48, ((Bitmap) posted(3).extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
        assertNull(posted(4));
    }

    @Test
    public void noPushIsShownOrKeptWhileTheUserHasPushesOff() throws Exception {
        LiveOpsPreferences.getInstance().setLocalPushEnable(app, false);
        // The preference write is awaited, so the disabled state holds before the notification is
        // scheduled.
        await(() -> !LiveOpsPreferences.getInstance().isLocalPushEnable(app));
        PushServiceFacade.showNotification(app, 0, "Your energy is full", 5, true);

        fireAlarms(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(posted(5));
        // Besides not posting, nothing is stored in the message list while local push is off.
        assertTrue(PushMsgStore.getPushMsgList(app).isEmpty());
    }

    @Test
    public void scheduleNotificationPostsABigTextNotificationUnderItsOwnId() throws Exception {
        PushServiceFacade.getService().scheduleNotification(app, "Come back for your reward", "1", 60, "Daily reward", "Today only");
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Scheduling happens asynchronously, so the test waits for the single alarm.
        await(() -> shadowOf(alarmManager).getScheduledAlarms().size() == 1);

        fireAlarms(app);
        shadowOf(Looper.getMainLooper()).idle();
        // The notification is looked up under LiveOpsPushTrackingDAO.FIRST_ID.
        Notification notification = posted(LiveOpsPushTrackingDAO.FIRST_ID);
        assertEquals("Daily reward", notification.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
        assertEquals("Come back for your reward", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void onNewIntentOpensTheDeepLinkUrlOrHandsTheDeepLinkToTheJsonListener() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JSONObject[] deepLink = {null};
        PushServiceFacade.setJsonListener(json -> deepLink[0] = json);

        // The deepLink extra is parsed into a JSONObject and reaches the JSON listener once the
        // main looper is drained.
        PushServiceFacade.onNewIntent(activity, new Intent().putExtra("com.igaworks.liveops.deepLink", "{\"page\":\"shop\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("shop", deepLink[0].getString("page"));

        // A deepLinkUrl extra starts an ACTION_VIEW activity without any looper draining before it
        // is read.
        PushServiceFacade.onNewIntent(activity, new Intent().putExtra("com.igaworks.liveops.deepLinkUrl", "https://game.example/event"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://game.example/event", opened.getDataString());
    }

    private static JsonObject reportedOpen(String ck) {
        // Scans every open recorded for the app key and returns the first with a matching ck, or
        // null if none matches.
        for (JsonElement open : LiveOpsServer.pushOpens(APP_KEY)) {
            if (open.getAsJsonObject().get("ck").getAsString().equals(ck)) return open.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void aPushOpenIsReportedAndPushesReceivedBeforeASessionAreReportedWhenItStarts() throws Exception {
        String puid = adId(app);
        String[][] pair = {null};
        // Reports an open directly; the callback gets the ck and the raw reply, whose Result field
        // must be true, and the record carries the ad id as google_ad_id.
        PushTrackingRequestManager.getInstance().completeTrackingSession(app, "901", "2", (ck, reply) -> pair[0] = new String[] {ck, reply});
        await(() -> pair[0] != null);
        assertEquals("901", pair[0][0]);
        assertTrue(new JSONObject(pair[0][1]).getBoolean("Result"));
        assertEquals(puid, reportedOpen("901").get("google_ad_id").getAsString());

        // Notification 902 is received while no session is running, so it is held until start
        // reports it.
        PushServiceFacade.showNotification(app, 0, "Your energy is full", 902, true);
        fireAlarms(app);
        shadowOf(Looper.getMainLooper()).idle();
        PushServiceFacade.start(app);
        await(() -> reportedOpen("902") != null);
    }

    @Test
    public void aSessionStartContinuesTheLastSessionOnlyWithinTheTimeoutOfItsEndSinceBoot() {
        PushServiceImpl service = (PushServiceImpl) PushServiceFacade.getService();
        LiveOpsPreferences prefs = LiveOpsPreferences.getInstance();
        // onConfigured starts a session and endSession stores its end, which the next start
        // compares against.
        service.onConfigured(app, null, true);
        service.endSession(app);
        int index = prefs.getSessionIndex(app);
        // Advancing the clock by one minute leaves the second start within the timeout, so the
        // session index stays the same.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        service.onConfigured(app, null, true);
        service.endSession(app);
        assertEquals(index, prefs.getSessionIndex(app));

        // the device restarted: the end time kept is later than the clock counted from the new boot
        prefs.setEndTimer(app, SystemClock.elapsedRealtime() + 60000);
        service.onConfigured(app, null, true);
        service.endSession(app);
        // The stored end lies ahead of elapsedRealtime, so the start counts as a new session: the
        // index goes up by one and the start time is the current elapsed time.
        assertEquals(index + 1, prefs.getSessionIndex(app));
        assertEquals(SystemClock.elapsedRealtime(), prefs.getStartSessionTime(app));
    }

    @Test
    public void aReferrerReportsItsConversionForTheUser() throws Exception {
        // Asking for the ad id first and setting the context let ModuleDetector's referrer
        // handling reach the backend for the logged-in user.
        adId(app);
        String puid = login("player-2");
        AppContextProvider.setContext(app);

        ModuleDetector.getInstance().setReferrerLegacy("utm_source=push&ck=5&sub_ck=5000000000"); // a sub key past the int range
        // sent three seconds later
        await(() -> LiveOpsServer.conversions(APP_KEY, puid).size() == 1);
        JsonObject conversion = LiveOpsServer.conversions(APP_KEY, puid).get(0).getAsJsonObject();
        // ck 5 and sub_ck 5000000000 are read back as longs, so the larger value must arrive
        // intact.
        assertEquals(5, conversion.get("ck").getAsLong());
        assertEquals(5000000000L, conversion.get("sub_ck").getAsLong());
    }
}
