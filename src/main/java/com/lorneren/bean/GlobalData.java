/*
 * Holds the global parameters sent with each request (app id, sign key, packet id, debug flag,
 * device uuid, language) and converts them to and from JSON. SdkPrefs.getSavedPacketId reads the
 * packet id from the copy that GameDataManager returns.
 */
package com.lorneren.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每个请求都带上的全局参数
 */
public class GlobalData {

    private String appId;
    private String signKey;
    private String packetId;
    private boolean debug;
    private String uuid;
    private int currentLanguage;

    /**
     * A null string returns an object with every field at its default: null strings, false and 0.
     */
    public static GlobalData fromJson(String json) {
        GlobalData data = new GlobalData();
        if (json == null) {
            return data;
        }
        try {
            JSONObject obj = new JSONObject(json);
            // The null fallback keeps missing keys as null, unlike the other beans, which get
            // empty strings from optString.
            data.appId = obj.optString("appId", null);
            data.signKey = obj.optString("signKey", null);
            data.packetId = obj.optString("packetId", null);
            data.debug = obj.optBoolean("debug");
            data.uuid = obj.optString("uuid", null);
            // Stored under the key "language", not the field name; a missing key gives 0.
            data.currentLanguage = obj.optInt("language");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            // Null strings remove their keys, so fromJson gives null back for them and the round
            // trip keeps nulls.
            obj.put("appId", appId);
            obj.put("signKey", signKey);
            obj.put("packetId", packetId);
            obj.put("debug", debug);
            obj.put("uuid", uuid);
            obj.put("language", currentLanguage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSignKey() {
        return signKey;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getCurrentLanguage() {
        return currentLanguage;
    }

    public void setCurrentLanguage(int currentLanguage) {
        this.currentLanguage = currentLanguage;
    }
}
