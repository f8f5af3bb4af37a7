package com.draviza.sdk.api.model;

/** What the SDK knows of the installation; BBGApplicition hands it to ApiUrls. */
public class GameInfo {
    private final String deviceId;

    public GameInfo(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
