package com.igaworks.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's SDK settings: the app key from the manifest and the tracked user's properties.
 */
public class AdbrixConfig {

	/** Preferences holding the tracked user's properties, such as "userId". */
	public static final String USER_PROPERTIES_PREFS = "persistantDemoForTracking";

	private static AdbrixConfig instance;

	private Context context;
	private String appKey;

	private AdbrixConfig() {
	}

	public static synchronized AdbrixConfig getInstance(Context context) {
		if (instance == null) {
			instance = new AdbrixConfig();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	/**
	 * The meta-data adbrix_app_key, else igaworks_app_key, of the application tag; "" when neither
	 * is there. A numeric value is read as a number, hence String.valueOf.
	 */
	public String getAppKey() {
		if (appKey == null) {
			try {
				Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
				Object key = null;
				if (metaData != null) {
					key = metaData.containsKey("adbrix_app_key") ? metaData.get("adbrix_app_key") : metaData.get("igaworks_app_key");
				}
				appKey = key == null ? "" : String.valueOf(key);
			} catch (PackageManager.NameNotFoundException e) {
				appKey = "";
			}
		}
		return appKey;
	}

	/**
	 * The user number that the adbrix server assigns; no server assigns one here, so -1.
	 */
	public long getAdbrixUserNo() {
		return -1L;
	}

	public List<Pair<String, String>> getUserProperties() {
		List<Pair<String, String>> properties = new ArrayList<Pair<String, String>>();
		for (Map.Entry<String, ?> entry : context.getSharedPreferences(USER_PROPERTIES_PREFS, Context.MODE_PRIVATE).getAll().entrySet()) {
			properties.add(new Pair<String, String>(entry.getKey(), String.valueOf(entry.getValue())));
		}
		return properties;
	}
}
