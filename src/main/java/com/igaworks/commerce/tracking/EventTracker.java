/*
 * Declares a contract for reporting commerce and activity events to an Android app's tracking
 * layer. Every method takes a Context first and returns void, so a caller learns of an outcome
 * only through the Action.Callback that some variants accept. Methods come in families that share
 * a base signature and then append, in a fixed order, a second price, a callback and last a
 * Map<String, String> of extra parameters. The interface itself declares no state and requires no
 * call order.
 */
package com.igaworks.commerce.tracking;

import android.content.Context;

import com.igaworks.commerce.Action;
import com.igaworks.commerce.ProductBuilder;
import com.igaworks.commerce.ProductCategory;
import com.igaworks.commerce.ProductItem;

import java.util.List;
import java.util.Map;

public interface EventTracker {
    /**
     * Only sendEvent and sendEventWithParams name the event with the Action.EventType enum, so
     * only they are limited to that enum's values at compile time. Other event-typed methods take
     * a free String.
     */
    void sendEvent(Context context, Action.EventType eventType, ProductBuilder productBuilder);
    void sendEventWithParams(Context context, Action.EventType eventType, ProductBuilder productBuilder, Map<String, String> params);
    /**
     * The order family is keyed by a ProductCategory, and sendOrderItems adds a
     * List<ProductBuilder>. Each member has a WithParams twin that appends the extra map.
     */
    void sendOrder(Context context, ProductCategory productCategory);
    void sendOrderItems(Context context, ProductCategory productCategory, List<ProductBuilder> productBuilders);
    void sendOrderItemsWithParams(Context context, ProductCategory productCategory, List<ProductBuilder> productBuilders, Map<String, String> params);
    void sendOrderWithParams(Context context, ProductCategory productCategory, Map<String, String> params);
    void sendProduct(Context context, ProductBuilder productBuilder);
    void sendProductWithParams(Context context, ProductBuilder productBuilder, Map<String, String> params);
    /**
     * trackStatus, trackRefund, trackRemoval and trackUpdate share this exact parameter list, with
     * the user id and total amount as int. sendPurchase takes a String user id and a double total
     * instead, so values need converting when moving between the two shapes.
     */
    void trackStatus(Context context, String eventType, int userId, String productId, int totalAmount, String productCategory, int level, Action.Kind kind);
    /**
     * The duration is a primitive long, so unlike the boxed Double prices it can never be passed
     * as null.
     */
    void trackTimed(Context context, String eventType, long duration, String levelName, String stageName, String periodName);
    /**
     * The price is a boxed Double, so callers may pass null. Nothing in the signature says what
     * null means.
     */
    void sendPrice(Context context, String eventType, ProductBuilder productBuilder, Double price);
    /**
     * The range takes two separate Doubles, and no ordering between price1 and price2 is declared
     * here.
     */
    void sendPriceRange(Context context, String eventType, ProductBuilder productBuilder, Double price1, Double price2);
    void sendPriceRangeCallback(Context context, String eventType, ProductBuilder productBuilder, Double price1, Double price2, Action.Callback callback);
    void sendPriceRangeCallbackWithParams(Context context, String eventType, ProductBuilder productBuilder, Double price1, Double price2, Action.Callback callback, Map<String, String> params);
    void sendPriceRangeWithParams(Context context, String eventType, ProductBuilder productBuilder, Double price1, Double price2, Map<String, String> params);
    void sendPriceWithParams(Context context, String eventType, ProductBuilder productBuilder, Double price, Map<String, String> params);
    /**
     * Both amount methods require a kind and a callback, and neither has a variant that leaves
     * them out.
     */
    void sendAmount(Context context, String eventType, Double amount, Action.Kind kind, Action.Callback callback);
    void sendAmountWithParams(Context context, String eventType, Double amount, Action.Kind kind, Action.Callback callback, Map<String, String> params);
    void sendPurchase(Context context, String productId, String productCategory, String productName, double totalAmount, int quantity, String userId, String orderId);
    /**
     * The items family mirrors the price family, with a List<ProductBuilder> in place of one
     * ProductBuilder.
     */
    void sendItems(Context context, String eventType, List<ProductBuilder> productBuilders);
    void sendItemsWithPrice(Context context, String eventType, List<ProductBuilder> productBuilders, Double price);
    void sendItemsRange(Context context, String eventType, List<ProductBuilder> productBuilders, Double price1, Double price2);
    void sendItemsRangeCallback(Context context, String eventType, List<ProductBuilder> productBuilders, Double price1, Double price2, Action.Callback callback);
    void sendItemsRangeCallbackWithParams(Context context, String eventType, List<ProductBuilder> productBuilders, Double price1, Double price2, Action.Callback callback, Map<String, String> params);
    void sendItemsRangeWithParams(Context context, String eventType, List<ProductBuilder> productBuilders, Double price1, Double price2, Map<String, String> params);
    void sendItemsWithPriceParams(Context context, String eventType, List<ProductBuilder> productBuilders, Double price, Map<String, String> params);
    void sendItemsWithParams(Context context, String eventType, List<ProductBuilder> productBuilders, Map<String, String> params);
    void sendNamedEvent(Context context, String eventType, Map<String, String> params);
    void sendItemList(Context context, List<ProductBuilder> productBuilders, Map<String, String> params);
    /**
     * sendEventData and sendDataOnly declare identical parameters, a Context and a map, and differ
     * only by name.
     */
    void sendEventData(Context context, Map<String, String> params);
    /**
     * These methods each take a single String identifier beside the Context.
     */
    void applyCoupon(Context context, String couponCode);
    void addDeviceToken(Context context, String deviceToken);
    void addMember(Context context, String memberId);
    void answerSurvey(Context context, String surveyId);
    void archiveOrder(Context context, String orderId);
    void applyPromotion(Context context, String promotionId);
    void cancelProduct(Context context, ProductBuilder productBuilder);
    void cancelProductWithParams(Context context, ProductBuilder productBuilder, Map<String, String> params);
    void trackRefund(Context context, String eventType, int userId, String productId, int totalAmount, String productCategory, int level, Action.Kind kind);
    /**
     * These two have the same parameter lists as sendItemsRange and sendItemsRangeWithParams.
     */
    void trackItemsRange(Context context, String eventType, List<ProductBuilder> productBuilders, Double price1, Double price2);
    void trackItemsRangeWithParams(Context context, String eventType, List<ProductBuilder> productBuilders, Double price1, Double price2, Map<String, String> params);
    void sendDataOnly(Context context, Map<String, String> params);
    /**
     * These methods take nothing but a Context.
     */
    void beginSession(Context context);
    void backupEvents(Context context);
    void bindListener(Context context);
    void bootstrap(Context context);
    void removeProduct(Context context, ProductBuilder productBuilder);
    void removeProductWithParams(Context context, ProductBuilder productBuilder, Map<String, String> params);
    void trackRemoval(Context context, String eventType, int userId, String productId, int totalAmount, String productCategory, int level, Action.Kind kind);
    void trackUpdate(Context context, String eventType, int userId, String productId, int totalAmount, String productCategory, int level, Action.Kind kind);
    /**
     * This is the only method that takes ProductItem objects rather than ProductBuilder ones.
     */
    void sendCoupons(Context context, List<ProductItem> productItems);
    void sendProducts(Context context, List<ProductBuilder> productBuilders);
    void setUserProperty(Context context, String parent, String factor);
    void logout(Context context);
}
