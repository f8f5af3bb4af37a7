/*
 * Describes one purchase request passed to SuperSDK.doPay: price, product, order number, currency,
 * free extra and mark strings, and the paying role's GameInfo. All money and id values are
 * Strings, so the price travels as text, for example "4.99", with no parsing or range check here.
 * Fields start null and are filled through setters before the call.
 */
package com.lorneren.open;

public class PayConfig {
    //价格
    private String price;
    //商品id
    private String productId;
    //商品名称
    private String productName;
    //cp订单号
    private String cpOrder;
    //货币类型
    private String currency;
    //扩展字段
    private String extra;
    /**
     * Separate from extra; PayResult carries a mark field as well.
     */
    private String mark;
    //角色信息
    private GameInfo gameInfo;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getCpOrder() {
        return cpOrder;
    }

    public void setCpOrder(String cpOrder) {
        this.cpOrder = cpOrder;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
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

    @Override
    public String toString() {
        return "PayConfig{" +
                "price='" + price + '\'' +
                ", productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", cpOrder='" + cpOrder + '\'' +
                ", currency='" + currency + '\'' +
                ", extra='" + extra + '\'' +
                ", mark='" + mark + '\'' +
                ", gameInfo=" + gameInfo +
                '}';
    }
}
