package com.igaworks.adbrix;

/**
 * This class provides a purchase item that you purchased. It also provides information
 * such as product name, unit price, purchase quantity, item ID and orderID
 * of the purchase item.
 */
public class PurchaseItem {
	
	/**
	 * Constructors keep these "unknown" defaults when given a null or empty string, so getters
	 * never return null for these fields after construction.
	 */
	protected String orderId = "unknown";
	protected String productId = "unknown";
	protected String productName = "unknown";
	protected double price = 0.0d;
	protected int quantity = 1;
	/**
	 * No default here, so type stays null until one is passed or set.
	 */
	protected ProductTypes.Type type;
	protected String category = "unknown";
	

	
	/**
	 * Leaves every field at its default: price 0.0, quantity 1, type null.
	 */
	protected PurchaseItem() { }
	
	/**
	 * Initial class constructor.
	 * 
	 * Deprecated. It is recommended to change to use {@link #PurchaseItem(String, String, String, double, int, ProductTypes.Type, String)}
	 * @param productId Item ID of the purchase item.
	 * @param productName Product name of the purchase item.
	 * @param price Unit price of the purchase item.
	 * @param quantity Purchase quantity of the purchase item. It must be an integer value of one or more.
	 * @param type Type of the purchase item.
	 * @param category Category of the purchase item.
	 */
	@Deprecated
	public PurchaseItem(String productId,
						String productName, 			
						double price, 
						int quantity, 
						ProductTypes.Type type,
						String category){
		
		if(null != productId && productId.length() > 0)
			this.productId = productId;
		
		if(null != productName && productName.length() > 0)
			this.productName = productName;
		
		// Quantity is stored as given; zero or negative values are not rejected.
		this.quantity = quantity;
		
		this.price = price;
		
		this.type = type;
		
		if(null != category && category.length() > 0)
			this.category = category;
	}


	/**
	 * Price, quantity and type are copied as given; only the four strings fall back to "unknown".
	 */
	public PurchaseItem(String orderId, String productId, String productName, double price, int quantity, ProductTypes.Type type, String category) {

		if(null != orderId && orderId.length() > 0)
			this.orderId = orderId;
		
		if(null != productId && productId.length() > 0)
			this.productId = productId;
		
		if(null != productName && productName.length() > 0)
			this.productName = productName;

		this.price = price;
		
		this.quantity = quantity;
		
		this.type = type;
		
		if(null != category && category.length() > 0)
			this.category = category;
	}
	
	/**
	 * Same result as calling the seven-argument constructor directly.
	 */
	public static PurchaseItem create(String orderId, String productId, String productName, double price, int quantity, ProductTypes.Type type, String category){
		return new PurchaseItem(orderId, productId, productName, price, quantity, type, category);
	}

	/**
	 * Set order ID of the purchase item.
	 * @param orderID Order ID of the purchase item
	 */
	public void setOrderId(String orderID){
		// Setters store the value as given, so null or "" replaces the "unknown" default, unlike
		// the constructors.
		this.orderId = orderID;
	}
	
	public String getOrderId(){
		return this.orderId;
	}
	
	/**
	 * Set product name of the purchase item.
	 * @param productName Product name of the purchase item
	 */
	public void setProductName(String productName){
		this.productName = productName;
	}
	
	public String getProductName(){
		return this.productName;
	}
	
	/**
	 * Set purchase quantity.
	 * @param quantity Purchase quantity of purchase item. It must be an integer value of one or more.
	 */
	public void setQuantity(int quantity){
		this.quantity = quantity;
	}
	
	public int getQuantity(){
		return this.quantity;
	}
	
	/**
	 * Set purchase item ID.
	 * @param productID Purchase item ID
	 */
	public void setProductId(String productID){
		this.productId = productID;
	}
	
	public String getProductID(){
		return this.productId;
	}
	
	/**
	 * Set unit price of the purchase item.
	 * @param price Unit price of the purchase item
	 */
	public void setPrice(double price){
		this.price = price;
	}

	public double getPrice() {
		return price;
	}

	public ProductTypes.Type getType() {
		return type;
	}
	
	public void setType(ProductTypes.Type type){
		this.type = type;
	}
	
	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
}
