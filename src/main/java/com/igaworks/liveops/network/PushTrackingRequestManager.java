/*
 * Reports that a push tracking session is complete and passes the server's reply to a
 * PushPairListener, paired with the session's ck. completeTrackingSession reads the app key from
 * manifest meta-data, then on a ThreadPools.executor thread asks AdIdProvider for the advertising
 * id. Only when that id is available does it build the payload and start a daemon RequestThread
 * posting to the resolved tracking URL. The thread's reply reaches a ReplyListener, which forwards
 * it together with ck.
 */
package com.igaworks.liveops.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.igaworks.core.AdIdProvider;
import com.igaworks.core.AdbrixConfig;
import com.igaworks.core.adid.IdCallback;
import com.igaworks.core.adid.IdInfo;
import com.igaworks.request.RequestThread;
import com.igaworks.liveops.pushservice.PushPairListener;
import com.igaworks.liveops.utils.LiveOpsLogger;
import com.igaworks.tracking.ThreadPools;
import com.igaworks.tracking2.ReplyListener;

import org.json.JSONObject;

public class PushTrackingRequestManager extends LiveOpsConfig {
    private static PushTrackingRequestManager instance;

    private PushTrackingRequestManager() {
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static PushTrackingRequestManager getInstance(){
        if ( instance == null ){
            instance = new PushTrackingRequestManager();
        }

        return instance;
    }

    /**
     * The url is handed to RequestThread as given, so the caller must resolve it first. If
     * creating or starting the thread throws, the error is only logged.
     */
    private void startRequestThread(Context context, int https_port, String data, ReplyListener tokenSetter, String url) {
        Thread requestThread;
        try {

            requestThread = new RequestThread(context, RequestThread.POST, url, data, tokenSetter, false, false);
            requestThread.setDaemon(true);
            requestThread.start();

        } catch(Exception e) {
            e.printStackTrace();
            Log.e("LiveOps", "AdbrixReqManager Thread Error:" + e.getMessage());
        }
    }

    public void completeTrackingSession(final Context context, final String ck, final String subCk, final PushPairListener listener) {

        // Passes the reply string on as the token paired with ck; when listener is null the reply
        // is dropped.
        final ReplyListener tokenSetter = new ReplyListener() {
            @Override
            public void onReply(String token) {
                if (listener != null) {
                    listener.onPair(ck, token);
                }
            }
        };

        // Same app-key lookup as the other LiveOps requests: the first key is preferred, and
        // missing meta-data throws a RuntimeException to the caller.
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
            Log.e("LiveOps", "completeTrackingSession exception: LiveOps SDK can not find meta-data tag named 'igaworks_app_key'. please check a menifest file and add 'igaworks_app_key'.");
            return;
        }

        final String finalAppKey = appKey;

        // The ad-id lookup and the send are handed to ThreadPools.executor, so this method can
        // return before any network work starts.
        ThreadPools.executor.execute(new Runnable() {
            @Override
            public void run() {
                AdIdProvider.getInstance(context).requestAdId(context, new IdCallback() {
                    @Override
                    public void onIdInfo(IdInfo googleAdId) {
                        // A null IdInfo ends the attempt with only a log line, and the listener is
                        // never called.
                        if(googleAdId != null) {
                            // The tracking fields go into serverJson, which is serialized into the
                            // json string field of the outer data object beside ak and isEncode
                            // false, so the body is JSON that holds a JSON string.
                            JSONObject serverJson = new JSONObject();
                            JSONObject data = new JSONObject();
                            try {
                                serverJson.put("ak", finalAppKey);
                                serverJson.put("ck", ck);
                                serverJson.put("sub_ck", subCk);
                                AdbrixConfig adbrixConfig = AdbrixConfig.getInstance(context);
                                // The puid field comes from AdIdProvider.getAdId, separately from
                                // the id read off the IdInfo passed to this callback.
                                serverJson.put("puid", AdIdProvider.getInstance(context).getAdId(context));
                                serverJson.put("google_ad_id", googleAdId.getId());
                                serverJson.put("adbrix_user_no", adbrixConfig.getAdbrixUserNo());

                                data.put("ak", finalAppKey);
                                data.put("json", serverJson.toString());
                                data.put("isEncode", false);
                            } catch (Exception e) {
                                Log.e("LiveOps", "completeTrackingSession exception: " + e.toString());
                            }

                            // sent even when building the payload failed part-way
                            LiveOpsLogger.logMessage(context, "LiveOps", "Push tracking at :"+data.toString(), LiveOpsLogger.LEVEL_DEBUG, true);
                            // The tracking URL is resolved here because this class's
                            // startRequestThread uses its url argument as given.
                            startRequestThread(context, PORT_SECURE, data.toString(), tokenSetter, resolve(context, PUSH_TRACKING_COMPLETE_URL));
                        } else {
                            Log.e("LiveOps", "@completeTrackingSession: google_ad_id is null");
                        }
                    }
                });
            }
        });
    }
}
