package com.igaworks.liveops.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.igaworks.liveops.core.LiveOpsUser;

import org.json.JSONObject;

/**
 * The user that the last network login gave, kept across runs so that a login in a new process can
 * start from it without the server. A snapshot is valid for the ad id that logged in, for a day
 * after that login.
 */
public class UserPropertyCache {

	static final long MAX_AGE_MILLIS = 24L * 60 * 60 * 1000;
	private static final String KEY_LAST_LOGIN = "lastLoginTime";
	private static final String KEY_ADID = "adid";
	private static final String KEY_USER = "userProperties";

	private static UserPropertyCache instance;

	/** A stored user: userJson is its properties as JSON text, when valid. */
	public static class Snapshot {
		public boolean valid;
		public String userJson;
	}

	public static synchronized UserPropertyCache getInstance() {
		if (instance == null) {
			instance = new UserPropertyCache();
		}
		return instance;
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(LiveOpsUser.USER_PROPERTY_CACHE_KEY, Context.MODE_PRIVATE);
	}

	public Snapshot loadSnapshot(Context context, String adid) {
		SharedPreferences prefs = prefs(context);
		Snapshot snapshot = new Snapshot();
		snapshot.userJson = prefs.getString(KEY_USER, null);
		long lastLogin = prefs.getLong(KEY_LAST_LOGIN, 0);
		snapshot.valid = snapshot.userJson != null && adid != null && !adid.equals("")
				&& adid.equals(prefs.getString(KEY_ADID, null))
				&& lastLogin > 0 && System.currentTimeMillis() - lastLogin < MAX_AGE_MILLIS;
		return snapshot;
	}

	public void saveLastLoginTime(Context context) {
		prefs(context).edit().putLong(KEY_LAST_LOGIN, System.currentTimeMillis()).commit();
	}

	public void saveAdId(Context context, String puid) {
		prefs(context).edit().putString(KEY_ADID, puid).commit();
	}

	public void saveUserProperties(Context context, JSONObject userProperties) {
		prefs(context).edit().putString(KEY_USER, userProperties.toString()).commit();
	}
}
