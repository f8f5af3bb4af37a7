/*
 * Holds the SDK config sent by the server (loading-indicator flag, agreement URL, startup
 * permissions) and converts it to and from a JSON string. SdkPrefs stores the toJson output and
 * rebuilds the object through fromJson on each read.
 */
package com.lorneren.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * sdk服务器下发的配置：是否显示加载框、用户协议地址、启动时申请的权限
 */
public class ConfigData {

    /**
     * Defaults to true, and fromJson keeps true when the key is missing or the JSON can't be
     * parsed.
     */
    private boolean showLoading = true;
    private String agreementUrl;
    private List<String> permissions = new ArrayList<>();

    /** 空或无法解析时返回默认配置 */
    public static ConfigData fromJson(String json) {
        ConfigData data = new ConfigData();
        if (json == null) {
            return data;
        }
        try {
            JSONObject obj = new JSONObject(json);
            data.showLoading = obj.optBoolean("showLoading", true);
            // A missing key gives an empty string, not null.
            data.agreementUrl = obj.optString("agreementUrl");
            JSONArray array = obj.optJSONArray("permissions");
            for (int i = 0; array != null && i < array.length(); i++) {
                data.permissions.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("showLoading", showLoading);
            // A null agreementUrl removes the key, so a later fromJson reads it back as an empty
            // string.
            obj.put("agreementUrl", agreementUrl);
            obj.put("permissions", new JSONArray(permissions));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    public String getAgreementUrl() {
        return agreementUrl;
    }

    public List<String> getPermissions() {
        return permissions;
    }
}
