/*
 * Polls a condition for up to 10000 ms, idling Robolectric's main looper before each check so that
 * posted main-thread work runs, and sleeping 10 ms between tries. A timeout fails an assertion,
 * and an interrupt becomes an AssertionError.
 */
package com.lorneren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until the SDK's pool thread and the stand-in server have answered. */
public final class Waits {

    private Waits() {
    }

    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
