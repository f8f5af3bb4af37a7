/*
 * Sends an FCM token to the LiveOps backend together with the device's ad id. It first compares
 * the ad id kept in LiveOps preferences with the one in AdIdStore, and a registration goes out
 * only when the two agree or one of them is empty. When registration cannot happen yet, or the
 * backend call fails, the token is parked in preferences as the latest registration id so it can
 * be sent later. On success, the token, the app version code and a one-week expiry are stored, the
 * parked token is cleared and the device is marked as registered.
 */
package com.igaworks.liveops.pushservice.fcm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.DateUtils;
import android.util.Log;

import com.igaworks.core.AdIdProvider;
import com.igaworks.core.CoreLogger;
import com.igaworks.dao.AdIdStore;
import com.igaworks.liveops.dao.LiveOpsPreferences;
import com.igaworks.liveops.network.BackendRequestManager;
import com.igaworks.liveops.network.ResultCallback;
import com.igaworks.liveops.utils.LiveOpsLogger;
import com.igaworks.tracking.ThreadPools;
import bolts.Continuation;
import bolts.Task;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmTokenManager {
    public void updateFcmToken(final Context context, final String token) {
        Log.d("LiveOps", "LiveOpsFcmIIDManager call updateFcmToken()");
        CoreLogger.log(context, "LiveOps", "FCM Token: " + token, LiveOpsLogger.LEVEL_DEBUG, true);
        if (token != null && !token.equals("")) {
            final String puid = AdIdProvider.getInstance(context).getAdId(context);
            final String storedAdId = LiveOpsPreferences.getInstance().getAdid(context);
            final String currentAdId = AdIdStore.getInstance().getAdid(context);
            // Both ids are set but differ, for example stored "A" and current "B". The backend is
            // first asked to move from A to B, and the token only waits for a retry.
            if (!storedAdId.equals(currentAdId) && !storedAdId.equals("") && !currentAdId.equals("")) {
                BackendRequestManager.getInstance().updateAdId(context, storedAdId, currentAdId, null);
                Log.i("LiveOps", "LiveOpsFcmIIDManager.updateFcmToken fail because of updating adid. Retry later ");
                this.saveTokenForRetry(context, token);
            } else {
                // Trace: stored "" with current "X" uses X, stored "A" with current "" uses A, and
                // both empty leaves adId empty.
                final String adId;
                // If only the current ad id exists, it is copied into LiveOps preferences and used
                // for registration.
                if (storedAdId.equals("") && !currentAdId.equals("")) {
                    LiveOpsPreferences.getInstance().setAdid(context, currentAdId);
                    adId = currentAdId;
                } else {
                    adId = storedAdId;
                }

                // adId is empty only when both sources are empty, so this branch covers the case
                // where there is no ad id at all.
                if (adId.equals("") && currentAdId.equals("")) {
                    Log.i("LiveOps", "LiveOpsFcmIIDManager.updateFcmToken: waiting for adid... Retry to send Token later ");
                    this.saveTokenForRetry(context, token);
                } else if (adId != null && !adId.equals("")) {
                    // Send the registration after a 3 second delay
                    Task.delay(3000L).continueWith(new Continuation<Void, Void>() {
                        // Runs on ThreadPools.executor once the delay has passed. It only starts
                        // the request; the ResultCallback handles the outcome.
                        public Void sendRegistration(Task<Void> task) throws Exception {
                            BackendRequestManager.getInstance().updateRegistration(context, puid, adId, token, new ResultCallback() {
                                @Override
                                public void onResult(String result, Exception e) {
                                    // A registration counts as successful only if no exception
                                    // occurred, the body parses as JSON and its "code" is 0. A
                                    // missing "code" raises a JSONException and goes to the retry
                                    // path.
                                    if (e == null && result != null) {
                                        try {
                                            JSONObject resultObject = new JSONObject(result);
                                            if (resultObject.getInt("code") == 0) {
                                                FcmTokenManager.this.storeToken(context, token);
                                                // a token kept for retry is older: it is dropped
                                                LiveOpsPreferences.getInstance().setLatestRegistrationId(context, "");
                                                LiveOpsPreferences.getInstance().setRegisteredOnLiveOps(context, true);
                                                Log.i("LiveOps", "LiveOpsFcmIIDManager successfully registered FCM Token with LiveOps server");
                                            }
                                        } catch (JSONException e3) {
                                            Log.i("LiveOps", "Fail to send registration Id to LiveOps Server. SDK will try again later. Error: " + e3.getMessage().toString());
                                            FcmTokenManager.this.saveTokenForRetry(context, token);
                                        }
                                    } else {
                                        Log.i("LiveOps", "Fail to send registration Id to LiveOps Server. SDK will try again later");
                                        FcmTokenManager.this.saveTokenForRetry(context, token);
                                    }

                                }
                            });
                            return null;
                        }

                        @Override
                        public Void then(Task<Void> task) throws Exception {
                            return this.sendRegistration(task);
                        }
                    }, ThreadPools.executor);
                }
            }
        } else {
            Log.d("LiveOps", "LiveOpsFcmIIDManager.updateFcmToken: token is empty");
        }
    }

    /**
     * A token is parked for retry only if it differs from the id already stored as registered. A
     * null token, or one that is already registered, changes nothing.
     */
    private void saveTokenForRetry(Context context, String token) {
        String storedToken = LiveOpsPreferences.getInstance().getGcmRegistrationId(context);
        if (token != null && !token.equals(storedToken)) {
            CoreLogger.log(context, "LiveOps", "Saved FCM Token for retrying successfully", LiveOpsLogger.LEVEL_DEBUG, true);
            LiveOpsPreferences.getInstance().setLatestRegistrationId(context, token);
        }

    }

    /**
     * Stores the token with the app version and sets registration to expire 7 days later.
     */
    private void storeToken(Context context, String token) {
        int appVersion = this.getVersionCode(context);
        Log.i("LiveOps", "Stored FCM Token in local storage");
        LiveOpsPreferences.getInstance().setAppVersion(context, appVersion);
        LiveOpsPreferences.getInstance().setGcmRegistrationId(context, token);
        // The expiry is the current time plus DateUtils.WEEK_IN_MILLIS, which is 604,800,000 ms.
        long expirationTime = System.currentTimeMillis() + DateUtils.WEEK_IN_MILLIS;
        LiveOpsPreferences.getInstance().setRegisteredOnLiveOpsExpire(context, expirationTime);
    }

    /**
     * Reads the app's own versionCode. A NameNotFoundException is rethrown as a RuntimeException,
     * which the JSONException handler in the success callback does not catch.
     */
    private int getVersionCode(Context context) {
        int versionCode = -1;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
        return versionCode;
    }
}
