/*
 * Keeps the server's client configuration as plain fields with no checks; only protocolUrl and
 * windowEnable can be read back, and the other five URLs are set-only.
 */
package com.draviza.sdk.api.model;

/** The client configuration from the server, stored by PaymentStore and sent with event 31. */
public class SDKConfig {
    /**
     * Every URL field stays null until its setter runs, and no setter changes the value it is
     * given.
     */
    private String bhmtUrl;
    private String fbAppFansUrl;
    private String fbWebFansUrl;
    private String gameManualUrl;
    private String protocolUrl;
    private String privacyUrl;
    /**
     * Stays false until setWindowEnable is called, so a configuration that never sets it reads as
     * disabled.
     */
    private boolean windowEnable;

    public void setBhmtUrl(String bhmtUrl) {
        this.bhmtUrl = bhmtUrl;
    }

    public void setFbAppFansUrl(String fbAppFansUrl) {
        this.fbAppFansUrl = fbAppFansUrl;
    }

    public void setFbWebFansUrl(String fbWebFansUrl) {
        this.fbWebFansUrl = fbWebFansUrl;
    }

    public void setGameManualUrl(String gameManualUrl) {
        this.gameManualUrl = gameManualUrl;
    }

    public String getProtocolUrl() {
        return protocolUrl;
    }

    public void setProtocolUrl(String protocolUrl) {
        this.protocolUrl = protocolUrl;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public boolean isWindowEnable() {
        return windowEnable;
    }

    public void setWindowEnable(boolean windowEnable) {
        this.windowEnable = windowEnable;
    }
}
