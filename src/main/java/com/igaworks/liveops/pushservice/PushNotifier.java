/*
 * Builds and posts local notifications in three styles: plain text, expanded big text and big
 * picture. Each method follows the same path. It reads priority, visibility, icon names and brand
 * color from LiveOpsPreferences and resolves a small icon. It takes the app label as the title and
 * gets the manager through NotificationChannelHelper. It then attaches a PendingIntent that opens
 * the app's launch activity and posts under notiId. Any exception is printed and swallowed, so
 * callers get no signal when nothing was posted.
 */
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

@TargetApi(Build.VERSION_CODES.O)
public final class PushNotifier {

    /**
     * Posts a single-line notification whose text is msg, parsed as HTML, under notiId.
     */
    public static void showSimpleNotification(Context context, String msg, int notiId) {
        Bitmap largeIcon;
        try {
            PackageManager pm = context.getPackageManager();
            // Priority affects only devices before API 26; from API 26 the channel's importance
            // takes its place.
            int priority = LiveOpsPreferences.getInstance().getPriority(context);
            int visibility = LiveOpsPreferences.getInstance().getVisibility(context);
            ApplicationInfo appInfo = null;
            int smallIconId = 0;
            try {
                appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
                String icon = LiveOpsPreferences.getInstance().getNotiIconName(context);
                // getIdentifier returns 0 when no drawable has the stored name, so the check below
                // falls back to the app's own icon. If the package lookup throws, smallIconId
                // stays 0 and the title stays empty.
                smallIconId = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
                if (smallIconId <= 0) {
                    smallIconId = appInfo.icon;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String title = "";
            if (appInfo != null) {
                title = (String) pm.getApplicationLabel(appInfo);
            }
            // createChannel receives the system manager, and its return value is the manager used
            // for notify at the end.
            NotificationManager manager = NotificationChannelHelper.createChannel(context, (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
            // From API 26 a notification must name a channel, so the builder gets the helper's
            // channelId; older devices use the constructor without a channel.
            NotificationCompat.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new NotificationCompat.Builder(context, NotificationChannelHelper.channelId) : new NotificationCompat.Builder(context);
            builder.setContentTitle(Html.fromHtml(title)).setContentText(Html.fromHtml(msg)).setSmallIcon(smallIconId).setPriority(priority).setVisibility(visibility).setAutoCancel(true);
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // SINGLE_TOP with CLEAR_TOP reuses a running launch activity. If the app has no launch
            // activity, the intent is null, the outer catch runs, and nothing is posted.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // notiId is the request code, so each id gets its own PendingIntent.
            // FLAG_CANCEL_CURRENT replaces an existing one.
            PendingIntent notiIntent = PendingIntent.getActivity(context, notiId, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(notiIntent);
            // A value of -1 in this preference means no brand color, and the check below then
            // skips setColor.
            int iconBackgroundColor = LiveOpsPreferences.getInstance().getIconBackgroundColor(context);
            try {
                String largeIconName = LiveOpsPreferences.getInstance().getLargeNotiIconName(context);
                // An empty name skips the lookup. A failed or throwing bitmap load leaves
                // largeIcon null, and the notification is posted without it.
                if (!largeIconName.equals("")) {
                    largeIcon = LiveOpsUtils.getBitmap(context, largeIconName);
                } else {
                    largeIcon = null;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                largeIcon = null;
            }
            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon);
                LiveOpsLogger.logMessage(context, "LiveOps", "Use largeIcon.", LiveOpsLogger.LEVEL_DEBUG, true);
            }
            // setColor is available from API 21; its own catch keeps a failure there from stopping
            // the post.
            if (iconBackgroundColor != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    builder.setColor(iconBackgroundColor);
                    LiveOpsLogger.logMessage(context, "LiveOps", "Use custom brand color. Color code: " + Integer.toHexString(iconBackgroundColor), LiveOpsLogger.LEVEL_DEBUG, true);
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
            // Posting again with the same notiId replaces the existing notification instead of
            // adding a second one.
            manager.notify(notiId, notification);
        } catch (Exception e4) {
            // Failures here are printed only; nothing is rethrown or returned to the caller.
            e4.printStackTrace();
        }
    }

    /**
     * Collapsed view shows the app name and contentText. The expanded BigTextStyle shows bigText
     * under bigContentTitle, or under the app name when bigContentTitle is empty. A null
     * bigContentTitle or summaryText ends in the outer catch.
     */
    public static void showTextStyleNotification(Context context, String contentText, String bigContentTitle, String bigText, String summaryText, int notiId) {
        Bitmap largeIcon;
        try {
            PackageManager pm = context.getPackageManager();
            int priority = LiveOpsPreferences.getInstance().getPriority(context);
            int visibility = LiveOpsPreferences.getInstance().getVisibility(context);
            ApplicationInfo appInfo = null;
            int smallIconId = 0;
            try {
                appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
                String icon = LiveOpsPreferences.getInstance().getNotiIconName(context);
                smallIconId = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
                if (smallIconId <= 0) {
                    smallIconId = appInfo.icon;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String appName = "";
            if (appInfo != null) {
                appName = (String) pm.getApplicationLabel(appInfo);
            }
            NotificationManager manager = NotificationChannelHelper.createChannel(context, (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
            // Same launch setup as showSimpleNotification: a null launch intent sends control to
            // the outer catch, and nothing is posted.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent notiIntent = PendingIntent.getActivity(context, notiId, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new NotificationCompat.Builder(context, NotificationChannelHelper.channelId) : new NotificationCompat.Builder(context);
            builder.setSmallIcon(smallIconId).setContentTitle(Html.fromHtml(appName)).setContentText(Html.fromHtml(contentText)).setAutoCancel(true).setPriority(priority).setVisibility(visibility).setContentIntent(notiIntent);
            // bigText is parsed as HTML and takes the place of contentText in the expanded view.
            NotificationCompat.BigTextStyle bigstyle = new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(bigText));
            if (!bigContentTitle.equals("")) {
                bigstyle.setBigContentTitle(Html.fromHtml(bigContentTitle));
            } else {
                bigstyle.setBigContentTitle(Html.fromHtml(appName));
            }
            // The summary line is set only for non-empty summaryText.
            if (!summaryText.equals("")) {
                bigstyle.setSummaryText(Html.fromHtml(summaryText));
            }
            builder.setStyle(bigstyle);
            int iconBackgroundColor = LiveOpsPreferences.getInstance().getIconBackgroundColor(context);
            try {
                String largeIconName = LiveOpsPreferences.getInstance().getLargeNotiIconName(context);
                if (!largeIconName.equals("")) {
                    largeIcon = LiveOpsUtils.getBitmap(context, largeIconName);
                } else {
                    largeIcon = null;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                largeIcon = null;
            }
            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon);
                LiveOpsLogger.logMessage(context, "LiveOps", "Use largeIcon.", LiveOpsLogger.LEVEL_DEBUG, true);
            }
            if (iconBackgroundColor != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    builder.setColor(iconBackgroundColor);
                    LiveOpsLogger.logMessage(context, "LiveOps", "Use custom brand color. Color code: " + Integer.toHexString(iconBackgroundColor), LiveOpsLogger.LEVEL_DEBUG, true);
                } catch (Exception e3) {
                    Log.e("LiveOps", "android-suport-v4 issue: " + e3.getMessage());
                    e3.printStackTrace();
                }
            }
            // The build and post steps match showSimpleNotification, including the added default
            // sound and vibration flags.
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
     * Posts a notification that expands to show bitmap, while the collapsed view carries the app
     * name and contentText. A null bigContentTitle or summaryText throws in the equals calls and
     * ends in the outer catch.
     */
    public static void showPictureNotification(Context context, String contentText, Bitmap bitmap, String bigContentTitle, String summaryText, int notiId) {
        Bitmap largeIcon;
        try {
            PackageManager pm = context.getPackageManager();
            int priority = LiveOpsPreferences.getInstance().getPriority(context);
            int visibility = LiveOpsPreferences.getInstance().getVisibility(context);
            ApplicationInfo appInfo = null;
            int smallIconId = 0;
            try {
                appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
                String icon = LiveOpsPreferences.getInstance().getNotiIconName(context);
                smallIconId = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
                if (smallIconId <= 0) {
                    smallIconId = appInfo.icon;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String appName = "";
            if (appInfo != null) {
                appName = (String) pm.getApplicationLabel(appInfo);
            }
            NotificationManager manager = NotificationChannelHelper.createChannel(context, (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
            NotificationCompat.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new NotificationCompat.Builder(context, NotificationChannelHelper.channelId) : new NotificationCompat.Builder(context);
            builder.setSmallIcon(smallIconId).setContentTitle(Html.fromHtml(appName)).setContentText(Html.fromHtml(contentText)).setPriority(priority).setVisibility(visibility).setAutoCancel(true);
            NotificationCompat.BigPictureStyle bigpicturestyle = new NotificationCompat.BigPictureStyle();
            bigpicturestyle.bigPicture(bitmap);
            // An empty bigContentTitle falls back to the app name, as in the text style.
            if (!bigContentTitle.equals("")) {
                bigpicturestyle.setBigContentTitle(Html.fromHtml(bigContentTitle));
            } else {
                bigpicturestyle.setBigContentTitle(Html.fromHtml(appName));
            }
            // An empty summaryText falls back to contentText as the summary line.
            if (summaryText.equals("")) {
                bigpicturestyle.setSummaryText(Html.fromHtml(contentText));
            } else {
                bigpicturestyle.setSummaryText(Html.fromHtml(summaryText));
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
                    largeIcon = LiveOpsUtils.getBitmap(context, largeIconName);
                } else {
                    largeIcon = null;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                largeIcon = null;
            }
            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon);
                LiveOpsLogger.logMessage(context, "LiveOps", "Use largeIcon.", LiveOpsLogger.LEVEL_DEBUG, true);
            }
            if (iconBackgroundColor != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    builder.setColor(iconBackgroundColor);
                    LiveOpsLogger.logMessage(context, "LiveOps", "Use custom brand color. Color code: " + Integer.toHexString(iconBackgroundColor), LiveOpsLogger.LEVEL_DEBUG, true);
                } catch (Exception e3) {
                    Log.e("LiveOps", "android-suport-v4 issue: " + e3.getMessage());
                    e3.printStackTrace();
                }
            }
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            // All three methods post under the caller's notiId, so a picture notification replaces
            // a text notification that uses the same id.
            manager.notify(notiId, notification);
        } catch (Exception e4) {
            e4.printStackTrace();
        }
    }
}
