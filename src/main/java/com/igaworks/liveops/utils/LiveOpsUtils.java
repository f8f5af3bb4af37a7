package com.igaworks.liveops.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.igaworks.liveops.dao.LiveOpsPreferences;
import com.igaworks.tracking2.Tracker;
import com.igaworks.util.BitmapUtil;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers of the live popups and the push notifications: KST time, date texts, asset and drawable
 * bitmaps, the image download and the progress dialog. Dates are "yyyy-MM-dd HH:mm:ss".
 */
public class LiveOpsUtils {

	/** The progress dialog that a popup shows while its image loads. */
	public static class CommonProgressDialog extends ProgressDialog {
		public CommonProgressDialog(Activity activity, int theme) {
			super(activity, theme);
		}
	}

	/** Now in Korea (GMT+9). */
	public static String getKstTimeString() {
		SimpleDateFormat format = new SimpleDateFormat(Tracker.DATETIME_FORMAT, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT+9"));
		return format.format(new Date());
	}

	/** A date text in the device's zone; the epoch when it cannot be read. */
	public static Date parseDate(String dateTime) {
		try {
			return new SimpleDateFormat(Tracker.DATETIME_FORMAT, Locale.US).parse(dateTime);
		} catch (ParseException | NullPointerException e) {
			return new Date(0);
		}
	}

	/**
	 * "yyyy/MM/dd HH:mm:ss" with dashes, and an ISO UTC time ("yyyy-MM-ddTHH:mm:ss[.SSS]Z") in
	 * Korean time; any other text as it is.
	 */
	public static String toDateTimeString(String dateTime) {
		if (dateTime == null) return "";
		String text = dateTime.trim().replace('/', '-');
		if (text.length() >= 20 && text.charAt(10) == 'T' && text.endsWith("Z")) {
			SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
			iso.setTimeZone(TimeZone.getTimeZone("UTC"));
			SimpleDateFormat kst = new SimpleDateFormat(Tracker.DATETIME_FORMAT, Locale.US);
			kst.setTimeZone(TimeZone.getTimeZone("GMT+9"));
			try {
				return kst.format(iso.parse(text.substring(0, 19)));
			} catch (ParseException e) {
				return text;
			}
		}
		return text;
	}

	/** The activity is on screen: its window is shown and it is not finishing. */
	public static boolean isActivityInForeground(Activity activity) {
		if (activity == null || activity.isFinishing() || activity.getWindow() == null) return false;
		View decor = activity.getWindow().peekDecorView();
		return decor != null && decor.isShown();
	}

	/** An image of the app's assets; null when there is none. */
	public static Bitmap loadAssetBitmap(Context context, String name) {
		try (InputStream in = context.getAssets().open(name)) {
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			return null;
		}
	}

	public static int getDialogTheme(Activity activity) {
		return android.R.style.Theme_DeviceDefault_Dialog_NoActionBar;
	}

	public static boolean isImageCacheAvailable(Activity activity) {
		return BitmapUtil.canUseImageCache(activity);
	}

	public static Bitmap downloadBitmap(String url) {
		return BitmapUtil.downloadBitmap(url);
	}

	/** Now, on the device clock, as BitmapUtil.getCreatedAt gives it (it needs no Context). */
	public static String getCreatedAt() {
		return BitmapUtil.getCreatedAt(null);
	}

	/** Whether the user lets the app show pushes (LiveOpsPreferences.setLocalPushEnable). */
	public static boolean isPushEnabled(Context context) {
		return LiveOpsPreferences.getInstance().isLocalPushEnable(context);
	}

	/** The app's drawable of that name; null when there is none. */
	public static Bitmap getBitmap(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		return id == 0 ? null : BitmapFactory.decodeResource(context.getResources(), id);
	}
}
