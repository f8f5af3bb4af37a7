package com.draviza.sdk.pay.google;

import org.json.JSONException;
import org.json.JSONObject;

/** A product's details from Google Play: its SKU and price. */
public class SkuDetails {
    private final String sku;
    private final String priceCurrencyCode;
    private final long priceAmountMicros;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject json = new JSONObject(jsonSkuDetails);
        sku = json.optString("productId");
        priceCurrencyCode = json.optString("price_currency_code");
        priceAmountMicros = json.optLong("price_amount_micros");
    }

    public String getSku() {
        return sku;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }
}
