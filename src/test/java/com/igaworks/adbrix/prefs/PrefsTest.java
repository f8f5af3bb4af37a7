/*
 * Tests three preference-backed stores under Robolectric: link clicks looked up by id, a set of
 * viral campaign ids, and a schedule store. The schedule store keeps raw JSON text and parses it
 * into a ResponseEnvelope only when it is loaded. Every call takes the test application as its
 * context.
 */
package com.igaworks.adbrix.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.igaworks.adbrix.model.ResponseEnvelope;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrefsTest {

    /**
     * The same Robolectric application serves as the context for every save and every read, so a
     * read sees what an earlier call in the same test wrote.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void linkClicksAndViralCampaignsAreStoredAndReadBack() {
        LinkClickPrefs clicks = LinkClickPrefs.getInstance();
        // An id that was never saved reads back as -1, and after saveClick the same lookup returns
        // the id itself, 42.
        assertEquals(-1, clicks.getClick(app, 42));
        clicks.saveClick(app, 42);
        assertEquals(42, clicks.getClick(app, 42));

        ViralCpiPrefs viral = ViralCpiPrefs.getInstance();
        viral.saveViralCpi(app, 7);
        assertTrue(viral.hasViralCpi(app, 7));
        viral.removeViralCpi(app, 7);
        assertFalse(viral.hasViralCpi(app, 7));
    }

    @Test
    public void theSavedScheduleIsReadBackThroughTheParser() {
        SchedulePrefs schedules = SchedulePrefs.getInstance();
        // The campaign settings carry an explicit JSON null for closeButtonUrl, and the test
        // expects loadSchedule to turn it into a Java null rather than a string.
        schedules.saveSchedule(app, "{\"source\":\"server\",\"response\":{\"campaign\":{\"appName\":\"Quest\","
                + "\"settings\":{\"closeButtonUrl\":null}},\"promotions\":[{\"viewCount\":3,\"title\":\"com.example.quest\"}]}}");
        ResponseEnvelope schedule = schedules.loadSchedule(app);
        assertEquals("server", schedule.getSource());
        assertEquals("Quest", schedule.getResponse().getCampaign().getAppName());
        assertNull(schedule.getResponse().getCampaign().getSettings().getCloseButtonUrl());
        assertEquals("com.example.quest", schedule.getResponse().getPromotions().get(0).getTitle());

        // Saving text that is not JSON replaces the earlier schedule, so the next load returns
        // null rather than throwing or returning the earlier envelope.
        schedules.saveSchedule(app, "{not json");
        assertNull(schedules.loadSchedule(app));
    }
}
