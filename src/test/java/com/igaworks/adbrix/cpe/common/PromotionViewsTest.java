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
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.igaworks.adbrix.cpe.dialog.PlaceDetailsView;
import com.igaworks.adbrix.model.Campaign;
import com.igaworks.adbrix.model.Promotion;
import com.igaworks.adbrix.model.PromotionTexts;
import com.igaworks.adbrix.model.StepRewardModel;
import com.igaworks.adbrix.model.SyncResponse;
import com.igaworks.adbrix.setup.AdBrixCore;
import com.igaworks.tracking.ModuleDetector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PromotionViewsTest {

    private Activity activity;
    private Campaign campaign;
    private final List<Integer> ids = new ArrayList<>();
    private final SparseArray<Promotion> models = new SparseArray<>();
    private final List<String> calls = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String user = "player-" + UUID.randomUUID();

    private final DialogCallback callback = new DialogCallback() {
        public void onDismiss() { calls.add("dismiss"); }
        public void onReset() { calls.add("reset"); }
        public void showPlace(int campaignKey, int promotionKey) { calls.add("place " + campaignKey + " " + promotionKey); }
    };

    /** The host's part: the served schedule's promotions, by campaign key, for a signed-in user. */
    @Before
    public void loadServedSchedule() throws Exception {
        StubServer.start();
        AdBrixCore.instance = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        final SyncResponse[] served = new SyncResponse[1];
        AdBrixCore.getInstance(activity).requestSchedule(response -> served[0] = response);
        await(() -> served[0] != null);
        campaign = served[0].getCampaign();
        for (Promotion promotion : served[0].getPromotions()) {
            int key = promotion.getDisplay().getCampaignInfo().getKey();
            ids.add(key);
            models.put(key, promotion);
        }
        ModuleDetector.getInstance().getInstance(activity).setUserId(user);
    }

    private SharedPlaceDialog showShared(boolean compact) {
        SharedPlaceDialog card = SharedPlaceDialog.getInstance(activity, activity, campaign, ids, models, compact, 101, -1, "promo", callback, handler, true, true);
        activity.setContentView(card.getRootView());
        return card;
    }

    private static void post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(StubServer.BASE + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }

    private static ImageView thumbnail(PromotionBaseView card, int id) {
        return (ImageView) card.thumbnailLayouts.get(id).findViewById(PromotionBaseView.THUMBNAIL_IMAGE_ID);
    }

    @Test
    public void sharedCardShowsTheServedPromotionWithImagesAndCloses() throws Exception {
        SharedPlaceDialog card = showShared(true);
        await(() -> card.closeButton.getDrawable() != null && card.buttonImage.getDrawable() != null
                && thumbnail(card, 102).getDrawable() != null && calls.contains("place 1 -1"));

        assertEquals("Tower Quest", card.titleText.getText().toString());
        card.closeButton.performClick();
        assertTrue(calls.contains("dismiss"));
    }

    @Test
    public void fullscreenCardPagesThroughTheSlidesFromTheGivenPage() throws Exception {
        AdBrixCore.instance = null;
        assertEquals(3, AdBrixCore.getInstance(activity).getCampaignInfo().getPromotions().size());
        FullscreenPlaceDialog card = new FullscreenPlaceDialog(activity, activity, campaign, ids, models, false, 101, 1, "promo", callback, handler, true);
        activity.setContentView(card.getRootView());
        await(() -> card.headerFrame != null && card.headerFrame.getChildCount() > 0);

        ViewPager pager = ((PlaceDetailsView) card.headerFrame.getChildAt(0)).mPager;
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        await(() -> pager.getChildCount() == 2 && ((ImageView) pager.getChildAt(0)).getDrawable() != null
                && ((ImageView) pager.getChildAt(1)).getDrawable() != null);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void switchingPromotionsRecordsOneImpressionEach() throws Exception {
        SharedPlaceDialog card = showShared(false);
        for (int id : new int[] {102, 101, 102}) {
            card.thumbnailLayouts.get(id).performClick();
        }

        assertEquals(102, card.getSelectedPromotionId());
        assertNull(thumbnail(card, 102).getColorFilter());
        assertNotNull(thumbnail(card, 101).getColorFilter());
        SharedPreferences counts = activity.getSharedPreferences("impression_session_count_1", 0);
        assertEquals("1", counts.getString("1/101/session_count", null));
        assertEquals("1", counts.getString("1/102/session_count", null));
        assertFalse(counts.contains("1/103/session_count"));
    }

    @Test
    public void participationMarksTheDoneStepsAndShowsTheFailMessages() throws Exception {
        post("/adbrix/step", "usn=" + user + "&campaign_key=101&step=1");
        post("/adbrix/participation", "usn=" + user + "&campaign_key=102&appkey=another-app");
        SharedPlaceDialog card = showShared(false);
        List<StepRewardModel> steps = models.get(101).getDisplay().getSteps();
        await(() -> steps.get(0).isComplete());
        assertFalse(steps.get(1).isComplete());
        assertEquals(View.VISIBLE, card.stepContainer.getVisibility());

        PromotionTexts texts = campaign.getTexts();
        card.thumbnailLayouts.get(102).performClick();
        await(() -> texts.getInUseMessage().equals(card.messageText.getText().toString()));
        card.thumbnailLayouts.get(103).performClick();
        await(() -> texts.getUnavailableMessage().equals(card.messageText.getText().toString()));
        assertEquals(View.GONE, card.stepContainer.getVisibility());
    }

    @Test
    public void anAnswerIsShownForThePromotionItWasAskedFor() throws Exception {
        post("/adbrix/step", "usn=" + user + "&campaign_key=101&step=1");
        SharedPlaceDialog card = showShared(false);
        card.thumbnailLayouts.get(103).performClick(); // before 101's answer is back
        await(() -> campaign.getTexts().getUnavailableMessage().equals(card.messageText.getText().toString()));
        card.buttonImage.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        card.thumbnailLayouts.get(101).performClick();
        await(() -> card.stepContainer.getVisibility() == View.VISIBLE);
        assertTrue(models.get(101).getDisplay().getSteps().get(0).isComplete());
    }

    @Test
    public void withTheServerUnreachableTheSpinnerGivesWayToTheRetryMessage() throws Exception {
        down(activity.getApplication(), AdBrixCore.SERVER_META_DATA, "/adbrix");
        SharedPlaceDialog card = showShared(false);
        await(() -> card.progressContainer == null);
        assertEquals(campaign.getTexts().getRetryMessage(), card.messageText.getText().toString());
    }

    @Test
    public void theButtonOpensTheLandingPageOrLaunchesTheInstalledApp() throws Exception {
        SharedPlaceDialog card = SharedPlaceDialog.getInstance(activity, activity, campaign, ids, models, false, 102, -1, "promo", callback, handler, true, true);
        activity.setContentView(card.getRootView());
        await(() -> card.app != null);
        shadowOf(Looper.getMainLooper()).idle();

        card.buttonImage.performClick();
        Intent landing = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertEquals(StubServer.BASE + "/adbrix/landing/102?usn=" + user + "&agreement_key=&src_appkey=local-adbrix-key&r_key=102", landing.getDataString());
        assertTrue(calls.contains("reset"));

        ComponentName game = new ComponentName("com.example.farm", "com.example.farm.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(game, launcher);
        card.buttonImage.performClick();
        assertEquals(game, shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
