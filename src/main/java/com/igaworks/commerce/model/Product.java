package com.igaworks.commerce.model;

import com.igaworks.commerce.ProductRecord;

/**
 * The Class Product.
 */
public class Product extends ProductRecord {

	/** The key. */
	private int key;
	/** The count. */
	private int count;
	/** The brand. */
	private String brand;
	/** The limit. */
	private int limit;
	
	/**
	 * Gets the count.
	 *
	 * @return the count
	 */
	public int getCount() {
		return count;
	}
	/**
	 * Sets the count.
	 *
	 * @param count the new count
	 */
	public void setCount(int count) {
		// Stored as given; nothing here compares count with limit.
		this.count = count;
	}
	
	/**
	 * Instantiates a new product.
	 */
	public Product() { }

	/**
	 * Instantiates a new product.
	 *
	 * @param key the key
	 * @param orderId the order id
	 * @param productID the product id
	 * @param productName the product name
	 * @param price the price
	 * @param quantity the quantity
	 * @param currency the currency
	 * @param category the category
	 * @param brand the brand
	 * @param limit the limit
	 */
	public Product(int key, String orderId, String productID, String productName, double price,
			int quantity, String currency, String category, String brand, int limit) {
		// Count starts at 0. Key, limit and the other arguments are stored without checks.
		this.key = key;
		this.orderId = orderId;
		this.productID = productID;
		this.productName = productName;
		this.price = price;
		this.quantity = quantity;
		this.currency = currency;
		this.category = category;
		this.brand = brand;
		this.limit = limit;
		this.count = 0;
	}

	/**
	 * Instantiates a new product.
	 *
	 * @param key the key
	 * @param productID the product id
	 * @param productName the product name
	 * @param price the price
	 * @param quantity the quantity
	 * @param currency the currency
	 * @param category the category
	 * @param brand the brand
	 * @param limit the limit
	 */
	public Product(int key, String productID, String productName, double price,
			int quantity, String currency, String category, String brand, int limit) {
		// Same as the constructor above but without orderId, which keeps whatever ProductRecord
		// gives it.
		this.key = key;
		this.productID = productID;
		this.productName = productName;
		this.price = price;
		this.quantity = quantity;
		this.currency = currency;
		this.category = category;
		this.brand = brand;
		this.limit = limit;
		this.count = 0;
	}

	/**
	 * Gets the brand.
	 *
	 * @return the brand
	 */
	public String getBrand() {
		return brand;
	}

	/**
	 * Sets the brand.
	 *
	 * @param brand the new brand
	 */
	public void setBrand(String brand) {
		this.brand = brand;
	}

	/**
	 * Gets the key.
	 *
	 * @return the key
	 */
	public int getKey() {
		return key;
	}

	/**
	 * Sets the key.
	 *
	 * @param key the new key
	 */
	public void setKey(int key) {
		this.key = key;
	}

	/**
	 * Gets the limit.
	 *
	 * @return the limit
	 */
	public int getLimit() {
		return limit;
	}

	/**
	 * Sets the limit.
	 *
	 * @param limit the new limit
	 */
	public void setLimit(int limit) {
		// Changing limit does not adjust an existing count.
		this.limit = limit;
	}

}
