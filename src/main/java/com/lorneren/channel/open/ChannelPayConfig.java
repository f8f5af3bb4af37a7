/*
 * Mutable payment details passed to IChannel.doPay. Channel.doPay reads the order, product id and
 * name, extra, currency and game info and copies them into the payment SDK parameters.
 */
package com.lorneren.channel.open;

import com.lorneren.open.GameInfo;

public class ChannelPayConfig {

    /**
     * The price and currency are kept as strings, as received.
     */
    private String price;
    private String order;
    private String productId;
    /**
     * Echoed back in ChannelPayResult on success.
     */
    private String currency;
    private String productName;
    /**
     * Sent to the payment SDK as callback_info.
     */
    private String extra;
    private String mark;
    /**
     * May be null; Channel.doPay then uses an empty GameInfo.
     */
    private GameInfo gameInfo;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public GameInfo getGameInfo() {
        return gameInfo;
    }

    public void setGameInfo(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }
}
