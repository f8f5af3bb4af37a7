/*
 * Exercises PopupManager's space popups under Robolectric against the LiveOpsServer backend.
 * Before each test, the backend is started, the singletons the popup code keeps are reset, and a
 * fresh Activity is built. fetch logs in, publishes a space, triggers the popup fetch and waits
 * until preferences hold spaces; only then does show call showSpacePopup and drain the main
 * looper. Assertions read the web view's last loaded URL, the popup view's buttons, the history
 * rows PopupHistoryDao writes asynchronously and the requests LiveOpsServer recorded.
 */
package com.igaworks.liveops.livepopup;

import static com.igaworks.liveops.core.LiveOpsBackend.await;
import static com.igaworks.liveops.core.LiveOpsBackend.forget;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.igaworks.liveops.core.LiveOpsBackend;
import com.igaworks.liveops.core.LiveOpsUser;
import com.igaworks.liveops.dao.DatabaseManager;
import com.igaworks.liveops.dao.LiveOpsPreferences;
import com.igaworks.liveops.dao.PopupHistoryDao;
import com.igaworks.liveops.dao.PromotionImpressionDao;
import com.igaworks.liveops.model.ItemDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import stubs.server.LiveOpsServer;
import stubs.server.StubServer;

/**
 * A plain Application is configured, so the tests run without any app-specific Application
 * subclass.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PopupManagerTest {

    /**
     * Spaces are published under this key, and the referral link assertion expects it as the ak
     * parameter.
     */
    private static final String APP_KEY = "local-adbrix-key";
    /**
     * Image-popup link clicks are expected to open this URL, followed by ak, ck and further
     * parameters.
     */
    private static final String REFERRAL_LINK = StubServer.BASE + "/liveops/v1/referrallink/noticelink";

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    /**
     * Collects whatever showSpacePopup hands its callback; the deep link test reads the first
     * entry, and the last test checks it for a marker.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        // The backend must be running before the statics are reset and the Activity is built,
        // since each test talks to it.
        LiveOpsBackend.start();
        // forget clears the named static fields, so DAOs, preferences editors and the image cache
        // from an earlier test do not carry over.
        forget(PopupHistoryDao.class, "instance");
        forget(DatabaseManager.class, "instance");
        forget(PromotionImpressionDao.class, "prefs");
        forget(PromotionImpressionDao.class, "editor");
        forget(PopupManager.class, "imageCache");
        // These two statics are reset directly, so no popup or listener from an earlier test is on
        // record when a test starts.
        PopupManager.currentPopup = null;
        PopupManager.popupListener = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void login() throws Exception {
        // A one-element array lets the lambda write the result; null means the callback has not
        // fired yet, and the result itself is not checked here.
        Boolean[] loggedIn = {null};
        LiveOpsUser.login(app, "popup-player", ok -> loggedIn[0] = ok);
        await(() -> loggedIn[0] != null);
    }

    /** Puts the space on the stand-in and fetches it, logged in. */
    private void fetch(JsonObject space) throws Exception {
        // Tests that never call login get a user here, since fetching is done logged in.
        if (LiveOpsUser.getInstance() == null) login();
        LiveOpsServer.putPopupSpace(APP_KEY, space);
        Boolean[] fetched = {null};
        // Registering the popup listener triggers the fetch; its callback is awaited and must
        // report true.
        LiveOpsUser.setPopupListener(app, ok -> fetched[0] = ok);
        await(() -> fetched[0] != null);
        assertTrue(fetched[0]);
        // The callback can arrive before the spaces are stored, so the test also waits until
        // preferences list at least one space.
        await(() -> !LiveOpsPreferences.getInstance().getPopupSpaces(app).isEmpty());
    }

    private static JsonObject space(String key, JsonObject... campaigns) {
        JsonObject space = new JsonObject();
        space.addProperty("popupSpaceKey", key);
        // Every space built here has placementType 1 and keeps its campaigns in the order given,
        // independent of their order field.
        space.addProperty("placementType", 1);
        JsonArray list = new JsonArray();
        for (JsonObject campaign : campaigns) list.add(campaign);
        space.add("campaigns", list);
        return space;
    }

    /** A web campaign shown now, every day, to everyone. */
    private static JsonObject campaign(String id, int order, String... fields) {
        JsonObject campaign = new JsonObject();
        campaign.addProperty("_id", id);
        // ck is derived from the order, so the campaign with order 1 has ck 1001, which the
        // referral link and click assertions expect.
        campaign.addProperty("ck", 1000 + order);
        campaign.addProperty("order", order);
        campaign.addProperty("status", 0);
        campaign.addProperty("noticeViewType", 1);
        campaign.addProperty("webPageUrl", page(id));
        campaign.addProperty("noticeLinkType", 0);
        // The period runs from 2000 to 2999, which covers the current time unless a field pair
        // overrides it.
        campaign.addProperty("noticePeriodStart", "2000-01-01 00:00:00");
        campaign.addProperty("noticePeriodEnd", "2999-12-31 23:59:59");
        // Fields come as name/value pairs, and each value is parsed as JSON, so a string needs
        // inner quotes; JsonObject.add replaces an existing key, so "noticePeriodEnd" given here
        // overrides the default set above.
        for (int i = 0; i < fields.length; i += 2) {
            campaign.add(fields[i], JsonParser.parseString(fields[i + 1]));
        }
        return campaign;
    }

    /**
     * The same URL is the campaign's webPageUrl, so shownPage can be compared with it directly.
     */
    private static String page(String id) {
        return StubServer.BASE + "/pages/" + id;
    }

    /**
     * Formats the current time shifted by addHours in GMT+9; at 10:00:00 there, kst("HH:mm:ss", 1)
     * gives "11:00:00".
     */
    private static String kst(String pattern, int addHours) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT+9"));
        return format.format(System.currentTimeMillis() + addHours * 3600000L);
    }

    private void show(String spaceKey) {
        PopupManager.showSpacePopup(activity, spaceKey, results::add);
        // Draining the main looper runs the UI work that was posted, so the popup is on screen
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page of the web popup on screen, or null when none is shown. */
    private String shownPage() {
        LiveOpsPopup popup = PopupManager.currentPopup;
        // The web view is read from a static field of LivePopupView, so it reflects the last page
        // loaded by any popup.
        return popup == null || !popup.isShowing() ? null : shadowOf(LivePopupView.webView).getLastLoadedUrl();
    }

    private LivePopupView view() {
        return PopupManager.currentPopup.popupView;
    }

    private void close() {
        // Clicking close and draining the looper lets the space's next campaign, if any, appear
        // before the caller asserts.
        view().closeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The history row of the campaign once its last write has landed. */
    private ItemDetail history(String spaceKey, String id, java.util.function.Predicate<ItemDetail> landed) throws Exception {
        ItemDetail[] row = {null};
        // History writes happen off the test thread, so this polls until the row exists and the
        // caller's predicate holds; row -> true just waits for the first write.
        await(() -> (row[0] = PopupHistoryDao.getInstance(app).getPopupHistory(spaceKey, id)) != null && landed.test(row[0]));
        return row[0];
    }

    @Test
    public void theSpacesCampaignsShowInOrderOnlyWhereTheirRulesAllow() throws Exception {
        // Calendar numbers Sunday 1 to Saturday 7, and % 7 turns Saturday into 0; for example,
        // Tuesday gives 3. The test expects this campaign not to show today.
        int tomorrow = Calendar.getInstance(TimeZone.getTimeZone("GMT+9")).get(Calendar.DAY_OF_WEEK) % 7;
        login();
        // Only first, second and test are expected to show, in ascending order 1, 2, 3; every
        // campaign with order 0 is one that the rules filter out.
        fetch(space("main",
                // a test campaign out of its period, for this device only; then one for nobody here
                campaign("test", 3, "puids", "[\"" + LiveOpsPreferences.getInstance().getAdid(app) + "\"]",
                        "noticePeriodEnd", "\"2001-01-01 00:00:00\""),
                campaign("ended", 0, "noticePeriodEnd", "\"2001-01-01 00:00:00\""),
                campaign("other-device", 0, "puids", "[\"someone-else\"]"),
                campaign("second", 2, "noticeDay", "[0,1,2,3,4,5,6]"),
                campaign("first", 1, "where", "{\"$or\":[{\"userId\":\"another-player\"},{\"userId\":\"popup-player\"}]}"),
                // this player has no level: an $or element holds only with all its keys, $gte needs a value
                campaign("or-level", 0, "where", "{\"$or\":[{\"userId\":\"popup-player\",\"level\":5}]}"),
                campaign("high-level", 0, "where", "{\"level\":{\"$gte\":10}}"),
                campaign("later-today", 0, "noticeTimeStart", "\"" + kst("HH:mm:ss", 1) + "\"",
                        "noticeTimeEnd", "\"" + kst("HH:mm:ss", 2) + "\""),
                campaign("tomorrow", 0, "noticeDay", "[" + tomorrow + "]"),
                campaign("other-player", 0, "where", "{\"userId\":\"another-player\"}")));
        List<String> events = new ArrayList<>();
        // The listener records each callback, so the exact sequence can be compared at the end.
        PopupManager.popupListener = new PopupActionListener() {
            public void onDismiss() { events.add("dismiss"); }
            public void onShow() { events.add("show"); }
            public void onPopupClicked() { events.add("click"); }
            public void onPopupClosed() { events.add("closed"); }
        };

        show("main");
        assertEquals(page("first"), shownPage());
        // Dismissing hides the popup without moving to the next campaign, so restorePopup brings
        // back the same page.
        PopupManager.dismissPopup();
        assertNull(shownPage());
        PopupManager.restorePopup();
        assertEquals(page("first"), shownPage());

        close();
        assertEquals(page("second"), shownPage());
        close();
        assertEquals(page("test"), shownPage());
        PopupManager.dismissPopup(); // the last popup of the space comes back too
        PopupManager.restorePopup();
        assertEquals(page("test"), shownPage());
        close();
        // Once the last campaign is closed, no popup remains on record.
        assertNull(PopupManager.currentPopup);
        // Closing a popup that has a successor gives dismiss, the next show, then closed; closing
        // the last gives dismiss then closed, and no click events occur because no link was
        // clicked.
        assertEquals(List.of("show", "dismiss", "show", "dismiss", "show", "closed", "dismiss", "show", "closed",
                "dismiss", "show", "dismiss", "closed"), events);
    }

    @Test
    public void anImagePopupShowsAndItsLinkOpensTheReferralLink() throws Exception {
        fetch(space("shop", campaign("sale", 1, "noticeViewType", "0",
                "img", "\"" + StubServer.BASE + "/adbrix/img/popup-sale.png\"",
                "noticeLinkType", "1", "linkUrl", "\"https://shop.example/sale\"", "buttonText", "\"바로가기\"")));
        show("shop");
        // The image loads asynchronously, so the test waits for a drawable before touching the
        // view.
        await(() -> view().imageView.getDrawable() != null);
        assertEquals("Go", view().actionButton.getText().toString()); // the default label, localized
        // Showing the popup writes a history row whose notice count is 1 after this single
        // impression.
        assertEquals(1, history("shop", "sale", row -> true).getNoticeCount());

        view().actionButton.performClick();
        // Advancing the looper by 500 ms lets the click's handling run before the started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // ck=1001 comes from the campaign's order 1; the message argument prints the actual URL if
        // the prefix differs.
        assertTrue(opened.getDataString(), opened.getDataString().startsWith(REFERRAL_LINK + "?ak=" + APP_KEY + "&ck=1001&"));

        // without a stored ad id the link is built once the ad id is found
        LiveOpsPreferences.getInstance().setAdid(app, "");
        view().actionButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The ad id lookup finishes asynchronously, so this polls for the started activity instead
        // of reading it right away.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith(REFERRAL_LINK + "?ak="));
    }

    @Test
    public void aDeepLinkClickIsTrackedAndTheDeepLinkHandedToTheListener() throws Exception {
        // noticeLinkType 2 carries a deepLink whose JSON value is itself a string holding JSON, so
        // it reaches the callback unescaped.
        fetch(space("event", campaign("reward", 1, "noticeViewType", "0",
                "img", "\"" + StubServer.BASE + "/adbrix/img/popup-reward.png\"",
                "noticeLinkType", "2", "deepLink", "\"{\\\"item\\\":\\\"sword\\\"}\"", "linkUrl", "\"https://game.example/reward\"")));
        show("event");
        // Waits until the impression row exists before clicking.
        history("event", "reward", row -> true);

        view().actionButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        await(() -> !results.isEmpty());
        assertEquals("{\"item\":\"sword\"}", results.get(0));
        // The conversion flag is written asynchronously, so the predicate waits until it reads 1.
        assertEquals(1, history("event", "reward", row -> row.getDoConversionTrue() == 1).getDoConversionTrue());
        // LiveOpsServer records the click request; its ck matches the campaign and doConversion is
        // sent as the string true.
        JsonObject click = LiveOpsServer.popupClicks(APP_KEY).get(0).getAsJsonObject();
        assertEquals("1001", click.get("ck").getAsString());
        assertEquals("true", click.get("doConversion").getAsString());
    }

    @Test
    public void stopForTodayAndTheCapKeepCampaignsAway() throws Exception {
        // The first campaign offers stop-for-today, and the second may show at most once through
        // noticeMax 1.
        fetch(space("daily", campaign("notice", 1, "stopTodayOption", "true"),
                campaign("once", 2, "noticeMax", "1")));
        show("daily");
        assertEquals(page("notice"), shownPage());
        history("daily", "notice", row -> true);
        // The box must be checked before closing, so that closing records the stop for today on
        // the notice row.
        view().stopTodayCheckBox.performClick();
        assertTrue(view().stopTodayCheckBox.isChecked());
        close();
        assertEquals(page("once"), shownPage());
        history("daily", "once", row -> true);
        close();
        // The notice row's showTodayOnly becomes 0 after the checked close, which the predicate
        // waits for.
        history("daily", "notice", row -> row.getShowTodayOnly() == 0);

        show("daily");
        // With the notice stopped for today and the other campaign at its cap, showing the space
        // again puts up nothing.
        assertNull(PopupManager.currentPopup);
    }

    @Test
    public void popupsAreFetchedAgainAfterACallWithoutAnAppKey() throws Exception {
        // The metadata bundle is mutable in Robolectric, so the app key can be blanked and
        // restored inside the test.
        android.os.Bundle metaData = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.putString("adbrix_app_key", "");
        // The call with no app key is made, and its callback adds a marker if it ever fires.
        LiveOpsUser.setPopupListener(app, ok -> results.add("unexpected"));
        metaData.putString("adbrix_app_key", APP_KEY);
        fetch(space("retry", campaign("back", 1)));
        // After the later fetch with the key restored succeeds, the first listener must not have
        // added its marker.
        assertFalse(results.contains("unexpected"));
    }
}
