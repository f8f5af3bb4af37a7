package com.igaworks.liveops.pushservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.JsonObject;
import com.igaworks.core.AdIdProvider;
import com.igaworks.liveops.core.LiveOpsBackend;

import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;

import stubs.server.LiveOpsServer;

/** The live-ops stand-in for the push tests, and the push side's state forgotten: each test has a new application. */
public final class PushBackend {

    public static final String APP_KEY = "local-adbrix-key";

    private PushBackend() {
    }

    public static void start() throws Exception {
        LiveOpsBackend.start();
        LiveOpsBackend.forget(GoogleCloudMessaging.class, "instance");
        LiveOpsBackend.forget(PushServiceImpl.class, "registrationIdListener");
        ((PushServiceImpl) PushServiceFacade.getService()).trackingDao = null;
        PushServiceImpl.notificationCallback = null;
        PushServiceImpl.eventListener = null;
        PushServiceImpl.lastMessage = null;
        LiveOpsReceiver.isInForeground = false;
        PushServiceImpl.sessionDepth = 0;
    }

    /** The device's advertising id, asked as a session start asks it. */
    public static String adId(Context context) throws InterruptedException {
        String[] id = {null};
        AdIdProvider.getInstance(context).requestAdId(context, info -> id[0] = info.getId());
        LiveOpsBackend.await(() -> id[0] != null);
        return id[0];
    }

    /** The registration id that the backend holds for this puid, or null. */
    public static String registrationId(String puid) {
        JsonObject registration = LiveOpsServer.registration(APP_KEY, puid);
        return registration == null ? null : registration.get("registrationId").getAsString();
    }

    /** Fires every scheduled alarm, as the time of each comes. */
    public static void fireAlarms(Context context) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            alarms.fireAlarm(alarm);
        }
    }
}
