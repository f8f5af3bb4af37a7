/*
 * Read-only order returned by the SDK server; the parser in PayOrderCreator builds it from the
 * response data object.
 */
package com.lorneren.bean;

import org.json.JSONObject;

/**
 * sdk服务器创建的订单
 */
public class PayOrder {

    private String price;
    private String order;
    private String channelProductId;
    private String currency;

    public static PayOrder fromJson(JSONObject obj) {
        PayOrder data = new PayOrder();
        // The price stays a string as sent; missing keys give empty strings.
        data.price = obj.optString("price");
        data.order = obj.optString("order");
        data.channelProductId = obj.optString("channelProductId");
        data.currency = obj.optString("currency");
        return data;
    }

    public String getPrice() {
        return price;
    }

    public String getOrder() {
        return order;
    }

    public String getChannelProductId() {
        return channelProductId;
    }

    public String getCurrency() {
        return currency;
    }
}
