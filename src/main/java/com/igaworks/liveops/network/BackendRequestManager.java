/*
 * Builds JSON request bodies for the LiveOps backend and hands each one to a daemon
 * JsonHttpsRequestThread, whose reply goes to a ResultCallback. The collection calls forward a
 * caller-built string unchanged. Most user, push, registration, ad-id and popup calls first read
 * an app key from the application's manifest meta-data, trying one key and then the other, and
 * throw a RuntimeException when the meta-data or both keys are missing. updateAdId and
 * getPopupInfo wrap the callback to check the response code, update LiveOpsPreferences and report
 * a boolean to a listener. The static popupRequestPending flag keeps a second popup request from
 * starting while one is outstanding.
 */
package com.igaworks.liveops.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.igaworks.liveops.core.LiveOpsUser;
import com.igaworks.liveops.dao.LiveOpsPreferences;
import com.igaworks.liveops.livepopup.BooleanListener;
import com.igaworks.liveops.livepopup.PopupManager;
import com.igaworks.liveops.pushservice.PushToggleListener;
import com.igaworks.liveops.utils.LiveOpsLogger;

import org.json.JSONObject;

/**
 * Singleton reached through getInstance; the endpoint constants, PORT_SECURE, SUCCESS and resolve
 * used below are not declared here and come through LiveOpsConfig.
 */
public class BackendRequestManager extends LiveOpsConfig {
    private static BackendRequestManager instance;
    /**
     * Shared by every caller and thread. getPopupInfo sets it just before sending, and its
     * response callback clears it on both the normal and the exception path. While it is true,
     * later getPopupInfo calls log and return without calling their listener.
     */
    public static boolean popupRequestPending = false;

    private BackendRequestManager() {
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static BackendRequestManager getInstance(){
        if ( instance == null ){
            instance = new BackendRequestManager();
        }

        return instance;

    }

    /**
     * Starts one daemon thread per request, so a pending request does not keep the process alive;
     * the given endpoint is mapped through resolve before use. If building or starting the thread
     * throws, the error is only logged, and this method gives the caller no other signal.
     */
    private void startRequestThread(Context context, int https_port, String data, ResultCallback callback, String url) {
        Thread requestThread;
        try {
            requestThread = new JsonHttpsRequestThread(context, resolve(context, url), data, callback);
            requestThread.setDaemon(true);
            requestThread.start();

        } catch(Exception e) {
            e.printStackTrace();
            Log.e("LiveOps", "CollectionRequestManager Thread Error:" + e.getMessage());
        }

    }

    /**
     * Same as startRequestThread, but passes false as postToMainThread, so the callback runs on the
     * request thread.
     * login, updateRegistration, saveUser, updateConversion and updateAdId use this variant. The
     * collection calls, enableUserPushService and getPopupInfo use the other one.
     */
    private void startRequestThreadWithDirectCallback(Context context, int https_port, String data, ResultCallback callback, String url) {
        Thread requestThread;
        try {
            requestThread = new JsonHttpsRequestThread(context, resolve(context, url), data, callback, false);
            requestThread.setDaemon(true);
            requestThread.start();

        } catch(Exception e) {
            e.printStackTrace();
            Log.e("LiveOps", "CollectionRequestManager Thread Error:" + e.getMessage());
        }

    }

    /**
     * Each collection method passes the caller's data string through as the request body and
     * differs from the others only in the endpoint constant, so the caller builds the body.
     */
    public void createCollection(Context context, final String data, ResultCallback callback) {
        startRequestThread(context, PORT_SECURE, data, callback , CREATE_COLLECTION_URL);
    }
    public void removeCollection(Context context, final String data, ResultCallback callback) {
        startRequestThread(context, PORT_SECURE, data, callback ,REMOVE_COLLECTION_URL);
    }
    public void createCollectionRow(Context context, final String data, ResultCallback callback) {
        startRequestThread(context, PORT_SECURE, data, callback, CREATE_ROW_URL);
    }
    public void countCollection(Context context, final String data, ResultCallback callback) {
        startRequestThread(context, PORT_SECURE, data, callback, COUNT_ROWS_URL);
    }
    public void getCollectionRow(Context context, final String data, ResultCallback callback) {
        startRequestThread(context, PORT_SECURE, data, callback, GET_ROW_URL);
    }
    public void batchCollection(Context context, final String data, ResultCallback callback) {
        startRequestThread(context, PORT_SECURE, data, callback, BATCH_URL);
    }
    public void saveCollection(Context context, final String data, ResultCallback callback) {
        startRequestThread(context, PORT_SECURE, data, callback, SAVE_COLLECTION_URL);
    }

    // user
    public void login(final Context context, String puid, String adid, String userId, ResultCallback callback){
        // Stays empty until a meta-data key is found; the key is read again from the manifest on
        // every call, not cached.
        String appKey = "";
        JSONObject postInfo = new JSONObject();

        try {
            // A package lookup failure, a null meta-data bundle or a bundle with neither key all
            // end in the same RuntimeException below, which reaches the caller and never reaches
            // the callback.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if(bundle != null) {
                if(bundle.containsKey("adbrix_app_key")) {
                    // String.valueOf accepts any stored type, so a numeric meta-data value such as
                    // 12345 becomes the string "12345". The first key wins when both are present.
                    appKey = String.valueOf(bundle.get("adbrix_app_key"));
                }
                else if(bundle.containsKey("igaworks_app_key")) {
                    appKey = String.valueOf(bundle.get("igaworks_app_key"));
                }
                else {
                    throw new Exception("LiveOps SDK can not find meta-data tag named 'igaworks_app_key'. please check a menifest file and add 'igaworks_app_key'. ");
                }
            }
            else {
                throw new Exception("LiveOps SDK can not find meta-data tags required. Please check that meta-data tag is in the application tag.");
            }
        }catch (Exception e) {
            e.printStackTrace();
            // The underlying cause is only printed; the thrown exception carries a fixed message.
            throw new RuntimeException(new Exception("LiveOps >> AndroidManifest.xml setting Error : Check AndroidManifest.xml file -> Are meta-data tags in application tag"));
        }

        // Reached only when the stored meta-data value converts to an empty string, because a
        // missing key has already thrown above; the method logs and returns without calling the
        // callback.
        if(appKey.equals("")) {
            Log.e("LiveOps", "Login exception: LiveOps SDK can not find meta-data tag named 'igaworks_app_key'. please check a menifest file and add 'igaworks_app_key'.");
            return;
        }
        try {
            postInfo.put("appKey", appKey);

            // puid is left out when null or empty. adid and userId are put as given, and
            // org.json's put with a null value removes the key, so a null adid or userId is simply
            // absent from the body.
            if (puid != null && !puid.equals("")) {
                postInfo.put("puid", puid);
            }
            postInfo.put("adid", adid);
            postInfo.put("userId", userId);
            postInfo.put("deviceType", "Android");
        }
        catch(Exception e) {
            Log.e("LiveOps", "! Error on login: " + e.getMessage());
        }
        startRequestThreadWithDirectCallback(context, PORT_SECURE, postInfo.toString(), callback, LOGIN_URL);
    }

    /**
     * Uses the same app-key lookup as login. The body adds the boxed enable flag and the session
     * id from LiveOpsUser. Because the send is inside the try, a JSON error logs and sends
     * nothing, unlike login.
     */
    public void enableUserPushService(Context context, String puid, Boolean enable, ResultCallback callback) {
        String appKey = "";
        JSONObject postInfo = new JSONObject();
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if(bundle != null) {
                if(bundle.containsKey("adbrix_app_key")) {
                    appKey = String.valueOf(bundle.get("adbrix_app_key"));
                }
                else if(bundle.containsKey("igaworks_app_key")) {
                    appKey = String.valueOf(bundle.get("igaworks_app_key"));
                }
                else {
                    throw new Exception("LiveOps SDK can not find meta-data tag named 'igaworks_app_key'. please check a menifest file and add 'igaworks_app_key'. ");
                }
            }
            else {
                throw new Exception("LiveOps SDK can not find meta-data tags required. Please check that meta-data tag is in the application tag.");
            }
        }catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(new Exception("LiveOps >> AndroidManifest.xml setting Error : Check AndroidManifest.xml file -> Are meta-data tags in application tag"));
        }

        if(appKey.equals("")) {
            Log.e("LiveOps", "enableUserPushService exception: LiveOps SDK can not find meta-data tag named 'igaworks_app_key'. please check a menifest file and add 'igaworks_app_key'.");
            return;
        }
        try {
            postInfo.put("appKey", appKey);
            postInfo.put("puid", puid);
            postInfo.put("enable", enable);
            postInfo.put("sessionId", LiveOpsUser.getSessionId());

            startRequestThread(context, PORT_SECURE, postInfo.toString(), callback, ENABLE_PUSH_SERVICE_URL);
        }
            catch(Exception e) {
                Log.e("Backend", "! Error on enableUserPushService: " + e.getMessage());
            }
    }

    public void updateRegistration(Context context, final String puid, String adid, String registrationId, ResultCallback callback) {
        String appKey = "";
        JSONObject postInfo = new JSONObject();

        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if(bundle != null) {
                if(bundle.containsKey("adbrix_app_key")) {
                    appKey = String.valueOf(bundle.get("adbrix_app_key"));
                }
                else if(bundle.containsKey("igaworks_app_key")) {
                    appKey = String.valueOf(bundle.get("igaworks_app_key"));
                }
                else {
                    throw new Exception("LiveOps SDK can not find meta-data tag named 'igaworks_app_key'. please check a menifest file and add 'igaworks_app_key'. ");
                }
            }
            else {
                throw new Exception("LiveOps SDK can not find meta-data tags required. Please check that meta-data tag is in the application tag.");
            }
        }catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(new Exception("LiveOps >> AndroidManifest.xml setting Error : Check AndroidManifest.xml file -> Are meta-data tags in application tag"));
        }

        if(appKey.equals("")) {
            Log.e("LiveOps", "updateRegistration exception: LiveOps SDK can not find meta-data tag named 'igaworks_app_key'. please check a menifest file and add 'igaworks_app_key'.");
            return;
        }
        try {
            postInfo.put("appKey", appKey);
            postInfo.put("puid", puid);
            postInfo.put("adid", adid);
            
            // The stored user id is added only when it is non-empty, so a device with no saved
            // user sends puid, adid and registrationId without it.
            String userId = LiveOpsPreferences.getInstance().getUserId(context);
            if(!userId.equals(""))
        	   postInfo.put ("userId", userId);

            postInfo.put("registrationId", registrationId);
            postInfo.put("sessionId", LiveOpsUser.getSessionId());

            // Direct-callback variant; any failure while filling the body skips the send, so the
            // callback is not called.
            startRequestThreadWithDirectCallback(context, PORT_SECURE, postInfo.toString(), callback, UPDATE_REGISTRATION_URL);
        }
        catch(Exception e) {
            Log.e("Backend", "! Error on updateRegistration: " + e.getMessage());
        }
    }

    public void saveUser(Context context, final String puid, final JSONObject attrs, ResultCallback callback) {
        String appKey = "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if(bundle != null) {
                if(bundle.containsKey("adbrix_app_key")) {
                    appKey = String.valueOf(bundle.get("adbrix_app_key"));
                }
                else if(bundle.containsKey("igaworks_app_key")) {
                    appKey = String.valueOf(bundle.get("igaworks_app_key"));
                }
                else {
                    throw new Exception("LiveOps SDK can not find meta-data tag named 'igaworks_app_key'. please check a menifest file and add 'igaworks_app_key'. ");
                }
            }
            else {
                throw new Exception("LiveOps SDK can not find meta-data tags required. Please check that meta-data tag is in the application tag.");
            }
        }catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(new Exception("LiveOps >> AndroidManifest.xml setting Error : Check AndroidManifest.xml file -> Are meta-data tags in application tag"));
        }

        if(appKey.equals("")) {
            Log.e("LiveOps", "saveUser exception: LiveOps SDK can not find meta-data tag named 'igaworks_app_key'. please check a menifest file and add 'igaworks_app_key'.");
            return;
        }
        try{
            JSONObject postInfo = new JSONObject();
            postInfo.put("appKey", appKey);
            postInfo.put("puid", puid);
            // attrs is nested whole under the attrs key as a JSON object, not merged into the top
            // level of the body.
            postInfo.put("attrs", attrs);
            postInfo.put("sessionId", LiveOpsUser.getSessionId());

            startRequestThreadWithDirectCallback(context, PORT_SECURE, postInfo.toString(), callback,SAVE_USER_URL);
        }
            catch(Exception e) {
                Log.e("LiveOps", "! Error on saveUser: " + e.getMessage());
            }
    }

	/**
	 * Unlike the other user calls, takes the app key from the caller and never reads meta-data, so
	 * no manifest RuntimeException comes from here. puid, adid and userId are each included only
	 * when non-null and non-empty; ck and sub_ck are always sent as numbers, including 0.
	 */
	public void updateConversion(Context context,
                                 String appKey, String puid, String adid, String userId,
                                 long ck, long sub_ck,
                                 ResultCallback callback) {
        try {
            JSONObject postInfo = new JSONObject();
            postInfo.put("appKey", appKey);
            if (puid != null && !puid.equals("")) {
                postInfo.put("puid", puid);
            }
            if (adid != null && !adid.equals("")) {
                postInfo.put("adid", adid);
            }
            if (userId != null && !userId.equals("")) {
                postInfo.put("userId", userId);
            }
            postInfo.put("ck", ck);
            postInfo.put("sub_ck", sub_ck);

            startRequestThreadWithDirectCallback(context, PORT_SECURE, postInfo.toString(), callback, UPDATE_CONVERSION_URL);
        } catch (Exception e) {
            Log.e("LiveOps", "! Error on updateConversion: " + e.getMessage());
        }
    }

    /**
     * Asks the backend to replace oldAdid with adid and, only when the response code equals
     * SUCCESS, saves adid in LiveOpsPreferences and reports true. Each failure that the method
     * handles reports onToggle(false), including an empty key, a non-success code, an empty or
     * null body, a transport error and a parse error. A manifest lookup failure throws before the
     * listener is involved.
     */
    public void updateAdId(final Context context, String oldAdid, String adid, final PushToggleListener listener) {
        String appKey = "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if(bundle != null) {
                if(bundle.containsKey("adbrix_app_key")) {
                    appKey = String.valueOf(bundle.get("adbrix_app_key"));
                }
                else if(bundle.containsKey("igaworks_app_key")) {
                    appKey = String.valueOf(bundle.get("igaworks_app_key"));
                }
                else {
                    throw new Exception("LiveOps SDK can not find meta-data tag named 'igaworks_app_key'. please check a menifest file and add 'igaworks_app_key'. ");
                }
            }
            else {
                throw new Exception("LiveOps SDK can not find meta-data tags required. Please check that meta-data tag is in the application tag.");
            }
        }catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(new Exception("LiveOps >> AndroidManifest.xml setting Error : Check AndroidManifest.xml file -> Are meta-data tags in application tag"));
        }

        // Unlike the other methods, an empty key is also reported to the listener as false.
        if(appKey.equals("")) {
            Log.e("LiveOps", "saveUser exception: LiveOps SDK can not find meta-data tag named 'igaworks_app_key'. please check a menifest file and add 'igaworks_app_key'.");
            if(listener != null) listener.onToggle(false);
            return;
        }
        try {
            JSONObject postInfo = new JSONObject();

            postInfo.put("appKey", appKey);
            // The body uses the keys old and new; a null value for either leaves that key out.
            postInfo.put("old", oldAdid);
            postInfo.put("new", adid);

            // Sent with the direct-callback variant, and unlike getPopupInfo no Handler is used
            // here, so listener.onToggle is called from whatever thread runs this callback.
            startRequestThreadWithDirectCallback(context, PORT_SECURE, postInfo.toString(), new ResultCallback() {
                @Override
                public void onResult(String result, Exception error) {
                    try {
                        if(error == null) {
                            if(result != null) {
                                if (!result.equals("")) {
                                    // A body that is not JSON or has no integer code throws. For
                                    // example, "{}" makes getInt fail, and the catch below reports
                                    // false.
                                    JSONObject res = new JSONObject(result);
                                    int resCode = res.getInt("code"); // 결과 코드, 0이면 정상
                                    if (resCode == SUCCESS) {
                                        // The id is stored only after the server accepts it, so a
                                        // failed update leaves the previously stored id in place.
                                        LiveOpsPreferences.getInstance().setAdid(context, adid);

                                        Log.i("LiveOps", "Successfully update google adid");
                                        if(listener != null) listener.onToggle(true);
                                    } else {
                                        Log.e("LiveOps", "Fail to update AdId! Result code: "+resCode);
                                        if(listener != null) listener.onToggle(false);
                                    }
                                }
                                else{
                                    if(listener != null) listener.onToggle(false);
                                    Log.e("LiveOps", "!Error on updateAdId.");
                                }
                            }
                            else{
                                Log.e("LiveOps", "!Error on updateAdId.");
                                if(listener != null) listener.onToggle(false);
                            }

                        } else {
                            Log.e("LiveOps", "!Error on updateAdId. >> " + error.getMessage().toString());
                            if(listener != null) listener.onToggle(false);
                        }
                    } catch(Exception e) {
                        e.printStackTrace();

                        Log.e("LiveOps", "Error: " + e.getMessage().toString());
                        if(listener != null) listener.onToggle(false);
                    }
                }
            }, UPDATE_ADID_URL);
        } catch (Exception e) {
            Log.e("LiveOps", "!Error on updateAdId.");
            if(listener != null) listener.onToggle(false);
        }
    }

    /**
     * Fetches popup configuration and sends the locally stored revision with the request. A reply
     * is treated as unchanged when popupSpaces is null, its revision equals the stored one and
     * local spaces already exist. In every branch of the callback the listener result is posted
     * through a Handler on the main looper. The method returns without calling the listener while
     * another request is pending or when the key is empty.
     */
    public void getPopupInfo(final Context context, final BooleanListener listener) {
        if(popupRequestPending == true){
            Log.i("LiveOps", "LiveOps SDK sent request to get Popup Resource already.");
            return;
        }
        String appKey = "";
        JSONObject postInfo = new JSONObject();

        try{
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if(bundle != null) {
                if(bundle.containsKey("adbrix_app_key")) {
                    appKey = String.valueOf(bundle.get("adbrix_app_key"));
                }
                else if(bundle.containsKey("igaworks_app_key")) {
                    appKey = String.valueOf(bundle.get("igaworks_app_key"));
                }
                else {
                    throw new Exception("LiveOps SDK can not find meta-data tag named 'igaworks_app_key'. please check a menifest file and add 'igaworks_app_key'. ");
                }
            }
            else {
                throw new Exception("LiveOps SDK can not find meta-data tags required. Please check that meta-data tag is in the application tag.");
            }
        } catch (Exception e){
            e.printStackTrace();
            throw new RuntimeException(new Exception("LiveOps >> AndroidManifest.xml setting Error : Check AndroidManifest.xml file -> Are meta-data tags in application tag"));
        }

        if(appKey.equals("")){
            Log.e("LiveOps", "LiveOps >> Backend >> getPopupInfo: SDK can not find meta-data tag named 'igaworks_app_key'. please check a menifest file and add 'igaworks_app_key'.");
            return;
        }
        // Set only after the manifest checks pass, so a thrown manifest error or an empty key
        // leaves the flag false; from here on, the response callback is what clears it.
        popupRequestPending = true;

        try{

            postInfo.put("appKey", appKey);
            // A JSON error here is only logged, and the request still goes out with whatever
            // fields were added.
            postInfo.put("revision", LiveOpsPreferences.getInstance().getPopupInfoRevision(context));

        } catch (Exception e){
            Log.e("LiveOps", "LiveOps >> Backend >> getPopupInfo Error: " + e.getMessage());
        }

        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onResult(String result, Exception error) {
                LiveOpsLogger.logMessage(context, "LiveOps", "GetPopUp Response: " + result, LiveOpsLogger.LEVEL_DEBUG, true);
                // Starts as false; each branch below sets it, and it is copied to a final local so
                // the posted Runnable can capture it.
                boolean returnToListener = false;
                try{
                    if(error == null && result != null) {
                        JSONObject fullPopupInfo = new JSONObject(result);
                        int resultCode = fullPopupInfo.getInt("code");
                        if(resultCode != SUCCESS){
                            Log.e("LiveOps", "Fail to get PopUp info! Result code: "+resultCode);
                            returnToListener = false;
                        } else{
                            // Worked example: with stored revision 5, a reply with revision 5, a
                            // null popupSpaces and non-empty local spaces yields true without
                            // storing anything. A reply with revision 6, a non-null popupSpaces,
                            // or empty local spaces goes to storePopupSpaces instead, and that
                            // call's result decides the outcome.
                            int currentRevision = LiveOpsPreferences.getInstance().getPopupInfoRevision(context);
                            int serverRevision = fullPopupInfo.getInt("revision");

                            // same revision and nothing new from the server: reuse local data if present
                            if(fullPopupInfo.isNull("popupSpaces") && currentRevision == serverRevision
                                    && !LiveOpsPreferences.getInstance().getPopupSpaces(context).isEmpty()){
                                Log.i("LiveOps", "Popup information is stored in local device already.");
                                returnToListener = true;
                            } else {
                                // Stores the full response string, not just the popupSpaces field;
                                // its boolean becomes the listener result.
                                if(PopupManager.storePopupSpaces(context, result)){
                                    Log.i("LiveOps", "Successfully got and store popup info in local device.");
                                    returnToListener = true;
                                } else{
                                    returnToListener = false;
                                }
                            }
                        }

                    } else {
                        Log.e("LiveOps", "Fail to get PopUp info! " + error.getMessage().toString());
                        returnToListener = false;
                    }

                    // Cleared before the listener result is posted, so a listener that calls
                    // getPopupInfo again is not turned away as pending.
                    popupRequestPending = false;

                    if(listener != null){
                        // Posting through a Handler on the context's main looper runs onToggle on
                        // the main thread, whichever thread delivered the response.
                        Handler handler = new Handler(context.getMainLooper());
                        final boolean isSuccess = returnToListener;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onToggle(isSuccess);
                            }
                        });
                    }

                } catch(Exception e){
                    // Any parse error, missing code or revision, or exception from storing ends
                    // here. The flag is still cleared, and if popup spaces are already stored
                    // locally the listener is told true so that the cached data is used; otherwise
                    // it is told false.
                    e.printStackTrace();
                    Log.e("LiveOps", "Fail to get PopUp info online! " + e.getMessage().toString());

                    popupRequestPending = false;

                    if(!LiveOpsPreferences.getInstance().getPopupSpaces(context).isEmpty()){
                        Log.i("LiveOps", "Try to recover local data successfully.");

                        if(listener != null){
                            Handler handler = new Handler(context.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onToggle(true);
                                }
                            });
                        }
                    } else{
                        if(listener != null){
                            Handler handler = new Handler(context.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onToggle(false);
                                }
                            });
                        }
                    }
                }
            }
        };

        // Uses the variant that posts to the main thread. The callback above clears
        // popupRequestPending once the response has been handled.
        startRequestThread(context, PORT_SECURE, postInfo.toString(), resultCallback, GET_POPUPS_URL);
    }


}
