/*
 * Immutable login result: the constructor sets all eight values once and only getters are exposed,
 * so a different login needs a new object. Strings may be null since nothing checks them, and age
 * and timestamp take any int or long value.
 */
package com.lorneren.open;

public class UserInfo {
    private String openId;
    private String token;
    private String sign;
    private String extra;
    private String areaId;
    private int age;
    private long timestamp;
    private boolean firstOpen;

    /**
     * The first five parameters are all Strings, so swapping openId with token or sign still
     * compiles.
     */
    public UserInfo(String openId, String token, String sign, String extra, String areaId, int age, long timestamp, boolean firstOpen) {
        this.openId = openId;
        this.token = token;
        this.sign = sign;
        this.extra = extra;
        this.areaId = areaId;
        this.age = age;
        this.timestamp = timestamp;
        this.firstOpen = firstOpen;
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

    public int getAge() {
        return age;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isFirstOpen() {
        return firstOpen;
    }

    /**
     * Includes every field, token and sign among them.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "openId='" + openId + '\'' +
                ", token='" + token + '\'' +
                ", sign='" + sign + '\'' +
                ", extra='" + extra + '\'' +
                ", areaId='" + areaId + '\'' +
                ", age=" + age +
                ", timestamp=" + timestamp +
                ", firstOpen=" + firstOpen +
                '}';
    }
}
