/*
 * Names a community destination by platform code and URL; both are plain fields set after the
 * no-argument constructor.
 */
package com.lorneren.open;

public class CommunityInfo {

    public static final int DEFAULT = 0;
    public static final int FACEBOOK = 1;
    public static final int TWITTER = 2;
    public static final int NAVER_CAFE = 3;

    /**
     * Starts at 0, DEFAULT, unless set; other ints are not rejected.
     */
    private int platform;
    private String url;

    public CommunityInfo() {
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "CommunityInfo{" +
                "platform=" + platform +
                ", url='" + url + '\'' +
                '}';
    }
}
