/*
 * Parses one product's JSON details from Google Play into read-only fields. The constructor does
 * all the parsing, and the getters only return the stored values.
 */
package com.draviza.sdk.pay.google;

import org.json.JSONException;
import org.json.JSONObject;

/** A product's details from Google Play: its SKU, title and price (amount, currency and text). */
public class SkuDetails {
    private final String sku;
    private final String title;
    private final String price;
    private final String priceCurrencyCode;
    private final long priceAmountMicros;

    /**
     * Throws JSONException only when the text is not a JSON object. Because of optString and
     * optLong, absent keys become empty strings, or 0 for the micros amount.
     */
    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject json = new JSONObject(jsonSkuDetails);
        sku = json.optString("productId");
        title = json.optString("title");
        price = json.optString("price");
        priceCurrencyCode = json.optString("price_currency_code");
        // Play gives the price in micro-units, a million per currency unit, so 1.99 arrives as
        // 1990000.
        priceAmountMicros = json.optLong("price_amount_micros");
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }
}
