/*
 * Holds eight pieces of user-facing text for a promotion screen: three status messages, a
 * completion message, and the labels for install, close, mission title and reward. On every call
 * each getter checks its field for null. When it finds null, it writes the built-in wording into
 * the field before returning it, so the first read fills the field and later reads return that
 * same value. A setter can still replace any text, and a setter called with null makes the next
 * getter fall back again.
 */
package com.igaworks.adbrix.model;

/***
 * Display texts; each getter falls back to a default text when none is set.
 */

public class PromotionTexts {

    private String unavailableMessage;
    private String inUseMessage;
    private String retryMessage;
    private String completedMessage;
    private String installButtonText;
    private String closeButtonText;
    private String missionTitle;
    private String rewardButtonText;


    /**
     * Leaves all eight fields null; each one is filled lazily by its getter.
     */
    public PromotionTexts() {
    }

    /**
     * Takes eight String arguments in a row, in field order, so passing them out of order compiles
     * but swaps the texts on screen.
     */
    public PromotionTexts(String unavailableMessage, String inUseMessage, String retryMessage, String completedMessage, String installButtonText, String closeButtonText, String missionTitle, String rewardButtonText) {
        this.unavailableMessage = unavailableMessage;
        this.inUseMessage = inUseMessage;
        this.retryMessage = retryMessage;
        this.completedMessage = completedMessage;
        this.installButtonText = installButtonText;
        this.closeButtonText = closeButtonText;
        this.missionTitle = missionTitle;
        this.rewardButtonText = rewardButtonText;
    }

    /**
     * Only null triggers the fallback; an empty string set by a caller is returned as is.
     */
    public String getUnavailableMessage() {
        if (unavailableMessage == null) {
            // The default is stored into the field, not only returned, so once read the object
            // holds it as if a setter had set it.
            unavailableMessage = "참여할 수 없는 광고입니다.";
        }

        return unavailableMessage;
    }

    public void setUnavailableMessage(String unavailableMessage) {
        this.unavailableMessage = unavailableMessage;
    }

    public String getInUseMessage() {
        if (inUseMessage == null) {
            inUseMessage = "다른 앱에서 참여 중인 광고입니다.";
        }

        return inUseMessage;
    }

    public void setInUseMessage(String inUseMessage) {
        this.inUseMessage = inUseMessage;
    }

    public String getRetryMessage() {
        if (retryMessage == null) {
            retryMessage = "죄송합니다. 잠시 후 다시 시도해주세요.";
        }
        return retryMessage;
    }

    public void setRetryMessage(String retryMessage) {
        this.retryMessage = retryMessage;
    }

    public String getCompletedMessage() {
        if (completedMessage == null) {
            completedMessage = "참여 완료한 광고입니다.";
        }
        return completedMessage;
    }

    public void setCompletedMessage(String completedMessage) {
        this.completedMessage = completedMessage;
    }

    public String getInstallButtonText() {
        if (installButtonText == null) {
            installButtonText = "설치";
        }
        return installButtonText;
    }

    public void setInstallButtonText(String installButtonText) {
        this.installButtonText = installButtonText;
    }

    public String getCloseButtonText() {
        if (closeButtonText == null) {
            closeButtonText = "X";
        }
        return closeButtonText;
    }

    public void setCloseButtonText(String closeButtonText) {
        this.closeButtonText = closeButtonText;
    }

    public String getMissionTitle() {
        if (missionTitle == null) {
            missionTitle = "MISSION!";
        }
        return missionTitle;
    }

    public void setMissionTitle(String missionTitle) {
        this.missionTitle = missionTitle;
    }

    public String getRewardButtonText() {
        if (rewardButtonText == null) {
            rewardButtonText = "획득";
        }
        return rewardButtonText;
    }

    public void setRewardButtonText(String rewardButtonText) {
        this.rewardButtonText = rewardButtonText;
    }

}
