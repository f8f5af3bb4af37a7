/*
 * Logged-in user data that the SDK server returns after it verifies a channel login, read into
 * read-only fields.
 */
package com.lorneren.bean;

import org.json.JSONObject;

/**
 * sdk服务器验证登录后返回的用户
 */
public class UserData {

    private String openId;
    private String token;
    private String sign;
    private String extra;
    private String areaId;
    private long timestamp;

    /**
     * obj must not be null; missing strings become empty.
     */
    public static UserData fromJson(JSONObject obj) {
        UserData data = new UserData();
        data.openId = obj.optString("openId");
        data.token = obj.optString("token");
        data.sign = obj.optString("sign");
        data.extra = obj.optString("extra");
        data.areaId = obj.optString("areaId");
        // A missing or unconvertible timestamp gives 0.
        data.timestamp = obj.optLong("timestamp");
        return data;
    }

    public String getOpenId() {
        return openId;
    }

    public String getToken() {
        return token;
    }

    public String getSign() {
        return sign;
    }

    public String getExtra() {
        return extra;
    }

    public String getAreaId() {
        return areaId;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
