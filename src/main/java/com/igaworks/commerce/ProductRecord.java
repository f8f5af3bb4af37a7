package com.igaworks.commerce;

/**
 * Same shape as ProductItem but carries a currency string in place of a product type; primitives
 * keep price and quantity non-null.
 */
public class ProductRecord {
    /**
     * orderId stays "" when the six-argument constructor is used.
     */
    protected String orderId = "";
    protected String productID = "";
    protected String productName = "";
    protected double price = 0;
    protected int quantity = 1;

    /**
     * "" survives only with the protected constructor; public constructors store what they are
     * given, null included.
     */
    protected String currency = "";
    protected String category = "";


    protected ProductRecord(){
    }

    /**
     * ProductRecord constructor method
     *
     * @param productID    product unique id
     * @param productName  product name
     * @param price        product price
     * @param quantity     product quantity (number of product)
     * @param currency     product currency
     * @param category     product category
     */
    public ProductRecord(String productID, String productName, double price, int quantity, String currency, String category) {
        this.productID = productID;
        this.productName = productName;
        this.price = price;
        // Stored as given, with no range check on zero or negative counts.
        this.quantity = quantity;
        this.currency = currency;
        this.category = category;
    }

    /**
     * ProductRecord constructor method
     *
     * @param orderId      product order id
     * @param productID    product unique id
     * @param productName  product name
     * @param price        product price
     * @param quantity     product quantity (number of product)
     * @param currency     product currency
     * @param category     product category
     */
    public ProductRecord(String orderId, String productID, String productName, double price, int quantity, String currency, String category) {
        this.orderId = orderId;
        this.productID = productID;
        this.productName = productName;
        this.price = price;
        this.quantity = quantity;
        this.currency = currency;
        this.category = category;
    }


    /**
     * Always takes the seven-argument path, so the order id is whatever the caller passes.
     */
    public static ProductRecord create(String orderId, String productID, String productName, double price, int quantity, String currency, String category) {
        return new ProductRecord(orderId, productID, productName, price, quantity, currency, category);
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductName() {
        return productName;
    }
    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getQuantity() {
        return quantity;
    }
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getProductID() {
        return productID;
    }
    public void setProductID(String productID) {
        this.productID = productID;
    }

    public double getPrice() {
        return price;
    }
    public void setPrice(double price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCategory() {
        return category;
    }
    public void setCategory(String category) {
        this.category = category;
    }
}
