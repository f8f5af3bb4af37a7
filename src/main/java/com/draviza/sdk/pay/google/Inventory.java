/*
 * Holds product details and owned purchases in two maps keyed by SKU, filled through the
 * package-private add methods; adding a second entry for a SKU replaces the first.
 * GooglePayActivity reads details when pricing an order and purchases when looking for an owned
 * product.
 */
package com.draviza.sdk.pay.google;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 谷歌支付商品清单
 *
 */
public class Inventory {

    Map<String,SkuDetails> skuDetailsMap = new HashMap<>();
    Map<String,Purchase> purchaseMap = new HashMap<>();


    Inventory(){}

    /**
     * Returns null when the SKU was not queried or not found, which createOrder checks.
     */
    public SkuDetails getSkuDetails(String sku){
        return skuDetailsMap.get(sku);
    }

    /**
     * Returns the map itself, so changes made through it change this inventory.
     */
    public Map<String,SkuDetails> getSkuDetailsMap(){
        return skuDetailsMap;
    }

    public Purchase getPurchase(String sku){
        return purchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku){
        return purchaseMap.containsKey(sku);
    }

    public boolean hasSkuDetails(String sku){
        return skuDetailsMap.containsKey(sku);
    }

    public void removePurchase(String sku) {
        if (purchaseMap.containsKey(sku)) {
            purchaseMap.remove(sku);
        }
    }

    /**
     * Copies into new lists, so callers can change them without touching the inventory.
     */
    List<String> getAllOwnedSkus(){
        return new ArrayList<>(purchaseMap.keySet());
    }

    /**
     * Item types are compared with equals, so the match is exact and case-sensitive.
     */
    List<String> getOwnedSkusByType(String itemType){
        List<String> result = new ArrayList<>();
        for(Purchase p :purchaseMap.values()){
            if(p.getItemType().equals(itemType)){
                result.add(p.getSku());
            }
        }
        return result;
    }

    List<Purchase> getAllPurchases(){
        return new ArrayList<Purchase>(purchaseMap.values());
    }

    void addSkuDetails(SkuDetails skuDetails){
        skuDetailsMap.put(skuDetails.getSku(),skuDetails);
    }

    void addPurchase(Purchase purchase){
        purchaseMap.put(purchase.getSku(),purchase);
    }

}
