/*
 * Sends a share's content to the SDK server at /share and hands back the parsed ShareData. Fields
 * are copied from ShareConfig into a sorted map along with the openId of the last verified login,
 * and RequestHelper.post does the signing, the network call and delivery on the main thread.
 */
package com.lorneren.core;

import android.app.Activity;

import com.lorneren.bean.ShareData;
import com.lorneren.net.ErrorMessages;
import com.lorneren.net.RequestHelper;
import com.lorneren.net.ResultCallback;
import com.lorneren.open.ShareConfig;

import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * 分享内容交给sdk服务器整理（补全链接、记录分享）
 */
public class ShareProcessor {

    public static void process(Activity activity, ShareConfig config, ResultCallback<ShareData> callback) {
        if (config == null) {
            // A null config fails at once, on the caller's thread, with code 1004 and empty text,
            // and no request is made.
            callback.onError(ErrorMessages.ERROR_REQUEST_PARAM, "");
            return;
        }
        Map<String, String> params = new TreeMap<>();
        params.put("openId", UserAuthenticator.getOpenId());
        params.put("type", String.valueOf(config.getType()));
        params.put("platform", String.valueOf(config.getPlatform()));
        params.put("title", config.getTitle());
        params.put("text", config.getText());
        params.put("tag", config.getTag());
        params.put("imgUrl", config.getImgUrl());
        params.put("shareUrl", config.getShareUrl());
        RequestHelper.post(activity, "/share", params, new RequestHelper.Parser<ShareData>() {
            @Override
            public ShareData parse(JSONObject data) {
                return ShareData.fromJson(data);
            }
        }, callback);
    }
}
