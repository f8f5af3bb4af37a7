/*
 * Reads the channel parameters and the game's H5 address from a server JSON object into read-only
 * fields.
 */
package com.lorneren.bean;

import org.json.JSONObject;

/**
 * sdk服务器下发的渠道参数与游戏地址
 */
public class InitData {

    private String channelAppId;
    private String channelAppKey;
    private String merId;
    private String channelExtra;
    private String h5Url;

    /**
     * obj must not be null; each missing key becomes an empty string.
     */
    public static InitData fromJson(JSONObject obj) {
        InitData data = new InitData();
        data.channelAppId = obj.optString("channelAppId");
        data.channelAppKey = obj.optString("channelAppKey");
        data.merId = obj.optString("merId");
        data.channelExtra = obj.optString("channelExtra");
        // h5Url is empty, not null, when the key is absent.
        data.h5Url = obj.optString("h5Url");
        return data;
    }

    public String getChannelAppId() {
        return channelAppId;
    }

    public String getChannelAppKey() {
        return channelAppKey;
    }

    public String getMerId() {
        return merId;
    }

    public String getChannelExtra() {
        return channelExtra;
    }

    public String getH5Url() {
        return h5Url;
    }
}
