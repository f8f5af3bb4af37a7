/*
 * Mutable record of a payment outcome holding price, order, product, currency and mark as Strings:
 * a subset of PayConfig's fields without product name, extra or role info. All start null and
 * toString prints them quoted.
 */
package com.lorneren.open;

public class PayResult {
    /**
     * Text, as in PayConfig, not a number.
     */
    private String price;
    private String cpOrder;
    private String productId;
    private String currency;
    private String mark;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCpOrder() {
        return cpOrder;
    }

    public void setCpOrder(String cpOrder) {
        this.cpOrder = cpOrder;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public String toString() {
        return "PayResult{" +
                "price='" + price + '\'' +
                ", cpOrder='" + cpOrder + '\'' +
                ", productId='" + productId + '\'' +
                ", currency='" + currency + '\'' +
                ", mark='" + mark + '\'' +
                '}';
    }
}
