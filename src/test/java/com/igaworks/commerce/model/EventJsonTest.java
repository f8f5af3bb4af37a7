/*
 * Tests that Event and EventLog survive a round trip through the JSON text that toString writes.
 * The string constructor restores the name or event type, the mtime and the value pairs, and
 * serializing the result again gives identical text.
 */
package com.igaworks.commerce.model;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventJsonTest {

    @Test
    public void eventsAndEventLogsComeBackFromTheirJsonUnchanged() {
        // One value is a String and the other an Integer, so the round trip covers both value
        // types.
        List<Pair<String, Object>> value = Arrays.asList(new Pair<String, Object>("productId", "p-1"),
                new Pair<String, Object>("quantity", 2));

        Event event = new Event("purchase", value, 1700000000123L);
        Event eventBack = new Event(event.toString());
        assertEquals("purchase", eventBack.getName());
        assertEquals(1700000000123L, eventBack.getMtime());
        // Equal text means that parsing kept every field toString writes, including the order of
        // the pairs.
        assertEquals(event.toString(), eventBack.toString());

        EventLog log = new EventLog("purchase", value, 1700000000456L);
        EventLog logBack = new EventLog(log.toString());
        assertEquals("purchase", logBack.getEventType());
        // The restored log still holds both pairs.
        assertEquals(2, logBack.getValue().size());
        assertEquals(log.toString(), logBack.toString());
    }
}
