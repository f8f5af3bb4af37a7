/*
 * Checks that PushBridge delivers pushes to its listener as JSON strings. receive schedules a
 * notification with no delay and without show-always, fires the alarm and drains the looper. A
 * push received before the bridge exists is delivered once the bridge is built; one received with
 * the receiver marked foreground is delivered but neither posted nor stored.
 */
package com.igaworks.liveops.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.igaworks.liveops.dao.PushMsgStore;
import com.igaworks.liveops.pushservice.LiveOpsReceiver;
import com.igaworks.liveops.pushservice.PushBackend;
import com.igaworks.liveops.pushservice.PushServiceFacade;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushBridgeTest {

    private static void receive(Context context, String text, int id) {
        PushServiceFacade.showNotification(context, 0, text, id, false);
        // Firing the alarms and draining the main looper makes the push arrive synchronously
        // within receive.
        PushBackend.fireAlarms(context);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPushReachesTheUnityListenerAlsoWhenItCameBeforeTheBridgeOrInTheForeground() throws Exception {
        PushBackend.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        receive(activity, "Before the bridge", 1);
        List<String> messages = new ArrayList<>();

        // Building the bridge and draining the looper hands over the push received earlier, which
        // is why it is first in messages.
        new PushBridge(activity, messages::add);
        shadowOf(Looper.getMainLooper()).idle();
        // The foreground flag is set directly on the receiver, so no activity lifecycle is needed
        // to simulate it.
        LiveOpsReceiver.isInForeground = true;
        receive(activity, "In the foreground", 2);

        assertEquals(2, messages.size());
        assertEquals("Before the bridge", new JSONObject(messages.get(0)).getString("contentText"));
        assertEquals(2, new JSONObject(messages.get(1)).getInt("eventId"));
        // not shown in the foreground, as it was not asked to show always, nor kept to be reported as opened
        assertNull(shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2));
        // Only the first push is in the store, because the foreground one was not kept.
        assertEquals(1, PushMsgStore.getPushMsgList(activity).size());
    }
}
