// STAND-IN for the ONE store IAP plugin v16 (com.skplanet.dodo.IapPlugin): sendPaymentRequest and
// exit as OneStorePayActivity calls them, against a ONE store kept in memory. The store sells the
// products that addProduct lists; its payment screen answers 9100 (cancelled, unpaid) unless a test
// calls setPaid(true). Answers come on the main thread. The receipt of each payment it made stays on
// record (receipt), for the account server stand-in to verify a payment with.
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class IapPlugin {

    public interface RequestCallback {
        void onResponse(IapResponse response);

        void onError(String requestId, String errorCode, String errorMessage);
    }

    private static final Map<String, Double> PRICES = new HashMap<>();
    private static final Map<String, String> RECEIPTS = Collections.synchronizedMap(new HashMap<>());
    private static boolean paid;
    private static long sequence = System.currentTimeMillis();

    private IapPlugin() {
    }

    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin();
    }

    /** Puts a product on sale in the stand-in store. */
    public static synchronized void addProduct(String productId, double price) {
        PRICES.put(productId, price);
    }

    /** The receipt of the payment that the store made as transaction txid, or null if it made none. */
    public static String receipt(String txid) {
        return RECEIPTS.get(txid);
    }

    /** Only a test calls this: true makes the payment screen pay. */
    public static synchronized void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /**
     * Opens the payment screen for productId with the app's order id tid; the answer goes to
     * callback. Returns the request's id under "req.id".
     */
    public Bundle sendPaymentRequest(String appId, String productId, String productName, String tid,
                                     String bpInfo, final RequestCallback callback) {
        final String requestId;
        final Double price;
        final boolean pays;
        synchronized (IapPlugin.class) {
            requestId = String.valueOf(++sequence);
            price = PRICES.get(productId);
            pays = paid;
        }
        final String content;
        try {
            String txid = pays ? "TX" + requestId : "";
            String receipt = pays ? Base64.encodeToString((appId + ":" + tid + ":" + txid).getBytes(), Base64.NO_WRAP) : "";
            if (pays) {
                RECEIPTS.put(txid, receipt);
            }
            JSONObject product = new JSONObject().put("id", productId).put("name", productName).put("price", price);
            JSONObject result = new JSONObject().put("code", pays ? "0000" : "9100")
                    .put("message", pays ? "Payment completed" : "Payment cancelled").put("txid", txid)
                    .put("receipt", receipt)
                    .put("product", new JSONArray().put(product));
            content = new JSONObject().put("identifier", requestId).put("method", "request_purchase")
                    .put("result", result).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (price == null) {
                callback.onError(requestId, "9200", "Product not for sale: " + productId);
            } else {
                callback.onResponse(new IapResponse(content));
            }
        });
        Bundle request = new Bundle();
        request.putString("req.id", requestId);
        return request;
    }

    public void exit() {
    }
}
