/*
 * Keeps the current user as a static singleton, plus a separate JSON copy (userProperties) of the
 * properties the server last accepted, and keeps targeting values in step with the backend. login
 * first reconciles the LiveOps ad id with AdIdStore. It then either restores the user from
 * UserPropertyCache when no instance exists yet, or requests the ad id on ThreadPools.executor and
 * calls the backend login, then fills the gp1, gp4, gp5, gp7 and ap10 targeting keys. The
 * setTargeting* methods only write to the TARGET_DATA_PREF_NAME preferences; saveTargetData diffs
 * that file against userProperties and sends the differences with saveUser. updateConversion sends
 * conversion keys and parks them in ConversionRetryStore when they can't go out; a successful
 * login replays them. Static flags loginInProgress and savingTargetData make a second call return
 * early while the first is still waiting for its response.
 */
package com.igaworks.liveops.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.igaworks.core.AdIdProvider;
import com.igaworks.core.CoreLogger;
import com.igaworks.core.adid.IdCallback;
import com.igaworks.core.adid.IdInfo;
import com.igaworks.dao.AdIdStore;
import com.igaworks.liveops.cache.UserPropertyCache;
import com.igaworks.liveops.dao.ConversionRetryStore;
import com.igaworks.liveops.dao.LiveOpsPreferences;
import com.igaworks.liveops.livepopup.BooleanListener;
import com.igaworks.liveops.network.BackendRequestManager;
import com.igaworks.liveops.network.LiveOpsConfig;
import com.igaworks.liveops.network.ResultCallback;
import com.igaworks.liveops.pushservice.PushToggleListener;
import com.igaworks.liveops.utils.LiveOpsLogger;
import com.igaworks.tracking.ThreadPools;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inherited object holds the live attributes (has, getString, put), which targeting values are
 * written onto as soon as they are diffed, before the server confirms them.
 */
public class LiveOpsUser extends LiveOpsObject {
    /**
     * Every entry in this preferences file is a candidate to send: collectChangedTargetData reads
     * all of it on each saveTargetData. A non-success response removes the sent keys from it
     * again.
     */
    public static final String TARGET_DATA_PREF_NAME = "Igaworks_Liveops_UserTargetData_SP";
    public static final String USER_PROPERTY_CACHE_KEY = "LiveOpsUserPropertyCache";

    /**
     * Server-confirmed snapshot: set from the login response or the cache, and rebuilt from the
     * instance's attributes only after saveUser returns code 0. Diffs compare against this, not
     * the instance, so unconfirmed values keep counting as changed.
     */
    private static JSONObject userProperties = null;
    private static LiveOpsUser instance = null;
    /**
     * True from the start of saveTargetData until its response callback or an early exit clears
     * it.
     */
    private static boolean savingTargetData = false;
    /**
     * Set once the ad id arrives and the backend login is sent; a login reaching that point while
     * it is true returns without calling its listener.
     */
    private static boolean loginInProgress = false;

    private static final String TAG = "LiveOpsUser";

    public LiveOpsUser() {
        super("_User");
    }

    /**
     * Null until login restores the user from the cache or builds it from a backend response.
     */
    public static LiveOpsUser getInstance() {

        return LiveOpsUser.instance;
    }

    /**
     * Before login, getInstance() is null and the resulting NullPointerException is caught, so the
     * caller gets "" instead of a crash.
     */
    public static String getSessionId() {

        String session_id = "";

        try {
            session_id = LiveOpsUser.getInstance().getString("sessionId");
        } catch (Exception sess_e) {
            Log.d(TAG, "! Exeption raised: " + sess_e.getMessage());
        }

        return session_id;
    }


    /**
     * Sends the conversion key and sub conversion key (ck, sub_ck) for the stored ad id. Whenever
     * the request can't be made now, or fails, the keys go to ConversionRetryStore so the call can be
     * repeated later.
     */
    public static void updateConversion(final Context context, final long ck, final long subCk) {

        // Three cases are decided from the LiveOps ad id and the AdIdStore ad id before anything
        // is sent; if only the LiveOps id is known, the code goes straight on with it.
        String user_adid = LiveOpsPreferences.getInstance().getAdid(context);
        String storeadid = AdIdStore.getInstance().getAdid(context);

                // Both ids known but different: the keys are parked and updateAdId is called with
                // no listener, so this call sends no conversion.
                if(!user_adid.equals(storeadid) && !user_adid.equals("") && !storeadid.equals("")){

            BackendRequestManager backendManager = BackendRequestManager.getInstance();
            ConversionRetryStore.getInstance().saveConversionRetry(context, ck, subCk);
            backendManager.updateAdId(context, user_adid, storeadid, null);
            Log.i("LiveOps", "Update adid. Retry to call updateConversion() later ");
            return;

        } else if(user_adid.equals("") && storeadid.equals("")){
            ConversionRetryStore.getInstance().saveConversionRetry(context, ck, subCk);
            Log.i("LiveOps", "google_ad_id is not availabe yet. Retry to call updateConversion() later ");
            return;

        } else if(user_adid.equals("") && !storeadid.equals("")){
            // Only AdIdStore has an id: it is copied into LiveOpsPreferences and used for the
            // request.
            LiveOpsPreferences.getInstance().setAdid(context, storeadid);
            user_adid = storeadid;
        }

        // puid comes from AdIdProvider and is sent as a separate value next to user_adid.
        String puid = AdIdProvider.getInstance(context).getAdId(context);

        String user_id = LiveOpsPreferences.getInstance().getUserId(context);

        // adbrix_app_key is preferred when both meta-data keys exist. No meta-data, or neither
        // key, ends in a RuntimeException, and on that path the keys are not written to the retry
        // store.
        String appKey = "";
        try {
            final ApplicationInfo ai =
                    context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            if (ai.metaData == null) {
                throw new Exception("LiveOps SDK can not find meta-data tags required. Please check that meta-data tag is in the application tag.");
            }
            if(ai.metaData.containsKey("adbrix_app_key")){

                // Bundle.get returns an Object, so String.valueOf also covers a numeric value; for
                // example, an integer 12345 becomes "12345".
                appKey = String.valueOf(ai.metaData.get("adbrix_app_key"));
            } else if(ai.metaData.containsKey("igaworks_app_key")){
                appKey = String.valueOf(ai.metaData.get("igaworks_app_key"));
            } else {
                throw new Exception("LiveOps SDK can not find meta-data tag named 'igaworks_app_key'. please check a menifest file and add 'igaworks_app_key'. ");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(new Exception("LiveOps >> AndroidManifest.xml setting Error : Check AndroidManifest.xml file -> Are meta-data tags in application tag"));
        }

        BackendRequestManager backendManager = BackendRequestManager.getInstance();

        // A transport error, a non-zero "code" or an unparsable response each re-queue the same
        // keys. Code 0 clears the retry store when it holds this conversion, not another
        // one still waiting to be sent.
        backendManager.updateConversion(context, appKey, puid, user_adid, user_id, ck, subCk, new ResultCallback() {
            @Override
            public void onResult(String response, Exception e) {
                if (e!= null){
                    Log.e(TAG, "! Failed to updateConversion: "+e.toString());
                    ConversionRetryStore.getInstance().saveConversionRetry(context, ck, subCk);
                } else {
                    try {
                        int result = (new JSONObject(response)).getInt("code");

                        if(result == LiveOpsConfig.SUCCESS){
                            Log.d(TAG, "! Successfully updated Conversion Info. "+response);
                            ConversionRetryStore kept = ConversionRetryStore.getInstance();
                            // Only the pair that was just sent is cleared. If a later call parked
                            // (7, 2) while this one sent (5, 1), the store keeps (7, 2).
                            if (kept.getConversion(context) == ck && kept.getSubConversion(context) == subCk) kept.clearConversionCache(context);
                        } else{
                            Log.e(TAG, "! Failed to updateConversion: "+response);
                            ConversionRetryStore.getInstance().saveConversionRetry(context, ck, subCk);
                        }

                    } catch (JSONException je) {
                        Log.e(TAG, "! Failed to updateConversion: "+je.toString());
                        ConversionRetryStore.getInstance().saveConversionRetry(context, ck, subCk);
                    }
                }
            }
        });

    }

    /**
     * The outcome goes to listener.onToggle: true after a cache restore or a backend success,
     * false on each failure path. A duplicate call that finds loginInProgress set gets no callback
     * at all.
     */
    public static void login(final Context context, final String inputUserId, final PushToggleListener listener) {

        String user_adid = LiveOpsPreferences.getInstance().getAdid(context);
        String storeadid = AdIdStore.getInstance().getAdid(context);

        // On a mismatch, the ad id is moved on the server first. If that reports true, login
        // restarts from the top and the id checks run again; if it reports false, the listener
        // gets false.
        if(!user_adid.equals(storeadid) && !user_adid.equals("") && !storeadid.equals("")){

            BackendRequestManager backendManager = BackendRequestManager.getInstance();
            backendManager.updateAdId(context, user_adid, storeadid, new PushToggleListener() {
                @Override
                public void onToggle(boolean b) {
                    if(b){
                        login(context, inputUserId, listener);
                    } else{
                        if(listener!=null){
                            listener.onToggle(false);
                        }
                    }
                }
            });
            Log.i("LiveOps", "Login fail because of updating adid. Retry later ");
            return;

        } else if(user_adid.equals("") && !storeadid.equals("")){
            LiveOpsPreferences.getInstance().setAdid(context, storeadid);
            user_adid = storeadid;
        }

        String puid = AdIdProvider.getInstance(context).getAdId(context);
        // An empty puid is only logged; login still goes ahead with the ad id alone.
        if(puid.equals("")){
            LiveOpsLogger.logMessage(context, "LiveOps", "Login with adid only", LiveOpsLogger.LEVEL_DEBUG, true);
        }


        // A valid snapshot is used only while no instance exists. If an instance already exists,
        // or restoring throws, the code falls through to the backend login.
        UserPropertyCache.Snapshot snapshot = UserPropertyCache.getInstance().loadSnapshot(context, user_adid);
        if (snapshot.valid) {
            try {
                if (LiveOpsUser.instance == null) {
                    LiveOpsUser.instance = new LiveOpsUser();
                    instance.populateFromJson(context, new JSONObject(snapshot.userJson));
                    // Parsed separately from the instance's JSON, so later puts on the instance
                    // leave userProperties unchanged and still show up as differences.
                    userProperties = new JSONObject(snapshot.userJson);
                    if (listener != null) listener.onToggle(true);
                    LiveOpsLogger.logMessage(context, "LiveOps", "/users/login >> Got data from UserPropertyCache successfully", LiveOpsLogger.LEVEL_INFO, true);
                    LiveOpsLogger.logMessage(context, TAG, "login succeded: " + LiveOpsUser.instance.getString("objectId"), LiveOpsLogger.LEVEL_INFO, false);
                    return;
                }
            } catch (Exception e) {
                LiveOpsLogger.logMessage(context, "LiveOps", "/users/login >> UserPropertyCache Exception: " + e.getMessage(), LiveOpsLogger.LEVEL_ERROR, true);
            }
        }


        // The ad id request and the backend call run on the executor, so the listener may be
        // called on a thread other than the caller's.
        ThreadPools.executor.execute(new Runnable() {
            @Override
            public void run() {
            try {

                final AdIdProvider adIdProvider = AdIdProvider.getInstance(context);

                    adIdProvider.requestAdId(context, new IdCallback() {
                        @Override
                        public void onIdInfo(IdInfo adInfo) {
                            try {

                                if (adInfo != null) {


                                    // The check sits inside the id callback: two logins can both
                                    // request the ad id, but only the first to get here sends the
                                    // backend login.
                                    if (loginInProgress) {
                                        CoreLogger.log(context, "LiveOps", "login already called.", LiveOpsLogger.LEVEL_DEBUG);
                                        return;
                                    }

                                    loginInProgress = true;

                                    final Context appContext = context;
                                    BackendRequestManager backendRequestManager = BackendRequestManager.getInstance();
                                    // The provider's id overwrites the stored LiveOps ad id before
                                    // the request, so updateConversion and saveTargetData use it
                                    // afterwards.
                                    LiveOpsPreferences.getInstance().setAdid(context, adInfo.getId());
                                    backendRequestManager.login(context, puid, adInfo.getId(), inputUserId, new ResultCallback() {
                                        public void onResult(String responseString, Exception e) {

                                            if (e != null) {
                                                Log.e(TAG, "Exception raised: " + e.getMessage());
                                                loginInProgress = false;

                                                if (listener != null) listener.onToggle(false);

                                            } else { // No exception
                                                try {

                                                    JSONObject jsonObject = new JSONObject(responseString);
                                                    JSONObject userJSON = jsonObject.getJSONObject("user");

                                                    // Each backend login replaces any earlier instance,
                                                    // and userProperties becomes a separate copy of the
                                                    // server's "user" object.
                                                    LiveOpsUser.instance = new LiveOpsUser();
                                                    instance.populateFromJson(appContext, userJSON);
                                                    userProperties = new JSONObject(userJSON.toString());

                                                    LiveOpsLogger.logMessage(appContext, TAG, "login succeded: " + LiveOpsUser.instance.getString("objectId"), LiveOpsLogger.LEVEL_INFO, false);

                                                    try {

                                                        // country
                                                        String country = Locale.getDefault().getCountry();
                                                        // gp1 is rewritten whenever it is empty or differs
                                                        // from the device locale; for example, en_US gives
                                                        // gp1 "US" and gp4 "en". Each write goes to the
                                                        // prefs file and onto the instance, while
                                                        // userProperties keeps the server value, so
                                                        // saveTargetData below sees the change.
                                                        if (!instance.has("gp1") || (instance.getString("gp1") == null) || (instance.getString("gp1").equals(""))) {
                                                            setTargetingString(appContext, "gp1", country);
                                                            instance.put("gp1", country);
                                                        } else{
                                                            if(!instance.getString("gp1").equals(country)){
                                                                setTargetingString(appContext, "gp1", country);
                                                                instance.put("gp1", country);
                                                            }
                                                        }

                                                        // language
                                                        String language = Locale.getDefault().getLanguage();
                                                        if (!instance.has("gp4") || (instance.getString("gp4") == null) || (instance.getString("gp4").equals(""))) {
                                                            setTargetingString(appContext, "gp4", language);
                                                            instance.put("gp4", language);
                                                        } else{
                                                            if(!instance.getString("gp4").equals(language)){
                                                                setTargetingString(appContext, "gp4", language);
                                                                instance.put("gp4", language);
                                                            }
                                                        }

                                                        //device_model
                                                        if (!instance.has("gp5") || (instance.getString("gp5") == null) || instance.getString("gp5").equals("")) {
                                                            String model = "";
                                                            if( android.os.Build.MODEL !=null && !android.os.Build.MODEL.equalsIgnoreCase("")){
                                                                model = android.os.Build.MODEL;
                                                            }
                                                            if (!model.equals("")) {
                                                                setTargetingString(appContext, "gp5", model);
                                                                instance.put("gp5", model);
                                                            }
                                                        }
                                                        // os
                                                        if (!instance.has("gp7") || (instance.getString("gp7") == null) || instance.getString("gp7").equals("")) {
                                                            setTargetingString(appContext, "gp7", "android");
                                                            instance.put("gp7", "android");
                                                        }
                                                        else{
                                                            if(!instance.getString("gp7").equals("android")){
                                                                setTargetingString(appContext, "gp7", "android");
                                                                instance.put("gp7", "android");
                                                            }
                                                        }

                                                        // os version
                                                        if (!instance.has("ap10") || (instance.getString("ap10") == null) || instance.getString("ap10").equals("")) {
                                                            if( android.os.Build.VERSION.RELEASE !=null && !android.os.Build.VERSION.RELEASE.equalsIgnoreCase("")){
                                                                String os = "a_"+ android.os.Build.VERSION.RELEASE;
                                                                setTargetingString(appContext, "ap10", os);
                                                                instance.put("ap10", os);
                                                            }
                                                        }

                                                    } catch (Exception e2) {
                                                        Log.w("LiveOps", "Targeting data -Internal error: "+e2.getMessage());
                                                        e2.printStackTrace();
                                                    }

                                                    // Sends whatever the defaults above changed, plus
                                                    // any values set through setTargeting* before login.
                                                    saveTargetData(appContext);

                                                    // Cleared before the listener runs, so the flag is
                                                    // already free when the caller is notified.
                                                    loginInProgress = false;

                                                    try {
                                                        UserPropertyCache c = UserPropertyCache.getInstance();
                                                        c.saveLastLoginTime(appContext);
                                                        // Stores the login time, the "puid" attribute from
                                                        // the response and the confirmed properties that the
                                                        // cache path at the top of login reads back.
                                                        c.saveAdId(appContext, LiveOpsUser.getInstance().getString("puid"));
                                                        c.saveUserProperties(appContext, userProperties);
                                                        LiveOpsLogger.logMessage(context, "LiveOps", "/users/login >> Updated UserPropertyCache successfully", LiveOpsLogger.LEVEL_INFO, true);
                                                    } catch (Exception e2) {
                                                        LiveOpsLogger.logMessage(appContext, "LiveOps", "users/login >> UserPropertyCache Error: " + e2.getMessage(), LiveOpsLogger.LEVEL_ERROR, true);
                                                    }


                                                    // Reached even if saving target data or writing the
                                                    // cache failed. If the response has no "user"
                                                    // object, the catch below runs and the listener
                                                    // gets false.
                                                    if (listener != null) listener.onToggle(true);

                                                    // The ad id is known now: a conversion kept
                                                    // before it was is sent.
                                                    ConversionRetryStore kept = ConversionRetryStore.getInstance();
                                                    if (kept.hasCachedConversions(appContext)) updateConversion(appContext, kept.getConversion(appContext), kept.getSubConversion(appContext));
                                                } catch (Exception e3) {
                                                    Log.e(TAG, "Exception raised while set staticUser: " + e3.getMessage());
                                                    loginInProgress = false;
                                                    if (listener != null) listener.onToggle(false);
                                                }
                                            }

                                            // Reached after both branches, so the flag is clear
                                            // however the response was handled.
                                            loginInProgress = false;
                                        }
                                    });

                                } else {

                                    // No ad id info means no backend login is tried; the caller
                                    // just gets false.
                                    Log.e(TAG, "LiveOpsUser login failed due to empty adInfo");
                                    loginInProgress = false;
                                    if (listener != null) listener.onToggle(false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                loginInProgress = false;
                                if (listener != null) listener.onToggle(false);
                            }
                        }
                    });

                } catch (Exception e) {
                    Log.e("LiveOps", "Error: "+e.getMessage().toString());
                    loginInProgress = false;
                    if (listener != null) listener.onToggle(false);
                }
            }
        });

    }

    /**
     * Needs a logged-in user: with no instance or no userProperties it only logs and returns.
     * Values set earlier stay in the prefs file until login calls this method.
     */
    public static void saveTargetData(final Context context) {

        if (instance == null) {

            Log.i("LiveOps", "Can not send Target data to LiveOps now. LiveOpsUser is null");
            return;
        }
        if (LiveOpsUser.userProperties == null) {

            Log.i("LiveOps", "Can not send Target data to LiveOps now. LiveOpsUser is null");
            return;
        }

        // A call made while a request is pending returns at once. Its values are not lost: they
        // stay in the prefs file and show up in the next diff.
        if (LiveOpsUser.savingTargetData) {
            CoreLogger.log(context, "LiveOps", "LiveOpsUser.savingTargetData() was already called.", LiveOpsLogger.LEVEL_DEBUG);
            return;
        }

        LiveOpsUser.savingTargetData = true;

        try {
            // Null when a comparison threw a JSONException, empty when nothing differs; either way
            // the flag is simply cleared below.
            final JSONObject changedData = collectChangedTargetData(context);

            if(changedData != null) {
                if (changedData.length() > 0) {
                    BackendRequestManager backendRequestManager = BackendRequestManager.getInstance();
                    // A transport error only logs, so the values remain both in prefs and as
                    // differences from userProperties and are sent again next time. A non-zero
                    // code deletes the sent keys from prefs. Code 0 makes the instance's
                    // attributes the new confirmed snapshot.
                    final ResultCallback requestCallback = new ResultCallback() {
                        @Override
                        public void onResult(String responseString, Exception e) {

                            if (e != null) {

                                Log.e(TAG, "! Failed to set targeting data: " + changedData.toString());

                            } else {
                                try {

                                    int resultCode = (new JSONObject(responseString)).getInt("code");
                                    if (resultCode != LiveOpsConfig.SUCCESS) {

                                        SharedPreferences targetDataPrefs = context.getSharedPreferences(TARGET_DATA_PREF_NAME, Context.MODE_PRIVATE);
                                        SharedPreferences.Editor sp_editor = targetDataPrefs.edit();

                                        Iterator<String> keys = changedData.keys();
                                        String key;
                                        while (keys.hasNext()) {
                                            key = keys.next();
                                            sp_editor.remove(key);
                                            LiveOpsLogger.logMessage(context, TAG, "Targeting data response code: " + resultCode + " >> Remove key: " + key, LiveOpsLogger.LEVEL_DEBUG, false);
                                        }
                                        sp_editor.apply();

                                    } else {
                                        String logMsg = "Targeting data is successfully set: " + changedData.toString();
                                        LiveOpsLogger.log(context, TAG, logMsg, LiveOpsLogger.LEVEL_DEBUG);

                                        // copy new attributes to userProperties field
                                        if (instance != null) {
                                            try {
                                                // Round-tripped through toString so userProperties
                                                // is its own object. It already holds the values
                                                // collectChangedTargetData put on the instance, so
                                                // the next diff skips them.
                                                userProperties = new JSONObject(instance.getAttributes().toString());

                                                try {
                                                    UserPropertyCache c = UserPropertyCache.getInstance();
                                                    c.saveAdId(context, LiveOpsUser.getInstance().getString("puid"));
                                                    c.saveUserProperties(context, userProperties);
                                                    LiveOpsLogger.logMessage(context, "LiveOps", "/users/save >> Updated UserPropertyCache successfully", LiveOpsLogger.LEVEL_INFO, true);
                                                } catch (Exception e2) {
                                                    LiveOpsLogger.logMessage(context, "LiveOps", "users/save >> UserPropertyCache Error: " + e2.getMessage(), LiveOpsLogger.LEVEL_ERROR, true);
                                                }

                                            } catch (JSONException je) {
                                                je.printStackTrace();
                                                Log.e("LiveOps", "@saveTargetData >> Error: " + je.getMessage().toString());
                                            }
                                        }

                                    }
                                } catch (Exception e2) {
                                    LiveOpsLogger.logMessage(context, TAG, "Targeting data Response Exception: " + e2.getMessage(), LiveOpsLogger.LEVEL_DEBUG, true);
                                }

                            }

                            // Every response path ends here, which frees the next saveTargetData.
                            LiveOpsUser.savingTargetData = false;
                        }
                    };

                    try {
                        // Same ad id adoption as in login. When both ids are known and differ, the
                        // LiveOps id is sent as is; when neither is known, nothing is sent and the
                        // flag is cleared.
                        String user_adid = LiveOpsPreferences.getInstance().getAdid(context);
                        String storeadid = AdIdStore.getInstance().getAdid(context);

                        if(user_adid.equals("") && !storeadid.equals("")){
                            LiveOpsPreferences.getInstance().setAdid(context, storeadid);
                            user_adid = storeadid;
                        }

                        if(user_adid.equals("") && storeadid.equals("")){
                            Log.d("LiveOps", "@saveTargetData : adid is not avaialbe" );
                            LiveOpsUser.savingTargetData = false;
                        } else{
                            backendRequestManager.saveUser(context, user_adid, changedData, requestCallback);
                        }

                    } catch (Exception e2) {
                        Log.e(TAG, "Exception raised while set setTargetingData: " + e2.getMessage());
                        LiveOpsUser.savingTargetData = false;
                    }

                } else {
                    LiveOpsUser.savingTargetData = false;
                }
            } else {
                LiveOpsUser.savingTargetData = false;
            }

        } catch (Exception e) {
            Log.e("LiveOps", "Fail to saveTargetData >> " + e.getMessage().toString() );
            LiveOpsUser.savingTargetData = false;
        }

    }

    /**
     * Each setTargeting* method only stores the value locally, and nothing goes to the server
     * until saveTargetData runs. A null or empty key is ignored, and exceptions are logged rather
     * than thrown.
     */
    public static void setTargetingInt(Context context, String key, int value) {
        try {
            if(key == null || key.equals("")){
                return;
            }
            LiveOpsUser.putTargetingValue(context, key, Integer.valueOf(value));
        } catch (Exception e) {
            Log.e(TAG, "Exception raised while set setTargetingData: " + e.getMessage());
        }
    }
    /**
     * Stored with putLong, so collectChangedTargetData compares it with userProperties.getLong.
     */
    public static void setTargetingLong(Context context, String key, long value) {
        try {
            if(key == null || key.equals("")){
                return;
            }
            LiveOpsUser.putTargetingValue(context, key, Long.valueOf(value));
        } catch (Exception e) {
            Log.e(TAG, "Exception raised while set setTargetingData: " + e.getMessage());
        }
    }
    /**
     * Stored as a float in prefs but sent as a double; see the conversion in
     * collectChangedTargetData.
     */
    public static void setTargetingFloat(Context context, String key, float value) {
        try {
            if(key == null || key.equals("")){
                return;
            }
            LiveOpsUser.putTargetingValue(context, key, Float.valueOf(value));
        } catch (Exception e) {
            Log.e(TAG, "Exception raised while set setTargetingData: " + e.getMessage());
        }
    }
    /**
     * Compared with userProperties.getBoolean when diffing, so a server value that isn't a boolean
     * makes the whole diff null.
     */
    public static void setTargetingBoolean(Context context, String key, boolean value) {
        try {
            if(key == null || key.equals("")){
                return;
            }
            LiveOpsUser.putTargetingValue(context, key, Boolean.valueOf(value));
        } catch (Exception e) {
            Log.e(TAG, "Exception raised while set setTargetingData: " + e.getMessage());
        }
    }
    public static void setTargetingString(Context context, String key, String value) {
        try {
            if(key == null || key.equals("")){
                return;
            }
            LiveOpsUser.putTargetingValue(context, key, value);
        } catch (Exception e) {
            Log.e(TAG, "Exception raised while set setTargetingData: " + e.getMessage());
        }
    }


    /**
     * The type of value picks the typed SharedPreferences put. A value of any other type writes
     * nothing, though commit still runs. commit stores synchronously, before the method returns.
     */
    private static void putTargetingValue(Context context, String key, Object value) {

        LiveOpsLogger.logMessage(context, "LiveOps", "@updateTargetData2SP: key = " + key + " ,value = " + value, LiveOpsLogger.LEVEL_DEBUG, true);
        SharedPreferences targetDataPrefs = context.getSharedPreferences(TARGET_DATA_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor sp_editor = targetDataPrefs.edit();

        if (value instanceof String) {
            sp_editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            sp_editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            sp_editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            sp_editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            sp_editor.putBoolean(key, (Boolean) value);
        }
        sp_editor.commit();
    }


    /**
     * Walks every prefs entry and reads the server value with the getter that matches the stored
     * type. Each new or differing entry goes into the result and onto the instance. userProperties
     * must be non-null, which saveTargetData checks. A type clash, such as an Integer in prefs
     * against a server string "abc", makes getInt throw, and the result becomes null, so nothing
     * is sent. Entries already put onto the instance before that stay there.
     */
    private static JSONObject collectChangedTargetData(final Context context) {

        JSONObject changedData = new JSONObject();
        SharedPreferences targetDataPrefs = context.getSharedPreferences(TARGET_DATA_PREF_NAME, Context.MODE_PRIVATE);

        try {

            for (Map.Entry<String, ?> entry : targetDataPrefs.getAll().entrySet()) {

                Object obj = entry.getValue();
                String key = entry.getKey();

                if (obj instanceof String) {
                    if (userProperties.has(key)) {   // key, value exists
                        // String values are compared with equals after getString; any difference,
                        // including case, counts as a change.
                        if (!userProperties.getString(key).equals(obj)) {
                            changedData.put(key, obj);
                            if (LiveOpsUser.getInstance() != null)
                                LiveOpsUser.getInstance().put(key, obj);
                        }
                    } else {  // key not present yet
                        changedData.put(key, obj);
                        if (LiveOpsUser.getInstance() != null)
                            LiveOpsUser.getInstance().put(key, obj);
                    }
                } else if (obj instanceof Integer) {
                    if (userProperties.has(key)) {   // key, value exists
                        if (userProperties.getInt(key) != ((Integer) obj).intValue()) {
                            changedData.put(key, obj);
                            if (LiveOpsUser.getInstance() != null)
                                LiveOpsUser.getInstance().put(key, obj);
                        }
                    } else {  // key not present yet
                        changedData.put(key, obj);
                        if (LiveOpsUser.getInstance() != null)
                            LiveOpsUser.getInstance().put(key, obj);
                    }
                } else if (obj instanceof Long) {
                    if (userProperties.has(key)) {   // key, value exists
                        if (userProperties.getLong(key) != ((Long) obj).longValue()) {
                            changedData.put(key, obj);
                            if (LiveOpsUser.getInstance() != null)
                                LiveOpsUser.getInstance().put(key, obj);
                        }
                    } else {  // key not present yet
                        changedData.put(key, obj);
                        if (LiveOpsUser.getInstance() != null)
                            LiveOpsUser.getInstance().put(key, obj);
                    }
                } else if (obj instanceof Float) {
                    // Going through the float's decimal string avoids widening noise: 0.1f becomes
                    // the double 0.1, not 0.10000000149011612. That double is what is compared and
                    // sent.
                    BigDecimal bd = new BigDecimal(String.valueOf(obj));
                    double v = bd.doubleValue();
                    if (userProperties.has(key)) {   // key, value exists
                        // Exact double comparison, so the server value must equal the converted
                        // float exactly to count as unchanged.
                        if (userProperties.getDouble(key) != v) {
                            changedData.put(key, v);
                            if (LiveOpsUser.getInstance() != null)
                                LiveOpsUser.getInstance().put(key, v);
                        }
                    } else {  // key not present yet
                        changedData.put(key, v);
                        if (LiveOpsUser.getInstance() != null)
                            LiveOpsUser.getInstance().put(key, v);
                    }
                } else if (obj instanceof Boolean) {
                    if (userProperties.has(key)) {   // key, value exists
                        if (userProperties.getBoolean(key) != ((Boolean) obj).booleanValue() ) {
                            changedData.put(key, obj);
                            if (LiveOpsUser.getInstance() != null)
                                LiveOpsUser.getInstance().put(key, obj);
                        }
                    } else {  // key not present yet
                        changedData.put(key, obj);
                        if (LiveOpsUser.getInstance() != null)
                            LiveOpsUser.getInstance().put(key, obj);
                    }
                }
            }


        } catch(JSONException je){
            je.printStackTrace();
            changedData = null;
        }

        return changedData;
    }

    /**
     * Nothing is kept here; the listener goes straight to BackendRequestManager.getPopupInfo.
     */
    public static void setPopupListener(Context context, BooleanListener listener) {
        BackendRequestManager.getInstance().getPopupInfo(context, listener);
    }

}
