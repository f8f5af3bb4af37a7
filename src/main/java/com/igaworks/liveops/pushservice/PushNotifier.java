package com.igaworks.liveops.pushservice;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.igaworks.liveops.dao.LiveOpsPreferences;
import com.igaworks.liveops.pushservice.channel.NotificationChannelHelper;
import com.igaworks.liveops.utils.LiveOpsLogger;
import com.igaworks.liveops.utils.LiveOpsUtils;

/**
 * The API 26 channel-id builder is used only after a runtime SDK_INT check.
 */
@TargetApi(Build.VERSION_CODES.O)
public final class PushNotifier {

    /**
     * Posts a notification with the app label as title and msg as text. Any exception is printed
     * and swallowed, so the caller continues and nothing is shown. Reusing notiId replaces the
     * earlier notification.
     */
    public static void showSimpleNotification(Context context, String msg, int notiId) {
        Bitmap b;
        try {
            PackageManager pm = context.getPackageManager();
            int line_pri = LiveOpsPreferences.getInstance().getPriority(context);
            int line_vis = LiveOpsPreferences.getInstance().getVisibility(context);
            ApplicationInfo aif = null;
            int smallIconId = 0;
            try {
                aif = pm.getApplicationInfo(context.getPackageName(), 0);
                String icon = LiveOpsPreferences.getInstance().getNotiIconName(context);
                // getIdentifier returns 0 for an unknown drawable name, so the app's own icon is
                // used instead.
                smallIconId = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
                if (smallIconId <= 0) {
                    smallIconId = aif.icon;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String title = "";
            if (aif != null) {
                title = (String) pm.getApplicationLabel(aif);
            }
            // The channel is set up before posting. On API 26 and later, a notification posted to
            // a channel that does not exist is not shown.
            NotificationManager manager = NotificationChannelHelper.createChannel(context, (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
            NotificationCompat.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new NotificationCompat.Builder(context, NotificationChannelHelper.channelId) : new NotificationCompat.Builder(context);
            // Html.fromHtml lets the title and message carry simple markup. Priority and
            // visibility come from stored preferences.
            builder.setContentTitle(Html.fromHtml(title)).setContentText(Html.fromHtml(msg)).setSmallIcon(smallIconId).setPriority(line_pri).setVisibility(line_vis).setAutoCancel(true);
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // SINGLE_TOP with CLEAR_TOP reuses a running launch activity. If the app has no launch
            // activity, the intent is null, the outer catch runs, and nothing is posted.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // notiId is the request code, so each id gets its own PendingIntent.
            // FLAG_CANCEL_CURRENT replaces an existing one.
            PendingIntent notiIntent = PendingIntent.getActivity(context, notiId, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(notiIntent);
            int iconBackgroundColor = LiveOpsPreferences.getInstance().getIconBackgroundColor(context);
            try {
                String largeIconName = LiveOpsPreferences.getInstance().getLargeNotiIconName(context);
                // An empty name skips the large icon. A load failure leaves it null, and the
                // notification is still posted without it.
                if (!largeIconName.equals("")) {
                    Bitmap loadedIcon = LiveOpsUtils.getBitmap(context, largeIconName);
                    b = loadedIcon;
                } else {
                    b = null;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                b = null;
            }
            if (b != null) {
                builder.setLargeIcon(b);
                LiveOpsLogger.logMessage(context, "LiveOps", "Use largeIcon.", 3, true);
            }
            // -1 means no color is set, which also means opaque white (0xFFFFFFFF) cannot be used.
            // setColor needs API 21.
            if (iconBackgroundColor != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    builder.setColor(iconBackgroundColor);
                    LiveOpsLogger.logMessage(context, "LiveOps", "Use custom brand color. Color code: " + Integer.toHexString(iconBackgroundColor), 3, true);
                } catch (Exception e3) {
                    Log.e("LiveOps", "android-suport-v4 issue: " + e3.getMessage());
                    e3.printStackTrace();
                }
            }
            Notification notification = builder.build();
            // The defaults add the default sound and vibration. On API 26 and later the channel
            // settings govern these instead.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            manager.notify(notiId, notification);
        } catch (Exception e4) {
            e4.printStackTrace();
        }
    }

    /**
     * Collapsed view shows the app name and title. The expanded BigTextStyle shows text under
     * howItWork, or under the app name when howItWork is empty. A null howItWork or subText ends
     * in the outer catch.
     */
    public static void showTextStyleNotification(Context context, String title, String howItWork, String text, String subText, int notiId) {
        Bitmap b;
        try {
            PackageManager pm = context.getPackageManager();
            int line_pri = LiveOpsPreferences.getInstance().getPriority(context);
            int line_vis = LiveOpsPreferences.getInstance().getVisibility(context);
            ApplicationInfo aif = null;
            int smallIconId = 0;
            try {
                aif = pm.getApplicationInfo(context.getPackageName(), 0);
                String icon = LiveOpsPreferences.getInstance().getNotiIconName(context);
                smallIconId = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
                if (smallIconId <= 0) {
                    smallIconId = aif.icon;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String appName = "";
            if (aif != null) {
                appName = (String) pm.getApplicationLabel(aif);
            }
            NotificationManager manager = NotificationChannelHelper.createChannel(context, (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent notiIntent = PendingIntent.getActivity(context, notiId, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new NotificationCompat.Builder(context, NotificationChannelHelper.channelId) : new NotificationCompat.Builder(context);
            builder.setSmallIcon(smallIconId).setContentTitle(Html.fromHtml(appName)).setContentText(Html.fromHtml(title)).setAutoCancel(true).setPriority(line_pri).setVisibility(line_vis).setContentIntent(notiIntent);
            NotificationCompat.BigTextStyle bigstyle = new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(text));
            if (!howItWork.equals("")) {
                bigstyle.setBigContentTitle(Html.fromHtml(howItWork));
            } else {
                bigstyle.setBigContentTitle(Html.fromHtml(appName));
            }
            // The summary line is set only for non-empty subText.
            if (!subText.equals("")) {
                bigstyle.setSummaryText(Html.fromHtml(subText));
            }
            builder.setStyle(bigstyle);
            int iconBackgroundColor = LiveOpsPreferences.getInstance().getIconBackgroundColor(context);
            try {
                String largeIconName = LiveOpsPreferences.getInstance().getLargeNotiIconName(context);
                if (!largeIconName.equals("")) {
                    Bitmap loadedIcon = LiveOpsUtils.getBitmap(context, largeIconName);
                    b = loadedIcon;
                } else {
                    b = null;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                b = null;
            }
            if (b != null) {
                builder.setLargeIcon(b);
                LiveOpsLogger.logMessage(context, "LiveOps", "Use largeIcon.", 3, true);
            }
            if (iconBackgroundColor != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    builder.setColor(iconBackgroundColor);
                    LiveOpsLogger.logMessage(context, "LiveOps", "Use custom brand color. Color code: " + Integer.toHexString(iconBackgroundColor), 3, true);
                } catch (Exception e3) {
                    Log.e("LiveOps", "android-suport-v4 issue: " + e3.getMessage());
                    e3.printStackTrace();
                }
            }
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            manager.notify(notiId, notification);
        } catch (Exception e4) {
            e4.printStackTrace();
        }
    }

    /**
     * The expanded view shows bitmap. Icon, color and posting follow showSimpleNotification.
     */
    public static void showPictureNotification(Context context, String title, Bitmap bitmap, String howItWork, String text, int notiId) {
        Bitmap b;
        try {
            PackageManager pm = context.getPackageManager();
            int line_pri = LiveOpsPreferences.getInstance().getPriority(context);
            int line_vis = LiveOpsPreferences.getInstance().getVisibility(context);
            ApplicationInfo aif = null;
            int smallIconId = 0;
            try {
                aif = pm.getApplicationInfo(context.getPackageName(), 0);
                String icon = LiveOpsPreferences.getInstance().getNotiIconName(context);
                smallIconId = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
                if (smallIconId <= 0) {
                    smallIconId = aif.icon;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String appName = "";
            if (aif != null) {
                appName = (String) pm.getApplicationLabel(aif);
            }
            NotificationManager manager = NotificationChannelHelper.createChannel(context, (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
            NotificationCompat.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new NotificationCompat.Builder(context, NotificationChannelHelper.channelId) : new NotificationCompat.Builder(context);
            builder.setSmallIcon(smallIconId).setContentTitle(Html.fromHtml(appName)).setContentText(Html.fromHtml(title)).setPriority(line_pri).setVisibility(line_vis).setAutoCancel(true);
            NotificationCompat.BigPictureStyle bigpicturestyle = new NotificationCompat.BigPictureStyle();
            bigpicturestyle.bigPicture(bitmap);
            if (!howItWork.equals("")) {
                bigpicturestyle.setBigContentTitle(Html.fromHtml(howItWork));
            } else {
                bigpicturestyle.setBigContentTitle(Html.fromHtml(appName));
            }
            // An empty text falls back to title as the summary line.
            if (text.equals("")) {
                bigpicturestyle.setSummaryText(Html.fromHtml(title));
            } else {
                bigpicturestyle.setSummaryText(Html.fromHtml(text));
            }
            builder.setStyle(bigpicturestyle);
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent notiIntent = PendingIntent.getActivity(context, notiId, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(notiIntent);
            int iconBackgroundColor = LiveOpsPreferences.getInstance().getIconBackgroundColor(context);
            try {
                String largeIconName = LiveOpsPreferences.getInstance().getLargeNotiIconName(context);
                if (!largeIconName.equals("")) {
                    Bitmap loadedIcon = LiveOpsUtils.getBitmap(context, largeIconName);
                    b = loadedIcon;
                } else {
                    b = null;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                b = null;
            }
            if (b != null) {
                builder.setLargeIcon(b);
                LiveOpsLogger.logMessage(context, "LiveOps", "Use largeIcon.", 3, true);
            }
            if (iconBackgroundColor != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    builder.setColor(iconBackgroundColor);
                    LiveOpsLogger.logMessage(context, "LiveOps", "Use custom brand color. Color code: " + Integer.toHexString(iconBackgroundColor), 3, true);
                } catch (Exception e3) {
                    Log.e("LiveOps", "android-suport-v4 issue: " + e3.getMessage());
                    e3.printStackTrace();
                }
            }
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            manager.notify(notiId, notification);
        } catch (Exception e4) {
            e4.printStackTrace();
        }
    }
}
