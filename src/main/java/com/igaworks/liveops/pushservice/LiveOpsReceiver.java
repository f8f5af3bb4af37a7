package com.igaworks.liveops.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.igaworks.liveops.dao.PushMsgStore;
import com.igaworks.liveops.utils.LiveOpsUtils;
import com.igaworks.tracking.ThreadPools;

import org.json.JSONObject;

/**
 * Receives the local pushes that PushServiceImpl schedules (action CLIENT_PUSH_RECEIVE). Each one
 * is handed as JSON text to the string listener, or kept in PushServiceImpl.lastMessage until one
 * is set. It is shown through PushNotifier in its style (0 simple, 1 big text, 2 big picture), and
 * kept in PushMsgStore under its eventId, unless the app is in the foreground and the push was not
 * asked to show always, or the user has pushes off (LiveOpsUtils.isPushEnabled).
 */
public class LiveOpsReceiver extends BroadcastReceiver {

	/** True between a session's start and its end (PushServiceImpl.onConfigured, endSession). */
	public static boolean isInForeground;

	@Override
	public void onReceive(final Context context, Intent intent) {
		final String contentText = intent.getStringExtra("contentText");
		final int eventId = intent.getIntExtra("eventId", 0);
		final String bigContentTitle = intent.getStringExtra("bigContentTitle");
		final String summaryText = intent.getStringExtra("summaryText");
		JSONObject message = new JSONObject();
		try {
			Bundle extras = intent.getExtras();
			for (String key : extras.keySet()) {
				message.put(key, extras.get(key));
			}
		} catch (Exception e) {
			Log.e("LiveOps", "LiveOpsReceiver: " + e.getMessage());
		}
		if (PushServiceImpl.eventListener != null) {
			PushServiceImpl.eventListener.onString(message.toString());
		} else {
			PushServiceImpl.lastMessage = message.toString();
		}

		if ((!intent.getBooleanExtra("alwaysIsShown", false) && isInForeground) || !LiveOpsUtils.isPushEnabled(context)) return;
		PushMsgStore.addPushMsg(context, String.valueOf(eventId), "", System.currentTimeMillis(), bigContentTitle == null ? "" : bigContentTitle, contentText);
		switch (intent.getIntExtra("style", 0)) {
			case 1:
				PushNotifier.showTextStyleNotification(context, contentText, bigContentTitle, intent.getStringExtra("bigText"), summaryText, eventId);
				break;
			case 2:
				// The picture is fetched off the main thread; the receiver stays alive until it is shown.
				final String bigPictureUrl = intent.getStringExtra("bigPictureUrl");
				final PendingResult pending = goAsync();
				ThreadPools.executor.execute(new Runnable() {
					@Override
					public void run() {
						try {
							Bitmap picture = LiveOpsUtils.downloadBitmap(bigPictureUrl);
							PushNotifier.showPictureNotification(context, contentText, picture, bigContentTitle, summaryText, eventId);
						} finally {
							pending.finish();
						}
					}
				});
				break;
			default:
				PushNotifier.showSimpleNotification(context, contentText, eventId);
		}
	}
}
