/*
 * Registers the app's notification channel on Android O and newer, building it from values kept in
 * a shared-preferences file. Callers pass in their NotificationManager and get the same instance
 * back, so the call can be chained whether or not a channel was created. Each channel setting
 * falls back to a default when its preference key is absent.
 */
package com.igaworks.liveops.pushservice.channel;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.O)
public class NotificationChannelHelper {
    /**
     * Public, static and mutable, so any change made before createChannel runs decides which
     * channel id is registered.
     */
    public static String channelId = "com.igaworks.liveops";
    public NotificationChannelHelper() {
    }

    /**
     * Returns the given manager unchanged. Below O, or when it is null, nothing is created.
     */
    public static NotificationManager createChannel(Context context, NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            SharedPreferences prefs = context.getSharedPreferences("Igaworks_Liveops_Common_SharePrefs", Context.MODE_PRIVATE);
            String channelName = prefs.getString("android_o_channel_name", "miscellaneous");
            String channelDescription = prefs.getString("android_o_channel_desription", "Default Channel Notification");
            boolean enableLights = prefs.getBoolean("android_o_channel_light", true);
            boolean enableVibration = prefs.getBoolean("android_o_channel_vibrate", true);
            // Every call uses the same channelId.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(channelDescription);
            notificationChannel.enableLights(enableLights);
            notificationChannel.enableVibration(enableVibration);
            // Android treats re-creating an existing id as an update, which changes only the name
            // and description. The lights and vibration settings stay as they were when the
            // channel was first made.
            notificationManager.createNotificationChannel(notificationChannel);
            return notificationManager;
        } else {
            return notificationManager;
        }
    }

}
