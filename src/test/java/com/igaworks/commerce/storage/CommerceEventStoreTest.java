/*
 * Tests that CommerceEventStore keeps serialized events until they are drained, and that a drain
 * empties the store.
 */
package com.igaworks.commerce.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Pair;

import com.igaworks.commerce.model.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommerceEventStoreTest {

    @Test
    public void savedEventsAreDrainedOnce() {
        Application app = RuntimeEnvironment.getApplication();
        String purchase = new Event("purchase", Collections.singletonList(new Pair<String, Object>("productId", "p-1")), 1L).toString();
        // An Event built with a null value list still serializes and can be stored.
        String refund = new Event("refund", null, 2L).toString();

        CommerceEventStore.saveEvent(app, purchase);
        // purchase is saved twice, first alone and then inside the batch with refund.
        CommerceEventStore.saveEvents(app, Arrays.asList(refund, purchase));

        List<String> drained = CommerceEventStore.drainEvents(app);
        // The test compares sets, which ignores both order and duplicates, so it accepts the
        // twice-saved purchase coming back once or twice.
        assertEquals(new HashSet<>(Arrays.asList(purchase, refund)), new HashSet<>(drained));
        // The first drain removed everything, so a second drain returns an empty list.
        assertTrue(CommerceEventStore.drainEvents(app).isEmpty());
    }
}
