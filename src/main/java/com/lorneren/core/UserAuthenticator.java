/*
 * Verifies a channel login with the SDK server and posts role events, keeping the verified openId
 * in a static field. verifyLogin sets that field inside its parser, which runs on the request
 * thread before the callback is posted to the main thread, so code reacting to the success already
 * sees the new id. submitCollectInfo and ShareProcessor send that id afterwards, and it stays
 * empty until a login succeeds.
 */
package com.lorneren.core;

import android.content.Context;

import com.lorneren.bean.UserData;
import com.lorneren.channel.open.ChannelUserInfo;
import com.lorneren.net.RequestHelper;
import com.lorneren.net.ResultCallback;
import com.lorneren.open.CollectInfo;
import com.lorneren.open.GameInfo;

import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * 渠道登录结果交给sdk服务器验证；角色数据上报
 */
public class UserAuthenticator {

    /** 最近一次验证通过的用户，订单和上报都带上它 */
    private static volatile String openId = "";

    static String getOpenId() {
        return openId;
    }

    public static void verifyLogin(Context context, ChannelUserInfo userInfo, final ResultCallback<UserData> callback) {
        Map<String, String> params = new TreeMap<>();
        params.put("channelUid", userInfo.getUid());
        params.put("channelToken", userInfo.getToken());
        RequestHelper.post(context, "/login", params, new RequestHelper.Parser<UserData>() {
            @Override
            public UserData parse(JSONObject data) {
                UserData user = UserData.fromJson(data);
                // A failed or rejected login never reaches this parser, so the previous id is
                // kept.
                openId = user.getOpenId();
                return user;
            }
        }, callback);
    }

    /** callback可为null */
    public static void submitCollectInfo(Context context, CollectInfo info, ResultCallback<Void> callback) {
        Map<String, String> params = new TreeMap<>();
        params.put("openId", openId);
        params.put("eventType", String.valueOf(info.getEventType()));
        params.put("extra", info.getExtra());
        putGameInfo(params, info.getGameInfo());
        RequestHelper.post(context, "/collect", params, new RequestHelper.Parser<Void>() {
            @Override
            public Void parse(JSONObject data) {
                return null;
            }
        }, callback);
    }

    /**
     * Only the listed GameInfo fields are sent, so values such as properties stay local. A null
     * gameInfo adds no role keys at all.
     */
    static void putGameInfo(Map<String, String> params, GameInfo gameInfo) {
        if (gameInfo == null) {
            return;
        }
        params.put("serverId", gameInfo.getServerId());
        params.put("serverName", gameInfo.getServerName());
        params.put("roleId", gameInfo.getRoleId());
        params.put("roleName", gameInfo.getRoleName());
        params.put("roleLevel", gameInfo.getRoleLevel());
        params.put("vipLevel", gameInfo.getVipLevel());
        params.put("combatValue", gameInfo.getCombatValue());
        params.put("gameVersion", gameInfo.getGameVersion());
    }
}
