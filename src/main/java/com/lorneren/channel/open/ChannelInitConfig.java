/*
 * Collects the channel parameters sent by the server (app id and key, merchant id, packet id,
 * extra, debug flag) that are handed to IChannel.doInit.
 */
package com.lorneren.channel.open;

/**
 * 渠道初始化参数（sdk服务器下发的渠道参数）
 */
public class ChannelInitConfig {

    private String appId;
    private String appKey;
    private String merId;
    private String packetId;
    private String extra;
    /**
     * Stays false until set.
     */
    private boolean debug;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setMerId(String merId) {
        this.merId = merId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
