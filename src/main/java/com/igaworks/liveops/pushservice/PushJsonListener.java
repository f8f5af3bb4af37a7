/*
 * Callback that receives a JSONObject; it is registered through setJsonListener.
 */
package com.igaworks.liveops.pushservice;

import org.json.JSONObject;

public interface PushJsonListener {
    void onJson(JSONObject json);
}
