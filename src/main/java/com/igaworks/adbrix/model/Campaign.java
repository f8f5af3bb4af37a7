/*
 * Groups one app's id and name with its DisplaySettings and PromotionTexts. All four are set by
 * the constructor or setters and returned unchanged.
 */
package com.igaworks.adbrix.model;

public class Campaign {
    private String appId;
    private String appName;
    private DisplaySettings settings;
    /**
     * PromotionTexts supplies fallback wording from its own getters, but this reference itself may
     * still be null.
     */
    private PromotionTexts texts;

    /**
     * Leaves all four references null, so callers must check settings and texts before using them.
     */
    public Campaign() {
    }

    public Campaign(String appId, String appName, DisplaySettings settings, PromotionTexts texts) {
        this.appId = appId;
        this.appName = appName;
        this.settings = settings;
        this.texts = texts;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public DisplaySettings getSettings() {
        return settings;
    }

    public void setSettings(DisplaySettings settings) {
        this.settings = settings;
    }

    public PromotionTexts getTexts() {
        return texts;
    }

    public void setTexts(PromotionTexts texts) {
        this.texts = texts;
    }
}
