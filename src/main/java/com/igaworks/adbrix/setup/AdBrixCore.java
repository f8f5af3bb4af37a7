package com.igaworks.adbrix.setup;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.igaworks.adbrix.interfaces.ResponseCallback;
import com.igaworks.adbrix.interfaces.ResultListener;
import com.igaworks.adbrix.model.ResponseEnvelope;
import com.igaworks.adbrix.model.SyncResponse;
import com.igaworks.adbrix.parser.JsonParser;
import com.igaworks.adbrix.prefs.SchedulePrefs;
import com.igaworks.core.AdbrixConfig;
import com.igaworks.model.Counter;
import com.igaworks.model.ParticipationResponse;
import com.igaworks.request.RequestThread;
import com.igaworks.tracking2.ReplyListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The promotion state: the campaign schedule, kept by SchedulePrefs and refreshed from the
 * promotion server, and the participation progress that the server keeps per user. The server's
 * address is the application's meta-data "adbrix_promotion_server".
 */
public class AdBrixCore {

	public static final String SERVER_META_DATA = "adbrix_promotion_server";

	public static AdBrixCore instance;

	private final Context context;
	private ResponseEnvelope schedule;

	private AdBrixCore(Context context) {
		this.context = context;
		schedule = SchedulePrefs.getInstance().loadSchedule(context);
	}

	/** Made once, with the schedule saved before, if any. */
	public static synchronized AdBrixCore getInstance(Context context) {
		if (instance == null) {
			instance = new AdBrixCore(context.getApplicationContext());
		}
		return instance;
	}

	/** The schedule's campaign and promotions; null while there is none. */
	public SyncResponse getCampaignInfo() {
		return schedule == null ? null : schedule.getResponse();
	}

	/**
	 * Fetches the app's schedule and keeps it, then hands the schedule in force (the one kept
	 * before when the fetch fails) to the callback on the main thread.
	 */
	public void requestSchedule(final ResponseCallback<SyncResponse> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appkey", AdbrixConfig.getInstance(context).getAppKey());
		new RequestThread(context, RequestThread.GET, serverUrl() + "/schedule", params, new ReplyListener() {
			@Override
			public void onReply(String reply) {
				ResponseEnvelope fetched = JsonParser.parseResponseEnvelope(context, reply);
				if (fetched != null && fetched.getResponse() != null) {
					SchedulePrefs.getInstance().saveSchedule(context, reply);
					schedule = fetched;
				}
				if (callback != null) callback.onResponse(getCampaignInfo());
			}
		}, true, true).start();
	}

	/**
	 * Asks the server for the user's progress in the promotion. The listener gets the answer on
	 * the main thread: its result, result code and one counter per completed step id; null when
	 * there is no answer.
	 */
	public void requestParticipation(AdbrixConfig config, Context context, String appKey, int promotionId, String adId, String userId, final ResultListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appkey", appKey);
		params.put("campaign_key", String.valueOf(promotionId));
		params.put("adid", adId == null ? "" : adId);
		params.put("usn", userId == null ? "" : userId);
		new RequestThread(context, RequestThread.POST, serverUrl() + "/participation", params, new ReplyListener() {
			@Override
			public void onReply(String reply) {
				listener.onResult(parseParticipation(reply));
			}
		}, true, true).start();
	}

	private static ParticipationResponse parseParticipation(String reply) {
		if (reply == null) return null;
		try {
			JSONObject json = new JSONObject(reply);
			ParticipationResponse response = new ParticipationResponse();
			response.setResult(json.getBoolean("result"));
			response.setResultCode(json.optInt("resultCode"));
			List<Counter> items = new ArrayList<Counter>();
			JSONArray array = json.optJSONArray("items");
			for (int i = 0; array != null && i < array.length(); i++) {
				final int count = array.getJSONObject(i).getInt("count");
				items.add(new Counter() {
					@Override
					public int getCount() {
						return count;
					}
				});
			}
			response.setItems(items);
			return response;
		} catch (Exception e) {
			return null;
		}
	}

	private String serverUrl() {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			return metaData == null ? null : metaData.getString(SERVER_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
