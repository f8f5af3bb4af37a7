package com.igaworks.commerce;

import android.content.Context;

import com.igaworks.tracking.AppContextProvider;
import com.igaworks.core.CoreLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Mutable product description with fluent with* setters; category is kept as the dot-joined string
 * and attributes as a map that addAttribute caps at five.
 */
public class ProductBuilder {
    private static Context context;

    protected String productID = "";
    protected String productName = "";

    /**
     * Boxed, so constructors can store null; getPrice, getTax and getQuantity then throw
     * NullPointerException on unboxing.
     */
    protected Double price = Double.valueOf(0.0D);
    protected Double tax = Double.valueOf(0.0D);

    protected Integer quantity = 1;

    protected String currency = "";

    /**
     * Null after the no-argument constructor until withAttributes or addAttribute creates it, so
     * getAttributes may return null.
     */
    protected Map<String, String> attributes = null;

    protected Action.Kind productType;
    /**
     * Stays null when no category is given, unlike the string fields that default to "".
     */
    protected String category;

    public ProductBuilder() {}

    /**
     * ProductBuilder constructor method
     *
     * @param productID   product unique id
     * @param productName product name
     * @param price       product price
     * @param tax         tax
     * @param quantity    product quantity (number of product)
     * @param productType product type
     * @param category    product category
     * @param attrs       product attributes. key type:String, value type:String. if this parameter is null then no attributes are set
     */
    public ProductBuilder(String productID, String productName, Double price, Double tax, Integer quantity, Action.Kind productType, ProductCategory category, ProductAttributes attrs) {
        // Only non-null, non-empty keys are copied; their values may still be null.
        this.attributes = new HashMap();
        if (attrs != null) {
            for (int i = 0; i < 5; i++) {
                if ((attrs.keys[i] != null) && (!attrs.keys[i].equals("")))
                    this.attributes.put(attrs.keys[i], attrs.values[i]);
            }
        }
        this.productID = productID;
        this.productName = productName;
        this.price = price;
        this.tax = tax;
        this.quantity = quantity;
        // This form sets productType but leaves currency at "".
        this.productType = productType;
        if (category != null) this.category = category.getJoined();
    }

    /**
     * ProductBuilder constructor method
     *
     * @param productID   product unique id
     * @param productName product name
     * @param price       product price
     * @param tax         tax
     * @param quantity    product quantity (number of product)
     * @param currency    product currency
     * @param category    product category
     * @param attrs       product attributes. key type:String, value type:String. if this parameter is null then no attributes are set
     */
    public ProductBuilder(String productID, String productName, Double price, Double tax, Integer quantity, String currency, ProductCategory category, ProductAttributes attrs) {
        this.attributes = new HashMap();
        if (attrs != null) {
            for (int i = 0; i < 5; i++) {
                if ((attrs.keys[i] != null) && (!attrs.keys[i].equals("")))
                    this.attributes.put(attrs.keys[i], attrs.values[i]);
            }
        }
        this.productID = productID;
        this.productName = productName;
        this.price = price;
        this.tax = tax;
        this.quantity = quantity;
        // This form sets currency but leaves productType null.
        this.currency = currency;
        if (category != null) this.category = category.getJoined();
    }


    public static ProductBuilder create(String productID, String productName, Double price, Double tax, Integer quantity, Action.Kind productType, ProductCategory category, ProductAttributes attrs) {
        return new ProductBuilder(productID, productName, price, tax, quantity, productType, category, attrs);
    }
    public static ProductBuilder createWithCurrency(String productID, String productName, Double price, Double tax, Integer quantity, String currency, ProductCategory category, ProductAttributes attrs) {
        return new ProductBuilder(productID, productName, price, tax, quantity, currency, category, attrs);
    }


    public String getProductName() {
        return productName;
    }

    /**
     * A product name.
     */
    public ProductBuilder withProductName(String val) {
        productName = val;
        return this;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * a product quantity
     */
    public ProductBuilder withQuantity(int val) {
        quantity = val;
        return this;
    }

    public String getProductID() {
        return productID;
    }

    /**
     * a product unique ID.
     */
    public ProductBuilder withProductID(String val) {
        productID = val;
        return this;
    }

    public double getPrice() {
        return price.doubleValue();
    }

    /**
     * Product price.
     */
    public ProductBuilder withPrice(double val) {
        price = Double.valueOf(val);
        return this;
    }

    public double getTax() {
        return tax.doubleValue();
    }

    /**
     * Tax.
     */
    public ProductBuilder withTax(double val) {
        tax = Double.valueOf(val);
        return this;
    }

    public Action.Kind getProductType() {
        return productType;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Currency.
     */
    public ProductBuilder withCurrency(String val) {
        currency = val;
        return this;
    }

    /**
     * Type of product
     */
    public ProductBuilder withProductType(Action.Kind type) {
        productType = type;
        return this;
    }

    /**
     * Product category
     */
    public ProductBuilder withCategory(ProductCategory val) {
        // Throws NullPointerException when val is null; the joined string is copied, so later join
        // calls on val are not seen.
        category = val.getJoined();
        return this;
    }


    public ProductBuilder withAttributes(ProductAttributes val) {
        // Replaces the whole map; a null argument leaves it empty rather than null.
        attributes = new HashMap();

        if (val != null) {
            for (int i = 0; i < 5; i++) {
                if ((val.keys[i] != null) && (!val.keys[i].equals("")))
                    attributes.put(val.keys[i], val.values[i]);
            }
        }
        return this;
    }


    /**
     * Product Additional Attributes
     */
    public ProductBuilder addAttribute(String key, String val) {
        if (attributes == null)
            attributes = new HashMap();
        // Context is fetched lazily and kept in a static field, used only for the QA log below.
        if(null == context){
            context = AppContextProvider.getContext();
        }

        // Once five entries exist a new key is refused; replacing an existing key's value is not.
        if (attributes.size() >= 5 && !attributes.containsKey(key == null ? "" : key)) {
            CoreLogger.log(context, "IGAW_QA", "IgawCommerceProductAttr parmater counts must set less then 5, data from the 6th to the end gonna be missed!!", CoreLogger.LEVEL_WARN, true);
            return this;
        }

        // Null keys and values become "", so two null keys share the "" entry and the later value
        // wins.
        if (key == null) {
            key = "";
        }

        if (val == null) {
            val = "";
        }

        attributes.put(key, val);

        return this;
    }

    /**
     * Returns the live map, not a copy, so callers' changes affect this builder.
     */
    public Map<String, String> getAttributes() {
        return attributes;
    }

    public String getCategory() {
        return category;
    }



}
