package com.igaworks.commerce;

/**
 * Plain holder for one purchased item; fields are primitives, so price and quantity can never be
 * null.
 */
public class ProductItem {
    /**
     * orderId stays "" when the six-argument constructor is used.
     */
    protected String orderId = "";
    protected String productID = "";
    protected String productName = "";
    protected double price = 0;
    protected int quantity = 1;

    /**
     * Left null unless a constructor or setProductType supplies it.
     */
    protected Action.Kind productType;
    protected String category = "";


    protected ProductItem(){
    }

    /**
     * ProductItem constructor method
     *
     * @param productID    product unique id
     * @param productName  product name
     * @param price        product price
     * @param quantity     product quantity (number of product)
     * @param productType  product type
     * @param category     product category
     */
    public ProductItem(String productID, String productName, double price, int quantity, Action.Kind productType, String category) {
        this.productID = productID;
        this.productName = productName;
        this.price = price;
        // Stored as given, with no range check on zero or negative counts.
        this.quantity = quantity;
        this.productType = productType;
        this.category = category;
    }

    /**
     * ProductItem constructor method
     *
     * @param orderId      product order id
     * @param productID    product unique id
     * @param productName  product name
     * @param price        product price
     * @param quantity     product quantity (number of product)
     * @param productType  product type
     * @param category     product category
     */
    public ProductItem(String orderId, String productID, String productName, double price, int quantity, Action.Kind productType, String category) {
        this.orderId = orderId;
        this.productID = productID;
        this.productName = productName;
        this.price = price;
        this.quantity = quantity;
        this.productType = productType;
        this.category = category;
    }


    /**
     * Always takes the seven-argument path, so the order id is whatever the caller passes, null
     * included.
     */
    public static ProductItem create(String orderId, String productID, String productName, double price, int quantity, Action.Kind productType, String category) {
        return new ProductItem(orderId, productID, productName, price, quantity, productType, category);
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

    public Action.Kind getProductType() {
        return productType;
    }
    public void setProductType(Action.Kind productType) {
        this.productType = productType;
    }

    public String getCategory() {
        return category;
    }
    public void setCategory(String category) {
        this.category = category;
    }
}
