/*
 * Holds a campaign's display values as plain strings. There is no setter and no constructor that
 * assigns them, so each getter returns null unless the field was filled from outside this class's
 * methods.
 */
package com.igaworks.adbrix.model;

/**
 * The campaign's look: image URLs of the promotion view's parts and the colours ("#rrggbb") of
 * the single-step card's three pills.
 */
public class DisplaySettings {

    /**
     * Nine image URLs, each passed back unchanged by its getter.
     */
    private String rewardBackgroundUrl;
    private String closeButtonUrl;
    private String compactButtonUrl;
    private String buttonUrl;
    private String arrowIconUrl;
    private String checkIconUrl;
    private String incompleteStepIconUrl;
    private String completeStepIconUrl;
    private String rewardIconUrl;
    /**
     * The three colours are kept as raw text and are not checked here, so a null or malformed
     * value reaches the caller unchanged.
     */
    private String firstTipColor;
    private String secondTipColor;
    private String lastTipColor;

    public String getRewardBackgroundUrl() {
        return rewardBackgroundUrl;
    }

    public String getCloseButtonUrl() {
        return closeButtonUrl;
    }

    public String getCompactButtonUrl() {
        return compactButtonUrl;
    }

    public String getButtonUrl() {
        return buttonUrl;
    }

    public String getArrowIconUrl() {
        return arrowIconUrl;
    }

    public String getCheckIconUrl() {
        return checkIconUrl;
    }

    public String getIncompleteStepIconUrl() {
        return incompleteStepIconUrl;
    }

    public String getCompleteStepIconUrl() {
        return completeStepIconUrl;
    }

    public String getRewardIconUrl() {
        return rewardIconUrl;
    }

    public String getFirstTipColor() {
        return firstTipColor;
    }

    public String getSecondTipColor() {
        return secondTipColor;
    }

    public String getLastTipColor() {
        return lastTipColor;
    }
}
