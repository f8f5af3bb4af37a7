// STAND-IN for ONE store IAP SDK v17's PurchaseData: a purchase made in the stand-in store. The
// store holds no signing key, so the signature is empty.
package com.onestore.iap.api;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {
    private final String orderId;
    private final String purchaseId;
    private final String packageName;
    private final String productId;
    private final String developerPayload;
    private final long purchaseTime;

    PurchaseData(String orderId, String purchaseId, String packageName, String productId, String developerPayload) {
        this.orderId = orderId;
        this.purchaseId = purchaseId;
        this.packageName = packageName;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.purchaseTime = System.currentTimeMillis();
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProductId() {
        return productId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    /** 0: purchased. */
    public int getPurchaseState() {
        return 0;
    }

    public String getSignature() {
        return "";
    }

    /** The purchase as JSON, the text a signature would sign. */
    public String getPurchaseData() {
        try {
            return new JSONObject().put("orderId", orderId).put("purchaseId", purchaseId)
                    .put("packageName", packageName).put("productId", productId)
                    .put("purchaseTime", purchaseTime).put("purchaseState", getPurchaseState())
                    .put("developerPayload", developerPayload).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return getPurchaseData();
    }
}
