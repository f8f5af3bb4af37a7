// STAND-IN for ONE store IAP SDK v17's IapResult: the results this stand-in store gives.
package com.onestore.iap.api;

public enum IapResult {
    RESULT_USER_CANCELED("The payment was cancelled."),
    RESULT_ITEM_UNAVAILABLE("The product is not for sale."),
    RESULT_ITEM_NOT_OWNED("The product is not owned."),
    RESULT_NEED_LOGIN("A ONE store login is needed.");

    private final String description;

    IapResult(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
