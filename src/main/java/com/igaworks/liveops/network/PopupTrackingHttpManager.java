/*
 * Reports a popup click to the referral link endpoint at most once per conversion key in the
 * process. trackPopupClick drops keys already in a static list and hands the rest to
 * PopupClickTask on a shared executor. The task reads the popup history to choose doConversion,
 * reads the stored user id, asks for an ad id and then posts on a separate daemon RequestThread. A
 * non-empty reply marks the history entry so later clicks send doConversion false; a null or empty
 * reply, or an exception while handling it, saves the click through PopupClickDao.
 */
package com.igaworks.liveops.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.igaworks.core.AdbrixConfig;
import com.igaworks.core.CoreLogger;
import com.igaworks.core.AdIdProvider;
import com.igaworks.core.adid.IdCallback;
import com.igaworks.core.adid.IdInfo;
import com.igaworks.liveops.dao.PopupClickDao;
import com.igaworks.liveops.dao.PopupHistoryDao;
import com.igaworks.liveops.model.ItemDetail;
import com.igaworks.liveops.utils.LiveOpsLogger;
import com.igaworks.net.BaseHttpManager;
import com.igaworks.request.RequestThread;
import com.igaworks.tracking.ThreadPools;
import com.igaworks.tracking2.ReplyListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupTrackingHttpManager extends BaseHttpManager {

    //캐시 안의 스트링이 있을 경우 API를 콜하지 않는다
    public static List<String> trackedConversionKeys = new ArrayList<String>();

    /**
     * The key is added before the task is queued, so a second call with the same ck returns at
     * once while the first is still running, and also after it failed or found no ad id.
     */
    public void trackPopupClick(Context context, String ck, String spaceId, String campaignId) {
        if (!trackedConversionKeys.contains(ck)) {
            trackedConversionKeys.add(ck);
        } else {
            Log.d("LiveOps", "PopupTrackingHttpManager >> conversionKey " + ck + " exists in cache >> Skip");
            return;
        }
        // ThreadPools.executor runs the history lookup, preference read and ad id request off the
        // caller's thread.
        ThreadPools.executor.execute(new PopupClickTask(context, ck, spaceId, campaignId));
    }

    /**
     * Saves the click as JSON under the current time in milliseconds, so two clicks stored in the
     * same millisecond share a key; a null argument drops its field, since put with a null value
     * removes the mapping.
     */
    private void storePendingClick(Context context, String ck, String spaceId, String campaignId) {
        JSONObject jo = new JSONObject();

        try {
            jo.put("ck", ck);
            jo.put("spaceId", spaceId);
            jo.put("campaignId", campaignId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        PopupClickDao.putPopupClick(context, "" + new Date().getTime(), jo.toString());
    }

    /**
     * Inner, not static, so its reply handler can call the outer storePendingClick.
     */
    private class PopupClickTask implements Runnable {

        private Context context;
        private String ck;
        private String spaceId = "";
        private String campaignId = "";
        /**
         * A field rather than a local so the ad id callback, which runs later, can read the value
         * run assigns.
         */
        private String usn = "";

        public PopupClickTask(Context context, String ck, String spaceId, String campaignId) {
            this.context = context;
            this.ck = ck;
            this.spaceId = spaceId;
            this.campaignId = campaignId;
        }

        @Override
        public void run() {
            try {
                LiveOpsLogger.logMessage(context, "LiveOps", String.format("TrackPopupClick at space key = %s campaign key = %s", spaceId, campaignId), LiveOpsLogger.LEVEL_DEBUG, true);
                final ItemDetail popupHistory = PopupHistoryDao.getInstance(context).getPopupHistory(spaceId, campaignId);

                // doConversion is false only when a history entry exists with doConversionTrue 1. No
                // history or any other value means true.
                boolean doConversion = true;
                if (popupHistory == null) {
                    doConversion = true;
                } else if (popupHistory.getDoConversionTrue() == PopupHistoryDao.FLAG_TRUE) {
                    doConversion = false;
                } else {
                    doConversion = true;
                }

                if((doConversion)) {
                    LiveOpsLogger.logMessage(context, "LiveOps", String.format("TrackPopupClick for the first time at space key = %s campaign key = %s doConversion = true", spaceId, campaignId), LiveOpsLogger.LEVEL_INFO, true);
                } else {
                    LiveOpsLogger.logMessage(context, "LiveOps", String.format("TrackPopupClick at space key = %s campaign key = %s doConversion = false", spaceId, campaignId), LiveOpsLogger.LEVEL_INFO, true);
                }

                // The user id saved under userId; when it is missing, an empty usn is sent.
                SharedPreferences prefs = context.getSharedPreferences("persistantDemoForTracking", Context.MODE_PRIVATE);
                usn = prefs.getString("userId", null);

                if (usn == null) {
                    usn = "";
                }

                // doConversion is reassigned above, so a final copy is what the anonymous callback
                // can capture.
                final boolean doConversionValue = doConversion;

                AdIdProvider adIdProvider = AdIdProvider.getInstance(context);
                adIdProvider.requestAdId(context, new IdCallback() {
                    @Override
                    public void onIdInfo(IdInfo idInfo) {
                        // Without an ad id nothing is sent and nothing is stored as pending, while
                        // the key stays cached.
                        if (idInfo != null) {

                            AdbrixConfig appConfig = AdbrixConfig.getInstance(context);

                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            hashMap.put("ak", appConfig.getAppKey());
                            hashMap.put("ck", ck);
                            hashMap.put("agreement_key", idInfo.getId());
                            hashMap.put("usn", usn);
                            hashMap.put("doConversion", String.valueOf(doConversionValue));

                            // The request runs on its own thread, so this callback returns right
                            // after starting it.
                            Thread sender = new RequestThread(
                                    context,
                                    RequestThread.POST,
                                    LiveOpsConfig.resolve(context, LiveOpsConfig.REFERRAL_LINK_URL),
                                    hashMap,
                                    new ReplyListener() {

                                        @Override
                                        public void onReply(String reply) {
                                            try {
                                                // Any non-empty reply, 302 included, counts as
                                                // delivered and marks the history entry, so the next
                                                // click on this space and campaign sends
                                                // doConversion false; null or empty keeps the click
                                                // as pending.
                                                if (reply != null && reply.equals("302")) {
                                                    CoreLogger.log(context, "LiveOps", "Popupup click tracking: " + reply, LiveOpsLogger.LEVEL_INFO, true);
                                                    PopupHistoryDao.getInstance(context).updateDoConversionTrue(spaceId, campaignId);
                                                } else if (reply != null && !reply.equals("")) {
                                                    CoreLogger.log(context, "LiveOps", "Popupup click tracking: " + reply, LiveOpsLogger.LEVEL_INFO, true);
                                                    PopupHistoryDao.getInstance(context).updateDoConversionTrue(spaceId, campaignId);
                                                } else {
                                                    CoreLogger.log(context, "LiveOps", "Popupup click tracking: no response", LiveOpsLogger.LEVEL_DEBUG, true);
                                                    //서버에서의 응답이 없는 경우 - 클릭 정보를 저장해 둔다
                                                    storePendingClick(context, ck, spaceId, campaignId);
                                                }
                                            }
                                            catch(Exception e)
                                            {
                                                e.printStackTrace();
                                                CoreLogger.log(context, "SDK_QA", "trackPopupClick Error : " + e.getMessage(), LiveOpsLogger.LEVEL_ERROR);
                                                //실패한 경우
                                                storePendingClick(context, ck, spaceId, campaignId);
                                            }

                                        }

                                    },
                                    false, false);


                            // As a daemon, this thread alone does not keep the process's runtime
                            // alive.
                            sender.setDaemon(true);
                            sender.start();

                        } else {
                            Log.e("LiveOps", "@trackPopupClick: google_ad_id is null");
                        }
                    }
                }
                        );
            } catch (Exception e) {
                //실패한 경우
                Log.e("LiveOps", "trackPopupClick Error: " + e.getMessage());
                // Failures raised in run itself, such as from the history lookup or the ad id
                // request, are only logged; no pending click is stored on this path.
                e.printStackTrace();
            }
        }
    }
}
