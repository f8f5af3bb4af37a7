// STAND-IN for ONE store IAP SDK v17's IapEnum: the product types.
package com.onestore.iap.api;

public class IapEnum {
    public enum ProductType {
        IN_APP("inapp"), AUTO("auto");

        private final String type;

        ProductType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
