/*
 * Tests three stores. CrashStorage keeps at most three crashes between drains, and
 * LocalDemographicStore ignores empty values when it builds its JSON. NotAvailableCampaignStore
 * records an unavailable campaign id, which the test polls for.
 */
package com.igaworks.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoresTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void atMostThreeCrashesAreKeptEachCycle() {
        // Four crashes are written under distinct keys, and only the first three are kept.
        for (int i = 1; i <= 4; i++) CrashStorage.updateCrash(app, "crash-" + i, "trace " + i);
        assertEquals(new HashSet<>(Arrays.asList("trace 1", "trace 2", "trace 3")),
                new HashSet<>(CrashStorage.drainCrashes(app)));
        // Draining clears the stored crashes, so the second drain is empty.
        assertTrue(CrashStorage.drainCrashes(app).isEmpty());

        // The three-crash cap counts from the last drain, so a crash written after draining is
        // kept again.
        CrashStorage.updateCrash(app, "crash-5", "trace 5");
        assertEquals(Arrays.asList("trace 5"), CrashStorage.drainCrashes(app));
    }

    @Test
    public void demographicValuesThatAreEmptyAreDropped() throws Exception {
        LocalDemographicStore store = LocalDemographicStore.getInstance(app);
        store.putValue("gender", "f");
        // The empty value does not overwrite gender, so the earlier "f" stays.
        store.putValue("gender", "");
        // A null value stores nothing, so toJson leaves out the age key entirely.
        store.putValue("age", null);

        JSONObject json = store.toJson(app);
        assertEquals("f", json.getString("gender"));
        assertFalse(json.has("age"));
    }

    @Test
    public void unavailableCampaignsAreReadBack() throws Exception {
        NotAvailableCampaignStore store = NotAvailableCampaignStore.getInstance();
        store.markCampaignUnavailable(app, 31);
        // Marking the same id twice must not fail.
        store.markCampaignUnavailable(app, 31);
        long deadline = System.currentTimeMillis() + 5000;
        while (!store.getAllCampaignIds(app).contains(31) && System.currentTimeMillis() < deadline) Thread.sleep(10);
        assertTrue(store.getAllCampaignIds(app).contains(31));
    }
}
