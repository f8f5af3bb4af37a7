/*
 * Immutable; Channel builds it from the id and token of the DraviZa user.
 */
package com.lorneren.channel.open;

/**
 * 渠道登录结果，交给sdk服务器验证
 */
public class ChannelUserInfo {

    private final String uid;
    private final String token;
    /**
     * Channel always passes 0.
     */
    private final int age;
    /**
     * True when the channel reports that the account was just created.
     */
    private final boolean firstOpen;

    public ChannelUserInfo(String uid, String token, int age, boolean firstOpen) {
        this.uid = uid;
        this.token = token;
        this.age = age;
        this.firstOpen = firstOpen;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public int getAge() {
        return age;
    }

    public boolean isFirstOpen() {
        return firstOpen;
    }
}
