/*
 * Gathers the LiveOps endpoint addresses, their ports, a tracking switch and the numeric result
 * codes from the server, with getErrorCodeName giving each error code a readable name.
 */
package com.igaworks.liveops.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Endpoint URLs are compile-time constants joined when the class loads. Requests go through
 * resolve, which puts the hosts that the manifest names in place of BASE_URL and AUTH_BASE_URL.
 */
public class LiveOpsConfig {
	public static final boolean isTestMode = false;
	public static final String BASE_URL = "https://ops.sdk.example";
	/**
	 * PORT_AUTH is a constant, so this forward reference is inlined; with isTestMode false the
	 * value is the host followed by :443.
	 */
	public static final String AUTH_BASE_URL = "https://api.sdk.example" + (isTestMode ? "" : ":" + LiveOpsConfig.PORT_AUTH);
	/**
	 * Built on BASE_URL, which carries no port, so resolve maps it with liveops_base_url, as it
	 * does the push tracking address.
	 */
	public static final String REFERRAL_LINK_URL = BASE_URL + "/v1/referrallink/noticelink";
	public static final String SAVE_USER_URL = AUTH_BASE_URL
			+ "/v1/users/save";
	public static final String CREATE_USER_URL = AUTH_BASE_URL
			+ "/v1/users/create";
	public static final String LOGIN_URL = AUTH_BASE_URL + "/v1/users/login";
	public static final String LOGIN_WITH_PUID_URL = AUTH_BASE_URL
			+ "/v1/users/loginWithPuid";
	public static final String ENABLE_PUSH_SERVICE_URL = AUTH_BASE_URL
			+ "/v1/users/enablePushService";
	public static final String UPDATE_REGISTRATION_URL = AUTH_BASE_URL
			+ "/v1/users/updateRegistration";
	public static final String CREATE_COLLECTION_URL = AUTH_BASE_URL
			+ "/v1/collections/create";
	public static final String REMOVE_COLLECTION_URL = AUTH_BASE_URL
			+ "/v1/collections/remove";
	public static final String CREATE_ROW_URL = AUTH_BASE_URL
			+ "/v1/collections/createRow";
	public static final String UPDATE_CONVERSION_URL = AUTH_BASE_URL
			+ "/v1/users/updateConversion";
	public static final String GET_POPUPS_URL = AUTH_BASE_URL
			+ "/v1/users/getPopups";
	public static final String UPDATE_ADID_URL = AUTH_BASE_URL
			+ "/v1/users/updateAdid";
	public static final String COUNT_ROWS_URL = AUTH_BASE_URL
			+ "/v1/collections/count";
	public static final String GET_ROW_URL = AUTH_BASE_URL
			+ "/v1/collections/getRow";
	public static final String BATCH_URL = AUTH_BASE_URL
			+ "/v1/collections/batch";
	public static final String SAVE_COLLECTION_URL = AUTH_BASE_URL
			+ "/v1/collections/save";

	public static final String PUSH_TRACKING_COMPLETE_URL = LiveOpsConfig.BASE_URL
			+ "/v1/Message/PushTrackingComplete";

	
	/**
	 * Of these three, only PORT_AUTH is used in this class, to build AUTH_BASE_URL.
	 */
	public static final int PORT = 443;
	public static final int PORT_SECURE = 443;
	public static final int PORT_AUTH = 443;
	
	/**
	 * The only field here that is not final, so it can be switched at runtime.
	 */
	public static boolean trackingEnabled = true;

	/**
	 * url with AUTH_BASE_URL or BASE_URL replaced by the application meta-data
	 * liveops_auth_base_url or liveops_base_url; url as it is when that meta-data is not given.
	 */
	public static String resolve(Context context, String url) {
		Bundle metaData = null;
		try {
			// metaData stays null if the package lookup fails or the app declares no meta-data,
			// and either way url comes back unchanged.
			metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("LiveOps", "LiveOpsConfig: no application info: " + e.getMessage());
		}
		if (metaData == null) {
			return url;
		}
		String authBaseUrl = metaData.getString("liveops_auth_base_url");
		String baseUrl = metaData.getString("liveops_base_url");
		// The whole prefix, port included, is replaced: AUTH_BASE_URL + /v1/users/login with
		// liveops_auth_base_url set to X becomes X/v1/users/login.
		if (authBaseUrl != null && url.startsWith(AUTH_BASE_URL)) {
			return authBaseUrl + url.substring(AUTH_BASE_URL.length());
		}
		// Also reached by auth addresses when liveops_auth_base_url is absent; those fail this
		// test because the two hosts differ, and return unchanged.
		if (baseUrl != null && url.startsWith(BASE_URL)) {
			return baseUrl + url.substring(BASE_URL.length());
		}
		return url;
	}

    /**
     * Maps codes 1 to 6 to names; SUCCESS (0) and any other value give "Unknown error Code".
     */
    public static String getErrorCodeName(int errorCode) {
        switch (errorCode) {
            case ERROR_CANT_FIND_DOCUMENT:
                return "CANT_FIND_DOCUMENT";
            case ERROR_COLLECTION_ALREADY_EXIST:
                return "COLLECTION_IS_ALREADY_EXIST";
            case ERROR_INVALID_USER_COLLECTION_NAME:
                return "INVALID_USER_COLLECTION_NAME";
            case ERROR_INVALID_APP_KEY:
                return "INVALID_APP_KEY";
            case ERROR_INVALID_MESSAGE:
                return "INVALID_MESSAGE";
            case ERROR_INVALID_SESSION:
                return "INVALID_SESSION";
            default:
                return "Unknown error Code";
        }
    }

	//Response Code
	public static final int SUCCESS = 0;
	public static final int ERROR_CANT_FIND_DOCUMENT = 1;
	public static final int ERROR_COLLECTION_ALREADY_EXIST = 2;
	public static final int ERROR_INVALID_USER_COLLECTION_NAME = 3;
	public static final int ERROR_INVALID_APP_KEY = 4;
	public static final int ERROR_INVALID_MESSAGE = 5;
	public static final int ERROR_INVALID_SESSION = 6;

}
