// STAND-IN for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging
// (play-services-gcm, not served; GCM itself is shut down). register gives this app a registration
// id for the sender list and keeps it, so the same senders get the same id again; no message is
// ever delivered through it.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context);
        }
        return instance;
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IOException("MAIN_THREAD");
        }
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        String senders = TextUtils.join(",", senderIds);
        SharedPreferences prefs = context.getSharedPreferences("gcm_registrations", Context.MODE_PRIVATE);
        String registrationId = prefs.getString(senders, null);
        if (registrationId == null) {
            registrationId = context.getPackageName() + ":" + UUID.randomUUID();
            prefs.edit().putString(senders, registrationId).commit();
        }
        return registrationId;
    }
}
