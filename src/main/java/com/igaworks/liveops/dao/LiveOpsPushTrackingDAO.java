package com.igaworks.liveops.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.igaworks.liveops.network.PushTrackingRequestManager;
import com.igaworks.liveops.pushservice.PushServiceFacade;

import org.json.JSONObject;

import java.util.List;

/**
 * The push side's bookkeeping: the ids of the local pushes that scheduleNotification schedules,
 * and the report, at each session start, of the pushes received since the last one.
 */
public class LiveOpsPushTrackingDAO {

	public static final String PREF_NAME = "LiveOpsPushTracking";
	public static final String LAST_ID_KEY = "last_push_id";
	/** The first id of a scheduled push, far from the ids that the app gives its own pushes. */
	public static final int FIRST_ID = 0x4C000000;

	private final Context context;

	public LiveOpsPushTrackingDAO(Context context) {
		this.context = context.getApplicationContext();
	}

	/** The next id of a scheduled push, kept across runs. */
	synchronized int nextPushId() {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		int id = prefs.getInt(LAST_ID_KEY, FIRST_ID - 1) + 1;
		prefs.edit().putInt(LAST_ID_KEY, id).commit();
		return id;
	}

	/**
	 * Schedules one local push, second seconds from now, under a new id: a big-text push ("1",
	 * the text expanded under bigContentTitle with summaryText) or else a simple one. It is not
	 * shown while the app is in the foreground.
	 */
	public class PushTrackingTask implements Runnable {
		private final String contentText;
		private final String style;
		private final long second;
		private final String bigContentTitle;
		private final String summaryText;

		public PushTrackingTask(String contentText, String style, long second, String bigContentTitle, String summaryText) {
			this.contentText = contentText;
			this.style = style;
			this.second = second;
			this.bigContentTitle = bigContentTitle;
			this.summaryText = summaryText;
		}

		@Override
		public void run() {
			int id = nextPushId();
			if ("1".equals(style)) {
				PushServiceFacade.showRichNotification(context, second, contentText, bigContentTitle, contentText, summaryText, id, false);
			} else {
				PushServiceFacade.showNotification(context, second, contentText, id, false);
			}
		}
	}

	/**
	 * Reports each push received before this session started (PushMsgStore, read when the task
	 * is made, since the session start clears the store) as opened: PushTrackingComplete with
	 * its ck and sub ck.
	 */
	public class PushSessionTask implements Runnable {
		private final Context sessionContext;
		private final List<String> received;

		public PushSessionTask(Context sessionContext) {
			this.sessionContext = sessionContext;
			this.received = PushMsgStore.getPushMsgList(sessionContext);
		}

		@Override
		public void run() {
			for (String message : received) {
				try {
					JSONObject push = new JSONObject(message);
					PushTrackingRequestManager.getInstance().completeTrackingSession(sessionContext, push.getString("ck"), push.optString("sck"), null);
				} catch (Exception e) {
					Log.e("LiveOps", "PushSessionTask: " + e.getMessage());
				}
			}
		}
	}
}
