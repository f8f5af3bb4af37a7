/*
 * getFloat narrows optDouble to float and defaults to 0. getString returns null for a missing key
 * or a JSON null.
 */
package com.lorneren.util;

import org.json.JSONObject;

/**
 * 读取json字段，缺失或类型不符时返回默认值，不抛异常
 */
public class JsonUtils {

    public static float getFloat(JSONObject obj, String key) {
        return (float) obj.optDouble(key, 0);
    }

    public static String getString(JSONObject obj, String key) {
        return obj.isNull(key) ? null : obj.optString(key);
    }
}
