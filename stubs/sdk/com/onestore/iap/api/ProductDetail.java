// STAND-IN for ONE store IAP SDK v17's ProductDetail: a product of the stand-in store.
package com.onestore.iap.api;

public class ProductDetail {
    private final String productId;
    private final String type;
    private final String title;
    private final String price;

    ProductDetail(String productId, String type, String title, String price) {
        this.productId = productId;
        this.type = type;
        this.title = title;
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return productId + " " + title + " " + price;
    }
}
