/*
 * Holds four int tallies (views, clicks, installs and purchases) with plain getters and setters,
 * and no checks on sign or overflow.
 */
package com.igaworks.adbrix.model;

public class ConversionCounts {

    private int viewCount;
    private int clickCount;
    private int installCount;
    private int purchaseCount;

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public int getInstallCount() {
        return installCount;
    }

    public void setInstallCount(int installCount) {
        this.installCount = installCount;
    }

    public int getPurchaseCount() {
        return purchaseCount;
    }

    public void setPurchaseCount(int purchaseCount) {
        this.purchaseCount = purchaseCount;
    }

    /**
     * This is the only constructor, so every instance starts with all four counts given and there
     * is no zero-argument form. The argument order is view, click, install, purchase.
     */
    public ConversionCounts(int viewCount, int clickCount, int installCount, int purchaseCount) {
        this.viewCount = viewCount;
        this.clickCount = clickCount;
        this.installCount = installCount;
        this.purchaseCount = purchaseCount;
    }
}
