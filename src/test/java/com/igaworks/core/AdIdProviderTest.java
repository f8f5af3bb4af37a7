/*
 * Tests that AdIdProvider starts with an empty advertising id, finds one through an asynchronous
 * callback, and keeps it. The id is kept both in the provider and in AdIdStore, so later requests
 * give the same value.
 */
package com.igaworks.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.igaworks.core.adid.IdCallback;
import com.igaworks.core.adid.IdInfo;
import com.igaworks.dao.AdIdStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdIdProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private String request() throws InterruptedException {
        // A queue of capacity one carries the id from the callback to the waiting test. A second
        // delivery to the same queue would make add throw, because the queue is full.
        final BlockingQueue<String> found = new ArrayBlockingQueue<>(1);
        AdIdProvider.getInstance(app).requestAdId(app, new IdCallback() {
            @Override
            public void onIdInfo(IdInfo idInfo) {
                found.add(idInfo.getId());
            }
        });
        // poll waits up to five seconds and returns null on timeout, so a missing callback shows
        // up as a NullPointerException at the isEmpty check.
        return found.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void theAdvertisingIdIsFoundAndKept() throws Exception {
        // Before any request, getAdId answers the empty string rather than null.
        assertEquals("", AdIdProvider.getInstance(app).getAdId(app));

        String adId = request();
        assertFalse(adId.isEmpty());
        assertEquals(adId, AdIdProvider.getInstance(app).getAdId(app));
        assertEquals(adId, AdIdStore.getInstance().getAdid(app));
        // A second request returns the kept id and does not produce a different one.
        assertEquals(adId, request());
    }
}
