/*
 * Robolectric tests of the promotion card views against a stub server. Before each test the core
 * singleton is cleared and a schedule is requested and awaited. Its promotions are indexed by
 * campaign key in ids, in served order, and in models. The tests hand these to SharedPlaceDialog
 * or FullscreenPlaceDialog, with a callback that records dismiss, reset and showPlace calls as
 * strings. Some tests post participation and step records to the stub server first, or replace a
 * display field by reflection. Results are read from views, recorded calls, started intents and
 * shared preferences. Two further tests check the card drawables' paints and the crash handler's
 * hand-over.
 */
package com.igaworks.adbrix.cpe.common;

import static com.igaworks.liveops.core.LiveOpsBackend.await;
import static com.igaworks.liveops.core.LiveOpsBackend.down;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.igaworks.adbrix.cpe.dialog.PlaceDetailsView;
import com.igaworks.adbrix.model.Campaign;
import com.igaworks.adbrix.model.Promotion;
import com.igaworks.adbrix.model.PromotionDisplay;
import com.igaworks.adbrix.model.PromotionTexts;
import com.igaworks.adbrix.model.StepRewardModel;
import com.igaworks.adbrix.model.SyncResponse;
import com.igaworks.adbrix.setup.AdBrixCore;
import com.igaworks.adbrix.util.CrashReportHandler;
import com.igaworks.tracking.ModuleDetector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PromotionViewsTest {

    private Activity activity;
    private Campaign campaign;
    /**
     * Campaign keys in the order the schedule served them, passed to the dialogs as their
     * promotion list.
     */
    private final List<Integer> ids = new ArrayList<>();
    /**
     * Promotion models by campaign key. The dialogs receive this same map, so changes made through
     * it reach them.
     */
    private final SparseArray<Promotion> models = new SparseArray<>();
    /**
     * Callback invocations in the order they happen, for example "place 1 -1".
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Main-looper handler passed to the dialogs for their UI posts.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A random user per test, so stub-server records posted for one test never match another's.
     */
    private final String user = "player-" + UUID.randomUUID();

    private final DialogCallback callback = new DialogCallback() {
        public void onDismiss() { calls.add("dismiss"); }
        public void onReset() { calls.add("reset"); }
        public void showPlace(int placeId, int initialPage) { calls.add("place " + placeId + " " + initialPage); }
    };

    /** The host's part: the served schedule's promotions, by campaign key, for a signed-in user. */
    @Before
    public void loadServedSchedule() throws Exception {
        StubServer.start();
        // Clearing the static instance makes getInstance build a new core that requests its own
        // schedule.
        AdBrixCore.instance = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        final SyncResponse[] served = new SyncResponse[1];
        // The response is stored through a one-element array, because the lambda cannot assign a
        // local.
        AdBrixCore.getInstance(activity).requestSchedule(response -> served[0] = response);
        // await polls until the schedule arrives; the setup below needs its campaign and
        // promotions.
        await(() -> served[0] != null);
        campaign = served[0].getCampaign();
        for (Promotion promotion : served[0].getPromotions()) {
            int key = promotion.getDisplay().getCampaignInfo().getKey();
            ids.add(key);
            models.put(key, promotion);
        }
        // Sets the user id that the posts and landing URLs below rely on.
        ModuleDetector.getInstance().getInstance(activity).setUserId(user);
    }

    private SharedPlaceDialog showShared(boolean compact) {
        // Builds a shared card with promotion 101 selected and makes its root the activity's
        // content, so its views are attached and laid out.
        SharedPlaceDialog card = SharedPlaceDialog.getInstance(activity, activity, campaign, ids, models, compact, 101, -1, "promo", callback, handler, true, true);
        activity.setContentView(card.getRootView());
        return card;
    }

    /**
     * Seeds stub-server state with a form post and fails the test unless the server answers 200.
     */
    private static void post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(StubServer.BASE + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }

    /** The schedule as a server may send it: a display field of a served promotion replaced. */
    private void setDisplay(int id, String field, Object value) throws Exception {
        // Writes the private field straight onto the served model object, which the dialogs read
        // through models.
        Field f = PromotionDisplay.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(models.get(id).getDisplay(), value);
    }

    /** The paints that a drawable made on a shape draws that shape with, in order. */
    private static List<Paint> paintsDrawnBy(Function<Shape, ShapeDrawable> make) {
        List<Paint> paints = new ArrayList<>();
        ShapeDrawable drawable = make.apply(new RectShape() {
            @Override
            public void draw(Canvas canvas, Paint paint) { paints.add(paint); }
        });
        drawable.getPaint().setAlpha(255); // a new Paint is opaque on a device, not under Robolectric's legacy graphics
        drawable.setBounds(0, 0, 20, 20);
        // Drawing into a real 20×20 bitmap canvas makes the drawable call the shape's draw.
        drawable.draw(new Canvas(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        return paints;
    }

    private static ImageView thumbnail(PromotionBaseView card, int id) {
        // Finds the image view inside the thumbnail layout of promotion id.
        return (ImageView) card.thumbnailLayouts.get(id).findViewById(PromotionBaseView.THUMBNAIL_IMAGE_ID);
    }

    @Test
    public void sharedCardShowsTheServedPromotionWithImagesAndCloses() throws Exception {
        SharedPlaceDialog card = showShared(true);
        // Waits for every image to load and for the showPlace callback, so the card has finished
        // building before the close.
        await(() -> card.closeButton.getDrawable() != null && card.buttonImage.getDrawable() != null
                && thumbnail(card, 102).getDrawable() != null && calls.contains("place 1 -1"));

        assertEquals("Tower Quest", card.titleText.getText().toString());
        card.closeButton.performClick();
        assertTrue(calls.contains("dismiss"));
    }

    @Test
    public void fullscreenCardPagesThroughTheSlidesFromTheGivenPage() throws Exception {
        // Clearing again forces a fresh schedule, whose campaign info is checked to hold 3
        // promotions.
        AdBrixCore.instance = null;
        assertEquals(3, AdBrixCore.getInstance(activity).getCampaignInfo().getPromotions().size());
        // The fullscreen card is opened on initial page 1 of promotion 101.
        FullscreenPlaceDialog card = new FullscreenPlaceDialog(activity, activity, campaign, ids, models, false, 101, 1, "promo", callback, handler, true);
        activity.setContentView(card.getRootView());
        await(() -> card.headerFrame != null && card.headerFrame.getChildCount() > 0);

        ViewPager pager = ((PlaceDetailsView) card.headerFrame.getChildAt(0)).mPager;
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        // After moving to page 2 the pager holds two page views, and both images must load before
        // the position is checked.
        await(() -> pager.getChildCount() == 2 && ((ImageView) pager.getChildAt(0)).getDrawable() != null
                && ((ImageView) pager.getChildAt(1)).getDrawable() != null);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void switchingPromotionsRecordsOneImpressionEach() throws Exception {
        SharedPlaceDialog card = showShared(false);
        // Clicking 102, 101 and then 102 again leaves 102 selected, yet each promotion is counted
        // once.
        for (int id : new int[] {102, 101, 102}) {
            card.thumbnailLayouts.get(id).performClick();
        }

        assertEquals(102, card.getSelectedPromotionId());
        // The selected thumbnail has no colour filter, while an unselected one is filtered.
        assertNull(thumbnail(card, 102).getColorFilter());
        assertNotNull(thumbnail(card, 101).getColorFilter());
        // Impression counts are stored as strings under "1/<key>/session_count".
        SharedPreferences counts = activity.getSharedPreferences("impression_session_count_1", 0);
        assertEquals("1", counts.getString("1/101/session_count", null));
        assertEquals("1", counts.getString("1/102/session_count", null));
        // 103 was never selected, so it has no count.
        assertFalse(counts.contains("1/103/session_count"));
    }

    @Test
    public void participationMarksTheDoneStepsAndShowsTheFailMessages() throws Exception {
        // Marks step 1 of promotion 101 as done, and promotion 102 as taken part in from another
        // app key.
        post("/adbrix/step", "usn=" + user + "&campaign_key=101&step=1");
        post("/adbrix/participation", "usn=" + user + "&campaign_key=102&appkey=another-app");
        SharedPlaceDialog card = showShared(false);
        List<StepRewardModel> steps = models.get(101).getDisplay().getSteps();
        // The card writes completion into the served step models, so 101's list shows step 0
        // complete and step 1 not.
        await(() -> steps.get(0).isComplete());
        assertFalse(steps.get(1).isComplete());
        assertEquals(View.VISIBLE, card.stepContainer.getVisibility());

        PromotionTexts texts = campaign.getTexts();
        card.thumbnailLayouts.get(102).performClick();
        // Selecting 102 shows the in-use text, and selecting 103 shows the unavailable text.
        await(() -> texts.getInUseMessage().equals(card.messageText.getText().toString()));
        card.thumbnailLayouts.get(103).performClick();
        await(() -> texts.getUnavailableMessage().equals(card.messageText.getText().toString()));
        // Steps are shown for 101 only, so the step container is hidden for 103.
        assertEquals(View.GONE, card.stepContainer.getVisibility());
    }

    @Test
    public void anAnswerIsShownForThePromotionItWasAskedFor() throws Exception {
        post("/adbrix/step", "usn=" + user + "&campaign_key=101&step=1");
        SharedPlaceDialog card = showShared(false);
        card.thumbnailLayouts.get(103).performClick(); // before 101's answer is back
        await(() -> campaign.getTexts().getUnavailableMessage().equals(card.messageText.getText().toString()));
        // The button of an unavailable promotion starts no activity.
        card.buttonImage.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // 101's answer still applies once 101 is selected again: its steps show and step 0 is
        // complete.
        card.thumbnailLayouts.get(101).performClick();
        await(() -> card.stepContainer.getVisibility() == View.VISIBLE);
        assertTrue(models.get(101).getDisplay().getSteps().get(0).isComplete());
    }

    @Test
    public void withTheServerUnreachableTheSpinnerGivesWayToTheRetryMessage() throws Exception {
        // Makes the /adbrix path unreachable for the server set in the app's meta-data, before the
        // card asks it anything.
        down(activity.getApplication(), AdBrixCore.SERVER_META_DATA, "/adbrix");
        SharedPlaceDialog card = showShared(false);
        // The card drops the spinner by setting progressContainer to null, then shows the retry
        // text.
        await(() -> card.progressContainer == null);
        assertEquals(campaign.getTexts().getRetryMessage(), card.messageText.getText().toString());
    }

    @Test
    public void theButtonOpensTheLandingPageOrLaunchesTheInstalledApp() throws Exception {
        SharedPlaceDialog card = SharedPlaceDialog.getInstance(activity, activity, campaign, ids, models, false, 102, -1, "promo", callback, handler, true, true);
        activity.setContentView(card.getRootView());
        // Waits for the participation answer, then idles the main looper so its UI posts have run
        // before the click.
        await(() -> card.participation != null);
        shadowOf(Looper.getMainLooper()).idle();

        card.buttonImage.performClick();
        Intent landing = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        // The landing URL carries the user, an empty agreement key, the source app key and the
        // campaign key.
        assertEquals(StubServer.BASE + "/adbrix/landing/102?usn=" + user + "&agreement_key=&src_appkey=local-adbrix-key&r_key=102", landing.getDataString());
        // Opening the landing page also fires the reset callback.
        assertTrue(calls.contains("reset"));

        // Registering a launcher activity for com.example.farm makes the next click launch that
        // app instead of the landing page.
        ComponentName game = new ComponentName("com.example.farm", "com.example.farm.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(game, launcher);
        card.buttonImage.performClick();
        assertEquals(game, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void aPromotionWithoutStepsGetsItsButtonWhichOpensTheLandingPage() throws Exception {
        // With steps set to null, the button still appears and opens 101's landing page.
        setDisplay(101, "steps", null);
        SharedPlaceDialog card = SharedPlaceDialog.getInstance(activity, activity, campaign, ids, models, true, 101, -1, "promo", callback, handler, true, false);
        activity.setContentView(card.getRootView());

        card.buttonImage.performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith(StubServer.BASE + "/adbrix/landing/101?"));
    }

    @Test
    public void aWebViewLandingPageFollowsWebLinksAndHandsOtherLinksToTheSystem() throws Exception {
        // Makes 102 open its landing page inside the card's WebView.
        setDisplay(102, "webViewLanding", true);
        SharedPlaceDialog card = SharedPlaceDialog.getInstance(activity, activity, campaign, ids, models, false, 102, -1, "promo", callback, handler, true, true);
        activity.setContentView(card.getRootView());
        await(() -> card.participation != null);
        shadowOf(Looper.getMainLooper()).idle();
        card.buttonImage.performClick();
        WebViewClient client = shadowOf(card.webView).getWebViewClient();

        // A link on the landing site returns false, so the WebView loads it itself and no intent
        // is started.
        assertFalse(client.shouldOverrideUrlLoading(card.webView, StubServer.BASE + "/adbrix/landing/102/store"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A market link returns true and is handed to the system as a view intent.
        assertTrue(client.shouldOverrideUrlLoading(card.webView, "market://details?id=com.example.farm"));
        assertEquals("market://details?id=com.example.farm", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theCardDrawablesPaintTheirBorderAndFill() {
        // A stroked drawable draws twice, fill first and then a red 4-pixel stroke without a
        // colour filter.
        List<Paint> bordered = paintsDrawnBy(shape -> new StrokedShapeDrawable(shape, Color.WHITE, Color.RED, 4));
        assertEquals(2, bordered.size());
        assertEquals(Paint.Style.FILL, bordered.get(0).getStyle());
        Paint border = bordered.get(1);
        assertEquals(Paint.Style.STROKE, border.getStyle());
        assertEquals(Color.RED, border.getColor());
        assertEquals(4, border.getStrokeWidth(), 0);
        assertNull(border.getColorFilter());
        // The extra true argument gives the stroke paint a colour filter.
        assertNotNull(paintsDrawnBy(shape -> new StrokedShapeDrawable(shape, Color.WHITE, Color.RED, 4, true)).get(1).getColorFilter());

        // A tiled drawable built with 0 fills with plain white and no shader.
        List<Paint> untiled = paintsDrawnBy(shape -> new TiledShapeDrawable(shape, Color.WHITE, Color.BLACK, 0));
        assertEquals(Color.WHITE, untiled.get(0).getColor());
        assertNull(untiled.get(0).getShader());
    }

    @Test
    public void anUncaughtCrashIsLoggedAndHandedOnToThePreviousHandler() throws Exception {
        // Saves the runner's handler so it can be restored in finally.
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // The recording handler is installed before CrashReportHandler is built, so it is the
        // previous handler the crash must be handed to.
        Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> handedOn.add(crash));
        RuntimeException crash = new RuntimeException("crash");
        try {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler());
            Thread crashing = new Thread(() -> { throw crash; });
            crashing.start();
            crashing.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(installed);
        }
        // The same throwable is handed on exactly once.
        assertEquals(List.of(crash), handedOn);
    }
}
