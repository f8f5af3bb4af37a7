/*
 * Checks that an AsyncExecutor cancelled while its callable is blocked reports onCancelled and
 * nothing else. The callable waits on a latch that is never counted down, so it cannot return
 * "done". await polls until the first report has arrived.
 */
package com.igaworks.util.image;

import static com.igaworks.liveops.core.LiveOpsBackend.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsyncExecutorTest {

    @Test
    public void aCancelledTaskReportsOnlyItsCancel() throws Exception {
        final List<String> reports = new ArrayList<>();
        final CountDownLatch never = new CountDownLatch(1);
        AsyncExecutor<String> task = new AsyncExecutor<String>().setCallable(() -> {
            never.await();
            return "done";
        }).setCallback(new LoadCallback<String>() {
            @Override public void onSuccess(String result) { reports.add("success"); }
            @Override public void onError(Exception error) { reports.add("error"); }
            @Override public void onCancelled() { reports.add("cancelled"); }
        });
        task.execute();
        task.cancel(true);
        await(() -> !reports.isEmpty());
        // The list must hold exactly one entry, so an extra error or success report after the
        // cancel would also fail the test.
        assertEquals(List.of("cancelled"), reports);
    }
}
