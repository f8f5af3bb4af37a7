/*
 * Carries one payment's values as plain fields that accessors set and read without checks; each
 * field stays null, or 0 for payTime, until its setter runs.
 */
package com.draviza.sdk.pay;

/**
 * A store payment waiting for the server's verification. PaymentStore keeps the pending ones, and
 * DraviZaService sends them again; the order number tells them apart.
 */
public class PaymentResult {
    /**
     * Only this value distinguishes entries; the class defines no equals or hashCode, so two
     * objects with the same order number are still different objects.
     */
    private String orderNum;
    private String payResult;
    private String payToken;
    private String signature;
    private String channelOrderNum;
    private String purchaseDate;
    private String protocolVersion;
    private String priceText;
    private String productName;
    private long payTime;

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getPayResult() {
        return payResult;
    }

    public void setPayResult(String payResult) {
        this.payResult = payResult;
    }

    public String getPayToken() {
        return payToken;
    }

    public void setPayToken(String payToken) {
        this.payToken = payToken;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getChannelOrderNum() {
        return channelOrderNum;
    }

    public void setChannelOrderNum(String channelOrderNum) {
        this.channelOrderNum = channelOrderNum;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(String purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    /**
     * priceText, productName and payTime have setters only, so nothing in this class reads them
     * back.
     */
    public void setPriceText(String priceText) {
        this.priceText = priceText;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setPayTime(long payTime) {
        this.payTime = payTime;
    }
}
