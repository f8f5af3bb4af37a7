/*
 * Connects the push service to a Unity listener. On construction it registers, on the activity's
 * UI thread, a string listener that forwards each push payload string to UnityPayloadListener. It
 * then replays a payload cached in PushServiceImpl.lastMessage, if there is one.
 */
package com.igaworks.liveops.unity;

import android.app.Activity;
import android.util.Log;

import com.igaworks.liveops.pushservice.PushServiceFacade;
import com.igaworks.liveops.pushservice.PushServiceImpl;
import com.igaworks.liveops.pushservice.PushStringListener;
import com.igaworks.liveops.utils.LiveOpsLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class PushBridge {

    private Activity activity;
    private UnityPayloadListener unityListener;

    public PushBridge(Activity activity, final UnityPayloadListener unityListener) {
        this.activity = activity;
        this.unityListener = unityListener;
        // Posts to the UI thread, so the listener is not yet registered when the constructor
        // returns.
        registerPayloadListener();
    }

    private void registerPayloadListener(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PushServiceFacade.setStringListener(new PushStringListener() {

                    @Override
                    public void onString(String message) {
                        Log.d("Unity", "call onPushJsonPayloadReceived");
                        unityListener.onJsonPayloadReceived(message);

                    }
                });

                // Deliver a payload that arrived before the listener was registered
                if(PushServiceImpl.lastMessage != null && !PushServiceImpl.lastMessage.equals("")){
                    JSONObject jsonObject;
                    try {
                        // The cached payload is parsed first. If the text is not valid JSON, the
                        // exception is swallowed and lastMessage stays cached and undelivered.
                        jsonObject = new JSONObject(PushServiceImpl.lastMessage);
                        LiveOpsLogger.logMessage(activity, "LiveOps", "Send push message json payload cache to Unity >> " + PushServiceImpl.lastMessage, LiveOpsLogger.LEVEL_DEBUG, true);
                        // Sends through PushServiceImpl.eventListener rather than calling
                        // unityListener directly, then clears the cache so the payload is
                        // delivered only once.
                        PushServiceImpl.eventListener.onString(jsonObject.toString());
                        PushServiceImpl.lastMessage = null;
                    }catch (JSONException e){
                    }
                }
            }
        });
    }
}
