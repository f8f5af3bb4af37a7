/*
 * Checks isNewEvent across successive SessionTrackingIntegration instances. An event equal to the
 * one just before it is not new, so the result depends on state kept between constructions.
 */
package com.igaworks.tracking;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionTrackingIntegrationTest {

    @Test
    public void aRepeatedSessionOrInstallIsNotNew() {
        assertTrue(new SessionTrackingIntegration(0, 0).isNewEvent());
        assertTrue(new SessionTrackingIntegration(1, 0).isNewEvent());
        assertFalse(new SessionTrackingIntegration(1, 0).isNewEvent());
        assertTrue(new SessionTrackingIntegration(0, 1).isNewEvent());
        assertFalse(new SessionTrackingIntegration(0, 1).isNewEvent());
        // both flags at once is invalid and counts as no flag
        assertTrue(new SessionTrackingIntegration(1, 1).isNewEvent());
        // (0, 1) counts as new here even though it was the last flagged event. The invalid (1, 1)
        // pair therefore also clears the remembered event.
        assertTrue(new SessionTrackingIntegration(0, 1).isNewEvent());
    }
}
