/*
 * Creates an order on the SDK server before payment. It collects the pay config, the openId from
 * UserAuthenticator and the game info into parameters, posts them to "/order", and hands the
 * parsed PayOrder to the callback.
 */
package com.lorneren.core;

import android.app.Activity;

import com.lorneren.bean.PayOrder;
import com.lorneren.net.RequestHelper;
import com.lorneren.net.ResultCallback;
import com.lorneren.open.PayConfig;

import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * 支付前在sdk服务器创建订单
 */
public class PayOrderCreator {

    public static void createOrder(Activity activity, PayConfig config, ResultCallback<PayOrder> callback) {
        // A TreeMap keeps the parameters sorted by key.
        Map<String, String> params = new TreeMap<>();
        params.put("openId", UserAuthenticator.getOpenId());
        params.put("price", config.getPrice());
        params.put("productId", config.getProductId());
        params.put("productName", config.getProductName());
        params.put("cpOrder", config.getCpOrder());
        params.put("currency", config.getCurrency());
        params.put("extra", config.getExtra());
        params.put("mark", config.getMark());
        // UserAuthenticator adds the game info fields to the same map.
        UserAuthenticator.putGameInfo(params, config.getGameInfo());
        RequestHelper.post(activity, "/order", params, new RequestHelper.Parser<PayOrder>() {
            @Override
            public PayOrder parse(JSONObject data) {
                // Turns the response data object into a PayOrder.
                return PayOrder.fromJson(data);
            }
        }, callback);
    }
}
