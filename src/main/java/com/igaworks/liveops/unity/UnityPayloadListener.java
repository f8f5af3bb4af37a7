/*
 * Callback through which PushBridge hands each push payload string to Unity.
 */
package com.igaworks.liveops.unity;

public interface UnityPayloadListener {
    void onJsonPayloadReceived(String message);
}
