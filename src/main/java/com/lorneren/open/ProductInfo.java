/*
 * Represents one store product and converts it to and from JSON with the keys Price, DisplayPrice,
 * ProductId, Currency and Description. fromJsonStr catches any exception and never returns null:
 * empty input gives an object with price 0 and null strings, and a failure midway keeps the fields
 * already set. toJson writes the same keys back, and toJsonStr returns null when toJson fails.
 */
package com.lorneren.open;

import com.lorneren.util.StringUtils;
import com.lorneren.util.JsonUtils;

import org.json.JSONObject;

public class ProductInfo {

    private static final String DISPLAY_PRICE_KEY = "DisplayPrice";
    private static final String PRICE_KEY = "Price";
    private static final String CURRENCY_KEY = "Currency";
    private static final String PRODUCT_ID_KEY = "ProductId";
    private static final String DESCRIPTION_KEY = "Description";

    /**
     * A float, unlike the String prices in PayConfig and PayResult.
     */
    private float price;
    private String displayPrice;
    private String productId;
    private String currency;
    private String description;

    public static ProductInfo fromJsonStr(String jsonStr) {
        ProductInfo productInfo = new ProductInfo();
        // Empty input skips parsing and returns the blank object with price 0.0f.
        if (StringUtils.isEmpty(jsonStr)) {
            return productInfo;
        }
        try {
            JSONObject obj = new JSONObject(jsonStr);
            productInfo.setPrice(JsonUtils.getFloat(obj, PRICE_KEY));
            productInfo.setDisplayPrice(JsonUtils.getString(obj, DISPLAY_PRICE_KEY));
            productInfo.setProductId(JsonUtils.getString(obj, PRODUCT_ID_KEY));
            productInfo.setCurrency(JsonUtils.getString(obj, CURRENCY_KEY));
            productInfo.setDescription(JsonUtils.getString(obj, DESCRIPTION_KEY));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return productInfo;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getDisplayPrice() {
        return displayPrice;
    }

    public void setDisplayPrice(String displayPrice) {
        this.displayPrice = displayPrice;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "ProductInfo{" +
                "price=" + price +
                ", displayPrice='" + displayPrice + '\'' +
                ", productId='" + productId + '\'' +
                ", currency='" + currency + '\'' +
                ", description='" + description + '\'' +
                '}';
    }

    public JSONObject toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            // Written as the float prints (4.99f as 4.99, not widened to 4.989999771118164). A NaN
            // or infinite price makes put throw.
            jsonObject.put(PRICE_KEY, Double.parseDouble(Float.toString(this.price)));
            // JSONObject.put with a null value removes the key, so an unset string field is left
            // out of the output rather than written as null.
            jsonObject.put(DISPLAY_PRICE_KEY, this.displayPrice);
            jsonObject.put(PRODUCT_ID_KEY, this.productId);
            jsonObject.put(CURRENCY_KEY, this.currency);
            jsonObject.put(DESCRIPTION_KEY, this.description);
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after put has thrown.
        return null;
    }

    /**
     * Passes toJson's null through instead of throwing.
     */
    public String toJsonStr() {
        JSONObject json = this.toJson();
        return json == null ? null : json.toString();
    }

}
