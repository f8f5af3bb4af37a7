/*
 * Tests that TrackingDao stores each impression as a JSON object in the "promotion_impression_sp"
 * preferences, keyed by its created-at string. The stored object holds the space, campaign,
 * resource and conversion keys and a first-time flag.
 */
package com.igaworks.dao.tracking;

import static com.igaworks.liveops.core.LiveOpsBackend.forget;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.igaworks.liveops.dao.PromotionImpressionDao;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackingDaoTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** PromotionImpressionDao keeps the first preferences it opens; each test has a new app. */
    @Before
    public void forgetEarlierTestsPreferences() throws Exception {
        // forget sets each named static field to null by reflection, so the next use of
        // PromotionImpressionDao opens this test's preferences afresh.
        forget(PromotionImpressionDao.class, "prefs");
        forget(PromotionImpressionDao.class, "editor");
    }

    /**
     * Polls for the created-at key for up to five seconds. If the key never appears it falls back
     * to "{}", and the later getString or getInt then throws JSONException.
     */
    private JSONObject stored(String createdAt) throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("promotion_impression_sp", 0);
        long deadline = System.currentTimeMillis() + 5000;
        while (!prefs.contains(createdAt) && System.currentTimeMillis() < deadline) Thread.sleep(10);
        return new JSONObject(prefs.getString(createdAt, "{}"));
    }

    @Test
    public void popupAndPromotionImpressionsAreRecorded() throws Exception {
        TrackingDao dao = TrackingDao.getInstance(app);

        dao.addImpression(app, 0, 0, "space-1", "2024-05-01 10:00:00", "77", true);
        JSONObject popup = stored("2024-05-01 10:00:00");
        assertEquals("space-1", popup.getString("space_key"));
        assertEquals(77, popup.getInt("conversion_key"));
        assertTrue(popup.getBoolean("isFirstTime"));

        // A null conversion key is stored as -1 and a null first-time flag as false.
        dao.addImpression(app, 5, 9, "promotion", "2024-05-01 10:00:01", null, null);
        JSONObject promotion = stored("2024-05-01 10:00:01");
        assertEquals(5, promotion.getInt("campaign_key"));
        assertEquals(9, promotion.getInt("resource_key"));
        assertEquals(-1, promotion.getInt("conversion_key"));
        assertFalse(promotion.getBoolean("isFirstTime"));
    }
}
