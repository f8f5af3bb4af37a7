/*
 * Share content prepared by the SDK server, read from a JSON object into read-only fields.
 */
package com.lorneren.bean;

import org.json.JSONObject;

/**
 * sdk服务器整理后的分享内容
 */
public class ShareData {

    private int eventType;
    private int platform;
    private String title;
    private String tag;
    private String text;
    private String imgUrl;
    private String shareUrl;

    /**
     * obj must not be null; missing strings become empty and missing numbers become 0.
     */
    public static ShareData fromJson(JSONObject obj) {
        ShareData data = new ShareData();
        // optInt also converts numeric strings, so "2" reads as 2; values it can't convert give 0.
        data.eventType = obj.optInt("eventType");
        data.platform = obj.optInt("platform");
        data.title = obj.optString("title");
        data.tag = obj.optString("tag");
        data.text = obj.optString("text");
        data.imgUrl = obj.optString("imgUrl");
        data.shareUrl = obj.optString("shareUrl");
        return data;
    }

    public int getEventType() {
        return eventType;
    }

    public int getPlatform() {
        return platform;
    }

    public String getTitle() {
        return title;
    }

    public String getTag() {
        return tag;
    }

    public String getText() {
        return text;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
